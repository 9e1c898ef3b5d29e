/*
 * Shows the start screen, with a login button or, when saved credentials exist, an automatic
 * login. Each time the fragment starts, a stored account key leads to a login with the stored
 * username and password. A failure brings back the button and logs the account out, and success
 * calls Account.current.login(). The button opens a login dialog over a dimmed background layer,
 * and Back closes both. The login request is cancelled in onStop, so a fragment that stops and
 * starts again tries automatic login again.
 */
package com.prirator.studyfun.app.phone.logic.home.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.prirator.studyfun.api.ApiAsyncHandler;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.UserProfileResult;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.account.dialog.LoginDialog;
import com.prirator.studyfun.util.CommonService;
import com.prirator.studyfun.util.CustomToast;
import com.prirator.studyfun.util.DefaultSharedPreferences;

import rx.Subscription;

public class SplashScreenFragment extends Fragment {

	private Button btnLogin;
	private ProgressBar pbAutoLogin;
	//登录弹窗情况下的背景（即登录弹窗的潜在背景）
	private RelativeLayout layoutLogo;
	/**
	 * Pending automatic login; kept so onStop can cancel it.
	 */
	private Subscription auto;// 自动登陆

	private View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_home_login:
				onBtnLogin();
				break;
			default:
				break;

			}

		}
	};

	/**
	 * The background layer is made visible with a 300 ms fade before the dialog opens, so the
	 * dialog appears over it.
	 */
	private void onBtnLogin() {
		layoutLogo.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		anim.setDuration(300);
		layoutLogo.startAnimation(anim);
		LoginDialog dialog = new LoginDialog();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				boolean handle = false;
				// Back hides the background layer as well as dismissing the dialog. Other keys
				// return false and get their default handling.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					layoutLogo.setVisibility(View.GONE);
					dialogInterface.dismiss();
					handle = true;
				}
				return handle;
			}
		});
		dialog.show(getFragmentManager(), null);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// onCreateView runs before onStart, so the button and progress bar fields are set by now.
		DefaultSharedPreferences spm = DefaultSharedPreferences.getInstance();
		// 存在账号ID证明用户之前登录了
		if (spm.isKeyExist(Account.KEY)) {
			// While an automatic login runs, the button is hidden and the progress bar shows
			// instead.
			btnLogin.setVisibility(View.GONE);
			pbAutoLogin.setVisibility(View.VISIBLE);

			// Missing values come back as empty strings and are still sent to the login.
			String userId = spm.getString(
			        Account.USERNAME, "");
			String password = spm.getString(
			        Account.PASSWORD, "");
			auto = CommonService
			        .loginThenGetUserProfile(userId, password)
			        .subscribe(
			                new ApiAsyncHandler<ApiRet<UserProfileResult>>() {

				                @Override
				                public void onException(Throwable throwable) {
					                super.onException(throwable);
					                // An exception, like a failure below, brings the button back
					                // and logs out, so the user can log in by hand; unlike a
					                // failure, no toast is shown here.
					                btnLogin.setVisibility(View.VISIBLE);
					                pbAutoLogin.setVisibility(View.GONE);
					                Account.current.logout();
				                }

				                @Override
				                public void onFailed(int code) {
					                // The server answered with a failure code; a toast reports the
					                // login error before the screen falls back to manual login.
					                CustomToast
					                        .createByDefault(
					                                getActivity(),
					                                R.string.dialog_account_login_error3);
					                btnLogin.setVisibility(View.VISIBLE);
					                pbAutoLogin.setVisibility(View.GONE);
					                Account.current.logout();
				                }

				                @Override
				                public void onSuccessful(
				                        ApiRet<UserProfileResult> apiRet) {
					                // Only marks the account as logged in; the screen leaves the
					                // button and progress bar as they are.
					                Account.current.login();
				                }
			                });
		}
	}

	@Override
	public void onStop() {
		// Cancelling here means none of the callbacks above runs on a stopped fragment.
		if(auto != null) {
			auto.unsubscribe();
			auto = null;
		}
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_home_splashscreen,
				container, false);

		pbAutoLogin = (ProgressBar) rootView
		        .findViewById(R.id.pb_auto_login);
		// Both the progress bar and the background layer start hidden; onStart and onBtnLogin show
		// them when needed.
		pbAutoLogin.setVisibility(View.GONE);
		
		layoutLogo = (RelativeLayout) rootView.findViewById(R.id.layout_dialog_bg);
		layoutLogo.setVisibility(View.GONE);
		
		btnLogin = (Button) rootView.findViewById(R.id.btn_home_login);
		btnLogin.setOnClickListener(btnListener);
		return rootView;
	}
}
