/*
 * Pairs an int kind code with a list of courseware items. The list starts empty and is never
 * replaced, and getItems returns the live list, so callers add items through it.
 */
package com.prirator.studyfun.app.phone.logic.course.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Courseware items of one file kind (see CategoryType).
 */
public class CourseCategory implements Serializable {
    private int category;
    private ArrayList<CourseWareItem> items = new ArrayList<CourseWareItem>();

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public ArrayList<CourseWareItem> getItems() {
        return items;
    }
}
