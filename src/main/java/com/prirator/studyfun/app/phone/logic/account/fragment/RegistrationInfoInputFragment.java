/*
 * Collects a verification name, username and password for a registration identified by a
 * registKey, checks them, and submits them through the account API. onCreate reads the registKey
 * and the user's real name from the arguments and starts a background country-list request, whose
 * result is kept in countryList. When submission succeeds, the registKey and any non-empty country
 * list are passed to the security verification fragment, which is added over this hidden fragment.
 * Both request subscriptions are kept in fields so onDestroy can cancel them. A button switches
 * the password between masked and plain text.
 */
package com.prirator.studyfun.app.phone.logic.account.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiAsyncHandler;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.CountryResult;
import com.prirator.studyfun.api.json.NullResult;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.account.activity.RegisterActivity;
import com.prirator.studyfun.app.phone.logic.home.fragment.BaseFragment;
import com.prirator.studyfun.util.CommonService;
import com.prirator.studyfun.util.CustomToast;
import com.prirator.studyfun.util.SysManager;
import com.prirator.support.util.Utils;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 注册信息录入
 *
 */
public class RegistrationInfoInputFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * 记录密码是否是隐藏状态
     */
    private boolean        isHidden = true;
    
    /**
     * Subscription of the registration-completion request; cancelled and cleared in onDestroy.
     */
    private Subscription     mSubscription;
    
    private EditText         mVerificationName;
    private EditText         mUsername;
    private EditText         mPassword;
    private TextView         mName;
    private ImageButton      mBtnPwdDisplay;
    
    /**
     * Read from the arguments in onCreate, then sent with the country request and the completion
     * request, and forwarded to the next fragment.
     */
    private String           registKey;
    /**
     * These three values are copied from the inputs when next is clicked, and the API call reads
     * them from these fields.
     */
    private String           verificationName;
    private String           username;
    private String           password;
    private String           userRealName;
    
    /**
     * Stays null until a country response with code 0 arrives, so it can still be null when
     * registration completes.
     */
    private ArrayList<CountryResult> countryList;
    
    /**
     * Subscription of the country-list request started in onCreate.
     */
    private Subscription     mGetCountry;
    
    
    /**
     * No arguments are set here, so the caller must supply a Bundle with registKey and
     * userRealName before onCreate, because onCreate reads getArguments() without a null check.
     */
    public static RegistrationInfoInputFragment newInstance()
    {
        RegistrationInfoInputFragment registrationInfoInputFragment = new RegistrationInfoInputFragment();
        registrationInfoInputFragment.setTag("RegistrationInfoInputFragment");
        return registrationInfoInputFragment;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        this.registKey = bundle.getString("registKey");
        this.userRealName = bundle.getString("userRealName");
        // Must run after registKey is read, because the request sends that field.
        getCountry();
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_registration_info_input, container, false);
        
        ((TextView)rootView.findViewById(R.id.tv_title_name)).setText(R.string.input_registration_info);
        
        ((Button) rootView.findViewById(R.id.btn_next)).setOnClickListener(this);
        
        rootView.findViewById(R.id.rl_title_back).setOnClickListener(this);
        
        
        this.mName = (TextView) rootView.findViewById(R.id.tv_name);
        
        // The real name comes from the arguments and is only displayed, never sent by this
        // fragment.
        mName.setText(userRealName);
        
        mBtnPwdDisplay = (ImageButton) rootView.findViewById(R.id.btn_pwd_display);
        
        mBtnPwdDisplay.setOnClickListener(this);
        
        mVerificationName = (EditText) rootView.findViewById(R.id.et_verification_name);
        mUsername = (EditText) rootView.findViewById(R.id.et_username);
        
        mPassword = (EditText) rootView.findViewById(R.id.et_password);
        mPassword.setTypeface(Typeface.DEFAULT); //设置显示密码的字体格式
        // The field starts masked, which matches the initial isHidden value of true.
        mPassword.setTransformationMethod(new PasswordTransformationMethod()); //隐藏密码
        
        return rootView;
    }
    
    
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // 点击返回
            case R.id.rl_title_back:
                this.getFragmentManager().popBackStack();
                break;
            
            // 下一步
            case R.id.btn_next:
                // Checks run in a fixed order and stop at the first failure with a toast:
                // verification name empty, username empty, username format, password empty,
                // password shorter than 6, password containing a space. Only input that passes
                // every check reaches completeRegist. For example, "abc12" is 5 characters, so it
                // gets the length message.
                verificationName = mVerificationName.getText().toString();
                if(TextUtils.isEmpty(verificationName)){
                    CustomToast.createByDefault(this.getActivity(), R.string.input_verification_name_hint);
                }else{
                    
                    username = mUsername.getText().toString();

                        if (TextUtils.isEmpty(username))
                        {
                            CustomToast.createByDefault(this.getActivity(), R.string.input_username_hint);
                        }
                        else
                        {
                            // When this returns false, nothing more happens in this branch and no
                            // toast is shown here.
                            if(CommonService.validateInputUserName(mUsername))
                            {
                                password = mPassword.getText().toString();
                                
                                if (TextUtils.isEmpty(password))
                                {
                                    CustomToast.createByDefault(this.getActivity(), R.string.input_password_hint);
                                }
                                else
                                {
                                    if(password.length() < 6)
                                    {
                                        // The message is built by joining the password label and
                                        // the password hint strings.
                                        CustomToast.createByDefault(this.getActivity(), getResources().getString(R.string.password) + getResources().getString(R.string.password_hint));
                                    }else{
                                        if (Utils.isContainsSpace(password))
                                        {
                                            CustomToast.createByDefault(this.getActivity(), getResources().getString(R.string.password_contains_space_hint));
                                        }
                                        else
                                        {
                                            this.completeRegist();
                                        }
                                    }
                                }
                            }
                        }
                    }
                break;
            
            // 密码显示
            case R.id.btn_pwd_display:
                // 当前是隐藏状态，点击之后需要设置为可见
                if (isHidden)
                {
                    // 当前是隐藏，点击之后变成可见状态
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // 显示背景换成可见
                    mBtnPwdDisplay.setBackgroundResource(R.drawable.ic_hide);
                }
                else
                {
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // 显示背景换成不可见
                    mBtnPwdDisplay.setBackgroundResource(R.drawable.ic_show);
                }
                
                // The flag is flipped only after the transformation and icon change, so the next
                // click takes the opposite branch.
                isHidden = !isHidden;
                mPassword.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = mPassword.getText();
                // EditText text is an Editable, which is Spannable, so the cursor is moved to the
                // end after the transformation changes.
                if (charSequence instanceof Spannable)
                {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
        }
    }
    
    
    
    @Override
    public void onDestroy()
    {
        // Cancelling both requests stops their callbacks from reaching this fragment after it is
        // destroyed.
        super.onDestroy();
        if (mSubscription != null)
        {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        if (mGetCountry != null)
        {
            mGetCountry.unsubscribe();
            mGetCountry = null;
        }
    }
    
    
    /**
     * 完成注册
     */
    private void completeRegist()
    {

        // The progress dialog shown here is dismissed in onFinished, onFailed or onException,
        // depending on how the request ends.
        SysManager.getInstance().showProgressDialog(this.getActivity());
        
        // The request builds its arguments from the fields set during validation. observeOn moves
        // the results to the main thread, where the handlers change dialogs and fragments.
        mSubscription = Api.callAsync(new ApiFunc<ApiRet<NullResult>>()
        {
            
            @Override
            public ApiRet<NullResult> call(Api api)
            {
                return api.get(Api.AccountApi.class).completeRegist(RegistrationInfoInputFragment.this.registKey, RegistrationInfoInputFragment.this.verificationName, RegistrationInfoInputFragment.this.username,
                        RegistrationInfoInputFragment.this.password);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiAsyncHandler<ApiRet<NullResult>>()
        {
            
            
            @Override
            public void onNext(ApiRet<NullResult> nullResultApiRet)
            {
                // Code 10012 is handled here rather than in the base handler. Calling onFailed
                // dismisses the progress dialog, and then an ExceptionHintDialog of type
                // PAGE_TIMEOUT_BEFORE_REGIST_SUCCESS is shown. Every other code is passed to the
                // base handler's onNext.
                if (nullResultApiRet.getCode() == 10012)
                {
                    this.onFailed(nullResultApiRet.getCode());
                    ExceptionHintDialog exceptionHintDialog = ExceptionHintDialog.newInstance();
                    Bundle arguments = new Bundle();
                    arguments.putInt("type", ExceptionHintDialog.PAGE_TIMEOUT_BEFORE_REGIST_SUCCESS);
                    exceptionHintDialog.setArguments(arguments);
                    exceptionHintDialog.show(RegistrationInfoInputFragment.this.getFragmentManager(),null);
                }
                else
                {
                    super.onNext(nullResultApiRet);
                }
            }
            
            
            @Override
            public void onSuccessful(ApiRet<NullResult> value)
            {
                // Builds the next step's fragment with the same registKey, so the server can link
                // the verification to this registration.
                RegistrationSecurityVerificationFragment fragment = RegistrationSecurityVerificationFragment.newInstance();
                
                Bundle arguments = new Bundle();
                arguments.putString("registKey", RegistrationInfoInputFragment.this.registKey);
                // The country list is added only when it was loaded and has entries, so the next
                // fragment may get no countryList key at all.
                if (countryList != null && countryList.size() > 0)
                {
                    arguments.putSerializable("countryList", countryList);
                }
                // The transaction hides this fragment instead of removing it, and addToBackStack
                // lets a back press undo it, which shows this form again with its inputs.
                fragment.setArguments(arguments);
                
                // 将该页面隐藏
                RegistrationInfoInputFragment.this.getFragmentManager().beginTransaction()
                        .hide(RegistrationInfoInputFragment.this).add(R.id.container, fragment, RegisterActivity.FRAGMENT_SECURITY_VERIFICATION_TAG).addToBackStack(null).commit();
            }
            
            
            @Override
            public void onFinished()
            {
                // Dismisses the progress dialog when the request stream ends normally.
                SysManager.getInstance().dismissProgressDialog();
            }
            
            
            @Override
            public void onFailed(int code)
            {
                // Also called directly from the 10012 branch above, so the dialog is closed before
                // the hint dialog opens.
                SysManager.getInstance().dismissProgressDialog();
            }
            
            
            @Override
            public void onException(Throwable e)
            {
                // The base handler's exception handling runs first, and then the progress dialog
                // is dismissed.
                super.onException(e);
                SysManager.getInstance().dismissProgressDialog();
            }
            
        });
    }
    
    
    /**
     * 获取国家列表
     */
    private void getCountry()
    {
        // Runs in the background from onCreate, and its result is only used later, when
        // completeRegist succeeds. The second request argument is always null here.
        mGetCountry = Api.callAsync(new ApiFunc<ApiRet<ArrayList<CountryResult>>>()
        {
            
            @Override
            public ApiRet<ArrayList<CountryResult>> call(Api api)
            {
                return api.get(Api.AccountApi.class).getCountry(registKey, null);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiAsyncHandler<ApiRet<ArrayList<CountryResult>>>()
        {
            
            
            
            @Override
            public void onNext(ApiRet<ArrayList<CountryResult>> arrayListApiRet)
            {
                // Only code 0 is stored. Any other code is ignored without a message and leaves
                // countryList null, so registration still continues without a list.
                if (arrayListApiRet.getCode() == 0)
                {
                    this.onSuccessful(arrayListApiRet);
                }
            }
            
            
            @Override
            public void onSuccessful(ApiRet<ArrayList<CountryResult>> value)
            {
                // Replaces any earlier value with the response's list, which registration success
                // then forwards if it is not empty.
                countryList = value.getValue();
            }
        });
    }
    
}
