/*
 * Wraps the item_course_homersource2 layout in a LinearLayout: the constructor inflates it, sizes
 * it to full width and content height, and adds it as the only child.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirator.studyfun.app.phone.R;

public class CourseBehaviorView extends LinearLayout {
    private ViewGroup viewGroup;
    private LayoutParams params;

    public CourseBehaviorView(Context context) {
        super(context);

        // viewGroup is still null while the constructor runs, so this branch always runs.
        if (viewGroup == null) {
            // 指定XML布局文件
            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.item_course_homersource2, null);
            // 宽度充满父容器，高度自适应
            params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Inflating with a null parent drops the root's own layout params, so they are set
            // here.
            viewGroup.setLayoutParams(params);
        }
        addView(viewGroup);
    }
}
