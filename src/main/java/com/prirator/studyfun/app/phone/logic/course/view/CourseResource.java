/*
 * Course card for one resource group. The first getView builds a CourseResourceView from the
 * source list, has it fill its icon and text, and registers this object as the card's click
 * listener. A click opens a screen chosen by the list's record type and passes the whole list as
 * the "list" extra.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.prirator.studyfun.app.phone.logic.course.activity.ClassWorkActivity;
import com.prirator.studyfun.app.phone.logic.course.activity.CoursewareActivity;
import com.prirator.studyfun.app.phone.logic.course.activity.NetworkResourceActivity;
import com.prirator.studyfun.app.phone.logic.course.activity.ShowFileActivity;

public class CourseResource extends AbstractCourse implements View.OnClickListener {
    private ViewGroup viewGroup;
    private Context mContext;

    @Override
    public View getView(Context mContext) {
        // The Context is replaced on every call, so clicks launch activities from the latest
        // Context passed in, even though the view was built with the first one.
        this.mContext = mContext;
        if (viewGroup == null) {
            // setResourceList must come before initUI, which reads the list, so setSourceList must
            // already have been called before the first getView.
            viewGroup = new CourseResourceView(mContext);
            ((CourseResourceView) viewGroup).setResourceList(getSourceList());
            ((CourseResourceView) viewGroup).initUI();
            viewGroup.setOnClickListener(this);
        }
        return viewGroup;
    }

    @Override
    public void onClick(View v) {
        // Types "3" and "4" hit empty cases, and any other value matches no case, so such clicks
        // do nothing.
        switch (getSourceList().getRecordType()) {
            case "0":

                Intent network_intent = new Intent(mContext, NetworkResourceActivity.class);
                network_intent.putExtra("list", getSourceList());
                mContext.startActivity(network_intent);

                break;
            case "1":
                Intent courseware_intent = new Intent(mContext, CoursewareActivity.class);
                courseware_intent.putExtra("list", getSourceList());
                mContext.startActivity(courseware_intent);
                break;
            case "2":
                Intent classwork_intent = new Intent(mContext, ClassWorkActivity.class);
                classwork_intent.putExtra("list", getSourceList());
                mContext.startActivity(classwork_intent);
                break;
            case "3":

                break;
            case "4":

                break;
            case "5":

                // Type "5" reuses ShowFileActivity, passing the whole list with fileType
                // "projection" instead of an id and a name.
                Intent projection_intent = new Intent(mContext, ShowFileActivity.class);
                projection_intent.putExtra("list", getSourceList());
                projection_intent.putExtra("fileType", "projection");
                mContext.startActivity(projection_intent);

                break;
        }
    }
}
