/*
 * Base for course cards: it stores one CourseWares source list through the getter and setter, and
 * leaves building the card's View to subclasses through getView.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

import android.content.Context;
import android.view.View;

import com.prirator.studyfun.app.phone.logic.course.model.CourseWares;

public abstract class AbstractCourse {

    private CourseWares<?> sourceList;

    // 取得View
    public abstract View getView(Context mContext);

    public CourseWares<?> getSourceList() {
        return sourceList;
    }

    public void setSourceList(CourseWares<?> sourceList) {
        this.sourceList = sourceList;
    }
}
