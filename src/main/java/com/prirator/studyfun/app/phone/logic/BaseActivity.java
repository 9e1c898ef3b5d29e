/*
 * Base activity for the app screens. It reports pause and resume to Umeng analytics and checks the
 * locale on create. setLocale compares the stored Configuration language and country with the
 * device default. On a change it either adopts the new region (auto locale) or forces the app back
 * to the stored one. It then reinstalls Configuration and resets the download base path from it.
 */
package com.prirator.studyfun.app.phone.logic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prirator.download.constant.DownloadConstant;
import com.prirator.studyfun.Configuration;
import com.prirator.support.app.App;
import com.prirator.support.util.Log;
import com.prirator.support.util.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLocale();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking needs paired onResume and onPause calls, so subclasses that
        // override these must call super.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Static, so it can run without an activity instance.
     */
    public static void setLocale() {
        // On first use the stored values are filled from the default locale, so the check below
        // finds no change: for example, both become "zh"/"CN" and nothing else runs.
        if (StringHelper.isNullOrEmpty(Configuration.language)
                || StringHelper.isNullOrEmpty(Configuration.country)) {
            Configuration.language = Locale.getDefault().getLanguage();
            Configuration.country = Locale.getDefault().getCountry();
        }
        if (!Configuration.language.equals(Locale.getDefault().getLanguage())
                || !Configuration.country.equals(Locale.getDefault().getCountry())) {
            Log.i(TAG, "region changed");
            App current = App.current();
            // With auto locale on, the stored region follows the device; otherwise the app's
            // locale is set back to the stored values.
            if (current.getAutoLocale()) {
                Configuration.language = Locale.getDefault().getLanguage();
                Configuration.country = Locale.getDefault().getCountry();
            } else {
                App.current().setLocale(new Locale(Configuration.language, Configuration.country));
            }
            // Runs after either branch, so the configuration and the download path reflect the
            // region just settled.
            current.use(new Configuration());

            DownloadConstant.NetWorkConstant.downPath = Configuration.getApiEndPointWithLocale();

        }
    }
}
