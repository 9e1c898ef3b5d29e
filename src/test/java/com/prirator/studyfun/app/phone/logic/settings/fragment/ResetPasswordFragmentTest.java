/*
 * Walks the change-password form through each refusal and then a success, reading each outcome
 * from toasts. Every confirm call fills the three fields, clears the recorded toasts and waits for
 * a new one, so each answer belongs to that attempt alone. After a successful change, the new
 * password must be stored under account_password in the app-key preferences.
 */
package com.prirator.studyfun.app.phone.logic.settings.fragment;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.prirator.studyfun.Configuration;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;
import com.prirator.studyfun.app.phone.logic.settings.SettingsUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.click;
import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResetPasswordFragmentTest extends WithServer {

    @Test
    public void passwordIsCheckedChangedAndSavedForAutoLogin() throws Exception {
        SettingsUser user = SettingsUser.login();
        user.open();
        click(R.id.tv_fragment_settings_home_resetpassword);
        // An empty old password is refused first.
        assertEquals("请输入原密码", confirm("", "abcdef", "abcdef"));
        // A short new password raises two toasts: the new-password length one, then the
        // confirm-password one, which is the latest. showedToast checks for the earlier one.
        assertEquals("确认密码长度为6-20个字符", confirm("123456", "abc", "abc"));
        assertTrue(ShadowToast.showedToast("新密码长度为6-20个字符"));
        assertEquals("两次输入的密码不一致", confirm("123456", "abcdef", "abcdeg"));
        assertEquals("新密码不能包含空格", confirm("123456", "abc def", "abc def"));
        // A wrong old password passes the form checks, but the change itself is refused.
        assertEquals("密码修改失败", confirm("000000", "abcdef", "abcdef"));

        // The show-password button switches all three fields together between plain and masked
        // text.
        click(R.id.btn_show_password);
        for (int id : new int[] {R.id.editText1, R.id.editText2, R.id.editText3}) {
            assertTrue(field(id).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        }
        click(R.id.btn_show_password);
        for (int id : new int[] {R.id.editText1, R.id.editText2, R.id.editText3}) {
            assertTrue(field(id).getTransformationMethod() instanceof PasswordTransformationMethod);
        }

        assertEquals("密码修改成功", confirm("123456", "abcdef", "abcdef"));
        // A successful change returns to the settings home, whose labels include the About item.
        assertTrue(Screen.texts().contains("关于"));
        assertEquals("abcdef", RuntimeEnvironment.getApplication()
                .getSharedPreferences(Configuration.getAppKeyWithLocale(), 0).getString("account_password", null));
        user.close();
    }

    /** Fills the three fields, taps Confirm and returns the last toast it gives. */
    private static String confirm(String old, String password, String again) throws Exception {
        field(R.id.editText1).setText(old);
        field(R.id.editText2).setText(password);
        field(R.id.editText3).setText(again);
        // Without this reset, the wait below would end at once on the previous attempt's toast.
        ShadowToast.reset();
        click(R.id.btn_confirm);
        // Waits up to 5000 ms, because some answers arrive only after a request returns.
        Screen.waitFor(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static EditText field(int id) {
        return (EditText) view(id);
    }
}
