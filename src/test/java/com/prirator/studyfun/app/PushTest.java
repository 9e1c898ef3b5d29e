package com.prirator.studyfun.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.ToggleButton;

import com.prirator.broadcast.xmpp.Constants;
import com.prirator.standin.StandInServer;
import com.prirator.studyfun.Configuration;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;
import com.prirator.studyfun.push.NotificationService;
import com.prirator.studyfun.util.DefaultSharedPreferences;
import com.prirator.support.util.MobileTools;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends WithServer {

    /** Plays the push host the app dials, im-main.example:5222. */
    private static StandInServer pushHost;
    /**
     * Robolectric's application; shadowOf(app) records the services, broadcasts and activities the
     * app starts, which the helpers read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openLoggedIn; it stays null in tests that never log in, which is why stopClient
     * checks it.
     */
    private ServiceController<NotificationService> client;

    @BeforeClass
    public static void startPushHost() throws Exception {
        // The second argument is the fixed XMPP port the app connects to; the assertion treats a
        // pushPort of zero or less as that port being busy.
        pushHost = StandInServer.start(0, Constants.XMPP_PORT);
        assertTrue("push port 5222 is taken: rerun", pushHost.pushPort() > 0);
    }

    @AfterClass
    public static void stopPushHost() {
        pushHost.stop();
    }

    @After
    public void stopClient() {
        if (client != null) {
            // Destroys the service built in openLoggedIn so it does not outlive its test.
            client.destroy();
        }
    }

    /** A returning user opens the app: registration, auto-login with binding, the push client connected. */
    private String openLoggedIn() throws Exception {
        DefaultSharedPreferences prefs = DefaultSharedPreferences.getInstance();
        // Seeds preferences as a returning user has them: 1 under the locale-specific app key, the
        // account marker and saved credentials, so MainActivity logs in by itself.
        prefs.putInt(Configuration.getAppKeyWithLocale(), 1);
        prefs.putString(Account.KEY, Account.KEY);
        prefs.putString(Account.USERNAME, "zhangsan");
        prefs.putString(Account.PASSWORD, "123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        final String device = MobileTools.getIMEI(app);
        assertTrue(Screen.waitFor(10000, () -> "1001".equals(server.bindings().get(device))));
        assertTrue(server.registrations().stream().anyMatch(r -> device.equals(r.getString("userPkId"))
                && "YOUR_APP_KEY_CN".equals(r.getString("productName"))));
        // Robolectric only records the start request, so the service is built from that same
        // intent and given one onStartCommand with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        client = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        return device;
    }

    private void inFront(boolean front) {
        RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        p.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    private Activity settings() {
        return Robolectric.buildActivity(com.prirator.studyfun.app.phone.logic.settings.activity.MainActivity.class)
                .setup().get();
    }

    /** The stand-in server pushes; waits until the push client has turned it into the broadcast and the app took it. */
    private void deliver(final String apiKey, final String title, final String message) throws Exception {
        // Counts broadcasts first so the wait below ends only on one sent after this push, not on
        // an earlier one.
        final int sent = shadowOf(app).getBroadcastIntents().size();
        // push is retried until it reports a positive result, so a push sent before the client is
        // ready is simply sent again.
        assertTrue(Screen.waitFor(5000, () -> pushHost.push(apiKey, title, message, "") > 0));
        assertTrue(Screen.waitFor(3000, () -> shadowOf(app).getBroadcastIntents().size() > sent));
        // Extra looper time lets the receiver finish its toast or notification before the caller
        // asserts.
        Screen.run(300);
    }

    @Test
    public void pushShowsToastInFrontNotificationBehindWhoseTapOpensHome() throws Exception {
        final String device = openLoggedIn();
        deliver(StandInServer.APP_KEY, "通知", "明天春游");
        assertTrue(ShadowToast.showedToast("明天春游"));

        // With the process marked cached, the next push must become a single notification whose
        // empty title is replaced by the fixed app title.
        inFront(false);
        deliver(StandInServer.APP_KEY, "", "记得带水");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("StudyFun", shadowOf(n).getContentTitle());
        assertEquals("记得带水", shadowOf(n).getContentText());

        // Sending the notification's PendingIntent only records an activity start, so that intent
        // is built into a MainActivity to check it lands on the home fragment.
        n.contentIntent.send();
        inFront(true);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        Screen.run(500);
        assertEquals("HomePageFragment",
                opened.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
        // the app opened again still shows each push once
        int shown = ShadowToast.shownToastCount();
        deliver(StandInServer.APP_KEY, "通知", "下午放假");
        assertTrue(ShadowToast.showedToast("下午放假"));
        assertEquals(shown + 1, ShadowToast.shownToastCount());

        settings().findViewById(R.id.tv_fragment_settings_home_logout).performClick();
        ArrayList<View> ok = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(ok.size() - 1).performClick(); // the button, after the message
        assertTrue(Screen.waitFor(5000, () -> "".equals(server.bindings().get(device))));
    }

    @Test
    public void switchOffOrAnotherKeyShowsNothing() throws Exception {
        openLoggedIn();
        // The switch is on after login; one click turns pushes off, and the push delivered then
        // must show nothing.
        ToggleButton pushSwitch = settings().findViewById(R.id.tb_fragment_settings_home_push);
        assertTrue(pushSwitch.isChecked());
        pushSwitch.performClick();
        deliver(StandInServer.APP_KEY, "通知", "开关关了");
        pushSwitch.performClick();
        // Pushes are on again here, but a push under another app key must be ignored as well; the
        // zero count covers both pushes.
        deliver("OTHER_APP_KEY", "通知", "别人的");
        assertEquals(0, ShadowToast.shownToastCount());
        deliver(StandInServer.APP_KEY, "通知", "开关开了");
        assertTrue(ShadowToast.showedToast("开关开了"));
        // Exactly one toast in all, so neither ignored push was shown late.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void alarmStartsPushClientAgainOnlyWhenItIsNotRunning() throws Exception {
        // No activity is built in this test, so this repeating one-minute alarm was scheduled
        // while the application itself was created.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(60000, alarm.getIntervalMs());
        alarm.operation.send();
        Screen.run(200);
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotificationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        alarm.operation.send();
        Screen.run(200);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
