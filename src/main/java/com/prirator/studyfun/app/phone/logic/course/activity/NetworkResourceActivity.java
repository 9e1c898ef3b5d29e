/*
 * Shows each resource file name from the passed group in a plain list and hands the tapped item's
 * URL to the browser helper. The names list is filled in the same order as source.getCategory(),
 * so a list position indexes straight back into that group. Both title-bar back controls close the
 * screen.
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.BaseInitActivity;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWareItem;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWares;
import com.prirator.support.app.App;

import java.util.ArrayList;

/**
 * Lists the network resources passed in the "list" extra; a tapped one opens its URL in the
 * browser.
 */
public class NetworkResourceActivity extends BaseInitActivity implements View.OnClickListener {
    private CourseWares<CourseWareItem> source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_network);
        findCommonTitleView();
        rl_title_back.setOnClickListener(this);
        btn_title_back.setOnClickListener(this);
        tv_title_name.setText(R.string.net_resource_name);

        // The extra must hold a CourseWares of CourseWareItem. The cast is unchecked, so another
        // element type fails only when the loop reads an item, and a missing extra leaves source
        // null so getCategory() throws.
        source = (CourseWares<CourseWareItem>) getIntent().getSerializableExtra("list");
        ArrayList<String> names = new ArrayList<String>();
        for (CourseWareItem item : source.getCategory()) {
            names.add(item.getResourceFileName());
        }
        ListView list = (ListView) findViewById(R.id.lv_network);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // source is kept as a field so the click can map a position back to its item,
                // since the adapter holds only the names.
                App.goToBrowser(NetworkResourceActivity.this,
                        source.getCategory().get(position).getResourceUrl());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_title_back:
        case R.id.btn_title_back:
            finish();
            break;
        }
    }
}
