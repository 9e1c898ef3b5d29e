/*
 * Shows a paged list of teaching snapshots fetched from the service API ten at a time, with
 * pull-down to reload from page one and pull-up to append the next page. The inflated view is
 * cached in a field and returned again on later onCreateView calls. When the current account is
 * active, onCreateView schedules the first load. The pull callbacks, resetParams and the response
 * handler in requestCourse share the page index, totals and request type: the first three set them
 * before a request, and the handler reads them to replace or append items and to switch the pull
 * mode. Tapping an item opens the course screen, and the calendar button opens a dialog.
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
 * The fragment is its own listener for pulls, item taps and button clicks, so every callback works
 * on the same paging fields.
 */
public class CourseFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Holds the request in flight; requestCourse replaces it, and onDestroy unsubscribes and
     * clears it.
     */
    private Subscription mSubscription;
    /**
     * Kept across view destruction so the list, adapter contents and paging state survive when the
     * fragment's view is recreated.
     */
    private View view;
    private static final int PAGE_SIZE = 10;
    /**
     * The default value neither replaces nor appends items; resetParams sets REFRESH_LIST and a
     * pull-up that loads a page sets GET_MORE.
     */
    private int requestType = REQUEST_TYPE_DEFAULT;
    private static final int REQUEST_TYPE_DEFAULT = 0;
    private static final int REQUEST_TYPE_REFRESH_LIST = 1;
    private static final int REQUEST_TYPE_GET_MORE = 2;
    /**
     * -1 marks the totals as unknown; with mPageIndex and mTotalPage both -1, a pull-up loads
     * nothing until page one has been requested.
     */
    private int mTotalCount = -1;
    private int mPageIndex = -1;
    private int mTotalPage = -1;
    private MainActivity mMainActivity;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Runs the delayed first load and the delayed close of the pull-up indicator; onDestroy
     * removes both.
     */
    private final Handler mHandler = new Handler();
    private View mHintView;
    private TextView mTimeAxis;
    private TextView mHintDesc;
    private ImageView mHintIcon;
    private CourseListAdapter mCourseListAdapter;

    private TextView mTodayDate;
    private CalendarDialogFragment mCalendarDialog;

    public static CourseFragment newInstance() {
        CourseFragment f = new CourseFragment();
        f.setTag("CourseFragment");
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity or this cast throws; it is the context for the adapter
        // and for the item intent.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) view.getParent()).removeView(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first call inflates and wires the views and may schedule the first load; later
        // calls return the cached view unchanged.
        if(this.view == null)
        {
            view = inflater.inflate(R.layout.fragment_home_course, container, false);
            mTimeAxis = (TextView) view.findViewById(R.id.time_axis);
            mTimeAxis.setVisibility(View.GONE);

            mHintView = view.findViewById(R.id.rl_hint);
            mHintIcon = (ImageView) view.findViewById(R.id.iv_icon);
            mHintDesc = (TextView) view.findViewById(R.id.tv_desc);

            ImageButton btnCalendar = (ImageButton)view.findViewById(R.id.btn_home_calendar);
            btnCalendar.setOnClickListener(this);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnCalendar.getLayoutParams();
            lp.leftMargin = Utils.dip2px(32)+10;

            mTodayDate = (TextView)view.findViewById(R.id.tv_date);

            updateDate();

            mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
            mPullRefreshListView.setShowIndicator(false);
            // Starts with pull-down only; pull-up is enabled once page one shows more items than
            // one page holds.
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);
            mPullRefreshListView.setOnRefreshListener(this);
            mPullRefreshListView.setOnPullEventListener(pullEventListener);

            mPullRefreshListView.setOnItemClickListener(this);
            mCourseListAdapter = new CourseListAdapter(mMainActivity);

            ListView actualListView = mPullRefreshListView.getRefreshableView();
            actualListView.setSelector(R.drawable.custom_input_btn_selector);
            actualListView.setAdapter(mCourseListAdapter);

            if(Account.current.isActive())
            {
                // The first load runs 300 ms later on the handler, so onDestroy can cancel it if
                // the fragment goes away first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manualRefresh();
                    }
                }, 300);
            }
        }

        return view;
    }

    private void showNetException()
    {
        mHintView.setVisibility(View.VISIBLE);
        mHintIcon.setImageResource(R.drawable.ic_network_exception);
        mHintDesc.setText(R.string.network_exception);
        // Pull-up is turned off because there is nothing to append to.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mTimeAxis.setVisibility(View.GONE);
    }

    private void showNoContent()
    {
        mHintView.setVisibility(View.VISIBLE);
        mHintIcon.setImageResource(R.drawable.ic_no_course);
        mHintDesc.setText(R.string.no_course);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mTimeAxis.setVisibility(View.GONE);
    }

    private void showContent()
    {
        mHintView.setVisibility(View.GONE);
        // This overrides the mode chosen just before it in the success handler; the all-loaded
        // check at the end then turns pull-up off again. For a count of 7: one page,
        // PULL_FROM_START, then BOTH here, seven items added, 7 == 7, back to PULL_FROM_START.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mTimeAxis.setVisibility(View.VISIBLE);
    }

    /**
     * Page indexes start at 1; the page number and PAGE_SIZE are sent as strings.
     */
    private void requestCourse(final int pageIndex){
        // A new request cancels the one still running, so only the latest response is merged.
        if(mSubscription != null){
            mSubscription.unsubscribe();
        }
        mSubscription = Api.callAsync(new ApiFunc<ApiRet<TeachingSnapshotResult>>() {

            @Override
            public ApiRet<TeachingSnapshotResult> call(Api api) {
                // The call runs through Api.callAsync, and observeOn moves the result to the main
                // thread so the handler below can update views.
                return api.get(Api.ServiceApi.class).getTeachingSnapshotList(String.valueOf(pageIndex), String.valueOf(PAGE_SIZE), null);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiAsyncHandler<ApiRet<TeachingSnapshotResult>>(){

                    @Override
                    public void onSuccessful(ApiRet<TeachingSnapshotResult> ret) {
                        // The pull indicator is closed first, on success and on failure alike.
                        refreshComplete();

                        TeachingSnapshotResult result = ret.getValue();
                        // A zero count empties the list and shows the empty hint on any page.
                        if(result.getCount() == 0){
                            mCourseListAdapter.clear();
                            mCourseListAdapter.notifyDataSetChanged();
                            showNoContent();
                        }else{
                            if(pageIndex == 1)
                            {
                                // The total is taken only from page one; later pages keep it.
                                mTotalCount = ret.getValue().getCount();
                                if(mTotalCount <= PAGE_SIZE)
                                {
                                    mTotalPage = 1;
                                }else{
                                    // Rounds up: a count of 25 gives 25 / 10 = 2 with remainder 5,
                                    // so 3 pages; a count of 30 gives exactly 3.
                                    mTotalPage = (mTotalCount % PAGE_SIZE) != 0 ? mTotalCount /PAGE_SIZE + 1: mTotalCount /PAGE_SIZE;
                                }

                                if(mTotalPage == 1)
                                {
                                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }else if(mTotalPage >1)
                                {
                                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                showContent();
                            }

                            // The request type is read when the response arrives; a pull-down that
                            // starts while a page is loading has cancelled that page's request.
                            switch (requestType)
                            {
                                case REQUEST_TYPE_REFRESH_LIST:
                                    mCourseListAdapter.clear();
                                    mCourseListAdapter.addAll(ret.getValue().getList());
                                    mCourseListAdapter.notifyDataSetChanged();
                                    break;
                                case REQUEST_TYPE_GET_MORE:

                                    mCourseListAdapter.addAll(ret.getValue().getList());
                                    mCourseListAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    break;
                            }

                            // all items loaded: disable pulling up for more
                            if(mCourseListAdapter.getCount() == mTotalCount)
                            {
                                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        refreshComplete();

                        // Only a failed first page clears the list and shows the network hint; a
                        // failed later page keeps the items already loaded, and the page index
                        // steps back so the next pull-up asks for that page again.
                        if(pageIndex == 1)
                        {
                            mCourseListAdapter.clear();
                            mCourseListAdapter.notifyDataSetChanged();

                            showNetException();
                        }else{
                            mPageIndex = pageIndex - 1;
                        }

                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending first load and any delayed indicator close so neither runs after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if(mSubscription != null){
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    private void refreshComplete(){
        // Lets the response handlers call this even before onCreateView has created the list.
        if(mPullRefreshListView != null){
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Both pull directions clear the last-updated label on every pull event, so no label is ever
     * shown.
     */
    private PullToRefreshBase.OnPullEventListener<ListView> pullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

        @Override
        public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
            switch(direction){
                case PULL_FROM_START:
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
                    break;
                default:
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
                    break;
            }
        }
    };

    /**
     * Prepares a load of page one whose response replaces the list; both refresh paths call this
     * before requestCourse.
     */
    private void resetParams(){
        mPageIndex = 1;
        mTotalPage = -1;
        mTotalCount = -1;
        requestType = REQUEST_TYPE_REFRESH_LIST;
    }

    public void manualRefresh(){
        // Shows the refreshing header from code, since no user pull started this load.
        mPullRefreshListView.setRefreshing(true);
        mPullRefreshListView.setShowViewWhileRefreshing(true);
        resetParams();
        requestCourse(mPageIndex);
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down always restarts at page one and cancels any page still loading.
        resetParams();
        requestCourse(mPageIndex);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        // With 25 items there are 3 pages: two pull-ups request pages 2 and 3, and a third finds 3
        // < 3 false and sends no request.
        if(mPageIndex < mTotalPage){
            mPageIndex++;
            requestType = REQUEST_TYPE_GET_MORE;
            requestCourse(mPageIndex);
        }else{
            // No request will close the footer here, so it is closed after one second.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshComplete();
                }
            },1000);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mMainActivity,CourseMainActivity.class);
        // the refreshable list view has a header row before the first item
        intent.putExtra("item",mCourseListAdapter.getItem(position - 1));
        startActivity(intent);
    }

    private void updateDate()
    {
        // Called only once, when the view is first created, so the date text is not updated
        // afterwards.
        mTodayDate.setText(Utils.formatNowTime());
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_home_calendar:
                // Each click creates and shows a new dialog under the tag "dialog".
                mCalendarDialog = CalendarDialogFragment.newInstance();
                mCalendarDialog.show(getFragmentManager(),"dialog");
                break;
            default:
                break;
        }
    }
}
