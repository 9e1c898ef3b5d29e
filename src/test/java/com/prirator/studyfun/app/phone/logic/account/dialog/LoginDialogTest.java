/*
 * Drives the login dialog of the main screen through inherited helpers (openLogin, login, type,
 * click, toast, awaitText, awaitToast) and checks what the user then sees and what ends up in
 * DefaultSharedPreferences. The tests cover a login that reaches the home fragment, input refused
 * before any request, refusals answered by the server, the first-login page that asks for a user
 * name, leaving the app while a profile request is answered, and a recreated activity. Answers
 * from the server arrive later, so those checks wait with awaitText or awaitToast, while local
 * refusals are read at once with toast().
 */
package com.prirator.studyfun.app.phone.logic.account.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.logic.account.AccountTestBase;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;
import com.prirator.studyfun.util.DefaultSharedPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginDialogTest extends AccountTestBase {

    @Test
    public void loginShowsHomeWithProfileAndSavesAccount() throws Exception {
        MainActivity home = openLogin();
        login("zhangsan", "123456");
        awaitText("张三");
        // The profile's school and class texts must show next to the user's name.
        assertTrue(Screen.texts().containsAll(java.util.Arrays.asList("实验小学", "三年级二班")));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("home"));
        assertFalse(Screen.texts().contains("注册账号")); // dialog closed
        // The user name and password are read back exactly as typed, and some value must exist
        // under Account.KEY.
        DefaultSharedPreferences prefs = DefaultSharedPreferences.getInstance();
        assertEquals("zhangsan", prefs.getString(Account.USERNAME, null));
        assertEquals("123456", prefs.getString(Account.PASSWORD, null));
        assertTrue(prefs.isKeyExist(Account.KEY));
    }

    @Test
    public void badInputIsRefusedBeforeAskingTheServer() {
        openLogin();
        // Each row holds a user name, a password and the toast expected. A two-character name and
        // a five-character password get the generic wrong-credentials toast, while a space in the
        // name gets the message about allowed characters.
        String[][] cases = {
                {"", "123456", "请输入用户名"},
                {"zhangsan", "", "请输入密码"},
                {"ab", "123456", "用户名或密码错误"},
                {"zhang san", "123456", "用户名只能由字母、数字、_-+@.组成"},
                {"zhangsan", "12345", "用户名或密码错误"},
        };
        for (String[] c : cases) {
            login(c[0], c[1]);
            // The assertion message names the failing pair as name/password. The toast is read
            // straight after the tap, so the refusal has to happen without waiting for any answer.
            assertEquals(c[0] + "/" + c[1], c[2], toast());
            assertTrue(find(R.id.btn_confirm).isEnabled()); // nothing sent
        }
    }

    @Test
    public void serverRefusalsShowTheirToastAndKeepTheDialog() throws Exception {
        MainActivity home = openLogin();
        login("zhangsan", "654321");
        // A request that is sent disables confirm at once; this is what the previous test's
        // enabled check tells apart.
        assertFalse(find(R.id.btn_confirm).isEnabled());
        awaitToast("用户名或密码错误");
        // Lets the UI run briefly after the toast so that confirm is enabled again before it is
        // checked.
        Screen.run(300);
        assertTrue(find(R.id.btn_confirm).isEnabled());
        // A disabled account gets its own toast, and the dialog stays open for another try.
        login("wangwu", "123456");
        awaitToast("该账号已被停用");
        Screen.run(300);
        assertTrue(find(R.id.btn_confirm).isEnabled());
        // The home fragment is never added after either refusal.
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("home"));
    }

    @Test
    public void firstLoginChoosesUserName() throws Exception {
        openLogin();
        // This account is answered as a first login, so the name page appears instead of the home
        // screen.
        login("s2015002", "654321");
        awaitText("首次登录，请设置用户名");
        // A two-character name is refused locally with the 3-30 character rule.
        type(R.id.editText1, "ab");
        click(R.id.btn_confirm);
        assertEquals("用户名长度为3-30个字符", toast());
        type(R.id.editText1, "zhangsan");
        click(R.id.btn_confirm);
        awaitToast("请求失败，请稍后重试"); // 10002: name taken
        type(R.id.editText1, "xiaoli");
        click(R.id.btn_confirm);
        awaitText("用户名设置成功");
        click("确定");
        awaitText("李四");
        assertEquals("xiaoli", DefaultSharedPreferences.getInstance().getString(Account.USERNAME, null)); // as the server now has it
    }

    @Test
    public void leavingWhileTheProfileLoadsKeepsTheDialogForAnotherTry() throws Exception {
        openLogin();
        login("zhangsan", "123456");
        // Polls on the test thread until Account.current holds a user, so the login answer is in
        // before the app is sent away.
        while (Account.current.getUser() == null) {
            Thread.sleep(10); // the login is answered
        }
        awayWhileAnswering(() -> Screen.run(500)); // handling that answer asks for the profile
        // After coming back the dialog is still there, and confirming again finishes the login.
        click(R.id.btn_confirm);
        awaitText("张三");
    }

    @Test
    public void leavingWhileTheNewNamesProfileLoadsKeepsTheNamePage() throws Exception {
        // Resets the server both before and after, because the chosen name is kept on the server
        // and would otherwise change what a first login of this account returns in other tests.
        freshServer();
        openLogin();
        login("s2015002", "654321");
        awaitText("首次登录，请设置用户名");
        type(R.id.editText1, "xiaoli");
        click(R.id.btn_confirm);
        awaitText("用户名设置成功");
        // Confirming the success notice is the step that requests the new name's profile.
        awayWhileAnswering(() -> click("确定")); // asks for the profile
        // Confirming again on the kept name page resends the name, so the success notice shows a
        // second time.
        click(R.id.btn_confirm);
        awaitText("用户名设置成功");
        click("确定");
        awaitText("李四");
        freshServer();
    }

    @Test
    public void turningThePhoneKeepsOneLoginPage() throws Exception {
        openLogin();
        // Recreates the first started activity the way a rotation does.
        started.get(0).recreate();
        Screen.run(300);
        View page = find(R.id.btn_confirm);
        // Climbs from the confirm button to R.id.container; this relies on the button sitting
        // inside that container.
        while (page.getId() != R.id.container) {
            page = (View) page.getParent();
        }
        assertEquals(1, ((ViewGroup) page).getChildCount()); // the restored login page only
    }
}
