/*
 * ApiFunc that fetches the current user's profile from the account service; it is one of the two
 * requests zipped by LoginThenProfileFunc.
 */
package com.prirator.studyfun.util;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.UserProfileResult;

class ProfileFetchFunc implements ApiFunc<ApiRet<UserProfileResult>> {
    @Override
    public ApiRet<UserProfileResult> call(Api api) {
        return api.get(Api.AccountApi.class).getProfile();
    }
}
