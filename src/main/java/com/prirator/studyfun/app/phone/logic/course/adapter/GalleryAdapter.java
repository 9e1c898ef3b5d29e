/*
 * Supplies thumbnail views for a gallery of courseware items, each image loaded from the file
 * service by its snapshot record id through Picasso. Separately it can resolve up to three
 * drawable ids by name through reflection into iconPicRsId, but only once setData is called.
 * getItem reads that array while getCount follows the item list.
 */
package com.prirator.studyfun.app.phone.logic.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.prirator.download.constant.DownloadConstant;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.entity.LocalTransFormation;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWareItem;
import com.prirator.studyfun.app.phone.logic.course.model.PicInfo;
import com.prirator.studyfun.app.phone.logic.course.view.MyImageView;
import com.prirator.studyfun.app.phone.logic.course.view.PicGallery;
import com.prirator.support.app.App;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 底部缩略图adapter
 * 
 */
public class GalleryAdapter extends BaseAdapter {

    private ViewHolder holder;
    // 得到图片的资源
    public int[] iconPicRsId = new int[3];
    private LayoutInflater mInflater = null;
    private Gallery.LayoutParams params;
    private CourseWareItem item;
    public PicGallery gallery;
    PicInfo picInfo;
    private Context mContext;
    /**
     * Name prefixes used by getPictureRsId; with the defaults the first name looked up is
     * "img_01".
     */
    private String name1 = "img_0";
    private String name2 = "img_";
    private ArrayList<CourseWareItem> source;

    public GalleryAdapter(Context mContext, ArrayList<CourseWareItem> source) {
        this.mContext = mContext;
        this.source = source;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    /**
     * Fills iconPicRsId by reflection; until it runs, every slot holds 0.
     */
    public void setData() {
        iconPicRsId = getPictureRsId();

    }

    @Override
    public int getCount() {
        return source.size();
    }

    @Override
    public Object getItem(int arg0) {
        return iconPicRsId[arg0];
    }

    @Override
    public long getItemId(int arg0) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        item = source.get(position);
        // The URL carries the user's session token and type=1; the itemId suffix and the
        // LocalTransFormation key both use the record id plus ".jpg".
        String url = DownloadConstant.NetWorkConstant.downPath + "/services/files/" + item.getTeachingSnapshotRecordId()
                + "?token=" + Account.current.getUser().getToken() + "&type=1";


        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_showimage, null);

            holder = new ViewHolder();
            holder.iv = (MyImageView) convertView.findViewById(R.id.miv_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        url += "&itemId=" + item.getTeachingSnapshotRecordId() + ".jpg";
        App.current().getPicasso()
                              .load(url).placeholder(R.drawable.bg_default_pic)
                              .transform(new LocalTransFormation(item.getTeachingSnapshotRecordId() + ".jpg"))
                              .into(holder.iv);

        return convertView;
    }

    /**
     * 通过反射获取到图片的id，把它放入到数组中
     * 
     * @return
     */
    public int[] getPictureRsId() {
        // Looks up R.drawable fields named name1 followed by 1 to 3, e.g. "img_01", "img_02" and
        // "img_03", and stores their values in the matching slots.
        for (int i = 0; i < 3; i++) {
            String fileName = null;
            if (i < 9) {
                fileName = name1 + (i + 1);
            } else {
                fileName = name2 + (i + 1);
            }
            Field field;
            try {
                field = R.drawable.class.getDeclaredField(fileName);
                // The drawable fields are static, so the object argument to getInt is ignored.
                int resourceId = field.getInt(R.drawable.class);
                iconPicRsId[i] = resourceId;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                break;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                break;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                break;
            }
        }
        return iconPicRsId;
    }

    class ViewHolder {
        public MyImageView iv;
    }

}
