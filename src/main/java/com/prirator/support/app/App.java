/*
 * An Application subclass that records itself as a static current instance when constructed. In
 * onCreate it caches display metrics and builds a Picasso that loads through LocalDownloader. It
 * also holds a Dagger object graph, which use() sets and which must exist before either require is
 * called. Static helpers wrap platform services: dialing, browsing, version lookup,
 * running-service and foreground checks, and repeating alarms.
 */
package com.prirator.support.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.prirator.studyfun.app.phone.logic.course.entity.LocalDownloader;
import com.squareup.picasso.Picasso;

import dagger.ObjectGraph;

import java.util.List;
import java.util.Locale;

public class App extends Application {
    private ObjectGraph objectGraph;
    private boolean autoLocale = true;

    private int screenWidth;
    private int screenHeight;
    private float density;
    private Picasso picasso;

    private static App current = null;

    /**
     * The platform constructs the Application before activities, so App.current() returns this
     * instance to them; PageActivity reads it in a field initializer.
     */
    public App() {
        current = this;
    }

    @Override
    public void onCreate() {
        initScreenInfo();

        picasso = new Picasso.Builder(getApplicationContext())
                .downloader(new LocalDownloader(getApplicationContext()))
                .build();
    }

    private void initScreenInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public float getDensity() {
        return density;
    }

    public Picasso getPicasso() {
        return picasso;
    }

    public void setPicasso(Picasso picasso) {
        this.picasso = picasso;
    }

    public void setAutoLocale(boolean flag) {
        autoLocale = flag;
    }

    public boolean getAutoLocale() {
        return autoLocale;
    }

    /**
     * Takes effect only after setAutoLocale(false); with auto locale on, the call does nothing. It
     * sets the JVM default and updates the resources' configuration so later string lookups use
     * the new locale.
     */
    public void setLocale(Locale locale) {
        if (!autoLocale) {
            Locale.setDefault(locale);
            Configuration config = getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        }
    }

    /**
     * Signals an exit by throwing a checked exception that the caller must catch or propagate.
     */
    public void Exit() throws AppExitException {
        throw new AppExitException();
    }

    public ObjectGraph getObjectGraph() {
        return objectGraph;
    }

    public void use(Object... modules) {
        this.objectGraph = ObjectGraph.create(modules);
    }

    /**
     * Fetches the instance for the type from the graph, then runs member injection so its injected
     * fields are filled; throws NullPointerException if use() was never called.
     */
    public <T> T require(Class<T> cls) {
        T ret = this.objectGraph.get(cls);
        this.objectGraph.inject(ret);
        return ret;
    }

    /**
     * Fills the injected fields of an object the caller already built and returns that same
     * object.
     */
    public <T> T require(T ret) {
        this.objectGraph.inject(ret);
        return ret;
    }

    public static App current() {
        return current;
    }

    public static void makeCall(Context context, String number) {
        // ACTION_DIAL opens the dialer with the number filled in; no call is placed without the
        // user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    public static void goToBrowser(Context context, String url) {
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取版本号
     */
    public static String getProductVersion() {
        String versionName = "";
        try {
            // Reads the version name of this package; a lookup failure or a null name yields an
            // empty string.
            PackageManager pm = current.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(current.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() < 0) {
                versionName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 判断是否有service正在运行
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the match is on the exact fully
        // qualified class name, so a simple name never matches.
        List<RunningServiceInfo> listRunningService = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (RunningServiceInfo service : listRunningService) {
            if (service.service.getClassName().toString().equals(serviceName)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    public static boolean isServiceRunning(Context mContext, Class<?> cls) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(cls.getName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Returns false as soon as a process named after this package is visible or foreground; an
        // empty list, or only other importance levels, yields true.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())
                    && (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
                    || appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                return false;
            }
        }
        return true;
    }

    // set alarm
    public static void setAlarm(Context context, Intent pendingIntent, long triggerAtTime, long intervalTime) {
        // Request code 0 plus the Intent identify the PendingIntent, so cancelAlarm given an equal
        // Intent finds the same one. triggerAtTime is in milliseconds on the elapsed-since-boot
        // clock, and the device wakes when it fires.
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, intervalTime, pendIntent);
    }

    // cancel alarm
    public static void cancelAlarm(Context context, Intent pendingIntent) {
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendIntent);
    }
}
