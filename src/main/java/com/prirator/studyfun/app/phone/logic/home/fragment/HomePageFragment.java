package com.prirator.studyfun.app.phone.logic.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.settings.activity.MainActivity;
import com.prirator.support.util.DateUtil;

import java.util.Date;

/**
 * This class represents home page fragment
 */
public class HomePageFragment extends
		BaseFragment implements View.OnClickListener, CalendarDialogFragment.DateListener {
	/**
	 * Tags used to look up the child fragments in the child fragment manager.
	 */
	private static final String DAY_COURSE_INFO_TAG = "day_courseInfo";
	private static final String COURSE_INFO_TAG = "courseInfo";
	private static final String PERSONAL_INFO_TAG = "personalInfo";

	private FragmentManager mFragmentManager;

	/**
	 * Use this factory method to create a new instance of this fragment.
	 * 
	 * @return A newly created instance of fragment HomePageFragment.
	 */
	public static HomePageFragment newInstance() {
		HomePageFragment f = new HomePageFragment();
		f.setTag("HomePageFragment");
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflate the layout for this fragment
		View view = inflater.inflate(
				R.layout.fragment_home_page, container,
				false);

		ImageView btnSetting = (ImageView) view
				.findViewById(R.id.btn_home_settting);
		btnSetting.setOnClickListener(this);
		
		// Children are held by the child manager, so they are restored and destroyed together with
		// this fragment.
		mFragmentManager = getChildFragmentManager();
		// After recreation the child fragments are restored with this fragment and are not added again.
		if (mFragmentManager.findFragmentByTag(COURSE_INFO_TAG) == null)
			mFragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.fade_in,
					        R.anim.fade_out)
					.add(R.id.personal_info, PersonalInfoFragment.newInstance(), PERSONAL_INFO_TAG)
					.add(R.id.course_info, CourseFragment.newInstance(), COURSE_INFO_TAG).commit();

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home_settting: {
			Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
			break;
		}
		}
	}

	@Override
	public void onDateSelected(Date date) {
		DayCourseFragment fragment = DayCourseFragment.newInstance();
		Bundle args = new Bundle();
		String dateStr = DateUtil.formatDate(date, "yyyy-MM-dd");
		args.putString("date", dateStr);
		fragment.setArguments(args);
		// The course overview is hidden, not removed, and the transaction goes on the back stack,
		// so popping it brings the overview back. Each selected date adds another day page.
		mFragmentManager.beginTransaction().hide(mFragmentManager.findFragmentByTag(COURSE_INFO_TAG))
				.add(R.id.course_info, fragment,
						DAY_COURSE_INFO_TAG)
				.addToBackStack(null).commit();
	}
	
	public void refreshCourseList() {
		// Relies on the course fragment added in onCreateView. If it is missing, the cast result
		// is null and the call throws.
		CourseFragment f = (CourseFragment) mFragmentManager.findFragmentByTag(COURSE_INFO_TAG);
		f.manualRefresh();
	}
	
	/**
	 * @return true if a day course page was shown; it is popped off the back stack.
	 */
	public boolean hasDayCoursePage() {
		boolean flag = false;
		Fragment fragment = mFragmentManager.findFragmentByTag(DAY_COURSE_INFO_TAG);
		if (fragment != null) {
			flag = true;
			// Pops only the most recent back stack entry of the child manager.
			mFragmentManager.popBackStack();
		}
		return flag;
	}
}
