/*
 * Holds a teaching snapshot record id plus start and end times as raw strings. Nothing is parsed
 * or checked, so the time format and the order of start and end are up to whoever sets them. Being
 * Serializable, it can be written whole into a Bundle or stream.
 */
package com.prirator.studyfun.app.phone.logic.course.model;

import java.io.Serializable;

/**
 * Fields shared by the course items.
 */
public class AbstractCourse implements Serializable {
    private String teachingSnapshotRecordId;
    private String startTime;
    private String endTime;

    public String getTeachingSnapshotRecordId() {
        return teachingSnapshotRecordId;
    }

    public void setTeachingSnapshotRecordId(String teachingSnapshotRecordId) {
        this.teachingSnapshotRecordId = teachingSnapshotRecordId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
