/*
 * Runs the security step after registration, where the user can bind a phone number with an SMS
 * code, an email address, both or neither, all keyed by the registration key from the fragment
 * arguments. The country list comes from the arguments or, if absent, is fetched when the user
 * taps the chooser, and the selected country's phone code goes with each request. Each of the
 * three async calls shows a progress dialog that its handler dismisses on finish, failure or
 * exception. A response code of 10012 in any of them opens an ExceptionHintDialog of type
 * PAGE_TIMEOUT_AFTER_REGIST_SUCCESS instead of normal handling. onDestroy releases the stored
 * subscriptions and the resend countdown.
 */
package com.prirator.studyfun.app.phone.logic.account.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.prirator.studyfun.api.json.CountryResult;
import com.prirator.studyfun.api.json.NullResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.home.fragment.BaseFragment;
import com.prirator.studyfun.util.CustomToast;
import com.prirator.studyfun.util.SysManager;
import com.prirator.support.util.Log;
import com.prirator.support.util.StringHelper;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class RegistrationSecurityVerificationFragment extends BaseFragment implements View.OnClickListener{

    private TextView mDescription;
    private EditText mPhoneNum;
    private EditText mVerificationCode;
    private EditText mMail;
    private Button mBtnGetCode;
    private TextView mCountry;

    /**
     * Stays null until initCountryData finds an entry marked selected or updateCountry sets one;
     * it gates the get-code button and supplies the phone code sent in every request.
     */
    private CountryResult mCurrentCountry;
    /**
     * Read from the arguments and may be null; getCountry replaces it with the server list.
     */
    private ArrayList<CountryResult> countryList;

    /**
     * The three subscriptions are kept only so onDestroy can unsubscribe whatever is still
     * pending.
     */
    private Subscription mGetCountry;
    private Subscription mGetVerificationCode;
    private Subscription mBindMobileAndMail;

    /**
     * Sent with every API call made here.
     */
    private String registKey;

    private MyCountDownTimer mTimer;



    /**
     * Only sets the tag; the caller must attach arguments holding "registKey" and "countryList"
     * before onCreate, which reads the bundle without a null check.
     */
    public static RegistrationSecurityVerificationFragment newInstance(){
        RegistrationSecurityVerificationFragment f=new RegistrationSecurityVerificationFragment();
        f.setTag("RegistrationSecurityVerificationFragment");
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        registKey =bundle.getString("registKey");
        // A missing key yields null, which makes the choose-country button fetch the list instead
        // of opening the chooser.
        countryList = (ArrayList<CountryResult>) bundle.getSerializable("countryList");
        initCountryData();
    }

    /**
     * Takes the first entry whose isSelected is true; with a null list or no selected entry the
     * current value is left unchanged rather than cleared.
     */
    private void initCountryData(){
        if(countryList!=null){
            for(CountryResult country:countryList){
                if(country.isSelected()){
                    mCurrentCountry = country;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_registration_security_verification, container, false);


        TextView tvTitleName = (TextView) view.findViewById(R.id.tv_title_name);
        tvTitleName.setText(R.string.security_verification);


        mDescription = (TextView) view.findViewById(R.id.tv_description);
        initDescriptionText();


        mCountry = (TextView) view.findViewById(R.id.tv_country);
        // A passed list with no entry marked selected leaves the field empty, as no list does.
        if(mCurrentCountry!=null){
            mCountry.setText(mCurrentCountry.getCountryName());
        }else{
            mCountry.setText("");
        }


        Button btnDone = (Button) view.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(this);

        View btnBack = view.findViewById(R.id.rl_title_back);
        btnBack.setOnClickListener(this);

        View btnChooseCountry = view.findViewById(R.id.btn_choose_country);
        btnChooseCountry.setOnClickListener(this);

        mBtnGetCode = (Button) view.findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(this);
        // Starts in the enabled colour; the get-code branch greys it and the countdown's onFinish
        // restores it.
        mBtnGetCode.setTextColor(getResources().getColor(R.color.btn_text_enabled));

        mPhoneNum = (EditText) view.findViewById(R.id.et_phone_number);

        mVerificationCode = (EditText) view.findViewById(R.id.et_verification_code);

        mMail = (EditText) view.findViewById(R.id.et_mail);



        return view;
    }

    /**
     * Shows the plain registration_desc3 text followed by registration_desc4 as an underlined link
     * that opens RegisterSuccessDialog.
     */
    private void initDescriptionText() {
        String clickStr = getResources().getString(R.string.registration_desc4);
        mDescription.setText(R.string.registration_desc3);
        SpannableString spStr = new SpannableString(clickStr);
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The span draws its text in the same enabled colour used for the get-code button.
                ds.setColor(getResources().getColor(R.color.btn_text_enabled));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                RegisterSuccessDialog registerSuccessDialog = RegisterSuccessDialog.newInstance();
                registerSuccessDialog.show(getFragmentManager(),null);
            }
        }, 0, clickStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight keeps a coloured box from flashing over the link when it is
        // pressed.
        mDescription.setHighlightColor(Color.TRANSPARENT);
        mDescription.append(spStr);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan and
        // the link would do nothing.
        mDescription.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Leaving from the title bar shows the same success toast and finishes the activity,
            // exactly as onBackPressedFragment does, so nothing is bound.
            case R.id.rl_title_back:
                CustomToast.createByDefault(getActivity(), R.string.register_success);
                getActivity().finish();
                break;

            case R.id.btn_choose_country:
                // A loaded list opens the chooser at once; otherwise getCountry fetches the list
                // and opens the chooser itself on a non-empty result.
                if(countryList!=null){
                    ChooseCountryDialog dialog = ChooseCountryDialog.newInstance();
                    Bundle bundle = new Bundle();
                    // With no selected entry the chooser gets a null code and marks the first row.
                    bundle.putString("mobilePhoneCode", getMobilePhoneCode());
                    bundle.putSerializable("countryList",countryList);
                    dialog.setArguments(bundle);
                    dialog.show(getFragmentManager(),null);
                }else{
                    getCountry();
                }
                break;

            case R.id.btn_get_code:
                // The checks run in order: a country first, then a non-empty phone number; only
                // then is a code requested.
                String phoneNo = mPhoneNum.getText().toString();
                if(mCurrentCountry==null){
                    CustomToast.createByDefault(getActivity(), R.string.choose_county_hint);
                }else if(TextUtils.isEmpty(phoneNo)){
                    CustomToast.createByDefault(getActivity(), R.string.input_phone_number_hint);
                }else{
                    // The countdown starts as soon as the request is sent and does not wait for
                    // the server's answer, so a failed request still locks the button for the full
                    // minute.
                    getVerificationCode();
                    // Any earlier timer is cancelled first so two timers never drive the button
                    // label at once.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    // Runs 60 000 ms in 1 000 ms ticks; the label counts down the whole seconds
                    // left and the button is re-enabled after a minute.
                    mTimer = new MyCountDownTimer(60000, 1000);
                    mTimer.start();
                    mBtnGetCode.setEnabled(false);
                    mBtnGetCode.setTextColor(getResources().getColor(R.color.btn_text_disabled));
                }
                break;

            case R.id.btn_done:
                verifyDoneOperation();
                break;

        }
    }

    /**
     * Public hook for the host's back handling; it behaves the same as the title-bar back button.
     */
    public void onBackPressedFragment(){
        CustomToast.createByDefault(getActivity(), R.string.register_success);
        getActivity().finish();
    }

    /**
     * Chooses what to bind from which of the phone and mail fields hold text. Phone only needs a
     * code; mail only needs a valid address and no code; both need a code and a valid address. For
     * example phone "123" with an empty code only shows the code hint, and phone empty with a
     * valid mail binds the mail alone. With both fields empty it still calls bindMobileAndMail
     * with all nulls.
     */
    private void verifyDoneOperation() {
        String phoneNum = getPhoneNum();
        String verificationCode = getCode();
        String mail = getMail();
        if(!TextUtils.isEmpty(phoneNum)&&TextUtils.isEmpty(mail)){
            if(TextUtils.isEmpty(verificationCode)){
                CustomToast.createByDefault(getActivity(), R.string.input_verification_code_hint);
            }else{
                bindMobileAndMail(phoneNum,verificationCode,null);
            }

        }else if(TextUtils.isEmpty(phoneNum)&&!TextUtils.isEmpty(mail)){
            if(!StringHelper.isValidEmail(mail)){
                CustomToast.createByDefault(getActivity(), R.string.mail_format_error_hint);
            }else{
                bindMobileAndMail(null,null,mail);
            }


        }else if(!TextUtils.isEmpty(phoneNum)&&!TextUtils.isEmpty(mail)){
            if(TextUtils.isEmpty(verificationCode)){
                CustomToast.createByDefault(getActivity(), R.string.input_verification_code_hint);
            }else if(!StringHelper.isValidEmail(mail)){
                CustomToast.createByDefault(getActivity(), R.string.mail_format_error_hint);
            }else{
                bindMobileAndMail(phoneNum,verificationCode,mail);
            }

        }else{
            bindMobileAndMail(null,null,null);
        }
    }

    /**
     * Public setter that updates both the stored country and its label; country must be non-null
     * and the view must already exist, since mCountry is set only in onCreateView.
     */
    public void updateCountry(CountryResult country){
        this.mCurrentCountry = country;
        mCountry.setText(country.getCountryName());
    }

    /**
     * These getters return the raw text without trimming, so input made only of spaces counts as
     * filled for TextUtils.isEmpty.
     */
    private String getPhoneNum(){
        return mPhoneNum.getText().toString();
    }

    private String getCode(){
        return mVerificationCode.getText().toString();
    }

    private String getMail(){
        return mMail.getText().toString();
    }

    /**
     * Returns null, and logs it, when no country is set; callers pass that null on to the chooser
     * and the API unchanged.
     */
    private String getMobilePhoneCode(){
        String mobilePhoneCode=null;
        if(mCurrentCountry!=null){
            mobilePhoneCode = mCurrentCountry.getMobilePhoneCode();
        }else{
            Log.i("getMobilePhoneCode","mCurrentCountry is null");
        }

        return mobilePhoneCode;
    }

    /**
     * Unsubscribing keeps late results from showing dialogs for a destroyed fragment, and
     * cancelling the timer stops onTick, which calls getActivity(), from running after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mGetCountry!=null){
            mGetCountry.unsubscribe();
            mGetCountry = null;
        }
        if(mGetVerificationCode!=null){
            mGetVerificationCode.unsubscribe();
            mGetVerificationCode=null;
        }
        if(mBindMobileAndMail!=null){
            mBindMobileAndMail.unsubscribe();
            mBindMobileAndMail=null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Requests the country list with registKey and a null second argument, then shows the chooser
     * on a non-empty result.
     */
    private void getCountry(){
        SysManager.getInstance().showProgressDialog(getActivity());

        mGetCountry = Api.callAsync(new ApiFunc<ApiRet<ArrayList<CountryResult>>>() {
            @Override
            public ApiRet<ArrayList<CountryResult>> call(Api api) {
                return api.get(Api.AccountApi.class).getCountry(registKey, null);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiAsyncHandler<ApiRet<ArrayList<CountryResult>>>() {
            @Override
            public void onNext(ApiRet<ArrayList<CountryResult>> arrayListApiRet) {
                // Code 10012 calls this handler's own onFailed so the progress dialog closes, then
                // shows the timeout dialog; every other code goes to the base handler's onNext.
                if(arrayListApiRet.getCode()==10012){
                    onFailed(arrayListApiRet.getCode());
                    ExceptionHintDialog dialog = ExceptionHintDialog.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", ExceptionHintDialog.PAGE_TIMEOUT_AFTER_REGIST_SUCCESS);
                    dialog.setArguments(bundle);
                    dialog.show(getFragmentManager(), null);
                }else{
                    super.onNext(arrayListApiRet);
                }
            }

            @Override
            public void onSuccessful(ApiRet<ArrayList<CountryResult>> arrayListApiRet) {
                // The field is overwritten even with a null or empty result; in that case no
                // chooser opens and the next tap fetches again.
                countryList = arrayListApiRet.getValue();
                // initCountryData runs before the chooser opens so getMobilePhoneCode can reflect
                // a country the server marked selected.
                if(countryList!=null&&countryList.size()>0){
                    initCountryData();
                    ChooseCountryDialog dialog = ChooseCountryDialog.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("mobilePhoneCode", getMobilePhoneCode());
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

            // The base handler deals with the exception first; the progress dialog is dismissed
            // afterwards.
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                SysManager.getInstance().dismissProgressDialog();
            }
        });


    }

    /**
     * Requests an SMS code for the phone field's text, read when the call runs rather than when
     * the button was pressed, together with the current country code and registKey.
     */
    private void getVerificationCode(){
        SysManager.getInstance().showProgressDialog(getActivity());

        mGetVerificationCode = Api.callAsync(new ApiFunc<ApiRet<NullResult>>() {
            @Override
            public ApiRet<NullResult> call(Api api) {
                String phoneNo = mPhoneNum.getText().toString();
                return api.get(Api.AccountApi.class).getVerificationCode(phoneNo,getMobilePhoneCode(),registKey);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiAsyncHandler<ApiRet<NullResult>>() {
            @Override
            public void onNext(ApiRet<NullResult> nullResultApiRet) {
                if(nullResultApiRet.getCode()==10012){
                    onFailed(nullResultApiRet.getCode());
                    ExceptionHintDialog dialog = ExceptionHintDialog.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", ExceptionHintDialog.PAGE_TIMEOUT_AFTER_REGIST_SUCCESS);
                    dialog.setArguments(bundle);
                    dialog.show(getFragmentManager(), null);
                }else {
                    super.onNext(nullResultApiRet);
                }
            }

            // Nothing more to do on success: the click handler has already started the countdown
            // and disabled the button.
            @Override
            public void onSuccessful(ApiRet<NullResult> nullResultApiRet) {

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
            public void onException(Throwable e) {
                super.onException(e);
                SysManager.getInstance().dismissProgressDialog();
            }
        });


    }

    /**
     * Arguments for whatever is not being bound arrive as null; the country's phone code is sent
     * even when mobilePhone is null.
     */
    private void bindMobileAndMail(final String mobilePhone,final String validCode,final String email){
        SysManager.getInstance().showProgressDialog(getActivity());
        mBindMobileAndMail = Api.callAsync(new ApiFunc<ApiRet<NullResult>>() {
            @Override
            public ApiRet<NullResult> call(Api api) {
                return api.get(Api.AccountApi.class).bindMobileAndMail(registKey,getMobilePhoneCode(),mobilePhone,validCode,email);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiAsyncHandler<ApiRet<NullResult>>() {
            @Override
            public void onNext(ApiRet<NullResult> nullResultApiRet) {
                if(nullResultApiRet.getCode()==10012){
                    onFailed(nullResultApiRet.getCode());
                    ExceptionHintDialog dialog = ExceptionHintDialog.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", ExceptionHintDialog.PAGE_TIMEOUT_AFTER_REGIST_SUCCESS);
                    dialog.setArguments(bundle);
                    dialog.show(getFragmentManager(), null);
                }else {
                    super.onNext(nullResultApiRet);
                }
            }

            // A successful bind opens the same RegisterSuccessDialog as the description link.
            @Override
            public void onSuccessful(ApiRet<NullResult> nullResultApiRet) {
                RegisterSuccessDialog registerSuccessDialog = RegisterSuccessDialog.newInstance();
                registerSuccessDialog.show(getFragmentManager(), null);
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
            public void onException(Throwable e) {
                super.onException(e);
                SysManager.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * An inner class so its callbacks can reach the fragment's get-code button and resources.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds, e.g. 59 500 ms shows "(59s)"; a last tick
            // under 1 000 ms would give 0 and is skipped so the label never reads "(0s)".
            if (millisUntilFinished / 1000 > 0) {
                mBtnGetCode.setText(getActivity().getResources().getString(R.string.get_verification_code) + "(" + millisUntilFinished / 1000 + "s)");
            }
        }

        @Override
        public void onFinish() {
            mBtnGetCode.setEnabled(true);
            mBtnGetCode.setText(R.string.get_verification_code);
            mBtnGetCode.setTextColor(getResources().getColor(R.color.btn_text_enabled));
        }
    }

}
