/*
 * Drives the settings screen as a user who logs in fresh before each test and is closed after it,
 * so no test shares a user with another. Each test opens the settings activity, taps views by id,
 * and checks the screen texts, started intents, account state and shared preferences that follow.
 * The push test pairs the in-app toggle with a notice broadcast. It uses the stored preference to
 * decide whether a toast should appear, then counts toasts to confirm it.
 */
package com.prirator.studyfun.app.phone.logic.settings.activity;

import android.content.Intent;
import android.widget.ToggleButton;

import com.prirator.studyfun.Configuration;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;
import com.prirator.studyfun.app.phone.logic.home.fragment.SplashScreenFragment;
import com.prirator.studyfun.app.phone.logic.settings.SettingsUser;
import com.prirator.studyfun.app.phone.logic.settings.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.button;
import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends WithServer {
    private SettingsUser user;

    @Before
    public void login() throws Exception {
        user = SettingsUser.login();
    }

    @After
    public void close() {
        user.close();
    }

    @Test
    public void homeSettingsButtonOpensSettingsAndBackClosesIt() {
        MainActivity settings = user.open();
        // The home fragment must occupy R.id.container. containsAll only needs every listed label
        // somewhere on screen, so extra texts and their order do not matter.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertTrue(Screen.texts().containsAll(Arrays.asList("设置", "个人资料", "修改密码", "关于", "联系客服", "退出登录")));
        // The title-bar back view is expected to finish the whole activity rather than step back a
        // fragment.
        click(R.id.rl_title_back);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void contactUsConfirmsThenDials() {
        MainActivity settings = user.open();
        click(R.id.tv_fragment_settings_home_contactus);
        assertTrue(Screen.texts().contains("是否拨打客服电话 400-000-0000？"));
        button("确定").performClick();
        // getNextStartedActivity removes the recorded intent as it returns it. The number must
        // match the service phone Configuration gives for the current locale.
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Configuration.getServicePhoneWithLocale(), dial.getDataString());
    }

    @Test
    public void logOutClearsAccountAndHomeShowsSplash() throws Exception {
        MainActivity settings = user.open();
        click(R.id.tv_fragment_settings_home_logout);
        // Cancelling the confirmation must leave the account active. Only the second attempt
        // confirms.
        button("取消").performClick();
        assertTrue(Account.current.isActive());
        click(R.id.tv_fragment_settings_home_logout);
        assertTrue(Screen.texts().contains("确定要退出当前账号吗？"));
        button("确定").performClick();
        // Lets 300 ms of Screen time pass so the logout work finishes before the checks.
        Screen.run(300);
        assertTrue(settings.isFinishing());
        assertFalse(Account.current.isActive());
        // Logout must also drop the saved password, the same key ResetPasswordFragmentTest reads
        // after a change.
        assertFalse(prefs().contains("account_password"));
        // Steps the controllers' lifecycles by hand: settings is torn down and home comes back to
        // the front, as after settings closes.
        user.settings.pause().stop().destroy();
        user.home.restart().resume();
        // Polls for up to 4000 ms, because the switch to the splash fragment does not happen at
        // once.
        assertTrue(Screen.waitFor(4000, () -> user.home.get().getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof SplashScreenFragment));
    }

    @Test
    public void pushSwitchIsStoredWhereTheReceiverReadsIt() {
        user.open();
        ToggleButton push = (ToggleButton) SettingsUser.view(R.id.tb_fragment_settings_home_push);
        assertTrue(push.isChecked());
        push.performClick();
        // Read with a default of true, so a missing key would fail. Only a stored false passes.
        assertFalse(prefs().getBoolean("ACCEPT_NOTIFY", true));
        // Toast counts taken before and after the notice show that nothing was shown while push
        // was off.
        int toasts = ShadowToast.shownToastCount();
        notice("off");
        assertEquals(toasts, ShadowToast.shownToastCount());
        push.performClick();
        // Default false here, so only a stored true passes.
        assertTrue(prefs().getBoolean("ACCEPT_NOTIFY", false));
        notice("on");
        // With push back on, the notice's message text itself becomes the latest toast.
        assertEquals("on", ShadowToast.getTextOfLatestToast());
    }

    /** A notice as the push client broadcasts it; the app's CustomReceiver shows it if push is on. */
    private static void notice(String message) {
        // The notice carries the current locale's app key and the message under the two extra
        // names.
        Intent intent = new Intent("org.focuscommon.client.SHOW_NOTIFICATION")
                .putExtra("NOTIFICATION_API_KEY", Configuration.getAppKeyWithLocale()).putExtra("NOTIFICATION_MESSAGE", message);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Waits 200 ms so the broadcast is handled before the caller counts or reads toasts.
        Screen.run(200);
    }

    private static android.content.SharedPreferences prefs() {
        // Opens the preferences file named by the locale's app key in mode 0 (private). It holds
        // the push flag and the saved password.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Configuration.getAppKeyWithLocale(), 0);
    }
}
