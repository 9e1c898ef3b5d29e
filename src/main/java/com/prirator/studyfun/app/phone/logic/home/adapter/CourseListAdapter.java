/*
 * Adapts course snapshots to rows of a time-axis list: each row shows the subject on a colour
 * chosen by subject name, the course name, start and end time and the teacher, with a date header
 * only where the day changes from the row above. getView reads items through the inherited getItem
 * and recycles rows through a ViewHolder kept in each row's tag. sortData orders the inherited
 * list with later days first and earlier times first within a day.
 */
package com.prirator.studyfun.app.phone.logic.home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.studyfun.api.json.TeachingSnapshotResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.support.util.Utils;

import java.util.Collections;
import java.util.Comparator;

public class CourseListAdapter extends BaseListAdapter<TeachingSnapshotResult.Course> {
    private Context mContext;
    private LayoutInflater mInflater;
    private Resources mResources;

    public CourseListAdapter(Context context) {
        this.mContext = context;
        mResources = context.getResources();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeachingSnapshotResult.Course historyCourse = getItem(position);
        final ViewHolder holder;
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            // Inflated without a parent, so layout attributes on the item's root element are not
            // applied.
            convertView = mInflater.inflate(R.layout.home_course_list_item, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.timeAxis = convertView.findViewById(R.id.time_axis);
            holder.subject = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.courseName = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.teacher = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row is compared with the one above: a new day shows the date and the circle marker,
        // the same day hides the date as INVISIBLE, keeping its space, and shows the line segment.
        // E.g. courses at 9:00 and 14:00 on one day give the second row a line and no date. Both
        // branches set the visibility and marker, which recycled rows need.
        if (position > 0) {
            TeachingSnapshotResult.Course lastCourse = getItem(position - 1);
            if (!Utils.isSameDay(lastCourse.getStartTime(), historyCourse.getStartTime())) {
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(Utils.longToDateStr(historyCourse.getStartTime()));
                holder.timeAxis.setBackgroundResource(R.drawable.ic_home_course_list_circle);
            } else {
                holder.date.setVisibility(View.INVISIBLE);
                holder.timeAxis.setBackgroundResource(R.drawable.ic_home_course_list_line);
            }
        } else if (position == 0) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(Utils.longToDateStr(historyCourse.getStartTime()));
            holder.timeAxis.setBackgroundResource(R.drawable.ic_home_course_list_circle);
        }

        holder.subject.setText(historyCourse.getSubjectName());
        // The name is compared with the localized subject strings, so the colour follows the
        // displayed name; any other name, or null, gets the default background.
        if(mResources.getString(R.string.chinese).equals(historyCourse.getSubjectName())) {
            holder.subject.setBackgroundResource(R.drawable.bg_subject_chinese);
        }else if(mResources.getString(R.string.math).equals(historyCourse.getSubjectName())) {
            holder.subject.setBackgroundResource(R.drawable.bg_subject_math);
        }else if(mResources.getString(R.string.english).equals(historyCourse.getSubjectName())) {
            holder.subject.setBackgroundResource(R.drawable.bg_subject_english);
        }else {
            holder.subject.setBackgroundResource(R.drawable.bg_subject_other);
        }

        holder.courseName.setText(historyCourse.getCourseName());
        // Both ends are formatted by the same helper and joined with a hyphen, e.g. a start and
        // end hour shown as start-end.
        holder.time.setText(Utils.formatDateForHour(historyCourse.getStartTime()) + "-"
            + Utils.formatDateForHour(historyCourse.getEndTime()));
        holder.teacher.setText(historyCourse.getTeacherName());

        return convertView;
    }

    private void sortData() {
        // Sorts the shared list in place by start time only. Example: Monday 9:00, Monday 14:00
        // and Tuesday 8:00 end up as Tuesday 8:00, Monday 9:00, Monday 14:00, since different days
        // compare descending and the same day ascending.
        Collections.sort(list, new Comparator<TeachingSnapshotResult.Course>() {
            @Override
            public int compare(TeachingSnapshotResult.Course lhs, TeachingSnapshotResult.Course rhs) {
                final long time1 = lhs.getStartTime();
                final long time2 = rhs.getStartTime();

                int res;
                if (time1 == time2) {
                    res = 0; // Same
                } else {
                    if (!Utils.isSameDay(time1, time2)) {
                        res = time1 > time2 ? -1 : 1; //Later day first
                    } else {
                        res = time1 > time2 ? 1 : -1; //Earlier time first within a day
                    }
                }
                return res;
            }
        });
    }

    /**
     * Holds one row's child views; created once per inflated row and reused through the row's tag.
     */
    static class ViewHolder {
        TextView date;
        View     timeAxis;
        TextView subject;
        TextView courseName;
        TextView time;
        TextView teacher;
    }
}
