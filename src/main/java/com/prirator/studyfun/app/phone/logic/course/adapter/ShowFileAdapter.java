/*
 * Shows one image per Info entry, loading it from the file service by the entry's id with the
 * user's token and caching it through LocalTransFormation under id + ".jpg". Rows are recycled
 * through a ViewHolder kept in each view's tag. setList must run before the list queries the
 * adapter, because source starts null and getCount reads its size.
 */
package com.prirator.studyfun.app.phone.logic.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.prirator.download.constant.DownloadConstant;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.entity.LocalTransFormation;
import com.prirator.studyfun.app.phone.logic.course.model.PicInfo;
import com.prirator.studyfun.app.phone.logic.course.view.Info;
import com.prirator.support.app.App;

import java.util.ArrayList;

public class ShowFileAdapter extends BaseAdapter {
    private static final String TAG = "SubjectAdapter";

    private Context context;
    private ArrayList<Info> source;
    /**
     * holder and item are fields overwritten on each getView call, so they hold only the row bound
     * most recently and no per-row state.
     */
    private ViewHolder holder;
    private Info item;

    public ListView lv;

    PicInfo picInfo;

    public ShowFileAdapter(Context mContext) {
        this.context = mContext;
    }

    @Override
    public int getCount() {
        return source.size();
    }

    @Override
    public Object getItem(int position) {
        return source.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        item = source.get(position);
        if (convertView == null) {
            // Inflating with a null parent means the root's layout params are not taken from a
            // parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_showfile, null);
            holder = new ViewHolder();
            holder.iv = ((ImageView) convertView.findViewById(R.id.iv));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The URL is built before the id check, so with a null id it holds the text "null", but
        // that branch never loads it.
        String url = DownloadConstant.NetWorkConstant.downPath + "/services/files/" + item.id + "?token="
                + Account.current.getUser().getToken() + "&type=1";

        // With no id nothing is loaded; a recycled row drops its last request and shows the
        // default picture.
        if(item.id != null){
            url += "&itemId=" + item.id + ".jpg";
            App.current().getPicasso()
                    .load(url)
                    .transform(new LocalTransFormation(item.id + ".jpg"))
                    .placeholder(R.drawable.bg_default_pic).into(holder.iv);
        } else {
            App.current().getPicasso().cancelRequest(holder.iv);
            holder.iv.setImageResource(R.drawable.bg_default_pic);
        }
        return convertView;
    }

    public void setList(ArrayList<Info> value) {
        this.source = value;
    }

    class ViewHolder {
        ImageView iv;
    }

}
