/*
 * Edits the signed-in user's profile. The fields are filled from Account.current's user when the
 * view is built, and again when the profile fetch started in onStart succeeds. Confirming
 * validates the email, the mobile number and any verification code, then sends them all with
 * setProfile. Text watchers compare the email and mobile fields with baselines kept in emailStr
 * and phoneNum to enable the confirm button, and a changed mobile number shows the code row. The
 * code button requests a code and starts a thread that runs a 60-second countdown through
 * TimeHandler messages; the country row loads a list for ChooseCountryForModify, and a picked
 * country is applied through updateCountry.
 */
package com.prirator.studyfun.app.phone.logic.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiAsyncHandler;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.CountryResult;
import com.prirator.studyfun.api.json.NullResult;
import com.prirator.studyfun.api.json.UserProfileResult;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.account.fragment.ChooseCountryForModify;
import com.prirator.studyfun.app.phone.logic.shared.bean.User;
import com.prirator.studyfun.util.CommonService;
import com.prirator.studyfun.util.CustomToast;
import com.prirator.studyfun.util.SysManager;
import com.prirator.support.util.StringHelper;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.observables.ViewObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 用户参数设置界面.<br/>
 * 设置用户资料并提交到服务器.
 *
 */
public class ProfileFragment extends Fragment implements OnClickListener{
	private EditText etUserName;
	private EditText etRealName;
	private EditText etEmail;
	private EditText etMobile;
	private Button btnConfirm;
	private Button btnCancel;
	private TextView tvActionBar;
	private Button btnActionBar;
	private RelativeLayout rlBack;
	private TextView country_setting;
	private Button bt_captcha;
	/**
	 * Holds the verification code; it is only read when its row ll_5 is visible, and it must then
	 * be exactly six characters.
	 */
	private EditText editText5;
	private LinearLayout ll_5;
	private View line6;
	private LinearLayout ll_country;
	/**
	 * Shared by both ViewObservable subscribers in onCreateView, so a match on either the email or
	 * the mobile field counts toward enabling confirm.
	 */
	private int count = 0;
	private Subscription subscription;
	private Subscription mGetVerificationCode;
	private Subscription mGetCountry;
	private ArrayList<CountryResult> countryList;
	/**
	 * Baseline mobile number that the mobile watcher compares against; it is set before the field
	 * is filled and updated after a successful save.
	 */
	private String phoneNum = null;
	/**
	 * Dial code sent with the verification request and the profile; it starts as the user's stored
	 * code and changes in updateCountry.
	 */
	private String CountryCode = null;
	private String emailStr = null;
	/**
	 * Seconds left in the captcha countdown; the countdown thread decrements it and TimeHandler
	 * reads it on the main thread.
	 */
	private int CountDownTimer = 60;
	/**
	 * Stays null until updateCountry runs, and while it is null, tapping the country row fetches
	 * the list from the server again.
	 */
	private CountryResult mCurrentCountry;
	private Thread thread = null;

	/**
	 * Whether each field differs from its baseline; confirm is enabled while either flag is true.
	 */
	private  boolean modifyMobile = false;
	private  boolean modifyEmail = false;

	/**
	 * Message codes for TimeHandler: re-enable the code button, disable it, or refresh its
	 * countdown label.
	 */
	private static final int STATE_ENABLE = 0;

	private static final int STATE_DISABLE = 1;

	private static final int STATE_CHANGE = 2;
	/**
	 * 按钮响应事件，接受用户参数设置.<br/>
	 * 确定按钮用户确定输入的设置，取消按钮用户取消本次设置.<br/>
	 */
	private OnClickListener btnListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before every button action, including back and cancel.
			InputMethodManager imm = (InputMethodManager) etMobile.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0); // 强制隐藏键盘
			switch(v.getId()){
			case R.id.rl_title_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.btn_confirm:
				onBtnConfirmClick();
				break;
			case R.id.btn_cancel:
				getFragmentManager().popBackStack();
				break;
			}
		}
	};

    /**
     * Checks the input and submits the profile. An empty email or mobile field skips its format
     * check and counts as valid. The code check passes when the code row is hidden or holds six
     * characters, and only when both formats are also valid is the request sent; otherwise each
     * failed check shows its own toast.
     */
    private void onBtnConfirmClick() {
        boolean email = true;
        boolean mobile = true;
        if (!StringHelper.isNullOrEmpty(etEmail.getText().toString())) {
            email = CommonService.validateInputEmailAddress(etEmail);
        }
        if (!StringHelper.isNullOrEmpty(etMobile.getText().toString())) {
            mobile = CommonService.validateInputMobile(etMobile);
        }
        // && binds tighter than ||, so this reads (code non-empty and six long) or row not
        // visible. Example: row visible with "12345" fails and shows error16; row hidden passes
        // whatever editText5 holds.
        if (!StringHelper.isNullOrEmpty(editText5.getText().toString()) && editText5.getText().toString().length() == 6
                || ll_5.getVisibility() != View.VISIBLE) {
            if (email && mobile) {
                // The profile fetch from onStart is cancelled here so that a late result cannot
                // overwrite the fields while they are being submitted.
                if (subscription != null) {
                    subscription.unsubscribe();
                    subscription = null;
                }
                SysManager.getInstance().showProgressDialog(getActivity());
                Api.callAsync(new ApiFunc<ApiRet<NullResult>>() {
                    @Override
                    public ApiRet<NullResult> call(Api api) {
                        // Falls back to "+86" only when no code was stored or picked; the fallback
                        // is kept in the field, so later saves reuse it.
                        if (CountryCode == null) {
                            CountryCode = "+86";
                        }
                        // With the code row hidden, an empty string is sent as the code; otherwise
                        // the trimmed code is sent. Email and mobile are trimmed, but the real
                        // name is not.
                        return (ll_5.getVisibility() == View.GONE ? api
                                .get(Api.AccountApi.class).setProfile(Account.current.getUser().getToken(),
                                        etRealName.getText().toString(),
                                        etEmail.getText().toString().trim(),
                                        etMobile.getText().toString().trim(),
                                        CountryCode, "")
                                : api.get(Api.AccountApi.class).setProfile(Account.current.getUser().getToken(),
                                        etRealName.getText().toString(),
                                        etEmail.getText().toString().trim(),
                                        etMobile.getText().toString().trim(),
                                        CountryCode, editText5.getText().toString().trim()));
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiAsyncHandler<ApiRet<NullResult>>() {
                            @Override
                            public void onFinished() {
                                SysManager.getInstance().dismissProgressDialog();
                            }

                            @Override
                            public void onException(Throwable arg0) {
                                super.onException(arg0);
                                SysManager.getInstance().dismissProgressDialog();
                            }

                            @Override
                            public void onFailed(int code) {
                                // Code 10013 is silently ignored; every other failure code shows
                                // the generic profile error toast.
                                switch (code) {
                                    case 10013:
                                        break;
                                    default:
                                        CustomToast.createByDefault(getActivity(),
                                                R.string.fragment_settings_profile_error1);
                                }
                            }

                            @Override
                            public void onSuccessful(ApiRet<NullResult> arg0) {
                                // The saved values become the new baselines for the watchers, and
                                // the local user object is updated to match before the fragment
                                // leaves the back stack.
                                emailStr = etEmail.getText().toString().trim();
                                phoneNum = etMobile.getText().toString().trim();
                                Account.current.getUser().setEmail(emailStr);
                                Account.current.getUser().setMobile(phoneNum);
                                Account.current.getUser().setMobilePhoneCode(CountryCode);
                                CustomToast.createByDefault(getActivity(), R.string.fragment_settings_profile_ok);
                                getFragmentManager().popBackStackImmediate();
                            }
                        });
            } else {
                if (!email) {
                    CustomToast.createByDefault(getActivity(),
                            R.string.common_service_validate_error4);
                }
                if (!mobile) {
                    CustomToast.createByDefault(getActivity(),
                            R.string.common_service_validate_error5);
                }
            }

        } else {
            CustomToast.createByDefault(getActivity(),
                    R.string.common_service_validate_error16);
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		// The result is held in subscription so that onStop, or a confirm click, can cancel it.
		subscription = CommonService.getUserProfile().subscribe(new ApiAsyncHandler<ApiRet<UserProfileResult>>() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onException(Throwable arg0) {
			}

			@Override
			public void onSuccessful(ApiRet<UserProfileResult> arg0) {
				// The fields are refilled from Account.current's user, not from arg0. Setting the
				// email and mobile text fires their watchers, which compare it against the
				// baselines.
				User user=Account.current.getUser();
				etUserName.setText(user.getName());
				etRealName.setText(user.getRealName());
				etEmail.setText(user.getEmail());
				etMobile.setText(user.getMobile());
				country_setting.setText(StringHelper.isNullOrEmpty(user
						.getMobilePhoneCountry()) ? "" : user
								.getMobilePhoneCountry());
			}
		});
	}

	@Override
	public void onStop() {
		// Cancelling here stops a late profile result from writing into views after the fragment
		// has stopped.
		if (subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings_profile,
				container, false);
		rlBack = (RelativeLayout)rootView.findViewById(R.id.rl_title_back);
		rlBack.setOnClickListener(btnListener);
		btnActionBar = (Button)rootView.findViewById(R.id.btn_title_button3);
		btnActionBar.setText(R.string.click_fin);
		btnActionBar.setVisibility(View.GONE);
		tvActionBar = (TextView)rootView.findViewById(R.id.tv_title_name);
		tvActionBar.setText(R.string.fragment_settings_profile);
		ll_country = (LinearLayout) rootView.findViewById(R.id.ll_country);
		ll_country.setOnClickListener(this);
		country_setting = (TextView) rootView
				.findViewById(R.id.country_setting);

		// The country label shows the stored country name, or stays blank when none is stored.
		country_setting
				.setText(StringHelper.isNullOrEmpty(Account.current.getUser()
						.getMobilePhoneCountry()) ? "" : Account.current
						.getUser().getMobilePhoneCountry());
		bt_captcha = (Button) rootView.findViewById(R.id.bt_captcha);
		bt_captcha.setOnClickListener(this);
		ll_5 = (LinearLayout) rootView.findViewById(R.id.ll_5);
		line6 = rootView.findViewById(R.id.line6);
		// The code row starts hidden, so a submit with an unchanged mobile number needs no code.
		setCaptchaVisible(View.GONE);
		etUserName=(EditText)rootView.findViewById(R.id.editText1);
		etUserName.setText(Account.current.getUser().getName());
		etRealName=(EditText)rootView.findViewById(R.id.editText2);
		etRealName.setText(Account.current.getUser().getRealName());
		etEmail=(EditText)rootView.findViewById(R.id.editText3);

		// The watcher that sets modifyEmail. It uses btnConfirm, so the field's text must not be
		// set before btnConfirm is assigned below.
		etEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {            }

			@Override
			public void afterTextChanged(Editable s) {
				// With no baseline, any non-empty text counts as modified; otherwise any text that
				// differs from emailStr counts, including clearing it.
				if (emailStr == null) {
					if (s == null || "".equals(s.toString())) {
						modifyEmail = false;
					}else {
						modifyEmail = true;
					}
				}else {
					if (emailStr.equals(s.toString())) {
						modifyEmail = false;
					}else {
						modifyEmail = true;
					}
				}
				// Confirm depends on both flags, so a changed mobile number keeps it enabled even
				// when the email matches its baseline again.
				if (modifyEmail || modifyMobile) {
					btnConfirm.setEnabled(true);
				}else {
					btnConfirm.setEnabled(false);
				}
			}
		});
		etMobile=(EditText)rootView.findViewById(R.id.editText4);
		editText5=(EditText)rootView.findViewById(R.id.editText5);
		etMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.d("profile_debug", "phoneNum = " + phoneNum);
				// Example: with baseline "13800000000", typing "1380000000" sets modifyMobile and
				// shows the code row, and typing the baseline back hides it again.
				if (phoneNum == null) {
					if (s == null || "".equals(s.toString())) {
						modifyMobile = false;
					}else {
						modifyMobile = true;
					}
				}else {
					if (phoneNum.equals(s.toString())) {
						modifyMobile = false;
					}else {
						modifyMobile = true;
					}
				}
				Log.d("profile_debug", "change = " + s.toString());
				if (modifyMobile) {
					setCaptchaVisible(View.VISIBLE);
				}else {
					setCaptchaVisible(View.GONE);
				}
				// An emptied field hides the code row even though it still counts as modified, so
				// the submit then sends an empty code.
				if (s.toString() == null || "".equals(s.toString())) {
					setCaptchaVisible(View.GONE);
				}
				if (modifyEmail || modifyMobile) {
					btnConfirm.setEnabled(true);
				}else {
					btnConfirm.setEnabled(false);
				}
			}
		});
		
		// Pressing Done on the code field's keyboard acts like tapping confirm.
		editText5.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent arg2) {
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					btnListener.onClick(btnConfirm);
					return true;
				}
				return false;
			}
		});
		
		// btnConfirm has to be assigned here, before the email and mobile fields are filled below,
		// because those setText calls run the watchers that enable or disable it.
		btnConfirm=(Button)rootView.findViewById(R.id.btn_confirm);
		btnConfirm.setEnabled(false);
		btnConfirm.setOnClickListener(btnListener);
		btnCancel=(Button)rootView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(btnListener);
		
		final String email=Account.current.getUser().getEmail();
		final String mobile=Account.current.getUser().getMobile();
		// The baselines are assigned before the text is set, so the watchers see the stored values
		// as unmodified.
		emailStr = email;
		// Filling the fields after their baselines are set leaves both modify flags false, so
		// confirm stays disabled at first.
		etEmail.setText(email);
		phoneNum = mobile;
		etMobile.setText(mobile);
		
		// Each time a field's text equals the value captured at creation, count goes up; once
		// count is positive, any differing text enables confirm, independently of the watchers.
		ViewObservable.input(etEmail, false).subscribe(
				new Action1<String>() {

					@Override
					public void call(String arg0) {
						if(arg0.equals(email)){
							count++;
						}
						else if(!arg0.equals(email))
						{
							if(count>0){
								btnConfirm.setEnabled(true);
							}
						}
					}
				});
		ViewObservable.input(etMobile, false).subscribe(
				new Action1<String>() {

					@Override
					public void call(String arg0) {
						if(arg0.equals(mobile)){
							count++;
						}
						else if(!arg0.equals(mobile))
						{
							if(count>0){
								btnConfirm.setEnabled(true);
							}
						}
					}
				});
		// Loads the stored dial code after the views are set up; it may be null, and submit then
		// falls back to "+86".
		CountryCode = Account.current.getUser().getMobilePhoneCode();
		return rootView;
	}
	/**
	 * @param visibility 验证码输入区域的可见性
	 */
	private void setCaptchaVisible(int visibility) {
		// The code row and its divider line are always shown or hidden together; editors check the
		// visibility of ll_5.
		ll_5.setVisibility(visibility);
		line6.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_country:
			// A country that has already been picked means countryList is loaded, so the chooser
			// opens with the cached list and no request is made.
			if (mCurrentCountry != null) {
				ChooseCountryForModify dialog = ChooseCountryForModify
						.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("mobilePhoneCode",
						mCurrentCountry.getMobilePhoneCode());
				bundle.putSerializable("countryList", countryList);
				dialog.setArguments(bundle);
				dialog.show(getFragmentManager(), null);
			} else {
				getCountry();
			}
			break;
		case R.id.bt_captcha:
			getVerificationCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stop flag for the countdown loop, written by the countdown thread and by onDestroy.
	 */
	private boolean isTimeOut = false;
	
	/**
	 * Runs on the thread that created the fragment, so it can update bt_captcha for the background
	 * countdown thread.
	 */
	private Handler TimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_ENABLE:
				bt_captcha.setEnabled(true);
				bt_captcha.setText(getActivity().getResources().getString(
						R.string.fragment_settings_retry_get_captcha));
				break;
			case STATE_DISABLE:
				bt_captcha.setEnabled(false);
				// This resets the countdown for a new cycle; onFinished has refilled it already
				// before starting the countdown thread.
				CountDownTimer = 60;
				break;
			case STATE_CHANGE:
				// The label reads CountDownTimer when the message is handled, so the number shown
				// may already include the thread's next decrement.
				bt_captcha.setText(getActivity().getResources().getString(
						R.string.fragment_settings_get_captcha)
						+ "("
						+ (CountDownTimer) + "s)");
				break;
			default:
				break;

			}
		}
	};
	/**
	 * Requests a code for the number now in the mobile field, showing a progress dialog until the
	 * request finishes.
	 */
	private void getVerificationCode() {
		SysManager.getInstance().showProgressDialog(getActivity());
		mGetVerificationCode = Api.callAsync(
				new ApiFunc<ApiRet<NullResult>>() {

					@Override
					public ApiRet<NullResult> call(Api api) {
						// The number is sent untrimmed, and CountryCode is sent as it is; the
						// "+86" fallback only applies when saving.
						String phoneNo = etMobile.getText().toString();
						return api.get(Api.AccountApi.class)
								.getModifyVerificationCode(phoneNo,CountryCode);
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ApiAsyncHandler<ApiRet<NullResult>>() {
					@Override
					public void onSuccessful(ApiRet<NullResult> arg0) {
					}

					@Override
					public void onFinished() {
						SysManager.getInstance().dismissProgressDialog();
						// The countdown is started from onFinished, not from onSuccessful.
						CountDownTimer = 60;
						thread = new Thread() {
							@Override
							public void run() {
								try {
									// CountDownTimer was refilled to 60 before this thread started,
									// so it can start decrementing straight away.
									TimeHandler.sendEmptyMessage(STATE_DISABLE);
									isTimeOut = false;
									// Each pass posts a label update, decrements the counter and
									// sleeps one second. Example: starting at 60, the counter
									// reaches 0 after about 60 passes, and the loop then sets
									// isTimeOut and posts STATE_ENABLE.
									while (!isTimeOut) {
										// 发送消息更新视图
										TimeHandler
												.sendEmptyMessage(STATE_CHANGE);
										CountDownTimer--;
										// 休眠1秒
										Thread.sleep(1000);
										if (CountDownTimer <= 0) {
											isTimeOut = true;
											TimeHandler
													.sendEmptyMessage(STATE_ENABLE);
										}
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
						thread.start();
					}

					@Override
					public void onFailed(int code) {
						SysManager.getInstance().dismissProgressDialog();
						// Leaves the code button usable so the user can try again after a failure
						// or exception.
						bt_captcha.setEnabled(true);
					}

					@Override
					public void onException(Throwable arg0) {
						super.onException(arg0);
						SysManager.getInstance().dismissProgressDialog();
						bt_captcha.setEnabled(true);
					}
				});
	}

	private void getCountry() {
		SysManager.getInstance().showProgressDialog(getActivity());
		mGetCountry = Api.callAsync(new ApiFunc<ApiRet<ArrayList<CountryResult>>>() {

			@Override
			public ApiRet<ArrayList<CountryResult>> call(Api api) {
				// Asks for the country list with an empty argument.
				return api.get(Api.AccountApi.class).ModifyCountry("");
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(
				new ApiAsyncHandler<ApiRet<ArrayList<CountryResult>>>() {
					@Override
					public void onSuccessful(
							ApiRet<ArrayList<CountryResult>> arg0) {
						countryList = arg0.getValue();
						// The chooser only opens when the list is non-empty; an empty or null
						// result leaves the screen unchanged.
						if ((countryList != null) && (countryList.size() > 0)) {
							ChooseCountryForModify dialog = ChooseCountryForModify.newInstance();
							Bundle bundle = new Bundle();
							bundle.putString("mobilePhoneCode",
									getMobilePhoneCode());
							bundle.putSerializable("countryList",countryList);
							dialog.setArguments(bundle);
							dialog.show(getFragmentManager(), null);
						}
					}

					@Override
					public void onFinished() {
						SysManager.getInstance().dismissProgressDialog();
					}

					@Override
					public void onFailed(int code) {
						SysManager.getInstance().dismissProgressDialog();
					}

					@Override
					public void onException(Throwable arg0) {
						super.onException(arg0);
						SysManager.getInstance().dismissProgressDialog();
					}
				});
	}
	private String getMobilePhoneCode() {
		String mobilePhoneCode;
		// Returns "" until a country has been picked, so the chooser then opens with no current
		// dial code.
		if (mCurrentCountry == null) {
			mobilePhoneCode = "";
		} else {
			mobilePhoneCode = mCurrentCountry.getMobilePhoneCode();
		}

		return mobilePhoneCode;
	}

	/**
	 * Applies a picked country, which must be non-null. The user object, CountryCode and the label
	 * are all updated together, and mCurrentCountry is set so later taps reuse the cached list.
	 */
	public void updateCountry(CountryResult country) {
		User user = Account.current.getUser();
		mCurrentCountry = country;
		// The user object takes the picked dial code and country name. The dial code is also held
		// in CountryCode and saved by the profile request.
		user.setMobilePhoneCode(country.getMobilePhoneCode());
		user.setMobilePhoneCountry(country.getCountryName());
		CountryCode = country.getMobilePhoneCode();
		country_setting
				.setText(StringHelper.isNullOrEmpty(user
						.getMobilePhoneCountry()) ? "" : user
						.getMobilePhoneCountry());
	}

	@Override
	public void onDestroy() {
		// Setting this flag makes the countdown loop exit after its current sleep. The pending
		// label and enable messages are removed so the handler no longer touches bt_captcha or
		// getActivity after destruction, and requests still running are cancelled so their
		// callbacks neither start a countdown nor show a chooser.
		if (mGetCountry != null) {
			mGetCountry.unsubscribe();
		}
		if (mGetVerificationCode != null) {
			mGetVerificationCode.unsubscribe();
		}
		isTimeOut = true;
		// Only label and enable messages are removed; a queued STATE_DISABLE can still be
		// delivered.
		if (TimeHandler != null && thread != null) {
			TimeHandler.removeMessages(STATE_CHANGE);
			TimeHandler.removeMessages(STATE_ENABLE);
		}
		super.onDestroy();
	}
}
