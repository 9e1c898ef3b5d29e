/*
 * Covers editing the profile from settings: changing country and phone with an SMS code, refusing
 * a malformed email or phone, and leaving while a code request is still pending. Setup opens the
 * profile page and polls until the loaded email appears, so every test starts from filled fields.
 * The SMS code is read back from the server's record for that phone number, so the final confirm
 * uses the code the server issued.
 */
package com.prirator.studyfun.app.phone.logic.settings.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;
import com.prirator.studyfun.app.phone.logic.settings.SettingsUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.click;
import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.text;
import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfileFragmentTest extends WithServer {
    private SettingsUser user;

    @Before
    public void openProfile() throws Exception {
        user = SettingsUser.login();
        user.open();
        click(R.id.tv_fragment_settings_home_profile);
        // The result of this wait is not asserted, so a slow profile load surfaces in the
        // assertions that follow.
        Screen.waitFor(5000, () -> "zhangsan@example.com".equals(text(R.id.editText3)));
    }

    @After
    public void close() {
        user.close();
    }

    @Test
    public void newCountryAndPhoneAreSavedWithTheSmsCode() throws Exception {
        assertEquals("张三", text(R.id.editText2));
        assertEquals("中国", text(R.id.country_setting));
        click(R.id.ll_country);
        Screen.waitFor(5000, () -> view(R.id.country_list) != null);
        ListView countries = (ListView) view(R.id.country_list);
        // Position 1 is the second row of the country list. The choice is then confirmed with
        // btn_ok.
        countries.performItemClick(countries.getChildAt(1), 1, 1);
        click(R.id.btn_ok);
        assertEquals("中国香港", text(R.id.country_setting));
        // Picking a country updates the current account's user at once, before the profile is
        // saved.
        assertEquals("+852", Account.current.getUser().getMobilePhoneCode());
        assertEquals("中国香港", Account.current.getUser().getMobilePhoneCountry());

        set(R.id.editText4, "13900000009");
        // Typing a phone number shows the code row ll_5.
        assertEquals(View.VISIBLE, view(R.id.ll_5).getVisibility());
        click(R.id.btn_confirm);
        // Confirming without a code is refused with a toast asking for six digits.
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
        click(R.id.bt_captcha);
        // Polls until the server holds a code for this number. The 500 ms run after it lets the
        // countdown start.
        Screen.waitFor(5000, () -> server.smsCode("13900000009") != null);
        Screen.run(500);
        // The code button stays disabled while it counts down, its label ending in the seconds
        // left in brackets.
        assertFalse(view(R.id.bt_captcha).isEnabled());
        assertTrue(text(R.id.bt_captcha).matches("获取验证码\\(\\d+s\\)"));
        set(R.id.editText5, server.smsCode("13900000009"));
        click(R.id.btn_confirm);
        Screen.waitFor(5000, () -> "个人资料修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After saving, the app is back on the settings home, whose labels include the
        // change-password item.
        assertTrue(Screen.texts().contains("修改密码"));

        click(R.id.tv_fragment_settings_home_profile);
        // Reopening the profile must show the new phone and country, proving they were saved and
        // reloaded.
        assertTrue(Screen.waitFor(5000, () -> Screen.texts().contains("13900000009") && Screen.texts().contains("中国香港")));
    }

    @Test
    public void badEmailOrPhoneIsRefused() {
        set(R.id.editText3, "zhangsan@");
        click(R.id.btn_confirm);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        set(R.id.editText3, "zs@example.org");
        set(R.id.editText4, "12");
        set(R.id.editText5, "123456");
        click(R.id.btn_confirm);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // A refused form keeps what the user typed.
        assertTrue(Screen.texts().contains("zs@example.org"));
    }

    @Test
    public void leavingBeforeTheCodeIsSentClosesQuietly() throws Exception {
        set(R.id.editText4, "13900000009");
        // The lock is released only at the end of the block, so the answer reaches a fragment that
        // has already closed.
        synchronized (server.store()) { // the stand-in answers only after the user has left
            click(R.id.bt_captcha);
            ShadowDialog.getLatestDialog().cancel(); // the progress dialog
            click(R.id.rl_title_back);
        }
        Screen.run(3000);
        // After 3000 ms the settings home must still be shown, with nothing broken by the late
        // answer.
        assertTrue(Screen.texts().contains("修改密码"));
    }

    private static void set(int id, String text) {
        ((EditText) view(id)).setText(text);
    }
}
