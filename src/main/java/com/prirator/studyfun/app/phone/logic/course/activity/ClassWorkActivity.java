/*
 * Lists a course's class-work entries, taken from the serializable "list" intent extra. Tapping a
 * row opens ClassWorkDetailsActivity and passes that entry's fields as extras. The title back
 * controls finish the activity.
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.BaseInitActivity;
import com.prirator.studyfun.app.phone.logic.course.adapter.ClassWorkDetailAdapter;
import com.prirator.studyfun.app.phone.logic.course.model.ClassWorkItem;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWares;

public class ClassWorkActivity extends BaseInitActivity implements
		View.OnClickListener {
	private CourseWares<ClassWorkItem> source;
	ListView list;
	ClassWorkDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_classwork);
		findCommonTitleView();

		// The source must be read before the adapter is given source.getCategory(). If the "list"
		// extra is missing, source stays null and the adapter setup throws.
		getIntentData();
		rl_title_back.setOnClickListener(this);
		btn_title_back.setOnClickListener(this);
		tv_title_name.setText(R.string.class_work_name);

		list = (ListView) this.findViewById(R.id.lv_container);
		adapter = new ClassWorkDetailAdapter(ClassWorkActivity.this);
		adapter.setSourceList(source.getCategory());

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes source.getCategory() directly, so this relies on the
				// adapter showing that same list in the same order.
				ClassWorkItem item = source.getCategory().get(position);
				Intent intent = new Intent(ClassWorkActivity.this,
						ClassWorkDetailsActivity.class);
				// These keys must match the ones ClassWorkDetailsActivity.getIntentData reads. It
				// reads every key except isjoin with getStringExtra.
				intent.putExtra("filename", item.getResourceFileName());
				intent.putExtra("avgrate", item.getAvgRate());
				intent.putExtra("selfrate", item.getSelfRate());
				intent.putExtra("id", item.getTeachingSnapshotRecordId());
				intent.putExtra("starttime", item.getStartTime());
				intent.putExtra("endtime", item.getEndTime());
				intent.putExtra("isjoin", item.isJoin());
				startActivity(intent);
			}

		});

	}

	private void getIntentData() {
		// This is an unchecked cast, so the caller must put a serialized CourseWares of
		// ClassWorkItem under "list".
		source = (CourseWares<ClassWorkItem>) getIntent().getSerializableExtra(
				"list");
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
