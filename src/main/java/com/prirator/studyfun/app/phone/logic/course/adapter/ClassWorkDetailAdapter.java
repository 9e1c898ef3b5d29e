/*
 * Binds homework items to list rows showing the file name, the average rate and either the user's
 * own rate or a not-joined label. Rates arrive as fractions and are shown as whole percentages.
 * setSourceList must be called before the adapter is attached, since getCount reads the list
 * directly.
 */
package com.prirator.studyfun.app.phone.logic.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.model.ClassWorkItem;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 作业adapter
 * 
 */
public class ClassWorkDetailAdapter extends BaseAdapter {
    private ClassWorkItem item;
    private Context context;
    private ArrayList<ClassWorkItem> sourceList;
    private ViewHolder holder;

    /**
     * 构造器
     * 
     * @param context
     */
    public ClassWorkDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return sourceList.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The current item and holder live in fields overwritten on each call, so they are valid
        // only during this getView.
        item = sourceList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_classwork, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
            holder.tv_average_rate = (TextView) convertView.findViewById(R.id.tv_average_rate);
            holder.tv_self_text = (TextView) convertView.findViewById(R.id.tv_self_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(item.getResourceFileName());
        // A null average is shown as 0. Otherwise the fraction is shifted two decimal places and
        // truncated, e.g. 0.856 becomes 85.6 and then 85.
        int rate = 0;
        if (item.getAvgRate() != null) {
            rate = new BigDecimal(item.getAvgRate()).movePointRight(2).intValue();
        }
        // The localized avg_rate pattern receives the integer rate, and the percent sign is
        // appended afterwards.
        String average_rate = String.format(context.getString(R.string.avg_rate),rate);
        holder.tv_average_rate.setText(average_rate+"%");
        // Joined items show their own rate converted the same way, e.g. 0.5 becomes "50%"; others
        // show the unjoin string and hide the label beside it.
        if (item.isJoin()) {
            holder.tv_rate.setText(new BigDecimal(item.getSelfRate()).movePointRight(2).intValue()+"%");
            holder.tv_self_text.setVisibility(View.VISIBLE);
        } else {
            holder.tv_rate.setText(context.getString(R.string.unjoin));
            holder.tv_self_text.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        private TextView tv_name;
        private TextView tv_rate;
        private TextView tv_average_rate;
        private TextView tv_self_text;
    }

    public ArrayList<ClassWorkItem> getSourceList() {
        return sourceList;
    }

    public void setSourceList(ArrayList<ClassWorkItem> sourceList) {
        this.sourceList = sourceList;
    }

}
