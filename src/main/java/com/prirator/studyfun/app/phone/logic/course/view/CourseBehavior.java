/*
 * Course card that builds a CourseBehaviorView on the first getView call and returns that same
 * instance afterwards, ignoring later contexts.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CourseBehavior extends AbstractCourse {
    private ViewGroup viewGroup;

    @Override
    public View getView(Context mContext) {
        if (viewGroup == null) {
            viewGroup = new CourseBehaviorView(mContext);
        }
        return viewGroup;
    }
}
