/*
 * Shows one day's courses in a pull-to-refresh list, loading them from the server ten at a time
 * for the date passed in the "date" argument. A refresh (manualRefresh or pull-down) resets paging
 * to page 1 and replaces the list; pull-up asks for the next page and appends it. requestCourse
 * sends each request, and its handler uses requestType and the page fields to decide whether to
 * replace or append, how many pages exist, and which hint view or pull directions to show. Only
 * one request is in flight at a time, and the Handler delays the first load and the end of the
 * refresh animation.
 */
package com.prirator.studyfun.app.phone.logic.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiAsyncHandler;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.TeachingSnapshotResult;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.course.activity.CourseMainActivity;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;
import com.prirator.studyfun.app.phone.logic.home.adapter.CourseListAdapter;
import com.prirator.support.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 单天课程列表
 */
public class DayCourseFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
        View.OnClickListener {

	/**
	 * Items per page; it is sent as the page size and is also used to turn the server's total
	 * count into a page count.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * requestType is DEFAULT only until the first resetParams; the response handler ignores it, so
	 * no items would be added in that state.
	 */
	private static final int REQUEST_TYPE_DEFAULT = 0;
	private static final int REQUEST_TYPE_REFRESH_LIST = 1;
	private static final int REQUEST_TYPE_GET_MORE = 2;

	/**
	 * Its mode decides which gestures load data: PULL_FROM_START allows refresh only, and BOTH
	 * also allows pull-up for the next page.
	 */
	private PullToRefreshListView mPullRefreshListView;
	private CourseListAdapter mCourseListAdapter;

	private TextView mTodayDate;
	private TextView mTimeAxis;
	// 提示视图（无网络/无课程）
	private View mHintView;
	private ImageView mHintIcon;
	private TextView mHintDesc;
	private MainActivity mMainActivity;
	/**
	 * Day to list, read in onAttach; HomePageFragment passes it as yyyy-MM-dd. It goes unchanged
	 * into every request.
	 */
	private String mDate;

	/**
	 * Set before each request; tells the response handler whether to replace the list
	 * (REFRESH_LIST) or append to it (GET_MORE).
	 */
	private int requestType = REQUEST_TYPE_DEFAULT;

	/**
	 * The request in flight, if any. It is cancelled before a new request starts and when the
	 * fragment is destroyed.
	 */
	private Subscription mSubscription;
	/**
	 * Total items the server reports for the day, stored from the page-1 response; -1 until then.
	 */
	private int mTotalCount = -1;
	/**
	 * One-based page last requested. resetParams sets it to 1, and a failed later page rolls it
	 * back by one.
	 */
	private int mPageIndex = -1;
	/**
	 * Page count derived from mTotalCount; pull-up requests more only while mPageIndex is below
	 * it.
	 */
	private int mTotalPage = -1;

	// refresh complete handler
	private final Handler mHandler = new Handler();

	public static DayCourseFragment newInstance() {
		DayCourseFragment f = new DayCourseFragment();
		f.setTag("DayCourseFragment");
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
		// getArguments must already hold a Bundle, or this throws; the date must be set before the
		// fragment is attached.
		mDate = getArguments().getString("date");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_home_course_of_day,
		        container, false);

		mTimeAxis = (TextView) view.findViewById(R.id.time_axis);
		mTimeAxis.setVisibility(View.GONE);

		mHintView = view.findViewById(R.id.rl_hint);
		mHintIcon = (ImageView) view.findViewById(R.id.iv_icon);
		mHintDesc = (TextView) view.findViewById(R.id.tv_desc);

		ImageButton btnBack = (ImageButton) view
		        .findViewById(R.id.btn_back_home);
		btnBack.setOnClickListener(this);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnBack.getLayoutParams();
		// 32 dp converted to pixels, plus 10 raw pixels.
		lp.leftMargin = Utils.dip2px(32) + 10;

		mTodayDate = (TextView) view.findViewById(R.id.tv_date);
		updateDate();

		mPullRefreshListView = (PullToRefreshListView) view
		        .findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnPullEventListener(pullEventListener);
		mPullRefreshListView.setOnItemClickListener(this);

		mCourseListAdapter = new CourseListAdapter(mMainActivity);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setSelector(R.drawable.custom_input_btn_selector);
		actualListView.setAdapter(mCourseListAdapter);
		// The first load only happens for an active account; otherwise the list stays empty until
		// a refresh.
		if (Account.current.isActive()) {
			// Starts the first load 300 ms after the view is built; onDestroy removes this
			// callback if the fragment goes away first.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					manualRefresh();
				}
			}, 300);
		}
		return view;
	}

	private void showNetException() {
		mHintView.setVisibility(View.VISIBLE);

		mHintIcon.setImageResource(R.drawable.ic_network_exception);
		mHintDesc.setText(R.string.network_exception);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mTimeAxis.setVisibility(View.GONE);
	}

	private void showNoContent() {
		mHintView.setVisibility(View.VISIBLE);

		mHintIcon.setImageResource(R.drawable.ic_no_course);
		mHintDesc.setText(R.string.no_course);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mTimeAxis.setVisibility(View.GONE);
	}

	private void showContent() {
		mHintView.setVisibility(View.GONE);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mTimeAxis.setVisibility(View.VISIBLE);
	}

	/**
	 * pageIndex is one-based. The handler runs on the main thread, so it can touch views and the
	 * adapter directly.
	 */
	private void requestCourse(final int pageIndex) {
		// Unsubscribing the earlier request means its response is no longer delivered. Without it,
		// a late reply for an old page could be appended after a newer refresh.
		if (mSubscription != null) {
			mSubscription.unsubscribe();
		}
		mSubscription = Api
		        // call
		        .callAsync(
		                new ApiFunc<ApiRet<TeachingSnapshotResult>>() {
			                @Override
			                public ApiRet<TeachingSnapshotResult> call(Api api) {
				                return api
				                        .get(Api.ServiceApi.class)
				                        .getTeachingSnapshotList(
				                                String.valueOf(pageIndex),
				                                String.valueOf(PAGE_SIZE),
				                                mDate);
			                }
		                })
		        // with UI thread
		        .observeOn(AndroidSchedulers.mainThread())
		        // handle response success \ failed \exception
		        .subscribe(
		                new ApiAsyncHandler<ApiRet<TeachingSnapshotResult>>() {

			                @Override
			                public void onSuccessful(
			                        ApiRet<TeachingSnapshotResult> apiRet) {
				                refreshComplete();

				                TeachingSnapshotResult result = apiRet.getValue();
				                // A zero count means the day has no courses, whatever page was
				                // asked for. The list is emptied and the no-course hint is shown.
				                if (result.getCount() == 0) {
					                mCourseListAdapter.clear();
					                mCourseListAdapter.notifyDataSetChanged();
					                showNoContent();
				                } else {
					                if (pageIndex == 1) {
						                mTotalCount = apiRet.getValue().getCount();
						                if (mTotalCount <= PAGE_SIZE) {
							                mTotalPage = 1;
						                } else {
							                // Rounds up. For example, 23 items give 23 / 10 + 1 =
							                // 3 pages, while 20 items give exactly 2.
							                mTotalPage = mTotalCount % PAGE_SIZE != 0 ? mTotalCount
							                        / PAGE_SIZE + 1
							                        : mTotalCount / PAGE_SIZE;
						                }
						                if (mTotalPage == 1) {
							                mPullRefreshListView
							                        .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						                } else if (mTotalPage > 1) {
							                mPullRefreshListView
							                        .setMode(PullToRefreshBase.Mode.BOTH);
						                }
						                showContent();
					                }

					                switch (requestType) {
					                case REQUEST_TYPE_REFRESH_LIST: {
						                mCourseListAdapter.clear();
						                mCourseListAdapter.addAll(apiRet
						                        .getValue().getList());
						                mCourseListAdapter.notifyDataSetChanged();
						                break;
					                }
					                case REQUEST_TYPE_GET_MORE: {
						                mCourseListAdapter.addAll(apiRet
						                        .getValue().getList());
						                mCourseListAdapter.notifyDataSetChanged();
						                break;
					                }
					                }
					                // Once the adapter holds every counted item, pull-up is turned
					                // off. With 23 items, this happens after page 3 brings the
					                // list to 23.
					                if (mCourseListAdapter.getCount() == mTotalCount) {
						                mPullRefreshListView
						                        .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					                }
				                }
			                }

			                @Override
			                public void onException(Throwable throwable) {
				                super.onException(throwable);

				                refreshComplete();
				                // A failed first page clears the list and shows the network hint.
				                // A failed later page leaves the list as it is.
				                if (pageIndex == 1) {
					                mCourseListAdapter.clear();
					                mCourseListAdapter.notifyDataSetChanged();

					                showNetException();
				                } else {
					                // Undoes the increment from onPullUpToRefresh, so the next
					                // pull-up asks for the same page again. A failure on page 3
					                // sets it back to 2.
					                mPageIndex = pageIndex - 1;
				                }
			                }
		                });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending delayed runnables so neither manualRefresh nor refreshComplete runs after
		// the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		if (mSubscription != null) {
			mSubscription.unsubscribe();
			mSubscription = null;
		}
	}

	// 刷新状态结束
	private void refreshComplete() {
		// Guards against the list view not having been created yet.
		if (mPullRefreshListView != null) {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Prepares a fresh load from page 1 that will replace the list. mTotalPage and mTotalCount
	 * stay -1 until the page-1 response sets them.
	 */
	private void resetParams() {
		mPageIndex = 1;
		mTotalPage = -1;
		mTotalCount = -1;
		requestType = REQUEST_TYPE_REFRESH_LIST;
	}

	/**
	 * Shows the refreshing header from code, then loads like a pull-down.
	 */
	public void manualRefresh() {
		mPullRefreshListView.setRefreshing(true);
		mPullRefreshListView.setShowViewWhileRefreshing(true);
		resetParams();
		requestCourse(mPageIndex);
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		resetParams();
		requestCourse(mPageIndex);
	}

	// 上拉下一页
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// More pages exist only while the current page is below the page count. Before the first
		// response, mTotalPage is -1, so this branch is not taken.
		if (mPageIndex < mTotalPage) {
			mPageIndex++;
			requestType = REQUEST_TYPE_GET_MORE;
			requestCourse(mPageIndex);
		} else {
			// Nothing is fetched, but the pull still has to end, so the refreshing state is
			// cleared after one second.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshComplete();
				}

			}, 1000);

		}
	}

	// 列表条目点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
		Intent intent = new Intent(mMainActivity, CourseMainActivity.class);
		// Subtracts one from the row position before asking the adapter, so row 1 opens adapter
		// item 0.
		intent.putExtra("item", mCourseListAdapter.getItem(position - 1));
		startActivity(intent);
	}

	private PullToRefreshBase.OnPullEventListener<ListView> pullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
		        PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			switch (direction) {
			case PULL_FROM_START: {
				// Clears the "last updated" label shown while pulling.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				break;
			}
			case PULL_FROM_END:
			default: {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				break;
			}
			}

		}
	};

	private void updateDate() {
		// Shows the current time as formatted by Utils.formatNowTime, not mDate.
		mTodayDate.setText(Utils.formatNowTime());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back_home:
			// HomePageFragment added this page to the back stack while hiding the course list, so
			// popping removes it and shows that list again.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
}
