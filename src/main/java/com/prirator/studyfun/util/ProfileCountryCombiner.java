/*
 * Zip combiner that copies a successful profile into the shared User held by Account.current, then
 * derives the user's phone country from the country list, and returns the profile result
 * unchanged.
 */
package com.prirator.studyfun.util;

import com.prirator.studyfun.api.ApiRet;
import com.prirator.studyfun.api.json.CountryResult;
import com.prirator.studyfun.api.json.UserProfileResult;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.logic.shared.bean.User;
import com.prirator.support.util.StringHelper;

import java.util.ArrayList;

import rx.functions.Func2;

class ProfileCountryCombiner implements Func2<ApiRet<UserProfileResult>, ApiRet<ArrayList<CountryResult>>, ApiRet<UserProfileResult>> {
    @Override public ApiRet<UserProfileResult> call(ApiRet<UserProfileResult> profileRet, ApiRet<ArrayList<CountryResult>> countryRet) {
        // A non-zero profile code skips every update; Account.current must already hold a user,
        // which LoginThenProfileFunc sets before zipping.
        if (profileRet.getCode() == 0) {
            User user = Account.current.getUser();
            user.setName(profileRet.getValue().getUserName());
            user.setRealName(profileRet.getValue().getUserRealName());
            user.setClassName(profileRet.getValue().getClassName());
            user.setSchoolName(profileRet.getValue().getSchoolName());
            user.setEmail(profileRet.getValue().getUserEmail());
            user.setMobile(profileRet.getValue().getUserMobilePhone());
            user.setMobilePhoneCode(profileRet.getValue().getMobilePhoneCode());
            // Without a face object the avatar keeps its previous value.
            if (profileRet.getValue().getUserFace() != null) {
                user.setAvatar(profileRet.getValue().getUserFace().getType0());
            }

            // If the country request failed, the profile fields above stay applied but the country
            // fields are untouched.
            if (countryRet.getCode() == 0) {
                // 根据电话号码的code，设置国家信息
                if (!StringHelper.isNullOrEmpty(user.getMobilePhoneCode())) {
                    for (CountryResult c : countryRet.getValue()) {
                        if (c.getMobilePhoneCode().equals(user.getMobilePhoneCode())) {
                            user.setMobilePhoneCountry(c.getCountryName());
                            break;
                        }
                    }
                } else {
                    // With no stored code, the first entry flagged selected supplies both country
                    // name and code; if none is flagged nothing changes.
                    for (CountryResult c : countryRet.getValue()) {
                        if (c.isSelected()) {
                            user.setMobilePhoneCountry(c.getCountryName());
                            user.setMobilePhoneCode(c.getMobilePhoneCode());
                            break;
                        }
                    }
                }
            }
        }

        // Returned whatever its code, so subscribers inspect the code themselves; the country
        // result is not passed on.
        return profileRet;
    }
}
