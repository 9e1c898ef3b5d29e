package com.prirator.studyfun.app.phone.logic.course.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One resource group of a course: its items, its record type ("0" to "5") and a counter.
 */
public class CourseWares<T> implements Serializable {
    /**
     * Never null and filled through getCategory. It is serialized with the wares, so T must be
     * Serializable too.
     */
    private ArrayList<T> category = new ArrayList<T>();
    private String recordType;
    /**
     * Starts at 0 and only grows, by one per addCount.
     */
    private int count;

    public ArrayList<T> getCategory() {
        return category;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public void addCount() {
        count++;
    }

    public int getCount() {
        return count;
    }
}
