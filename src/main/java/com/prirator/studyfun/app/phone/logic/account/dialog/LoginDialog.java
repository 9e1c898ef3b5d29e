/*
 * Runs the account sign-in flow inside a dialog: LoginDialog hosts child fragments in
 * R.id.container and starts with LoginFragment, which checks the typed name and password, logs in
 * and then loads the user profile. When the logged-in user is not active, an EditUserNameFragment
 * slides in over it to set a user name, after which the profile is loaded as well. Both child
 * fragments report success through the parent's OnFinishedListener, whose onFinished closes the
 * dialog and calls Account.current.login(). Each child keeps its pending request in a subscription
 * field, cancels it in onStop, and disables its confirm button while a request runs.
 */
package com.prirator.studyfun.app.phone.logic.account.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import android.widget.TextView;

import com.prirator.studyfun.api.ApiAsyncHandler;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.LoginResult;
import com.prirator.studyfun.api.json.SetUserNameResult;
import com.prirator.studyfun.api.json.UserProfileResult;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.account.OnFinishedListener;
import com.prirator.studyfun.app.phone.logic.account.activity.RegisterActivity;
import com.prirator.studyfun.app.phone.ui.CustomAlertDialog;
import com.prirator.studyfun.util.CommonService;
import com.prirator.studyfun.util.DefaultSharedPreferences;
import com.prirator.studyfun.util.SysManager;

import rx.Subscription;

/**
 * Serves as the OnFinishedListener that both child fragments cast their parent to, so it must stay
 * their parent fragment.
 */
public class LoginDialog extends DialogFragment implements OnFinishedListener
{
    /**
     * Attached to this dialog in onCreateView and read again by LoginFragment when it opens the
     * progress dialog. It has to be set before the view is created to reach this dialog.
     */
    private DialogInterface.OnKeyListener onKeyListener;
    public LoginDialog()
    {
        // Set in the constructor so the style is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_custom_input);
        
    }
    
    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener)
    {
        this.onKeyListener = onKeyListener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_account_layout, container, false);
        // Added only on a fresh start. After recreation the child fragment manager restores its
        // own children, and adding again would put a second login form in the container.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).commit();
        // Takes the field's value at this moment, so a listener set later does not reach this
        // dialog.
        getDialog().setOnKeyListener(onKeyListener);
        return rootView;
    }
    
    /**
     * Called by a child fragment once the profile has loaded. The dialog is dismissed before
     * Account.current.login() runs.
     */
    public void onFinished()
    {
        dismiss();
        Account.current.login();
    }

    /**
     * Login form. It needs a LoginDialog as its parent, both for _listener and for the key
     * listener it hands to the progress dialog.
     */
    public static class LoginFragment extends Fragment
    {
        Button btnConfirm;
        private View btnRegister;
        private Button btnShowOrHidePassword;
        private EditText etLogonName;
        private EditText etPassword;
        /**
         * The parent fragment, cast in onCreateView; its onFinished ends the whole flow.
         */
        OnFinishedListener _listener;
        /**
         * Holds only the latest request. The profile request replaces the login one here, so
         * onStop cancels whichever is current.
         */
        private Subscription subscription;
        
        /**
         * One listener shared by the three buttons that dispatches on view id; any other id is
         * ignored.
         */
        private View.OnClickListener btnListener = new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.btn_confirm:
                        onBtnConfirmClick();
                        break;
                    case R.id.btn_show_password:
                        onBtnShowPasswordClick();
                        break;
                    case R.id.btn_register:
                        // Opens RegisterActivity and leaves this dialog as it is.
                        Intent intent = new Intent(getActivity(), RegisterActivity.class);  
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                
            }
        };
        
        /**
         * Shared by the confirm button and the keyboard Done action on the password field.
         */
        final void onBtnConfirmClick()
        {
            // Checks run in order and stop at the first that fails: empty name, empty password,
            // then the two format checks. Nothing is sent unless all four pass.
            if(CommonService.validateInputUserNameIsEmpty(etLogonName) &&
                    CommonService.validateInputPasswordIsEmpty(etPassword) &&
                    CommonService.validateInputUserName2(etLogonName) &&
                    CommonService.validateInputPassword3(etPassword))
            {
                // Stays disabled until a failure or onStop re-enables it, so a second tap cannot
                // start a parallel login.
                btnConfirm.setEnabled(false);
                // The progress dialog gets the parent's key listener, and the cast needs the
                // parent to be a LoginDialog.
                SysManager.getInstance().showProgressDialog(getActivity(),true,false, ((LoginDialog)getParentFragment()).onKeyListener);
                subscription = CommonService.login(etLogonName.getText().toString(), etPassword.getText().toString()).subscribe(
                    new ApiAsyncHandler<ApiRet<LoginResult>>()
                    {
                        @Override
                        public void onSuccessful(ApiRet<LoginResult> result)
                        {
                            // An active account goes on to load its profile; an inactive one must
                            // first pick a user name.
                            if(Account.current.getUser().isActive())
                            {
                                // Reassigning subscription replaces the login handle with the
                                // profile one, which onStop will cancel. This handler closes the
                                // progress dialog in onFinished, onException and onFailed, but not
                                // in onSuccessful.
                                subscription = CommonService.getUserProfile().subscribe(new ApiAsyncHandler<ApiRet<UserProfileResult>>()
                                {
                                    @Override
                                    public void onFinished()
                                    {
                                        SysManager.getInstance().dismissProgressDialog();
                                    }

                                    @Override
                                    public void onException(Throwable error)
                                    {
                                        super.onException(error);
                                        btnConfirm.setEnabled(true);
                                        SysManager.getInstance().dismissProgressDialog();
                                    }

                                    @Override
                                    public void onFailed(int code)
                                    {
                                        btnConfirm.setEnabled(true);
                                        SysManager.getInstance().dismissProgressDialog();
                                    }

                                    @Override
                                    public void onSuccessful(ApiRet<UserProfileResult> result)
                                    {
                                        // Hands success to the parent, which dismisses the whole
                                        // dialog and calls Account.current.login().
                                        _listener.onFinished();
                                    }
                                });
                            }
                            else
                            {
                                // Closed here because no further request follows in this branch.
                                SysManager.getInstance().dismissProgressDialog();
                                // EditUserNameFragment is added over this one, which is hidden
                                // rather than removed. The step goes on the back stack, so Back
                                // brings the login form back. The four animations are enter, exit,
                                // and the reverse pair used when popping.
                                getFragmentManager().beginTransaction().setCustomAnimations(
                                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, 
                                        R.anim.slide_in_from_left, R.anim.slide_out_to_right).add(R.id.container, new EditUserNameFragment()).
                                hide(LoginFragment.this).addToBackStack(null).commit();
                            }
                        }

                        @Override
                        public void onException(Throwable error)
                        {
                            super.onException(error);
                            // Both failure paths re-enable the button and close the progress
                            // dialog so the user can retry. onException also runs the base
                            // handling first.
                            btnConfirm.setEnabled(true);
                            SysManager.getInstance().dismissProgressDialog();
                        }

                        @Override
                        public void onFailed(int code)
                        {
                            btnConfirm.setEnabled(true);
                            SysManager.getInstance().dismissProgressDialog();
                        }
                    });
            }
        }
        
        final void onBtnShowPasswordClick()
        {
            // Any method other than HideReturnsTransformationMethod counts as hidden, so from that
            // state a tap reveals the text. Each branch swaps the button image to match the new
            // state.
            if (etPassword.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance()))
            {
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                btnShowOrHidePassword.setBackgroundResource(R.drawable.dialog_account_psw_hide);
            }
            else
            {
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                btnShowOrHidePassword.setBackgroundResource(R.drawable.dialog_account_psw_show);
            }
        }
        
        /**
         * Re-enables the button, closes any progress dialog and cancels the pending request, so
         * its callbacks do not arrive after the fragment has stopped.
         */
        public void onStop()
        {
            btnConfirm.setEnabled(true);
            SysManager.getInstance().dismissProgressDialog();
            if(subscription != null)
            {
                subscription.unsubscribe();
                // Cleared so the null check skips a handle that is already cancelled.
                subscription = null;
            }
            super.onStop();
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            final View rootView = inflater.inflate(R.layout.dialog_account_login, container, false);
            try
            {
                // The parent fragment must implement OnFinishedListener; a failed cast is rethrown
                // naming the parent.
                _listener = (OnFinishedListener) getParentFragment();
            } catch (ClassCastException e)
            {
                throw new ClassCastException(getParentFragment().toString() + " must implement OnFinishedListener");
            }
            etLogonName = (EditText) rootView.findViewById(R.id.editText1);
            etPassword = (EditText) rootView.findViewById(R.id.editText2);
        
            etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean handled = false;  
                    // Only the Done action is handled: it hides the keyboard and submits like the
                    // confirm button. Other actions return false and keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {  
                        InputMethodManager imm = (InputMethodManager)(v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        onBtnConfirmClick();
                        handled = true;
                    }
                    return handled;
                }
            });
            
            btnShowOrHidePassword = (Button) rootView.findViewById(R.id.btn_show_password);
            // Starts with the hide image, the same one the toggle uses for the masked state.
            btnShowOrHidePassword.setBackgroundResource(R.drawable.dialog_account_psw_hide);
            btnShowOrHidePassword.setOnClickListener(btnListener);
            
            btnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(btnListener);
            
            btnRegister = rootView.findViewById(R.id.btn_register);
            btnRegister.setOnClickListener(btnListener);
            
            DefaultSharedPreferences prefs = DefaultSharedPreferences.getInstance();
            // Name and password are filled from stored preferences only when their keys exist.
            if(prefs.isKeyExist(Account.USERNAME))
            {
                etLogonName.setText(prefs.getString(Account.USERNAME, ""));
            }
            if(prefs.isKeyExist(Account.PASSWORD))
                etPassword.setText(prefs.getString(Account.PASSWORD, ""));
            return rootView;
        }
    }
    
    /**
     * Shown after login for an inactive user. It sets a user name, marks the local user active,
     * then loads the profile and reports success through the same parent listener.
     */
    public static class EditUserNameFragment extends Fragment
    {
        Button btnConfirm;
        EditText etLogonName;
        OnFinishedListener _listener;
        private Subscription subscription;
        
        /**
         * Only the confirm button is wired to this listener; other ids fall through.
         */
        private View.OnClickListener btnListener = new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.btn_confirm:
                        onBtnConfirmClick();
                        break;
                    default:
                        break;
                }
                
            }
        };
        
        /**
         * Used by the confirm button and by the Done action on the name field.
         */
        final void onBtnConfirmClick()
        {
            // A single check on the name; nothing is sent when it fails.
            if(CommonService.validateInputUserName(etLogonName))
            {
                btnConfirm.setEnabled(false);
                // Unlike in LoginFragment, this progress dialog is opened without a key listener.
                SysManager.getInstance().showProgressDialog(getActivity());
                subscription = CommonService.setUserName(etLogonName.getText().toString()).subscribe(
                    new ApiAsyncHandler<ApiRet<SetUserNameResult>>()
                    {
                        @Override
                        public void onFinished()
                        {
                            SysManager.getInstance().dismissProgressDialog();
                        }

                        @Override
                        public void onException(Throwable error)
                        {
                            super.onException(error);
                            btnConfirm.setEnabled(true);
                            SysManager.getInstance().dismissProgressDialog();
                        }

                        @Override
                        public void onFailed(int code)
                        {
                            btnConfirm.setEnabled(true);
                            SysManager.getInstance().dismissProgressDialog();
                        }

                        @Override
                        public void onSuccessful(ApiRet<SetUserNameResult> result)
                        {
                            // On success the local user takes the typed name, the new token from
                            // the response and the active flag before the confirmation alert
                            // appears.
                            Account.current.getUser().setName(etLogonName.getText().toString());
                            Account.current.getUser().setToken(result.getValue().getNewToken());
                            Account.current.getUser().setActive(true);
                            // The alert cannot be cancelled or closed by a touch outside it, so
                            // the only way on is OK, which starts the profile request. The confirm
                            // button stays disabled meanwhile.
                            CustomAlertDialog alert = new CustomAlertDialog.Builder(getActivity())
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setMessage(R.string.dialog_account_edit_username_ok)
                            .setPositiveButton(R.string.click_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {

                                    // OK reopens the progress dialog and loads the profile. The
                                    // alert is dismissed right after the request starts, without
                                    // waiting for its result.
                                    SysManager.getInstance().showProgressDialog(getActivity());
                                    subscription = CommonService.getUserProfile().subscribe(
                                            new ApiAsyncHandler<ApiRet<UserProfileResult>>()
                                            {
                                                @Override
                                                public void onFinished()
                                                {
                                                    SysManager.getInstance().dismissProgressDialog();
                                                }
    
                                                @Override
                                                public void onException(Throwable error)
                                                {
                                                    super.onException(error);
                                                    btnConfirm.setEnabled(true);
                                                    SysManager.getInstance().dismissProgressDialog();
                                                }
    
                                                // The retry uses the name just stored on the user
                                                // and the user's stored password. Its handler treats
                                                // failure and success the same way as the first
                                                // profile request.
                                                @Override
                                                public void onFailed(int code)
                                                {
                                                    // Profile fetch failed: log in again with the stored credentials and fetch it once more
                                                    subscription = CommonService.loginThenGetUserProfile(Account.current.getUser().getName(),Account.current.getUser().getPassword()).subscribe(
                                                        
                                                        new ApiAsyncHandler<ApiRet<UserProfileResult>>()
                                                        {
                                                            @Override
                                                            public void onFinished()
                                                            {
                                                                SysManager.getInstance().dismissProgressDialog();
                                                            }
                
                                                            @Override
                                                            public void onException(Throwable error)
                                                            {
                                                                super.onException(error);
                                                                btnConfirm.setEnabled(true);
                                                                SysManager.getInstance().dismissProgressDialog();
                                                            }
                
                                                            @Override
                                                            public void onFailed(int code)
                                                            {
                                                                btnConfirm.setEnabled(true);
                                                                SysManager.getInstance().dismissProgressDialog();
                                                            }
                
                                                            @Override
                                                            public void onSuccessful(ApiRet<UserProfileResult> result)
                                                            {
                                                                _listener.onFinished();
                                                            }
                                                        });
                                                }
    
                                                @Override
                                                public void onSuccessful(ApiRet<UserProfileResult> result)
                                                {
                                                    _listener.onFinished();
                                                }
                                            });
                                    dialog.dismiss();
                                }
                            }).create();
                            alert.show();
                        }
                    });
            }
        }
        
        /**
         * Same cleanup as in LoginFragment. It cancels whichever of the setUserName, profile or
         * retry requests was stored last.
         */
        public void onStop()
        {
            btnConfirm.setEnabled(true);
            SysManager.getInstance().dismissProgressDialog();
            if(subscription != null)
            {
                subscription.unsubscribe();
                subscription = null;
            }
            super.onStop();
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            final View rootView = inflater.inflate(R.layout.dialog_account_edit_username, container, false);
            try
            {
                // Same rule as in LoginFragment: the parent fragment must implement
                // OnFinishedListener.
                _listener = (OnFinishedListener) getParentFragment();
            } catch (ClassCastException e)
            {
                throw new ClassCastException(getParentFragment().toString() + " must implement OnFinishedListener");
            }
            etLogonName = (EditText) rootView.findViewById(R.id.editText1);
            // Done on the name field hides the keyboard and submits. Other actions return false
            // and are left to default handling.
            etLogonName.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean handled = false;  
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {  
                        InputMethodManager imm = (InputMethodManager)(v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        onBtnConfirmClick();
                        handled = true;
                    }
                    return handled;
                }
            });
            
            btnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(btnListener);
            
            return rootView;
        }
    }
    
}
