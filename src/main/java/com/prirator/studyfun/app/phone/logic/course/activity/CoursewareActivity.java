/*
 * Shows the courseware groups built on the course screen. getIntentData takes a CourseWares of
 * CourseCategory from the "list" extra. initView makes one CourseDetail view per group, except
 * groups of unknown file type, sorts them with ViewComp and stacks them vertically in the scroll
 * view. Screen metrics are copied into FusionField at the start of onCreate.
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.BaseInitActivity;
import com.prirator.studyfun.app.phone.logic.course.FusionField;
import com.prirator.studyfun.app.phone.logic.course.comparator.ViewComp;
import com.prirator.studyfun.app.phone.logic.course.model.CategoryType;
import com.prirator.studyfun.app.phone.logic.course.model.CourseCategory;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWares;
import com.prirator.studyfun.app.phone.logic.course.view.CourseDetail;
import com.prirator.studyfun.app.phone.logic.course.view.CourseDetailView;
import com.prirator.support.app.App;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 类说明：浏览课件界面
 */
public class CoursewareActivity extends BaseInitActivity implements View.OnClickListener {
	
	private CourseWares<CourseCategory> sourceList;
	
	private ArrayList<CourseDetailView> viewList;
	
	private LinearLayout linearLayout;
	
	private ScrollView sv_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FusionField's static density and screen size are set from App before super.onCreate and
		// before any detail view is built.
		final App app = App.current();
		FusionField.density = app.getDensity();
		FusionField.window_width = app.getScreenWidth();
		FusionField.window_height = app.getScreenHeight();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_courseware);
		
		findCommonTitleView();
		sv_container = (ScrollView)findViewById(R.id.sv_container);
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		viewList = new ArrayList<CourseDetailView>();
		
		getIntentData();
		initView();
	}
	
	private void getIntentData(){
		// Unchecked cast; if the extra is missing, sourceList is null and initView throws a
		// NullPointerException.
		sourceList = (CourseWares<CourseCategory>) getIntent().getSerializableExtra("list");
	}

	private void initView() {
		rl_title_back.setOnClickListener(this);
		btn_title_back.setOnClickListener(this);
		
		tv_title_name.setText(getString(R.string.course_ware_name));
		for(int i = 0; i < sourceList.getCategory().size(); ++i){
			// DEFAULT groups are skipped, so files with unrecognized extensions never appear on
			// this screen.
			if(sourceList.getCategory().get(i).getCategory() != CategoryType.DEFAULT){
				CourseDetail detail = new CourseDetail();
				detail.setDetailList(sourceList.getCategory().get(i));
				viewList.add((CourseDetailView)detail.getView(this));
			}
		}
		// Display order comes from ViewComp, not from the order in which the groups were first
		// seen.
		Collections.sort(viewList, new ViewComp());
		
		for(int i = 0; i < viewList.size(); i++){
			linearLayout.addView(viewList.get(i));
		}
		
		sv_container.addView(linearLayout);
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
