/*
 * Shows one category of course resources as a single-row grid that scrolls sideways, with a title
 * and an item count. The constructor inflates item_course_detail and finds its widgets.
 * setDetailList then picks the title from the category type, shows the item count and builds the
 * grid through initGalleryView. Tapping an item opens ShowFileActivity for PPT, Word and PDF items
 * and ShowImageActivity for pictures. Audio, video and Flash items show an alert instead.
 */
package com.prirator.studyfun.app.phone.logic.course.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.activity.ShowFileActivity;
import com.prirator.studyfun.app.phone.logic.course.activity.ShowImageActivity;
import com.prirator.studyfun.app.phone.logic.course.adapter.CourseDetailAdapter;
import com.prirator.studyfun.app.phone.logic.course.model.CategoryType;
import com.prirator.studyfun.app.phone.logic.course.model.CourseCategory;
import com.prirator.studyfun.app.phone.ui.CustomAlertDialog;
import com.prirator.support.util.Utils;

public class CourseDetailView extends LinearLayout {

    private GridView gv_detail;
    private HorizontalScrollView mScrollView;
    private TextView tv_detail_name, tv_detail_num;

    private CourseDetailAdapter adapter;

    /**
     * The click listener reads this field at click time rather than a copy captured when the grid
     * was built.
     */
    private CourseCategory courseCategory;

    private Context context;

    private ViewGroup viewGroup;

    public CourseDetailView(Context context) {
        super(context);
        this.context = context;

        // viewGroup is always null during construction, so the layout is always inflated here.
        if (viewGroup == null) {
            // 指定XML布局文件
            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.item_course_detail, null);
            gv_detail = (GridView) viewGroup.findViewById(R.id.gv_detail);
            tv_detail_name = (TextView) viewGroup.findViewById(R.id.tv_detail_name);
            tv_detail_num = (TextView) viewGroup.findViewById(R.id.tv_detail_num);
            mScrollView = (HorizontalScrollView) viewGroup.findViewById(R.id.mScrollView);
            // Hides the bar of the HorizontalScrollView that holds the grid.
            mScrollView.setHorizontalScrollBarEnabled(false);
        }
        addView(viewGroup);
    }

    /**
     * Requires courseCategory to be set. setDetailList calls it, and each call makes a fresh
     * adapter and resets the grid's size and columns.
     */
    private void initGalleryView() {

        adapter = new CourseDetailAdapter(
                courseCategory, context);
        adapter.setGridView(gv_detail);
        // The listener is attached before the adapter, and tap positions index the same category
        // list the adapter was built from.
        gv_detail.setOnItemClickListener(new ItemClickListener());
        gv_detail.setAdapter(adapter);
        // 计算GridView宽度
        int gridviewWidth = adapter.getCount() * Utils.dip2px(133);
        // 设置GirdView布局参数,横向布局的关键
        LayoutParams params = new LayoutParams(
                gridviewWidth, LayoutParams.WRAP_CONTENT);
        // Each item gets 133dp, a 125dp column plus 8dp spacing. For example, 4 items give 532dp,
        // while 4 columns and 3 gaps need 524dp. An empty category gives a zero-width grid.
        gv_detail.setLayoutParams(params);
        gv_detail.setColumnWidth(Utils.dip2px(125));
        // 设置列间距
        gv_detail.setHorizontalSpacing(Utils.dip2px(8));
        gv_detail.setStretchMode(GridView.NO_STRETCH);
        // One column per item puts every item on a single row, and NO_STRETCH keeps each column at
        // 125dp instead of spreading them.
        gv_detail.setNumColumns(adapter.getCount());
    }

    /**
     * 弹出提示对话框
     */
    private void showUnsupportedFileDialog() {
        // Builds an alert with the click_media message and one button that only dismisses it.
        CustomAlertDialog alert = new CustomAlertDialog.Builder(context).setMessage(
                R.string.click_media).setPositiveButton(R.string.click_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alert.show();
    }

    /**
     * Needs a non-null category whose getItems is non-null. It sets the title and count, then
     * rebuilds the grid.
     */
    public void setDetailList(CourseCategory courseCategory) {
        this.courseCategory = courseCategory;
        // A category value outside these seven cases leaves the title text as the layout set it.
        switch (courseCategory.getCategory()) {
            case CategoryType.PPT:
                tv_detail_name.setText(R.string.ppt_resource);
                break;
            case CategoryType.WORD:
                tv_detail_name.setText(R.string.word_resource);
                break;
            case CategoryType.PICTURE:
                tv_detail_name.setText(R.string.pic_resource);
                break;
            case CategoryType.AUDIO:
                tv_detail_name.setText(R.string.audio_resource);
                break;
            case CategoryType.VIDEO:
                tv_detail_name.setText(R.string.video_resource);
                break;
            case CategoryType.PDF:
                tv_detail_name.setText(R.string.pdf_resource);
                break;
            case CategoryType.FLASH:
                tv_detail_name.setText(R.string.flash_resource);
                break;
        }
        // The count is the item list size turned into text with string concatenation.
        tv_detail_num.setText(courseCategory.getItems().size() + "");
        initGalleryView();
    }

    public CourseCategory getCourseCategory() {
        return courseCategory;
    }

    /**
     * Replaces the category without touching the title, count or adapter, so only later clicks see
     * the change.
     */
    public void setCourseCategory(CourseCategory courseCategory) {
        this.courseCategory = courseCategory;
    }

    /**
     * Chooses what to open from the current category type, using position as an index into
     * courseCategory.getItems().
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (courseCategory.getCategory()) {
                case CategoryType.PPT:
                    // File-type items pass the record id, the file name and fileType "file" to
                    // ShowFileActivity.
                    Intent ppt_intent = new Intent(context, ShowFileActivity.class);
                    ppt_intent.putExtra("id", courseCategory.getItems().get(position).getTeachingSnapshotRecordId());
                    ppt_intent.putExtra("name", courseCategory.getItems().get(position).getResourceFileName());
                    ppt_intent.putExtra("fileType", "file");
                    context.startActivity(ppt_intent);
                    break;
                case CategoryType.WORD:

                    Intent word_intent = new Intent(context, ShowFileActivity.class);
                    word_intent.putExtra("id", courseCategory.getItems().get(position).getTeachingSnapshotRecordId());
                    word_intent.putExtra("name", courseCategory.getItems().get(position).getResourceFileName());
                    word_intent.putExtra("fileType", "file");
                    context.startActivity(word_intent);

                    break;
                case CategoryType.PICTURE:
                    Intent pic_intent = new Intent(context, ShowImageActivity.class);
                    // Pictures pass the whole item list and the tapped index as currentpage,
                    // rather than a single item.
                    pic_intent.putExtra("list", courseCategory.getItems());
                    pic_intent.putExtra("currentpage", position);
                    context.startActivity(pic_intent);
                    break;
                case CategoryType.AUDIO:

                    // Audio, video and Flash items open nothing and only show the alert.
                    showUnsupportedFileDialog();

                    break;
                case CategoryType.VIDEO:
                    showUnsupportedFileDialog();

                    break;
                case CategoryType.PDF:

                    Intent pdf_intent = new Intent(context, ShowFileActivity.class);
                    pdf_intent.putExtra("id", courseCategory.getItems().get(position).getTeachingSnapshotRecordId());
                    pdf_intent.putExtra("name", courseCategory.getItems().get(position).getResourceFileName());
                    pdf_intent.putExtra("fileType", "file");
                    context.startActivity(pdf_intent);

                    break;
                case CategoryType.FLASH:
                    showUnsupportedFileDialog();

                    break;
            }

        }
    }
}
