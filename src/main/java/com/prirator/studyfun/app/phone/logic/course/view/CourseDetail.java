/*
 * Course card for one resource category: setDetailList stores a CourseCategory, and the first
 * getView builds a CourseDetailView and hands it that category.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prirator.studyfun.app.phone.logic.course.model.CourseCategory;

public class CourseDetail extends AbstractCourse {

    private ViewGroup viewGroup;
    private CourseCategory courseCategory;

    @Override
    public View getView(Context mContext) {
        // setDetailList must be called before the first getView, because later calls only change
        // the stored field and not the cached view.
        if (viewGroup == null) {
            viewGroup = new CourseDetailView(mContext);
            ((CourseDetailView) viewGroup).setDetailList(courseCategory);
        }
        return viewGroup;
    }

    public void setDetailList(CourseCategory courseCategory) {
        this.courseCategory = courseCategory;
    }
}
