package com.prirator.studyfun.app.phone;

import android.view.View;

import com.prirator.studyfun.app.phone.logic.account.AccountTestBase;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;
import com.prirator.studyfun.util.DefaultSharedPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
        Screen.waitFor(8000, () -> again.findViewById(R.id.btn_home_login).getVisibility() == View.VISIBLE);
        Screen.run(3500); // past home's 3 s throttle
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_home_login).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.pb_auto_login).getVisibility());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("home"));
    }
}
