/*
 * Shows the questions of one class-work record, with tabs for all items and for wrong items, the
 * user's own rate and the class average. The intent extras supply the record id, name, rates and
 * joined flag. initView binds the views and starts requestData, which fetches the record's items
 * in the background. On the main thread it then refills all_items and wrong_items, hands them to
 * SubjectAdapter and updates the summary texts. The tab buttons swap the adapter between the two
 * lists, and tapping the network-error image repeats the request.
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.Api.ServiceApi;
import com.prirator.studyfun.api.ApiAsyncHandler;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.ImageResult;
import com.prirator.studyfun.api.json.TeachingSnapshotRecordResult;
import com.prirator.studyfun.api.json.TeachingSnapshotRecordResult.Item;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.BaseInitActivity;
import com.prirator.studyfun.app.phone.logic.course.FusionField;
import com.prirator.studyfun.app.phone.logic.course.adapter.SubjectAdapter;
import com.prirator.support.app.App;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class ClassWorkDetailsActivity extends BaseInitActivity implements
		View.OnClickListener {
	private ListView list;
	private SubjectAdapter adapter;
	private Button bt_choice_wrong, bt_choice_all;
	private TextView tv_name, tv_average_rate, tv_rate,tv_average_rate2,tv_selfrate_text;
	private View split_view;
	private LinearLayout ll_parent;
	private ImageView iv_network_wrong;
	private LinearLayout network_wrong;

	private ArrayList<TeachingSnapshotRecordResult.Item> all_items;
	private ArrayList<TeachingSnapshotRecordResult.Item> wrong_items;
	
	private String starttime,endtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so FusionField holds the screen values before any view uses
		// them.
		App app = App.current();
		FusionField.density = app.getDensity();
		FusionField.window_width = app.getScreenWidth();
		FusionField.window_height = app.getScreenHeight();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_classwork_detail);
		// Created early so onSuccessful and the list buttons can use them before or without
		// requestData2.
		all_items = new ArrayList<TeachingSnapshotRecordResult.Item>();
		wrong_items = new ArrayList<TeachingSnapshotRecordResult.Item>();
		findCommonTitleView();
		getIntentData();
		initView();
	}
	
	/**
	 * These fields are filled once by getIntentData. avgrate and selfrate are later parsed by
	 * BigDecimal, so a non-numeric string throws NumberFormatException.
	 */
	private String id,filename,avgrate,selfrate;
	/**
	 * The default of true is kept when the "isjoin" extra is absent. The flag decides the rate
	 * display, whether wrong items are collected and what the adapter is told.
	 */
	private boolean isJoin = true;
	
	private void getIntentData(){
		id = getIntent().getStringExtra("id");
		filename = getIntent().getStringExtra("filename");
		avgrate = getIntent().getStringExtra("avgrate");
		selfrate = getIntent().getStringExtra("selfrate");
		starttime = getIntent().getStringExtra("starttime");
		endtime = getIntent().getStringExtra("endtime");
		isJoin = getIntent().getBooleanExtra("isjoin", true);
	}

	private void requestData2() {
		all_items = new ArrayList<TeachingSnapshotRecordResult.Item>();
		wrong_items = new ArrayList<TeachingSnapshotRecordResult.Item>();

		ImageResult result = new ImageResult();
		result.setType0("2222");
		result.setType2("3333");

		Item item1 = new Item();
		item1.setItemScreenshotId("item1");
		item1.setResult("1");
		item1.setCorrectAnswer("345");
		item1.setUserAnswer("345");
		item1.setImages(result);

		Item item2 = new Item();
		item2.setItemScreenshotId("item2");
		item2.setResult("0");
		item2.setCorrectAnswer("345");
		item2.setUserAnswer("346");
		item2.setImages(result);

		Item item3 = new Item();
		item3.setItemScreenshotId("item3");
		item3.setResult("1");
		item3.setCorrectAnswer("301,345,311");
		item3.setUserAnswer("302,346,312");
		item3.setImages(result);

		Item item4 = new Item();
		item4.setItemScreenshotId("item4");
		item4.setResult("1");
		item4.setCorrectAnswer("346");
		item4.setUserAnswer("346");
		item4.setImages(result);

		Item item5 = new Item();
		item5.setItemScreenshotId("item5");
		item5.setResult("0");
		item5.setCorrectAnswer("346");
		item5.setUserAnswer("345");
		item5.setImages(result);

		all_items.add(item1);
		all_items.add(item2);
		all_items.add(item3);
		all_items.add(item4);
		all_items.add(item5);

		if (all_items.size() == 0) {
			ll_parent.setVisibility(View.GONE);
		} else {
			ll_parent.setVisibility(View.VISIBLE);
		}

		wrong_items.add(item2);
		wrong_items.add(item5);
		adapter.setList(all_items);
		list.setAdapter(adapter);

		String average_rage = String.format(
				getString(R.string.classwork_rate), wrong_items.size(),
				all_items.size(),avgrate);
		tv_average_rate.setText(average_rage+"%");
	}

	/**
	 * This must run after getIntentData, since it reads filename, selfrate and isJoin.
	 */
	private void initView() {
		rl_title_back.setOnClickListener(this);
		btn_title_back.setOnClickListener(this);
		tv_title_name.setText(filename);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_average_rate = (TextView) findViewById(R.id.tv_average_rate);
		tv_average_rate2 = (TextView) findViewById(R.id.tv_average_rate2);
		tv_selfrate_text = (TextView) findViewById(R.id.tv_selfrate_text);
		
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		split_view = findViewById(R.id.split_view);
		tv_name.setText(filename);
		bt_choice_all = (Button) findViewById(R.id.bt_choice_all);
		bt_choice_wrong = (Button) findViewById(R.id.bt_choice_wrong);
		bt_choice_all.setOnClickListener(this);
		bt_choice_wrong.setOnClickListener(this);
		// A selfrate of "0.856" shows as 85%, since the percent is truncated. Not joined hides the rate
		// views and the wrong-items button.
		if(isJoin){
			int sel_rate = 0;
			if(selfrate!=null){
				sel_rate = new BigDecimal(selfrate).movePointRight(2).intValue();
			}
			tv_rate.setText(String.valueOf(sel_rate)+"%");
			tv_average_rate2.setVisibility(View.VISIBLE);
			tv_selfrate_text.setVisibility(View.VISIBLE);
			split_view.setVisibility(View.VISIBLE);
			bt_choice_wrong.setVisibility(View.VISIBLE);
		}else{
			tv_rate.setText(getString(R.string.unjoin));
			tv_average_rate2.setVisibility(View.GONE);
			tv_selfrate_text.setVisibility(View.GONE);
			split_view.setVisibility(View.GONE);
			bt_choice_wrong.setVisibility(View.GONE);
		}
		// ll_parent is bound here, before requestData starts, because the success callback sets
		// its visibility.
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);

		iv_network_wrong = (ImageView) findViewById(R.id.iv_network_wrong);
		iv_network_wrong.setOnClickListener(this);
		list = (ListView) findViewById(R.id.lv_subject);
		network_wrong = (LinearLayout) findViewById(R.id.network_wrong);
		adapter = new SubjectAdapter(this);
		// The adapter receives the list view and the joined flag through its fields, not through
		// setters.
		adapter.lv = list;
		adapter.isJoin = isJoin;
		// requestData is called last so that every view the callbacks touch is already bound.
		requestData();
	}

	private void requestData() {
		// The call times out after 30 seconds. observeOn moves both callbacks to the main thread
		// so they can update views.
		Api.callAsync(new ApiFunc<ApiRet<ArrayList<Item>>>() {
			@Override
			public ApiRet<ArrayList<Item>> call(Api api) {
				return api.get(ServiceApi.class).getTeachingSnapshotRecordDetails(id);
			}
		}, 30, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						new ApiAsyncHandler<ApiRet<ArrayList<Item>>>() {
							@Override
							public void onSuccessful(
									ApiRet<ArrayList<Item>> ret) {
								// wrong_items is cleared and refilled in place, while all_items is
								// replaced by the new result. This keeps a retry from duplicating
								// wrong entries.
								if (all_items != null && all_items.size() > 0) {
									all_items.clear();
								}
								if (wrong_items != null
										&& wrong_items.size() > 0) {
									wrong_items.clear();
								}
								// The loop below requires ret.getValue() to be non-null.
								all_items = ret.getValue();
								for (Item item : all_items) {
									// An item counts as wrong only when its result is "0" and the
									// user joined. For a user who did not join, wrong_items stays
									// empty and the wrong tab gets hidden below.
									if ("0".equals(item.getResult())&&isJoin) {
										wrong_items.add(item);
									}
								}
								if (all_items.size() == 0) {
									ll_parent.setVisibility(View.GONE);
								} else {
									ll_parent.setVisibility(View.VISIBLE);
								}
								adapter.setList(all_items);
								list.setAdapter(adapter);
								
								if(isJoin){
									if(all_items!=null&&all_items.size()>0){
										// The two numbers are the correct count and the total. For
										// example, 10 items with 3 wrong format as 7 and 10.
										String average_rage = String.format(
												getString(R.string.classwork_rate), all_items.size()-wrong_items.size(),
												all_items.size());
										tv_average_rate.setText(average_rage);
									}else{
										String average_rage = String.format(
												getString(R.string.classwork_rate), 0,0);
										tv_average_rate.setText(average_rage);
									}
								}else{
									// A user who did not join sees only the item count, through
									// classwork_rate2.
									String text = String.format(
											getString(R.string.classwork_rate2), all_items.size());
									tv_average_rate.setText(text);
								}
								
								int av_rate = 0;
								if(avgrate!=null){
									// An avgrate of "0.725" becomes 72.5 after movePointRight(2),
									// and intValue truncates that to 72. A null avgrate shows 0.
									av_rate = new BigDecimal(avgrate).movePointRight(2).intValue(); 
								}
								tv_average_rate2.setText(String.format(getString(R.string.avg_rate), String.valueOf(av_rate))+"%");

								// The wrong tab and its divider appear only when at least one item
								// is wrong, which can happen only for a joined user.
								if (wrong_items.size() < 1) {
									split_view.setVisibility(View.GONE);
									bt_choice_wrong.setVisibility(View.GONE);
								} else {
									split_view.setVisibility(View.VISIBLE);
									bt_choice_wrong.setVisibility(View.VISIBLE);
								}
								
								// Hiding the error panel here restores the list after a retry
								// succeeds.
								list.setVisibility(View.VISIBLE);
								network_wrong.setVisibility(View.GONE);
								
							}

							@Override
							public void onException(Throwable throwable) {
								super.onException(throwable);
								// The API check looks at the cause, while the timeout check looks
								// at the throwable itself. Only these two cases show the tappable
								// error image, and any other failure leaves the list visible.
								if (isApiException(throwable.getCause())
										|| isTimeoutException(throwable)) {
									list.setVisibility(View.GONE);
									network_wrong.setVisibility(View.VISIBLE);
								} else {
									list.setVisibility(View.VISIBLE);
									network_wrong.setVisibility(View.GONE);
								}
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
		case R.id.bt_choice_all:
			bt_choice_all.setBackgroundResource(R.drawable.bg_choice_yes);
			bt_choice_wrong.setBackgroundResource(R.drawable.bg_choice_no);

			// Only the all tab updates ll_parent's visibility. It jumps to the top only when there
			// is a row to select.
			adapter.setList(all_items);
			if (all_items.size() == 0) {
				ll_parent.setVisibility(View.GONE);
			} else {
				ll_parent.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			if (all_items.size() != 0)
				list.setSelection(0);

			break;
		case R.id.bt_choice_wrong:

			bt_choice_all.setBackgroundResource(R.drawable.bg_choice_no);
			bt_choice_wrong.setBackgroundResource(R.drawable.bg_choice_yes);
			// The wrong tab leaves ll_parent as it is and scrolls to the top only if it has an
			// entry.
			adapter.setList(wrong_items);
			adapter.notifyDataSetChanged();
			if (wrong_items.size() != 0)
				list.setSelection(0);
			break;
		case R.id.iv_network_wrong:
			// The retry reuses the same id. No break is needed because this is the last case.
			requestData();
		}
	}
}
