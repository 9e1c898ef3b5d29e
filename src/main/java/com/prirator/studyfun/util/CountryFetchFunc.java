/*
 * ApiFunc that calls the account service's ModifyCountry with an empty string and returns the
 * country list result; LoginThenProfileFunc zips it with the profile request.
 */
package com.prirator.studyfun.util;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiException;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.CountryResult;

import java.util.ArrayList;

class CountryFetchFunc implements ApiFunc<ApiRet<ArrayList<CountryResult>>> {
    @Override
    public ApiRet<ArrayList<CountryResult>> call(Api api) throws ApiException {
        return api.get(Api.AccountApi.class).ModifyCountry("");
    }
}
