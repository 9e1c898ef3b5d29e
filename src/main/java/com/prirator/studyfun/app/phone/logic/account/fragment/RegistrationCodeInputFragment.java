/*
 * First registration step: the user enters a registration code, which is checked for emptiness and
 * then submitted asynchronously while a global progress dialog is shown. Results are delivered on
 * the main thread to an ApiAsyncHandler. Error code 10004 shows a toast. On success, the returned
 * regist key and the user's real name are passed to RegistrationInfoInputFragment, which is
 * stacked above this one. The pending call's Subscription is kept so that onDestroy can cancel it.
 */
package com.prirator.studyfun.app.phone.logic.account.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiAsyncHandler;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.RegistCodeResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.account.activity.RegisterActivity;
import com.prirator.studyfun.app.phone.logic.home.fragment.BaseFragment;
import com.prirator.studyfun.util.CustomToast;
import com.prirator.studyfun.util.SysManager;
import com.prirator.support.app.App;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class RegistrationCodeInputFragment extends BaseFragment implements View.OnClickListener {

  public static RegistrationCodeInputFragment newInstance() {
    RegistrationCodeInputFragment f = new RegistrationCodeInputFragment();
    f.setTag("RegistrationCodeInputFragment");
    return f;
  }

  private EditText mRegiCode;
  /**
   * Holds the pending submit call; it is replaced on every submit and unsubscribed in onDestroy.
   */
  private Subscription mSubscription;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_registration_code_input, container, false);

    TextView title = (TextView) view.findViewById(R.id.tv_title_name);
    title.setText(getActivity().getResources().getString(R.string.input_registration_code));

    Button btnNext = (Button) view.findViewById(R.id.btn_next);
    btnNext.setOnClickListener(this);
    View btnBack = view.findViewById(R.id.rl_title_back);
    btnBack.setOnClickListener(this);

    mRegiCode = (EditText) view.findViewById(R.id.et_code);

    return view;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    // 返回
      case R.id.rl_title_back:
        // Back from this first step closes the whole activity rather than popping a fragment.
        getActivity().finish();
        break;

      // 下一步
      case R.id.btn_next:
        String registCode = mRegiCode.getText().toString();
        // Only null or "" is rejected; a code made only of spaces is still submitted.
        if (TextUtils.isEmpty(registCode)) {
          CustomToast.createByDefault(getActivity(), R.string.input_registration_code_hint);
        } else {
          submitRegistCode();
        }
        break;

      default:
        break;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unsubscribing keeps the result handlers from running after the fragment is destroyed.
    if (mSubscription != null) {
      mSubscription.unsubscribe();
      mSubscription = null;
    }
  }

  private void submitRegistCode() {
    SysManager.getInstance().showProgressDialog(getActivity());
    mSubscription = Api.callAsync(new ApiFunc<ApiRet<RegistCodeResult>>() {
      @Override
      public ApiRet<RegistCodeResult> call(Api api) {
        // Reads the field again when the call runs, so it sends the field's current text rather
        // than the value checked in onClick.
        String registCode = mRegiCode.getText().toString();
        return api.get(Api.AccountApi.class).submitRegistCode(registCode);
      }
    }).observeOn(AndroidSchedulers.mainThread())
    .subscribe(new ApiAsyncHandler<ApiRet<RegistCodeResult>>() {

      @Override
      public void onFinished() {
        SysManager.getInstance().dismissProgressDialog();
      }

      @Override
      public void onNext(ApiRet<RegistCodeResult> result) {
        // 10004: 注册码错误
        if (result.getCode() == 10004) {
          CustomToast.createByDefault(App.current(), R.string.regist_code_error_hint);
          onFailed(result.getCode());
        } else {
          // Any other code goes through the base handler's own dispatch.
          super.onNext(result);
        }
      }

      @Override
      public void onSuccessful(ApiRet<RegistCodeResult> result) {
        RegistrationInfoInputFragment fragment = RegistrationInfoInputFragment.newInstance();
        Bundle bundle = new Bundle();
        // These two values become the "registKey" and "userRealName" arguments of the next step.
        String registKey = result.getValue().getRegistKey();
        RegistCodeResult.User user = result.getValue().getUser();
        bundle.putString("registKey", registKey);
        bundle.putString("userRealName", user.getUserRealName());
        fragment.setArguments(bundle);
        // Hiding instead of replacing keeps this fragment and its typed code. The back-stack entry
        // lets Back pop the info step and show this one again.
        getFragmentManager().beginTransaction().hide(RegistrationCodeInputFragment.this)
            .add(R.id.container, fragment, RegisterActivity.FRAGMENT_INFO_INPUT_TAG)
            .addToBackStack(null).commit();
      }

      @Override
      public void onFailed(int code) {
        // onFailed only closes the progress dialog; for code 10004 the toast is shown by onNext.
        SysManager.getInstance().dismissProgressDialog();
      }

      @Override
      public void onException(Throwable throwable) {
        super.onException(throwable);
        SysManager.getInstance().dismissProgressDialog();
      }
    });
  }

}
