/*
 * Shows the signed-in user's avatar, name, school and class on the home page, and opens the
 * profile page when the avatar is tapped. getUserProfile reads the user from Account.current and
 * fills the views. The avatar is loaded by Picasso and cropped into a circle. The profile page is
 * opened through the parent fragment's manager, so it replaces the whole home page rather than
 * this panel.
 */
package com.prirator.studyfun.app.phone.logic.home.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.download.constant.DownloadConstant;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;
import com.prirator.studyfun.app.phone.logic.settings.fragment.ProfileFragment;
import com.prirator.studyfun.app.phone.logic.shared.bean.User;
import com.prirator.support.util.StringHelper;
import com.prirator.support.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * 个人信息
 */
public class PersonalInfoFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = "PersonalInfoFragment";

	// 成员变量
	private TextView mName;
	private TextView mSchool;
	private TextView mClass;
	private ImageView avatar;

	private MainActivity mMainActivity;

	/**
	 * Use this factory method to create a new instance of this fragment.
	 * 
	 * @return A newly created instance of fragment PersonalInfoFragment.
	 */
	public static PersonalInfoFragment newInstance() {
		PersonalInfoFragment f = new PersonalInfoFragment();
		f.setTag("PersonalInfoFragment");
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_home_personal_info,
		        container, false);

		avatar = (ImageView) view.findViewById(R.id.iv_home_avatar);
		mName = (TextView) view.findViewById(R.id.tv_home_name);
		mSchool = (TextView) view.findViewById(R.id.tv_home_school);
		mClass = (TextView) view.findViewById(R.id.tv_home_class);

		avatar.setOnClickListener(this);

		// Fields are filled only for an active account; otherwise the layout's defaults stay.
		if (Account.current.isActive()) {
			getUserProfile();
		}

		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 个人头像设置点击事件 跳转到个人资料页面
		case R.id.iv_home_avatar: {
			// Ignores a quick second tap so two profile pages are not added.
			if (Utils.isFastDoubleClick()) {
				return;
			}
			// Hides the parent page in its own manager and adds the profile page to
			// R.id.container. The four animations are enter, exit, pop-enter and pop-exit, and
			// addToBackStack lets Back reverse the change.
			getParentFragment()
			        .getFragmentManager()
			        .beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left
							, R.anim.slide_in_from_left, R.anim.slide_out_to_right).hide(getParentFragment())
			        .add(R.id.container, new ProfileFragment(),
			                "ProfileFragment").addToBackStack(null)
			        .commit();
			break;
		}
		default:
			break;
		}
	}

	public void getUserProfile() {
		User user = Account.current.getUser();
		// With no user, none of the views change.
		if (user != null) {
			// 头像处理
			if (!StringHelper.isNullOrEmpty(user.getAvatar())) {
				// Avatar URL: the download base path, the avatar id under /services/files/, the
				// user's token and type=1.
				String url = DownloadConstant.NetWorkConstant.downPath
						+ "/services/files/" + user.getAvatar() + "?token="
						+ Account.current.getUser().getToken() + "&type=1";
				Picasso.with(getActivity())
						.load(url)
						.transform(new Transformation() {
							@Override
							public String key() {
								// Picasso uses this key to tell cached transformed images apart.
								return "PersionInfo";
							}

							@Override
							public Bitmap transform(Bitmap source) {
								Bitmap bitmap = null;
								if (source != null && !source.isRecycled()) {
									final int width = source.getWidth();
									final int height = source.getHeight();
									// The circle's size is the shorter side. A 200 by 150 bitmap
									// gives 150.
									int size = width;
									if (width > height) {
										size = height;
									}
									bitmap = Utils.createCircleImage(source,
											size);
									// The source is recycled only after the circle image has been
									// made from it.
									source.recycle();
								}
								return bitmap;
							}
						}).placeholder(R.drawable.ic_home_avatar)
						.into(avatar);
			}
			// 姓名学校班级信息处理
			mName.setText(user.getRealName());
			mSchool.setText(user.getSchoolName());
			mClass.setText(user.getClassName());
		}

	}
}
