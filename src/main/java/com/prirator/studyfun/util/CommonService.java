/*
 * Static helpers shared by screens: Rx observables that call the account and mobile services and
 * deliver results on the Android main thread, a double-press back handler, and EditText validators
 * that show a toast and run an optional callback on failure. Login stores a fresh User in
 * Account.current, and getUserProfile fills that same shared User, so profile loading expects a
 * login to have set it first. loginThenGetUserProfile chains both steps through
 * LoginThenProfileFunc, which zips the profile and country requests and merges them with
 * ProfileCountryCombiner. Each validator checks one rule set and returns true only when the text
 * passes all of it.
 */
package com.prirator.studyfun.util;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.prirator.studyfun.Configuration;
import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiException;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.CheckUpdateResult;
import com.prirator.studyfun.api.json.CountryResult;
import com.prirator.studyfun.api.json.LoginResult;
import com.prirator.studyfun.api.json.SetUserNameResult;
import com.prirator.studyfun.api.json.UserProfileResult;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.StudyfunApp;
import com.prirator.studyfun.app.phone.logic.shared.bean.User;
import com.prirator.support.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * 公共方法类
 */
public class CommonService
{

    /**
     * Passed as the last login argument by both login and loginThenGetUserProfile.
     */
    private final static String PHONE_TAG = "CN";

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is static, so
     * every activity using doubleBackKeyToFinishActivity shares it, and starting at 0 makes the
     * first press always fall outside the 2000 ms window.
     */
    private static long exitTime = 0;

    /**
     * 检测更新
     */
    public static void checkUpdate(Context context)
    {
        // Subscribes UpdateCheckObserver, which shows a dialog only when the first result reports
        // an update and ignores errors.
        checkUpdate().subscribe(new UpdateCheckObserver(context));
    }

    /**
     * Asks the mobile service for version info using the locale-aware app key, the current product
     * version and two fixed platform strings, then moves delivery to the main thread so
     * subscribers may touch the UI.
     */
    public static Observable<List<CheckUpdateResult>> checkUpdate()
    {
        return Api.callMobileServiceAsync(new ApiFunc<List<CheckUpdateResult>>()
        {
            @Override
            public List<CheckUpdateResult> call(Api api) throws ApiException
            {
                return api.getMobileService(Api.MobileServiceApi.class).checkVersion(
                        Configuration.getAppKeyWithLocale(), StudyfunApp.getProductVersion(), "android", "self");
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Logs in and, before the result reaches subscribers, replaces the user held by
     * Account.current; only delivery is moved to the main thread, the request runs wherever
     * Api.callAsync schedules it.
     */
    public static Observable<ApiRet<LoginResult>> login(final String userName, final String password)
    {
        return Api.callAsync(new ApiFunc<ApiRet<LoginResult>>()
        {
            @Override
            public ApiRet<LoginResult> call(Api api)
            {
                return api.get(Api.AccountApi.class).login(userName, password, 2, PHONE_TAG);
            }

        }).doOnNext(new Action1<ApiRet<LoginResult>>()
        {
            @Override
            public void call(ApiRet<LoginResult> loginRet)
            {
                User user = new User();
                // A code of 0 fills the new User from the response; any other code still installs
                // an empty User, replacing the previous one.
                if (loginRet.getCode() == 0)
                {
                    user.setToken(loginRet.getValue().getToken());
                    user.setId(loginRet.getValue().getUserId());
                    // The password argument is stored on the User as passed in.
                    user.setPassword(password);
                    // Any type other than 1 marks the user active.
                    user.setActive(loginRet.getValue().getType() != 1);
                }
                Account.current.setUser(user);
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置昵称
     */
    public static Observable<ApiRet<SetUserNameResult>> setUserName(final String userName)
    {
        return Api.callAsync(new ApiFunc<ApiRet<SetUserNameResult>>()
        {

            @Override
            public ApiRet<SetUserNameResult> call(Api api)
            {
                // The token is read from Account.current's user when the call runs, so a logged-in
                // user must exist by then.
                return api.get(Api.AccountApi.class).setUserName(Account.current.getUser().getToken(), userName);
            }

        }).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ApiRet<UserProfileResult>> getUserProfile()
    {
        // Runs the profile and country-list requests and zips them, emitting one merged result
        // once both have arrived; the merge mirrors ProfileCountryCombiner, and the country result
        // is only used to fill the user, never returned.
        return Observable.zip(Api.callAsync(new ApiFunc<ApiRet<UserProfileResult>>()
        {
            @Override
            public ApiRet<UserProfileResult> call(Api api)
            {
                return api.get(Api.AccountApi.class).getProfile();
            }

        }), Api.callAsync(new ApiFunc<ApiRet<ArrayList<CountryResult>>>()
        {
            @Override
            public ApiRet<ArrayList<CountryResult>> call(Api api) throws ApiException
            {
                // Called with an empty string; only the returned country list is used below.
                return api.get(Api.AccountApi.class).ModifyCountry("");
            }

        }), new Func2<ApiRet<UserProfileResult>, ApiRet<ArrayList<CountryResult>>, ApiRet<UserProfileResult>>()
        {
            @Override
            public ApiRet<UserProfileResult> call(ApiRet<UserProfileResult> baseApiRet, ApiRet<ArrayList<CountryResult>> baseApiRet1)
            {
                // Only a 0 profile code updates anything; the shared User from Account.current is
                // edited in place, so it must already be set, for example by login.
                if (baseApiRet.getCode() == 0)
                {
                    User user = Account.current.getUser();
                    user.setName(baseApiRet.getValue().getUserName());
                    user.setRealName(baseApiRet.getValue().getUserRealName());
                    user.setClassName(baseApiRet.getValue().getClassName());
                    user.setSchoolName(baseApiRet.getValue().getSchoolName());
                    user.setEmail(baseApiRet.getValue().getUserEmail());
                    user.setMobile(baseApiRet.getValue().getUserMobilePhone());
                    user.setMobilePhoneCode(baseApiRet.getValue().getMobilePhoneCode());
                    // Without a face object the avatar keeps its previous value.
                    if (baseApiRet.getValue().getUserFace() != null)
                    {
                        user.setAvatar(baseApiRet.getValue().getUserFace().getType0());
                    }

                    // If the country request failed, the profile fields above stay applied while
                    // the country fields are left as they were.
                    if (baseApiRet1.getCode() == 0)
                    {
                        // 根据电话号码的code，设置国家信息
                        if (!StringHelper.isNullOrEmpty(user.getMobilePhoneCode()))
                        {
                            // The first country whose code equals the user's wins and the loop
                            // stops; with no match the country name is left unchanged.
                            for (CountryResult c : baseApiRet1.getValue())
                                if (c.getMobilePhoneCode().equals(user.getMobilePhoneCode()))
                                {
                                    user.setMobilePhoneCountry(c.getCountryName());
                                    break;
                                }
                        }
                        else
                        {
                            // With no code of its own, the user takes both country name and code
                            // from the first entry flagged selected; if none is flagged nothing
                            // changes.
                            for (CountryResult c : baseApiRet1.getValue())
                                if (c.isSelected())
                                {
                                    user.setMobilePhoneCountry(c.getCountryName());
                                    user.setMobilePhoneCode(c.getMobilePhoneCode());
                                    break;
                                }
                        }
                    }
                }

                // The profile result is returned unchanged whatever its code, so subscribers must
                // check the code themselves.
                return baseApiRet;
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Login and profile loading in one stream: LoginThenProfileFunc stores the user and switches
     * to the zipped profile and country requests, and a rejected login reaches the subscriber as
     * an error rather than a result.
     */
    public static Observable<ApiRet<UserProfileResult>> loginThenGetUserProfile(final String userName, final String password)
    {
        return Api.callAsync(new ApiFunc<ApiRet<LoginResult>>()
        {
            @Override
            public ApiRet<LoginResult> call(Api api)
            {
                return api.get(Api.AccountApi.class).login(userName, password, 2, PHONE_TAG);
            }
        }).flatMap(new LoginThenProfileFunc(password)).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 双击退出
     */
    public static void doubleBackKeyToFinishActivity(final Activity activity, Action0 finAction)
    {
        // Strictly more than 2000 ms since the last toast opens a new window; otherwise this is
        // the second press. Example: a press at 10000 ms shows the toast and stores 10000; a press
        // at 11500 (1500 ms later) finishes the activity, while one at 12500 shows the toast
        // again.
        if ((System.currentTimeMillis() - exitTime) > 2000)
        {
            Toast.makeText(activity, activity.getString(R.string.click_back_again), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        }
        else
        {
            // finAction runs before finish(); exitTime is not reset here, so a back press in
            // another activity within the same 2000 ms also finishes at once.
            if (finAction != null)
                finAction.call();
            activity.finish();
        }
    }

    /**
     * 验证输入的账号名
     */
    public static boolean validateInputUserName(EditText inputer, Action0 failAction)
    {
        // Checks run in order and stop at the first failure, each showing its own toast and
        // calling failAction when one is given.
        boolean result = false;
        String inputTxt = inputer.getText().toString();

        // 非空时的字符长度为3-30个字符
        if (StringHelper.isNullOrEmpty(inputTxt))
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.username_input_empty);
            if (failAction != null)
                failAction.call();
        }
        else if (3 > inputTxt.length() || inputTxt.length() > 30)
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.common_service_validate_error1);
            if (failAction != null)
                failAction.call();
        }
        else
        {
            // 只能由字母、数字、下划线、减号、加号、@、点组成
            Pattern pattern = Pattern.compile("^[a-zA-Z\\d@+\\.\\-\\_]+$");
            // The whole text must match, so any character outside letters, digits, @, +, ., - and
            // _ fails; for example "ab c" fails on the space while "ab.c" passes.
            Matcher mtch = pattern.matcher(inputTxt);
            if (!mtch.matches())
            {
                CustomToast.createByDefault(inputer.getContext(), R.string.common_service_validate_error6);
                if (failAction != null)
                    failAction.call();
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 验证输入的账号名
     */
    public static boolean validateInputUserName(EditText inputer)
    {
        return validateInputUserName(inputer, null);
    }

    /**
     * 验证输入的账号名
     */
    public static boolean validateInputUserName2(EditText inputer, Action0 failAction)
    {
        // Unlike validateInputUserName there is no separate empty check: empty text has length 0
        // and fails the length rule with this method's message.
        boolean result = false;
        String inputTxt = inputer.getText().toString();

        // 3-30个字符
        if (3 > inputTxt.length() || inputTxt.length() > 30)
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.dialog_account_login_error1);
            if (failAction != null)
                failAction.call();
        }
        else
        {
            // 只能由字母、数字、下划线、减号、加号、@、点组成
            Pattern pattern = Pattern.compile("^[a-zA-Z\\d@+\\.\\-\\_]+$");
            Matcher mtch = pattern.matcher(inputTxt);
            if (!mtch.matches())
            {
                CustomToast.createByDefault(inputer.getContext(), R.string.common_service_validate_error6);
                if (failAction != null)
                    failAction.call();
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    public static boolean validateInputUserName2(EditText inputer)
    {
        return validateInputUserName2(inputer, null);
    }

    /**
     * 验证输入的账号名是否为空
     */
    public static boolean validateInputUserNameIsEmpty(EditText inputer, Action0 failAction)
    {
        // Only emptiness is checked here; length and characters are left to other validators.
        boolean result = true;
        String inputTxt = inputer.getText().toString();

        if (StringHelper.isNullOrEmpty(inputTxt))
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.username_input_empty);
            if (failAction != null)
                failAction.call();
            result = false;
        }
        return result;
    }

    public static boolean validateInputUserNameIsEmpty(EditText inputer)
    {
        return validateInputUserNameIsEmpty(inputer, null);
    }

    /**
     * 验证输入的密码是否为空
     */
    public static boolean validateInputPasswordIsEmpty(EditText inputer, Action0 failAction)
    {
        // Same emptiness-only rule as the user-name variant, with the password message.
        boolean result = true;
        String inputTxt = inputer.getText().toString();

        if (StringHelper.isNullOrEmpty(inputTxt))
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.password_input_empty);
            if (failAction != null)
                failAction.call();
            result = false;
        }
        return result;
    }

    public static boolean validateInputPasswordIsEmpty(EditText inputer)
    {
        return validateInputPasswordIsEmpty(inputer, null);
    }

    /**
     * 验证输入的密码
     */
    public static boolean validateInputPassword2(EditText inputer)
    {
        // Length-only check, 6 to 20 inclusive; empty text fails as length 0, and this variant
        // shows the toast but takes no failure callback.
        boolean result = true;
        String inputTxt = inputer.getText().toString();

        // 6-20个字符
        if (6 > inputTxt.length() || inputTxt.length() > 20)
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.common_service_validate_error14);
            result = false;
        }

        return result;
    }

    /**
     * 验证输入的密码
     */
    public static boolean validateInputPassword3(EditText inputer, Action0 failAction)
    {
        // Same inclusive 6 to 20 rule as validateInputPassword2, with a different message and an
        // optional callback.
        boolean result = true;
        String inputTxt = inputer.getText().toString();

        // 6-20个字符
        if (6 > inputTxt.length() || inputTxt.length() > 20)
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.dialog_account_login_error1);
            if (failAction != null)
                failAction.call();
            result = false;
        }

        return result;
    }

    public static boolean validateInputPassword3(EditText inputer)
    {
        return validateInputPassword3(inputer, null);
    }

    /**
     * 验证输入的密码
     */
    public static boolean validateInputPassword(EditText inputer, Action0 failAction)
    {
        // Empty text gets its own message before the inclusive 6 to 20 length check; for example 5
        // characters fail while 6 and 20 pass.
        boolean result = false;
        String inputTxt = inputer.getText().toString();

        // 非空时的字符长度为6-20个字符
        if (StringHelper.isNullOrEmpty(inputTxt))
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.password_input_empty);
            if (failAction != null)
                failAction.call();
        }
        else if (6 > inputTxt.length() || inputTxt.length() > 20)
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.common_service_validate_error2);
            if (failAction != null)
                failAction.call();
        }
        else
        {
            result = true;
        }
        return result;
    }

    public static boolean validateInputPassword(EditText inputer)
    {
        return validateInputPassword(inputer, null);
    }

    /**
     * 验证输入与第一次输入的密码是否相同
     */
    public static boolean validateEqualsInputPassword(EditText inputer, EditText firstInputer, Action0 failAction)
    {
        // Only the confirmation text's length is checked, then exact equality with firstInputer's
        // text; the first field is not validated here and neither text is trimmed.
        boolean result = false;
        String inputTxt = inputer.getText().toString();

        // 6-20个字符
        if (6 > inputTxt.length() || inputTxt.length() > 20)
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.common_service_validate_error15);
            if (failAction != null)
                failAction.call();
        }
        else if (!inputTxt.equals(firstInputer.getText().toString()))
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.common_service_validate_error3);
            if (failAction != null)
                failAction.call();
        }
        else
        {
            result = true;
        }
        return result;
    }

    public static boolean validateEqualsInputPassword(EditText inputer, EditText firstInputer)
    {
        return validateEqualsInputPassword(inputer, firstInputer, null);
    }

    /**
     * 验证输入的邮箱地址是否合法
     */
    public static boolean validateInputEmailAddress(EditText inputer, Action0 failAction)
    {
        boolean result = true;
        // Trimming removes surrounding spaces before StringHelper.isValidEmail sees the text.
        String inputTxt = inputer.getText().toString().trim();

        if (!StringHelper.isValidEmail(inputTxt))
        {
            CustomToast.createByDefault(inputer.getContext(), R.string.common_service_validate_error4);
            if (failAction != null)
                failAction.call();
            result = false;
        }
        return result;
    }

    public static boolean validateInputEmailAddress(EditText inputer)
    {
        return validateInputEmailAddress(inputer, null);
    }

    /**
     * 验证手机号
     */
    public static boolean validateInputMobile(EditText inputer)
    {
        return validateInputMobile(inputer, null);
    }

    public static boolean validateInputMobile(EditText inputer, Action0 failAction)
    {
        boolean result = true;
        // The text is trimmed before the check; unlike the other validators no toast is shown, so
        // failure is signalled only through the return value and failAction.
        String inputTxt = inputer.getText().toString().trim();

        if (!StringHelper.isValidMobileISDN(inputTxt))
        {
            if (failAction != null)
                failAction.call();
            result = false;
        }
        return result;
    }
}
