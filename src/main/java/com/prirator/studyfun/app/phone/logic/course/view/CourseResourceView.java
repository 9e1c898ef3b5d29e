/*
 * Card showing one resource group as an icon, a name and a count. The constructor inflates
 * item_course_homersource1 at full width and finds its widgets. The caller must then call
 * setResourceList and initUI in that order. initUI picks the icon and name from the list's record
 * type and fills in the count text.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWares;

public class CourseResourceView extends LinearLayout {

    private Context context;
    private TextView tv_resource_name, tv_resource_num;
    private RoundCornerImageView iv_resource_icon;
    private ViewGroup viewGroup;
    private CourseWares<?> ResourceList;// 需要初始化
    private LayoutParams params;

    public CourseResourceView(Context context) {
        super(context);
        this.context = context;

        // Always true in the constructor, since viewGroup starts null.
        if (viewGroup == null) {
            // 指定XML布局文件
            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.item_course_homersource1, null);
            // 宽度充满父容器，高度自适应
            params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Inflating with a null parent drops the root's layout params, so full width and
            // wrapped height are set explicitly.
            viewGroup.setLayoutParams(params);
            iv_resource_icon = (RoundCornerImageView) viewGroup.findViewById(R.id.iv_resource_icon);
            tv_resource_name = (TextView) viewGroup.findViewById(R.id.tv_resource_item_name);
            tv_resource_num = (TextView) viewGroup.findViewById(R.id.tv_resource_num);
        }
        addView(viewGroup);
    }

    /**
     * Requires ResourceList to be set. A null list fails on the first line.
     */
    public void initUI() {
        // The default count text is getCount. Record types "3" and "4" overwrite it below.
        tv_resource_num.setText(ResourceList.getCount() + "");
        // A record type outside "0" to "5" matches no case, leaving the layout's default icon and
        // name with only the count set.
        switch (ResourceList.getRecordType()) {
            case "0":

                iv_resource_icon.setImageResource(R.drawable.bg_network);
                tv_resource_name.setText(R.string.net_resource_name);

                break;
            case "1":
                iv_resource_icon.setImageResource(R.drawable.bg_courseware);
                tv_resource_name.setText(R.string.course_ware_name);
                break;
            case "2":
                iv_resource_icon.setImageResource(R.drawable.bg_classwork);
                tv_resource_name.setText(R.string.class_work_name);
                break;
            case "3":
                iv_resource_icon.setImageResource(R.drawable.bg_answer);
                tv_resource_name.setText(R.string.answer_name);
                // String.format fills answer1 with the count and the size of getCategory, so
                // getCategory must not be null. For example, 12 and 3 go into the string's first
                // and second specifiers.
                String ar = String.format(context.getString(R.string.answer1), ResourceList.getCount(), ResourceList.getCategory().size());
                tv_resource_num.setText(ar);
                break;
            case "4":
                iv_resource_icon.setImageResource(R.drawable.bg_vote);
                tv_resource_name.setText(R.string.vote_name);
                // Same pattern as the answer case, using the vote1 format string.
                String vote = String.format(context.getString(R.string.vote1), ResourceList.getCount(), ResourceList.getCategory().size());
                tv_resource_num.setText(vote);
                break;
            case "5":
                iv_resource_icon.setImageResource(R.drawable.bg_projection);
                tv_resource_name.setText(R.string.projection_name);
                break;
        }
    }

    public CourseWares<?> getResourceList() {
        return ResourceList;
    }

    public void setResourceList(CourseWares<?> resourceList) {
        this.ResourceList = resourceList;
    }
}
