/*
 * Feeds a grid of courseware items that belong to one course category, each cell showing an icon,
 * the file name and a readable size. The category type decides the icon: most types get a fixed
 * drawable, while pictures load a thumbnail from the file service through the app's Picasso
 * instance. The item list is taken from the category when the adapter is created, while getCount
 * asks the category for its list again, so both must refer to the same items.
 */
package com.prirator.studyfun.app.phone.logic.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.prirator.download.constant.DownloadConstant;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.FusionField;
import com.prirator.studyfun.app.phone.logic.course.entity.LocalTransFormation;
import com.prirator.studyfun.app.phone.logic.course.model.CategoryType;
import com.prirator.studyfun.app.phone.logic.course.model.CourseCategory;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWareItem;
import com.prirator.studyfun.app.phone.logic.course.model.PicInfo;
import com.prirator.studyfun.app.phone.logic.course.view.RoundCornerImageView;
import com.prirator.support.app.App;

import java.util.ArrayList;

/**
 * gridview 
 * @category notice 有内存隐患
 *
 */
public class CourseDetailAdapter extends BaseAdapter {
    private CourseCategory courseCategory;
    /**
     *@category 上下文 context 
     */
    private Context mContext;
    /**
     * Held for callers through getGridView and setGridView; getView does not read it.
     */
    private GridView gridView;
	private CourseWareItem item;
	private ArrayList<CourseWareItem> items; 
    private ViewHolder holder;
	PicInfo picInfo;
	

    public CourseDetailAdapter(CourseCategory courseCategory, Context mContext) {
        this.courseCategory = courseCategory;
        this.mContext = mContext;
        items = courseCategory.getItems();
    }

    @Override
    public int getCount() {
        return courseCategory.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // item and holder are shared fields overwritten on each call, valid only while this call
        // runs.
        item = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_coureseware_gridview, null);
            holder = new ViewHolder();
            holder.ItemImage = (RoundCornerImageView) convertView.findViewById(R.id.ItemImage);
            holder.ItemText = (TextView) convertView.findViewById(R.id.ItemText);
            holder.ItemSize = (TextView) convertView.findViewById(R.id.ItemSize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every cell gets the icon of the adapter's category, not a per-item type. An unknown
        // category leaves the recycled image untouched, so a reused cell keeps whatever picture it
        // showed before.
        switch (courseCategory.getCategory()) {
        // ppt
        case CategoryType.PPT:
            holder.ItemImage.setUsed(true);
            holder.ItemImage.setImageResource(R.drawable.bg_ppt);
            break;
        // word
        case CategoryType.WORD:
            holder.ItemImage.setUsed(true);
            holder.ItemImage.setImageResource(R.drawable.bg_word);
            break;
        // 图片
        case CategoryType.PICTURE:
            // The thumbnail request carries the user's session token and type=1; the itemId
            // parameter and the LocalTransFormation both use the thumbnail id plus ".jpg", e.g. id
            // abc gives abc.jpg. The default picture shows until the load finishes.
            holder.ItemImage.setUsed(false);
            //下载图片并缓存
            String url = DownloadConstant.NetWorkConstant.downPath + "/services/files/" + item.getResourceFileThumbId()
                    + "?token=" + Account.current.getUser().getToken() + "&type=1";
            url += "&itemId=" + item.getResourceFileThumbId() + ".jpg";
            App.current().getPicasso()
                                  .load(url).placeholder(R.drawable.bg_default_pic)
                                  .transform(new LocalTransFormation(item.getResourceFileThumbId() + ".jpg"))
                                  .into(holder.ItemImage);
            break;
        //语音
        case CategoryType.AUDIO:
            holder.ItemImage.setUsed(true);
            holder.ItemImage.setImageResource(R.drawable.bg_audio);
            break;
        // 视频
        case CategoryType.VIDEO:
            holder.ItemImage.setUsed(true);
            holder.ItemImage.setImageResource(R.drawable.bg_video);
            break;
        // pdf
        case CategoryType.PDF:
            holder.ItemImage.setUsed(true);
            holder.ItemImage.setImageResource(R.drawable.bg_pdf);
            break;
        // flash
        case CategoryType.FLASH:
            holder.ItemImage.setUsed(true);
            holder.ItemImage.setImageResource(R.drawable.bg_flash);
            break;
        default:
            break;
        }
        holder.ItemText.setText(item.getResourceFileName());
        // The size is stored as a string and parsed as a byte count, so a null or non-numeric
        // value throws NumberFormatException here; FusionField.getFileSize turns the count into
        // the shown text.
        String text = FusionField.getFileSize(Long.parseLong(item.getResourceSize()));
        holder.ItemSize.setText(text);
        return convertView;
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    class ViewHolder {
        public RoundCornerImageView ItemImage;
        public TextView ItemText;
        public TextView ItemSize;
    }


}
