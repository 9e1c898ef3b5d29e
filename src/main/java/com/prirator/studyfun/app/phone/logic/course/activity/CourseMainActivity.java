/*
 * Shows the records of one class session. getIntentData reads the course passed as the
 * Serializable extra "item" and builds the header strings, and initView fills the header views.
 * createResource then resets six CourseWares buckets and calls requestData, which fetches the
 * session's records in the background and sorts each record into a bucket by its record type.
 * addCourseItem then rebuilds the list with one CourseResource section for each non-empty bucket.
 * Courseware records are further grouped by file extension through addDataItem and
 * judgmentCategory. Pulling the list down or tapping the network-error image runs createResource
 * again.
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiAsyncHandler;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.ImageResult;
import com.prirator.studyfun.api.json.TeachingSnapshotRecordResult;
import com.prirator.studyfun.api.json.TeachingSnapshotResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.BaseInitActivity;
import com.prirator.studyfun.app.phone.logic.course.factory.CourseResourceCreateFactory;
import com.prirator.studyfun.app.phone.logic.course.model.CategoryType;
import com.prirator.studyfun.app.phone.logic.course.model.ClassWorkItem;
import com.prirator.studyfun.app.phone.logic.course.model.CourseCategory;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWareItem;
import com.prirator.studyfun.app.phone.logic.course.model.CourseWares;
import com.prirator.studyfun.app.phone.logic.course.view.AbstractCourse;
import com.prirator.studyfun.app.phone.logic.course.view.CourseResource;
import com.prirator.studyfun.util.SysManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 我要上课
 */
public class CourseMainActivity extends BaseInitActivity implements 
		View.OnClickListener{
	
	private static final String TAG = "TeachingSnapshotRecordResult";
	private PullToRefreshScrollView scrollView;
	private LinearLayout course_list;
	
	private TextView tv_course_type, tv_course_name, tv_course_teacher,  tv_course_time;
	private String teachingSnapshotId;//上课记录快照ID
	
	/**
	 * Derived in getIntentData and shown by initView; time_start and time_end hold hour:minute
	 * text.
	 */
	private String course_type, course_title, teacher, time_start, time_end;
	private TeachingSnapshotResult.Course item;
	private LinearLayout network_wrong;
	private TextView tv_network_wrong;
	private ImageView iv_network_wrong;
	
	/**
	 * Created once in initView and used only as course_list's layout parameters.
	 */
	private LinearLayout.LayoutParams params;
	
	//课件
	private CourseWares<CourseCategory> courseSet;
	
	//练习
	private CourseWares<ClassWorkItem> classWorks;
	
	//网络资源
	private CourseWares<CourseWareItem> netWorkResources;
	
	//投影仪
	private CourseWares<CourseWareItem> projectionSet;
	
	//答案
	private CourseWares<CourseWareItem> answerSet;
	
	//投票
	private CourseWares<CourseWareItem> voteSet;
	
	/**
	 * Filled only by createTestData and read only by requestData2.
	 */
	private ArrayList<TeachingSnapshotRecordResult> testData;
	
	private Resources mResources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: getIntentData sets the strings and the snapshot id that initView displays
		// and sends with the first load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_main);
		mResources=getResources();
		
		findCommonTitleView();
		getIntentData();
		initView();
	}

	private void getIntentData() {
		// The "item" extra is required: when it is absent, getSerializableExtra returns null and
		// the next line throws a NullPointerException.
		item = (TeachingSnapshotResult.Course) getIntent().getSerializableExtra("item");
		teachingSnapshotId=item.getTeachingSnapshotId();
		teacher=item.getTeacherName();
		course_title=item.getCourseName();
		course_type=item.getSubjectName();
		// Start and end are epoch milliseconds formatted in the device's default time zone; for
		// example, a course from 8:00 to 8:45 shows as "08:00-08:45" on the time line below.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date dt = new Date(item.getStartTime());
		Date dt2 = new Date(item.getEndTime());
		time_start=sdf.format(dt);
		time_end=sdf.format(dt2);
		
	}

	private void initView() {
		tv_title_name.setText(getString(R.string.title_name1));
		rl_title_back.setOnClickListener(this);
		btn_title_back.setOnClickListener(this);
		
		
		network_wrong = (LinearLayout)findViewById(R.id.network_wrong);
		tv_course_type = (TextView) findViewById(R.id.tv_course_type);
		tv_course_name = (TextView) findViewById(R.id.tv_course_name);
		tv_course_teacher = (TextView) findViewById(R.id.tv_course_teacher);
		tv_course_time = (TextView) findViewById(R.id.tv_course_time);
		iv_network_wrong=(ImageView)findViewById(R.id.iv_network_wrong);
		tv_network_wrong=(TextView)findViewById(R.id.tv_network_wrong);
		iv_network_wrong.setOnClickListener(this);
		
		tv_course_type.setText(course_type);
		// The subject name is compared with the localized subject strings; any other subject,
		// including null, gets the generic badge background.
		if(mResources.getString(R.string.chinese).equals(course_type)){
			tv_course_type.setBackgroundResource(R.drawable.bg_subject_chinese);
		}else if(mResources.getString(R.string.math).equals(course_type)){
			tv_course_type.setBackgroundResource(R.drawable.bg_subject_math);
		}else if(mResources.getString(R.string.english).equals(course_type)){
			tv_course_type.setBackgroundResource(R.drawable.bg_subject_english);
		}else{
			tv_course_type.setBackgroundResource(R.drawable.bg_subject_other);
		}
		
		tv_course_name.setText(course_title);
		
		tv_course_teacher.setText(getString(R.string.teacher)+" "+teacher);
		tv_course_time.setText(time_start+"-"+time_end);
		
		scrollView = (PullToRefreshScrollView) findViewById(R.id.sv_scroll);
		// A pull from the top discards the current buckets and reloads from the server.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
            public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
				createResource();
            }
        });
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		// course_list is created in code and is the only child of the scroll view; addCourseItem
		// fills it after each load.
		course_list = new LinearLayout(this);
		course_list.setOrientation(LinearLayout.VERTICAL);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		course_list.setLayoutParams(params);
		scrollView.addView(course_list);
		
		//加载后台数据
		createResource();
		
	}
	
	/**
	 * Runs on first display, on pull-to-refresh and on a tap of the error image. The old lists are
	 * cleared first, then replaced, then refetched.
	 */
	private void createResource(){
		//初始化
		clearCache(courseSet);
		clearCache(classWorks);
		clearCache(netWorkResources);
		clearCache(projectionSet);
		clearCache(answerSet);
		clearCache(voteSet);
		
		// New instances replace the old ones, so lists and counts from an earlier load do not
		// carry over into this one.
		courseSet = new CourseWares<CourseCategory>();
		classWorks = new CourseWares<ClassWorkItem>();
		netWorkResources = new CourseWares<CourseWareItem>();
		projectionSet = new CourseWares<CourseWareItem>();
		answerSet = new CourseWares<CourseWareItem>();
		voteSet = new CourseWares<CourseWareItem>();
		
		//赋值类型
		netWorkResources.setRecordType("0");
		// These codes match the switch cases in requestData: "0" network resources, "1"
		// courseware, "2" exercises, "3" answers, "4" votes, "5" projection.
		courseSet.setRecordType("1");
		classWorks.setRecordType("2");
		answerSet.setRecordType("3");
		voteSet.setRecordType("4");
		projectionSet.setRecordType("5");
		
		// The buckets stay empty until the asynchronous result arrives; addCourseItem runs only on
		// success.
		requestData();
	}
	
	/**
	 * Accepts null, so the first createResource call works before any bucket exists; it also
	 * accepts a bucket whose category list is null.
	 */
	private <T> void clearCache(CourseWares<T> list){
		if(list != null)
			if(list.getCategory() != null)
				list.getCategory().clear();
	}
	
	//添加课程列表项
	private void addCourseItem(){
		// Without this, every refresh would append a second copy of each section.
		if(course_list.getChildCount() > 0){
			course_list.removeAllViews();
		}
		
		//添加课件
		if(courseSet.getCategory().size() != 0){
			// The sections appear in a fixed order: courseware, exercises, network, projection,
			// answers, votes. A section is shown when its list is non-empty, whatever its count.
			// For example, an answer bucket holding only records that were not joined still
			// appears.
			AbstractCourse ac = new CourseResource();
			ac.setSourceList(courseSet);
			
			course_list.addView( ac.getView(this));	
		}
		//添加练习
		if(classWorks.getCategory().size() != 0){
			AbstractCourse ac = new CourseResource();
			ac.setSourceList(classWorks);
			
			course_list.addView(ac.getView(this));	
		}
		//添加网络资料
		if(netWorkResources.getCategory().size() != 0){
			AbstractCourse ac = new CourseResource();
			ac.setSourceList(netWorkResources);
			
			course_list.addView(ac.getView(this));	
		}
		//添加投影仪文件
		if(projectionSet.getCategory().size() != 0){
			AbstractCourse ac = new CourseResource();
			ac.setSourceList(projectionSet);
			
			course_list.addView(ac.getView(this));	
		}
		//添加解答题集
		if(answerSet.getCategory().size() != 0){
			AbstractCourse ac = new CourseResource();
			ac.setSourceList(answerSet);
			
			course_list.addView(ac.getView(this));	
		}
		//添加投票收集资料
		if(voteSet.getCategory().size() != 0){
			AbstractCourse ac = new CourseResource();
			ac.setSourceList(voteSet);
			
			course_list.addView(ac.getView(this));	
		}
	}

	/**
	 * Uses the same dispatch as requestData's success path, but over createTestData's records,
	 * synchronously and with no progress dialog or error view.
	 */
	private void requestData2(){
		createTestData();
		for(TeachingSnapshotRecordResult item : testData){
			switch(item.getRecordType()){
			case "1":
				addDataItem(item);
				courseSet.addCount();
				break;
			case "2":
				classWorks.getCategory().add(CourseResourceCreateFactory.createclasswork(item));
				classWorks.addCount();
				break;
			case "0":
				netWorkResources.getCategory().add(CourseResourceCreateFactory.createResource(item));
				netWorkResources.addCount();
				break;
			case "5":
				projectionSet.getCategory().add(CourseResourceCreateFactory.createResource(item));
				projectionSet.addCount();
				break;
			case "3":
				answerSet.getCategory().add(CourseResourceCreateFactory.createResource(item));
				//只计数已参与的
				if("1".equals(item.getIsJoin()))
					answerSet.addCount();
				break;
			case "4":
				voteSet.getCategory().add(CourseResourceCreateFactory.createResource(item));
				//只计数已参与的
				if("1".equals(item.getIsJoin()))
					voteSet.addCount();
				break;
			}
		}
		//添加列表项
		addCourseItem();
	}
	
	private void requestData(){
		
		// The dialog is dismissed on both the success path and the exception path.
		SysManager.getInstance().showProgressDialog(CourseMainActivity.this);
		// The call runs off the main thread with a 30-second timeout. observeOn moves both
		// callbacks onto the main thread because they change views.
		Api.callAsync(new ApiFunc<ApiRet<ArrayList<TeachingSnapshotRecordResult>>>() {
			@Override
			public ApiRet<ArrayList<TeachingSnapshotRecordResult>> call(Api api) {
				return api.get(Api.ServiceApi.class).getTeachingSnapshotRecordList(teachingSnapshotId);
			}
		}, 30L, TimeUnit.SECONDS)
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new ApiAsyncHandler<ApiRet<ArrayList<TeachingSnapshotRecordResult>>>() {
			@Override
			public void onSuccessful(ApiRet<ArrayList<TeachingSnapshotRecordResult>> ret) {
				SysManager.getInstance().dismissProgressDialog();
				
				// A successful load hides the error panel that a previous failure may have shown.
				network_wrong.setVisibility(View.GONE);
				course_list.setVisibility(View.VISIBLE);
				
				// Stops the pull-to-refresh indicator when the load was started by a pull.
				scrollView.onRefreshComplete();
				for(TeachingSnapshotRecordResult item : ret.getValue()){
					// Switching on a String throws a NullPointerException when the record type is
					// null; types outside "0" to "5" are silently dropped.
					switch(item.getRecordType()){
					case "1":
						// The count rises once per record, not once per group. For example,
						// records with jpg, JPG and ppt give two groups but a count of 3.
						addDataItem(item);
						courseSet.addCount();
						break;
					case "2":
						// Exercises are built with createclasswork; every other bucket uses
						// createResource.
						classWorks.getCategory().add(CourseResourceCreateFactory.createclasswork(item));
						classWorks.addCount();
						break;
					case "0":
						netWorkResources.getCategory().add(CourseResourceCreateFactory.createResource(item));
						netWorkResources.addCount();
						break;
					case "5":
						projectionSet.getCategory().add(CourseResourceCreateFactory.createResource(item));
						projectionSet.addCount();
						break;
					case "3":
						// Every answer record is listed, but only joined ones are counted. For
						// example, isJoin values "1", "0", "1" give a list of 3 and a count of 2.
						answerSet.getCategory().add(CourseResourceCreateFactory.createResource(item));
						//只计数已参与的
						if("1".equals(item.getIsJoin()))
							answerSet.addCount();
						break;
					case "4":
						voteSet.getCategory().add(CourseResourceCreateFactory.createResource(item));
						//只计数已参与的
						if("1".equals(item.getIsJoin()))
							voteSet.addCount();
						break;
					}
				}
				//添加列表项
				addCourseItem();
			}
			@Override
			public void onException(Throwable e) {
				// On failure the list is hidden behind the error panel; tapping its image retries
				// through onClick.
				super.onException(e);
				SysManager.getInstance().dismissProgressDialog();
				scrollView.onRefreshComplete();
				
				network_wrong.setVisibility(View.VISIBLE);
				course_list.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 添加课件，按文件类别归组
	 * @param item
	 */
	protected void addDataItem(TeachingSnapshotRecordResult item) {
		// Finds the group whose category matches the record's extension by a linear search, or
		// appends a new group, so groups keep first-seen order. For example, jpg, JPG, ppt, jpg
		// give a picture group of 3 items followed by a ppt group of 1. Unknown extensions collect
		// in a DEFAULT group.
		int size = courseSet.getCategory().size();		
		int category = CategoryType.DEFAULT;
		boolean ADD =  true;
		CourseCategory mCourseCategory = null;
		
		// A null content type throws here, inside judgmentCategory.
		category = judgmentCategory(item.getContentType());
		for(int i = 0; i < size; i++){
			if(courseSet.getCategory().get(i).getCategory() == category) {
				ADD = false;
				mCourseCategory = courseSet.getCategory().get(i);
				break;
			}
		}
		
		if(ADD){
			mCourseCategory = new CourseCategory();
			mCourseCategory.setCategory(category);
			courseSet.getCategory().add(mCourseCategory);
		}	
		mCourseCategory.getItems().add(CourseResourceCreateFactory.createResource(item));

	}
	
	/**
	 * Maps a file extension to a category number, ignoring case: "JPG" and "jpg" both give 2, and
	 * "pptx" gives 0, in any device language. Anything not listed gives -1. A null argument throws
	 * a NullPointerException when toLowerCase is called.
	 */
	protected int judgmentCategory(String resoutType){
		// The branches are tested in order (word, ppt, picture, audio, video, pdf, flash); the
		// extension lists do not overlap, so at most one matches.
		int category = CategoryType.DEFAULT;//未知
		if("doc".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			"docx".equals(resoutType.toLowerCase(Locale.ENGLISH))){//word
			category = CategoryType.WORD;
		}else if("ppt".equals(resoutType.toLowerCase(Locale.ENGLISH)) ||
			  "pptx".equals(resoutType.toLowerCase(Locale.ENGLISH)) ||
			  "pptm".equals(resoutType.toLowerCase(Locale.ENGLISH))){//ppt
			category = CategoryType.PPT;
		}else if("jpg".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			"jpeg".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			"gif".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			"png".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			"ico".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			"tiff".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			"bmp".equals(resoutType.toLowerCase(Locale.ENGLISH))){//picture
			category = CategoryType.PICTURE;
		}else if("wma".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			"aac".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			"mp3".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			"ape".equals(resoutType.toLowerCase(Locale.ENGLISH))){//audio
			category = CategoryType.AUDIO;
		}else if("avi".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			 "mp4".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			 "wmv".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			 "flv".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			 "mov".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			 "rmvb".equals(resoutType.toLowerCase(Locale.ENGLISH)) || 
			 "rm".equals(resoutType.toLowerCase(Locale.ENGLISH))){//video
			category = CategoryType.VIDEO;
		}else if("pdf".equals(resoutType.toLowerCase(Locale.ENGLISH))){//pdf
			category = CategoryType.PDF;
		}else if("swf".equals(resoutType.toLowerCase(Locale.ENGLISH))){//swf
			category = CategoryType.FLASH;
		}
		
		return category;
	}

	@Override
	public void onClick(View v) {
		// The back views close the screen; the error image starts a full reload.
		switch(v.getId()){
			case R.id.rl_title_back:
			case R.id.btn_title_back:
				finish();
				break;
			case R.id.iv_network_wrong:
				createResource();
				break;
		}
	}
	
	//创建测试数据
	public void createTestData(){
		// Replaces testData on every call with 13 records. Four are courseware (jpg, JPG, ppt,
		// jpg), one is a network resource, one an exercise, one a projection file, and there are
		// three answers and three votes each joined "1", "0", "1". Through requestData2 they give
		// a picture group of 3 and a ppt group of 1, and answer and vote lists of 3 with a count
		// of 2 each.
		testData = new ArrayList<TeachingSnapshotRecordResult>();
		
		TeachingSnapshotRecordResult tsrr1 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr2 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr3 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr4 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr5 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr6 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr7 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr8 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr9 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr10 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr11 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr12 = new TeachingSnapshotRecordResult();
		TeachingSnapshotRecordResult tsrr13 = new TeachingSnapshotRecordResult();
		
		
		testData.add(tsrr1);
		testData.add(tsrr2);
		testData.add(tsrr3);
		testData.add(tsrr4);
		testData.add(tsrr5);
		testData.add(tsrr6);
		testData.add(tsrr7);
		testData.add(tsrr8);
		testData.add(tsrr9);
		testData.add(tsrr10);
		testData.add(tsrr11);
		testData.add(tsrr12);
		testData.add(tsrr13);
		
		// One ImageResult object is set on every record.
		ImageResult result = new ImageResult();
		result.setType0("1");
		result.setType2("2");
		//课件测试数据
		tsrr1.setTeachingSnapshotRecordId("tssr1");
		tsrr1.setRecordType("1");
		tsrr1.setResourceName("ppt1");
		tsrr1.setContentType("jpg");
		tsrr1.setResourceFileId("downppt1");
		tsrr1.setResourceSize("1024000");
		tsrr1.setResourceUrl("http://www.baidu.com");
		tsrr1.setImages(result);
		
		tsrr2.setTeachingSnapshotRecordId("tsrr2");
		tsrr2.setRecordType("1");
		tsrr2.setResourceName("word1");
		tsrr2.setContentType("JPG");
		tsrr2.setResourceFileId("downword1");
		tsrr2.setResourceSize("2048000");
		tsrr2.setResourceUrl("http://www.baidu.com");
		tsrr2.setImages(result);
		
		tsrr3.setTeachingSnapshotRecordId("tsrr3");
		tsrr3.setRecordType("1");
		tsrr3.setResourceName("image1");
		tsrr3.setContentType("ppt");
		tsrr3.setResourceFileId("downpic1");
		tsrr3.setResourceSize("3072000");
		tsrr3.setResourceUrl("http://www.baidu.com");
		tsrr3.setImages(result);
		
		tsrr6.setTeachingSnapshotRecordId("tsrr6");
		tsrr6.setRecordType("1");
		tsrr6.setResourceName("image1");
		tsrr6.setContentType("jpg");
		tsrr6.setResourceFileId("downpic1");
		tsrr6.setResourceSize("3072000");
		tsrr6.setResourceUrl("http://www.baidu.com");
		tsrr6.setImages(result);
		
		//网络资源数据
		tsrr4.setTeachingSnapshotRecordId("tsrr4");
		tsrr4.setRecordType("0");
		tsrr4.setResourceName("fangchengfeng");
		tsrr4.setResourceUrl("http://www.baidu.com");
		tsrr4.setImages(result);
		
		//练习数据
		tsrr5.setTeachingSnapshotRecordId("tsrr5");
		tsrr5.setRecordType("2");
		tsrr5.setResourceName("network");
		tsrr5.setAvgRate("80");
		tsrr5.setSelfRate("70");
		long time = System.currentTimeMillis();
		tsrr5.setStartTime(time + "");
		// The end is 1,800,000 ms, or 30 minutes, after the start; both are stored as decimal
		// strings.
		tsrr5.setEndTime(time + 1800000 + "");
		tsrr5.setImages(result);
		
		//投影仪资料测试数据
		tsrr7.setResourceFileId("p1");
		tsrr7.setRecordType("5");
		tsrr7.setImages(result);
				
		
		//投影答案数据
		tsrr8.setResourceFileId("j2");
		tsrr8.setRecordType("3");
		tsrr8.setIsJoin("1");
		tsrr8.setImages(result);
		
		tsrr9.setResourceFileId("j3");
		tsrr9.setRecordType("3");
		tsrr9.setIsJoin("0");
		tsrr9.setImages(result);
		
		tsrr10.setResourceFileId("j4");
		tsrr10.setRecordType("3");
		tsrr10.setIsJoin("1");
		tsrr10.setImages(result);
		
		
		//投影投票数据
		tsrr11.setResourceFileId("j2");
		tsrr11.setRecordType("4");
		tsrr11.setIsJoin("1");
		tsrr11.setImages(result);
		
		tsrr12.setResourceFileId("j3");
		tsrr12.setRecordType("4");
		tsrr12.setIsJoin("0");
		tsrr12.setImages(result);
		
		tsrr13.setResourceFileId("j4");
		tsrr13.setRecordType("4");
		tsrr13.setIsJoin("1");
		tsrr13.setImages(result);
		
	}
}
