/*
 * Shows a swipeable pager of courseware images passed in by the caller, starting at a given page
 * and keeping a page counter in step with swipes. The caller must put the items in the "list"
 * extra and may put a starting index in "currentpage"; getIntentData runs before the adapter is
 * built because both values feed it.
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.prirator.photo.uk.co.senab.photoview.HackyViewPager;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.BaseActivity;
import com.prirator.studyfun.app.phone.logic.course.adapter.SamplePagerAdapter;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWareItem;

import java.util.ArrayList;

/**
 * 课件-显示多张图片的activity
 * 
 */
public class ShowImageActivity extends Activity {

    private ViewPager mViewPager;
    private SamplePagerAdapter adapter;
    private int position; // 滑动的页数
    private ArrayList<CourseWareItem> source;

    /**
     * @category page
     */
    private TextView tv_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_showimage);
        BaseActivity.setLocale();

        getIntentData();

        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        adapter = new SamplePagerAdapter(this);
        adapter.setSource(source);
        mViewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so nearby images are not
        // rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(position);

        /**
         * @category 初始化控件
         */
        tv_page = (TextView) findViewById(R.id.tv_page);
        // The counter is one-based, e.g. starting index 2 of five items shows "3/5";
        // onPageSelected updates it the same way after each swipe.
        tv_page.setText((position + 1) + "/" + source.size());

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                tv_page.setText((arg0 + 1) + "/" + source.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    private void getIntentData() {
        source = (ArrayList<CourseWareItem>) getIntent().getSerializableExtra("list");
        // A missing index defaults to 0, the first page.
        position = getIntent().getIntExtra("currentpage", 0);
    }

}
