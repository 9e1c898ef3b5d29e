/*
 * Builds the two list models from one TeachingSnapshotRecordResult. createResource fills a
 * CourseWareItem with name, size, URL, content type and image ids. createclasswork fills a
 * ClassWorkItem with name, average and own rating, and a joined flag. Both copy the snapshot
 * record id and the start and end times.
 */
package com.prirator.studyfun.app.phone.logic.course.factory;

import com.prirator.studyfun.api.json.TeachingSnapshotRecordResult;
import com.prirator.studyfun.app.phone.logic.course.model.ClassWorkItem;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWareItem;

public class CourseResourceCreateFactory {

    public static CourseWareItem createResource(TeachingSnapshotRecordResult result) {
        CourseWareItem item = new CourseWareItem();
        // With no images object, the file id and thumbnail id stay null.
        if(result.getImages()!=null){
            // Image type0 becomes the file id, and type2 becomes the thumbnail id.
            item.setResourceFileId(result.getImages().getType0());
            item.setResourceFileThumbId(result.getImages().getType2());
            
        }
        
        item.setResourceFileName(result.getResourceName());
        item.setResourceSize(result.getResourceSize());
        item.setResourceUrl(result.getResourceUrl());
        item.setContentType(result.getContentType());
        item.setTeachingSnapshotRecordId(result.getTeachingSnapshotRecordId());
        item.setStartTime(result.getStartTime());
        item.setEndTime(result.getEndTime());
        return item;
    }

    public static ClassWorkItem createclasswork(TeachingSnapshotRecordResult result) {
       ClassWorkItem item = new ClassWorkItem();
       item.setResourceFileName(result.getResourceName());
       item.setAvgRate(result.getAvgRate());
       item.setSelfRate(result.getSelfRate());
       item.setTeachingSnapshotRecordId(result.getTeachingSnapshotRecordId());
       item.setStartTime(result.getStartTime());
       item.setEndTime(result.getEndTime());
       // Only the exact string "0" marks the work as not joined. Null, "1" or any other value sets
       // joined to true.
       if("0".equals(result.getIsJoin())){
           item.setJoin(false);
       }else{
           item.setJoin(true);
       }
       return item;
    }

}
