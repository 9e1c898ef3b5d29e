/*
 * Shows a month calendar in a dialog placed near the bottom of the screen and hands the chosen
 * date to the parent HomePageFragment. The calendar is a Caldroid fragment in the child fragment
 * manager; on every month change it asks the server for the shown month and its two neighbours,
 * skipping months already fetched, and marks the returned days as valid dates. requestedDates is
 * shared between the month listener and the request callback, which fills it only after a
 * successful reply. The remaining overrides only log life-cycle steps.
 */
package com.prirator.studyfun.app.phone.logic.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiAsyncHandler;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.CalendarResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.support.app.App;
import com.prirator.support.util.Utils;
import com.prirator.thridparty.calendar.com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 日历的弹出框Fragment
 */
public class CalendarDialogFragment extends DialogFragment {
    private static final String TAG = "CalendarDialogFragment";

    /**
     * Created by setCaldroid during onCreateView and used again by request callbacks to add valid
     * dates.
     */
    private CaldroidFragment mCaldroidFragment;
    
    /**
     * 已请求的日历日期集合
     */
    private Set<String> requestedDates = new HashSet<String>();
    
    public interface DateListener {
        public void onDateSelected(Date date);
    }

    public static CalendarDialogFragment newInstance() {
        CalendarDialogFragment f = new CalendarDialogFragment();

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "==onAttach==");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "==onCreate==");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.i(TAG, "==onCreateDialog==");
        // The dialog gets its own style and content view, then is sized to the screen width by
        // setDialogSize.
        Dialog dialog = new Dialog(getActivity(), R.style.CalendarDialogStyle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.calendar_dialog_view, null);
        dialog.setContentView(view);
        setDialogSize(dialog);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "==onCreateView==");

        View view = inflater.inflate(R.layout.fragment_home_calendar_dialog, container, false);
        // The child transaction is committed, not run at once, so the Caldroid view ends up in the
        // container of the view returned here.
        setCaldroid();

        return view;
    }

    /**
     * 初始化日历
     */
    private void setCaldroid() {
        String dateFormat = "dd MMM yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create Caldroid fragment in default mode
        // This will be the wrapper of our view. Everything will be placed inside
        // this Caldroid Fragment
        mCaldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();

        // 获取当前的月份年份
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0 while Caldroid takes months from 1, e.g. Calendar's 0 for
        // January becomes 1.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        // Six-week grid starting on Sunday; setDialogSize sizes the dialog for six rows of seven
        // cells.
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.SUNDAY);

        mCaldroidFragment.setArguments(args);
        
        // Attach to the child fragment manager, in place of a calendar restored after recreation
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.container, mCaldroidFragment);
        t.commit();
        
        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                
                // The dialog closes before the parent is told. This must be shown from a
                // HomePageFragment's child fragment manager for the cast of getParentFragment to
                // hold.
                CalendarDialogFragment.this.dismiss();

                final HomePageFragment parentFragment = (HomePageFragment) getParentFragment();
                parentFragment.onDateSelected(date);
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // The neighbours of January and December lie in the previous and next year.
                final String prevDateKey = month == 1 ? getDateKey(year - 1, 12) : getDateKey(year, month - 1);
                final String currentDateKey = getDateKey(year, month);
                final String nextDateKey = month == 12 ? getDateKey(year + 1, 1) : getDateKey(year, month + 1);

                // 获取需要查询的日期参数
                final List<String> dateList = new ArrayList<String>();

                // Order is current, next, previous, and only months not yet fetched go into one
                // request: after March, February and April succeeded while March was shown, moving
                // to April asks only for May.
                if (!requestedDates.contains(currentDateKey)) {
                    dateList.add(currentDateKey);
                }
                if (!requestedDates.contains(nextDateKey)) {
                    dateList.add(nextDateKey);
                }
                if (!requestedDates.contains(prevDateKey)) {
                    dateList.add(prevDateKey);
                }

                // No request is made when all three months were already fetched.
                if (dateList.size() > 0) {
                    // toArray fills the presized array, which is passed as the varargs list.
                    final String[] dateArray = new String[dateList.size()];
                    requestCalendarDate(dateList.toArray(dateArray));
                }

            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {
            }

        };

        // 设置监听
        mCaldroidFragment.setCaldroidListener(listener);

    }
    
    /**
     * 获取请求日期的Key
     * @param year
     * @param month
     * @return
     */
    private String getDateKey(int year, int month) {
        // The month is not zero-padded: year Y with month 3 gives "Y-3". The same strings serve as
        // set keys and as request parameters.
        final StringBuilder sb = new StringBuilder();
        return sb.append(year).append("-").append(month).toString();
    }
    
    private void setDialogSize(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();   
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();    
        // With bottom gravity, lp.y lifts the window 100 dp above the bottom edge, and the width
        // spans the screen.
        dialogWindow.setGravity(Gravity.BOTTOM); //对齐方式   
        
        lp.y = Utils.dip2px(100);  
        lp.width = App.current().getScreenWidth();  
        // Six rows of square cells plus a fixed band, using integer division: a 720 px wide screen
        // gives (714 / 7) * 6 = 612, plus 76 dp and 5 px.
        lp.height = (lp.width - 6) / 7 * 6 + Utils.dip2px(76) + 5;
        dialogWindow.setAttributes(lp);  
    }
    
    /**
     * 请求日历数据
     * @param dates
     */
    private void requestCalendarDate(final String... dates) {
        // The call runs through Api.callAsync and the reply is observed on the main thread, where
        // the Caldroid fragment is updated.
        Api.callAsync(new ApiFunc<ApiRet<ArrayList<CalendarResult>>>() {

            @Override
            public ApiRet<ArrayList<CalendarResult>> call(Api api) {
                return api.get(Api.ServiceApi.class).getCalendar(dates);
            }
        }).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ApiAsyncHandler<ApiRet<ArrayList<CalendarResult>>>() {
            
            @Override
            public void onSuccessful(ApiRet<ArrayList<CalendarResult>> t) {
                
                /**
                 * 把日期保存到集合中
                 */
                for (String dateStr : dates) {
                    requestedDates.add(dateStr);
                }
                
                // Each result carries a year, a month string and a list of day numbers.
                final ArrayList<CalendarResult> resultList = t.getValue();

                if (resultList == null || resultList.size() == 0) {
                    return;
                }

                final ArrayList<DateTime> dateTimes = new ArrayList<DateTime>();
                for (CalendarResult result : resultList) {
                    final String year = result.getYear();
                    final String month = result.getMonths();
                    
                    final List<DateTime> dateTimeList = new ArrayList<DateTime>();
                    
                    //组装时间
                    for (int day : result.getDays()) {

                        final StringBuilder sb = new StringBuilder();
                        sb.append(year)
                        .append("-");
                        
                        // Month and day are padded to two digits to fit yyyy-MM-dd: year Y, month
                        // "3", day 7 gives "Y-03-07". Integer.valueOf throws on a non-numeric
                        // month string.
                        if (Integer.valueOf(month) < 10) {
                            sb.append("0");
                        }
                        
                        sb.append(result.getMonths())
                        .append("-");
                        
                        if (day < 10) {
                            sb.append("0");
                        }
                        
                        sb.append(day);
                        
                        final DateTime dateTime = CalendarHelper.getDateTimeFromString(sb.toString(), "yyyy-MM-dd");
                        dateTimeList.add(dateTime);
                    }
                    
                    final StringBuilder key = new StringBuilder();
                    key.append(year);
                    
                    if (Integer.valueOf(month) < 10) {
                        key.append("0");
                    }

                    key.append(result.getMonths());
                    
                    dateTimes.addAll(dateTimeList);
                }
                // All days of all returned months go to the calendar in one call.
                mCaldroidFragment.addValidDates(dateTimes);
            }

        });
    }
    
    /**
     * Like the other life-cycle overrides here, this only forwards to the superclass and logs
     * under TAG.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "==onActivityCreated==");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "==onStart==");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "==onResume==");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "==onPause==");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "==onStop==");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "==onDestroyView==");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "==onDestroy==");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "==onDetach==");
    }
}
