/*
 * Lets the signed-in user change their password by typing the old password, a new one and a
 * confirmation. One shared click listener handles back, cancel, confirm and the show/hide toggle,
 * and the keyboard's Done key on the confirmation field goes through the same confirm path. On
 * confirm, the input is checked locally first. Only then is the reset request sent with the user's
 * token, with a progress dialog shown while it runs. On success, the locally stored account is
 * updated with the new password and the screen is popped.
 */
package com.prirator.studyfun.app.phone.logic.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiAsyncHandler;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.util.CommonService;
import com.prirator.studyfun.util.CustomToast;
import com.prirator.studyfun.util.SysManager;
import com.prirator.support.util.StringHelper;
import com.prirator.support.util.Utils;

import rx.android.schedulers.AndroidSchedulers;

public class ResetPasswordFragment extends Fragment {
	
	private RelativeLayout rlBack;
	private Button btnActionBar;
	private TextView tvActionBar;
	private EditText etPasswordOld;
	private EditText etPasswordNew;
	private EditText etPasswordConfirm;
	private Button btnShowOrHidePassword;
	private Button btnConfirm;
	private Button btnCancel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_settings_resetpassword, container, false);
		rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_title_back);
		rlBack.setOnClickListener(btnListener);
		btnActionBar = (Button) rootView.findViewById(R.id.btn_title_button3);
		btnActionBar.setText(R.string.click_fin);
		// The title-bar action button is hidden, so this screen is driven only by the confirm and
		// cancel buttons.
		btnActionBar.setVisibility(View.GONE);
		tvActionBar = (TextView) rootView.findViewById(R.id.tv_title_name);
		tvActionBar.setText(R.string.fragment_settings_resetpassword);
		
		etPasswordOld = (EditText) rootView.findViewById(R.id.editText1);
		etPasswordNew = (EditText) rootView.findViewById(R.id.editText2);
		etPasswordConfirm = (EditText) rootView.findViewById(R.id.editText3);
		etPasswordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Pressing Done on the keyboard in the last field submits as if the confirm button
				// had been tapped.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					btnListener.onClick(btnConfirm);
					// Returning true consumes the Done action, so the keyboard does not also run
					// its default handling for it.
					result = true;
				}
				return result;
			}
		});
		btnShowOrHidePassword = (Button) rootView.findViewById(R.id.btn_show_password);
		// The starting icon matches the hidden state that the toggle's first branch restores.
		btnShowOrHidePassword.setBackgroundResource(R.drawable.dialog_account_psw_hide);
		btnShowOrHidePassword.setOnClickListener(btnListener);
		
		btnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(btnListener);
		btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(btnListener);
		return rootView;
	}
	
	/**
	 * This listener is built with the fragment, before the view fields exist. That works because
	 * clicks can only arrive after onCreateView has assigned them.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) etPasswordConfirm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before every action. Any field in the same window provides
			// the token needed to hide it.
			imm.hideSoftInputFromWindow(etPasswordConfirm.getWindowToken(), 0);
			
			switch (v.getId()) {
			case R.id.rl_title_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.btn_confirm:
				onBtnConfirmClick();
				break;
			case R.id.btn_show_password:
				onBtnShowPasswordClick();
				break;
			case R.id.btn_cancel:
				getFragmentManager().popBackStack();
				break;
			default:
				break;
			}
		}
	};

	private void onBtnConfirmClick() {
		// An empty old password stops here with its own toast, before the new-password fields are
		// checked at all.
		if (StringHelper.isNullOrEmpty(etPasswordOld.getText().toString())){
			CustomToast.createByDefault(getActivity(), R.string.fragment_settings_resetpassword_error2);
			return;
		}

		boolean valid = true;
		// both checks run so that each can show its own hint
		valid = CommonService.validateInputPassword2(etPasswordNew) ? valid : false;
		valid = CommonService.validateEqualsInputPassword(etPasswordConfirm, etPasswordNew) ? valid : false;
		if (!valid){
			return;
		}

		// Spaces are only checked after both validators pass. Checking both fields means a space
		// in either one blocks the request.
		boolean contains = Utils.isContainsSpace(etPasswordNew.getText().toString()) || Utils.isContainsSpace(etPasswordConfirm.getText().toString());
		if(contains){
			CustomToast.createByDefault(getActivity(), getResources().getString(R.string.new_password_contains_space_hint));
			return;
		}

		//提交数据
		SysManager.getInstance().showProgressDialog(getActivity());
		// The field texts are read inside call, when the request runs, not when the button was
		// pressed.
		Api.callAsync(new ApiFunc<ApiRet<String>>() {
			@Override
			public ApiRet<String> call(Api api) {
				return api.get(Api.AccountApi.class).resetPassword(Account.current.getUser().getToken(), etPasswordOld.getText().toString(), etPasswordNew.getText().toString());
			}
		})
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new ApiAsyncHandler<ApiRet<String>>() {
			@Override
			public void onFinished() {
				SysManager.getInstance().dismissProgressDialog();
			}
			@Override
			public void onException(Throwable thr) {
				super.onException(thr);
				// The progress dialog is dismissed here as well as in onFinished, so it is closed
				// on the exception path.
				SysManager.getInstance().dismissProgressDialog();
			}
			@Override
			public void onFailed(int errorCode) {
				CustomToast.createByDefault(getActivity(), R.string.fragment_settings_resetpassword_error1);
			}
			@Override
			public void onSuccessful(ApiRet<String> ret) {
				// The cached account gets the new password and is saved, so later use of the
				// stored account matches what the server now holds.
				Account.current.getUser().setPassword(etPasswordNew.getText().toString());
				Account.current.save();
				CustomToast.createByDefault(getActivity(), R.string.fragment_settings_resetpassword_ok);
				
				//返回上一界面
				getFragmentManager().popBackStackImmediate();
			}
		});
	}

	private void onBtnShowPasswordClick() {
		// Only the old-password field is inspected to decide the state, which holds because all
		// three fields are always switched together.
		if (etPasswordOld.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance())) {
			etPasswordOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
			etPasswordNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
			etPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
			btnShowOrHidePassword.setBackgroundResource(R.drawable.dialog_account_psw_hide);
		} else {
			etPasswordOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			etPasswordNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			etPasswordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			btnShowOrHidePassword.setBackgroundResource(R.drawable.dialog_account_psw_show);
		}

	}
}
