/*
 * flatMap step that turns a login result into the zipped profile and country requests, storing the
 * logged-in user first so ProfileCountryCombiner has a user to fill.
 */
package com.prirator.studyfun.util;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.LoginResult;
import com.prirator.studyfun.api.json.UserProfileResult;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.logic.shared.bean.User;

import rx.Observable;
import rx.functions.Func1;

class LoginThenProfileFunc implements Func1<ApiRet<LoginResult>, Observable<? extends ApiRet<UserProfileResult>>> {
    private final String password;

    LoginThenProfileFunc(String password) {this.password = password;}

    @Override public Observable<? extends ApiRet<UserProfileResult>> call(ApiRet<LoginResult> loginRet) {
        // Codes of 0 or below count as success and replace Account.current's user before the
        // requests start; any positive code throws, and the Rx chain delivers that to the
        // subscriber as an error.
        if (loginRet.getCode() <= 0) {
            User user = new User();
            user.setToken(loginRet.getValue().getToken());
            user.setId(loginRet.getValue().getUserId());
            user.setPassword(password);
            user.setActive(loginRet.getValue().getType() != 1);
            Account.current.setUser(user);

            // 获取个人信息和国家列表
            return Observable.zip(Api.callAsync(new ProfileFetchFunc()), Api.callAsync(new CountryFetchFunc()),
                    new ProfileCountryCombiner());
        }
        throw new IllegalArgumentException();
    }


}
