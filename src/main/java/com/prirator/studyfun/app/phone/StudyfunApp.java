/*
 * Sets up the application process. onCreate installs Configuration, fixes the locale to zh-CN with
 * automatic locale off, records the default country and language, and points the XMPP host at the
 * locale's endpoint. It then schedules a repeating alarm to AlarmReceiver every 60 s and turns on
 * debug logging, the crash handler and local log files. startPushNotificationService registers the
 * device with the mobile service, registers CustomReceiver once and starts the push
 * ServiceManager. boundPushNotificationService links or unlinks an account id; Account calls it
 * with the user id on login and with an empty string on logout.
 */
package com.prirator.studyfun.app.phone;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.prirator.broadcast.xmpp.Constants;
import com.prirator.studyfun.Configuration;
import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.api.ApiException;
import com.prirator.studyfun.api.ApiFunc;
import com.prirator.studyfun.api.json.BoundAccountResult;
import com.prirator.studyfun.api.json.RegisterUserResult;
import com.prirator.studyfun.app.AlarmReceiver;
import com.prirator.studyfun.app.CustomReceiver;
import com.prirator.studyfun.push.ServiceManager;
import com.prirator.support.app.App;
import com.prirator.support.app.CrashHandler;
import com.prirator.support.util.Log;
import com.prirator.support.util.MobileTools;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class StudyfunApp extends App {

    public static final String SHAREDPRE_DB_NAME = "studyfun";
    public static final int VERSION = 1;
    /**
     * Kept on the instance so that later calls to startPushNotificationService find it and skip
     * registering again.
     */
    private CustomReceiver customReceiver;

    /**
     * The cast throws ClassCastException if App.current() returns some other App subclass.
     */
    public static StudyfunApp current() {
        return (StudyfunApp) App.current();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.use(new Configuration());
        this.setAutoLocale(false);
        this.setLocale(new Locale("zh", "CN"));
        // BaseActivity.setLocale compares these two values with the default locale to detect a
        // region change, so they are filled here at start-up.
        Configuration.country = Locale.getDefault().getCountry();
        Configuration.language = Locale.getDefault().getLanguage();
        Constants.XMPP_HOST = Configuration.getOpenFireEndPointWithLocale();

        Intent intent = new Intent("com.prirator.broadcast.Alarm");
        // Naming the class makes the intent explicit, so only AlarmReceiver gets it whatever the
        // action string is.
        intent.setClass(this, AlarmReceiver.class);
        // the alarm interval is 60s, the first trigger is one interval from now
        long _interval = 1000 * 60 * 1;
        // The trigger time is on the elapsed-since-boot clock: now plus 60000 ms.
        long time = SystemClock.elapsedRealtime() + _interval;
        setAlarm(this, intent, time, _interval);
        Log.setDebugMode(true);
        MobclickAgent.setDebugMode(true);
        CrashHandler crash = CrashHandler.current;
        // Register the CrashHandler globally
        crash.init(this.getApplicationContext());
        Log.setLocalLogFileOutput(this.getApplicationContext(), "log", 7);
    }

    public void startPushNotificationService() {

        // Fire-and-forget: subscribe() starts the call and the result is discarded.
        Api.callMobileServiceAsync(new ApiFunc<RegisterUserResult>() {
            @Override
            public RegisterUserResult call(Api api) throws ApiException {
                return api.getMobileService(Api.MobileServiceApi.class).registerUserPost(
                        MobileTools.getIMEI(StudyfunApp.this), Configuration.getAppKeyWithLocale(),
                        "android", getProductVersion(), "",
                        "self");
            }
        }).subscribe();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_SHOW_NOTIFICATION);
        // Because of the null check, repeated calls reuse the first receiver and register it only
        // once.
        if (customReceiver == null) {
            customReceiver = new CustomReceiver();
            registerReceiver(customReceiver, intentFilter);
        }
        // A new ServiceManager is created on every call.
        ServiceManager serviceManager = new ServiceManager(this);
        serviceManager.startService();
    }

    /**
     * id is final because the anonymous ApiFunc captures it; an empty id is what logout passes.
     */
    public void boundPushNotificationService(final String id) {
        Api.callMobileServiceAsync(new ApiFunc<BoundAccountResult>() {
            @Override
            public BoundAccountResult call(Api api) throws ApiException {
                return api.getMobileService(Api.MobileServiceApi.class).boundAccountOrNot(id,
                        MobileTools.getIMEI(StudyfunApp.current()), Configuration.getAppKeyWithLocale(),
                        getProductVersion(), "android",
                        "self", 1);
            }
        }).subscribe();
    }
}
