/*
 * Covers what the saved login does at the next start. loginAndClose logs in through the dialog,
 * then closeApp destroys the activities and clears the in-memory user. Emptying started afterwards
 * keeps the After hook from destroying them again. A fresh MainActivity then either logs in by
 * itself or, with a rejected password, offers the login button; the last test calls the account
 * API directly.
 */
package com.prirator.studyfun.app.phone;

import android.view.View;

import com.prirator.studyfun.api.Api;
import com.prirator.studyfun.app.phone.logic.account.AccountTestBase;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;
import com.prirator.studyfun.util.DefaultSharedPreferences;
import com.prirator.support.app.App;
import com.prirator.support.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Session jobs: the saved login used at the next start. */
public class AccountTest extends AccountTestBase {

    /** Logs in through the dialog, then closes the app, as a user would before starting it again. */
    private void loginAndClose() throws Exception {
        openLogin();
        login("zhangsan", "123456");
        awaitText("张三");
        closeApp();
        started.clear();
    }

    @Test
    public void nextStartLogsInWithTheSavedAccount() throws Exception {
        loginAndClose();
        MainActivity again = start().get();
        // While auto-login runs, the progress indicator shows and the login button is hidden.
        assertEquals(View.VISIBLE, again.findViewById(R.id.pb_auto_login).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_home_login).getVisibility());
        awaitText("张三");
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("home"));
    }

    @Test
    public void nextStartWithAPasswordNoLongerValidOffersLogin() throws Exception {
        loginAndClose();
        DefaultSharedPreferences.getInstance().putString(Account.PASSWORD, "999999");
        MainActivity again = start().get();
        // The wait's result is not asserted; the checks after the 3.5 s run decide the outcome.
        Screen.waitFor(8000, () -> again.findViewById(R.id.btn_home_login).getVisibility() == View.VISIBLE);
        Screen.run(3500); // past home's 3 s throttle
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_home_login).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.pb_auto_login).getVisibility());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("home"));
    }

    @Test
    public void sessionCallsEndTheSessionAndLogNoToken() throws Exception {
        Api.AccountApi api = App.current().require(Api.class).get(Api.AccountApi.class);
        String token = api.login("zhangsan", "123456", 2, "CN").getValue().getToken();
        assertTrue(server.store().validToken(token));
        assertEquals(0, api.logout(token).getCode());
        assertFalse(server.store().validToken(token));
        // A marker line is logged and awaited so earlier output has reached ShadowLog before every
        // captured line is searched for the token.
        Log.i("AccountTest", "end");
        assertTrue(Screen.waitFor(3000, () -> !ShadowLog.getLogsForTag("AccountTest").isEmpty()));
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains(token));
        }
    }
}
