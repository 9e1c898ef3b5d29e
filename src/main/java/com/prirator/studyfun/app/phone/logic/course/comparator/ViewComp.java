/*
 * Orders CourseDetailView objects by the integer category of their course category, ascending.
 * Views in the same category compare as 0.
 */
package com.prirator.studyfun.app.phone.logic.course.comparator;

import com.prirator.studyfun.app.phone.logic.course.view.CourseDetailView;

import java.util.Comparator;

public class ViewComp implements Comparator<CourseDetailView> {

    @Override
    public int compare(CourseDetailView vl, CourseDetailView vr) {
       if(vl.getCourseCategory().getCategory()<vr.getCourseCategory().getCategory()){
           return -1;
       }else if(vl.getCourseCategory().getCategory()>vr.getCourseCategory().getCategory()){
           return 1;
       }else{
           return 0;
       }
        
    }

}
