package com.prirator.studyfun.app.phone.logic.account.activity;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.standin.Store;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.logic.account.AccountTestBase;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AccountTestBase {

    /** The login dialog's register button: the RegisterActivity it starts. */
    private RegisterActivity openRegister(MainActivity home) {
        click(R.id.btn_register);
        // Robolectric only records the start, so RegisterActivity is built from that intent to
        // keep its extras.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        started.add(c);
        Screen.run(300);
        return c.get();
    }

    private static void next(String code) throws Exception {
        type(R.id.et_code, code);
        click(R.id.btn_next);
        awaitText("填写注册信息");
    }

    private static void info(String realName, String userName, String password) {
        type(R.id.et_verification_name, realName);
        type(R.id.et_username, userName);
        type(R.id.et_password, password);
        click(R.id.btn_next);
    }

    @Test
    public void registerWithPhoneAndMailThenLogIn() throws Exception {
        MainActivity home = openLogin();
        RegisterActivity register = openRegister(home);
        next("20151234");
        assertTrue(Screen.texts().contains("王小明"));
        info("王小明", "wangxm", "abc123");
        awaitText("安全验证");
        assertEquals("中国", ((TextView) find(R.id.tv_country)).getText().toString());
        click(R.id.btn_choose_country);
        awaitText("选择国家/地区");
        ListView list = (ListView) find(R.id.country_list);
        // Position 1 picks the second row; after OK the country field changes from the default to
        // that row's name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(R.id.btn_ok);
        Screen.run(300);
        assertEquals("中国香港", ((TextView) find(R.id.tv_country)).getText().toString());
        type(R.id.et_phone_number, "61234567");
        click(R.id.btn_get_code);
        Button getCode = (Button) find(R.id.btn_get_code);
        assertFalse(getCode.isEnabled());
        assertTrue(Screen.waitFor(8000, () -> server.smsCode("61234567") != null));
        Screen.run(300);
        assertTrue(getCode.getText().toString().matches("获取验证码\\(\\d+s\\)"));
        type(R.id.et_verification_code, server.smsCode("61234567"));
        type(R.id.et_mail, "wangxm@example.com");
        click(R.id.btn_done);
        awaitText("注册成功");
        // Advancing the looper 60 s runs the countdown out, which re-enables the button with its
        // plain label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
        // The success page's login button finishes RegisterActivity.
        click(R.id.btn_login);
        assertTrue(register.isFinishing());
        login("wangxm", "abc123"); // the login dialog is still open below
        awaitText("三年级二班");
        assertTrue(Screen.texts().contains("王小明"));
    }

    @Test
    public void refusalsAlongTheWayThenSkip() throws Exception {
        openRegister(openLogin());
        click(R.id.btn_next);
        // An empty code is refused locally, so the toast is read at once; a wrong code needs the
        // server, so that toast is awaited.
        assertEquals("请输入注册码", toast());
        type(R.id.et_code, "11112222");
        click(R.id.btn_next);
        awaitToast("注册码错误");
        // Saved so it can be put back after the timeout case; the server is static and serves the
        // whole class.
        long ttl = server.store().registKeyTtl;
        server.store().registKeyTtl = 0; // the page outlives its registration key
        next("20155678");
        info("赵小红", "zhaoxh", "abc123");
        awaitText("页面超时，请重新输入注册码");
        // The timeout dialog's button has no id, so it is clicked by its text.
        click("确定");
        server.store().registKeyTtl = ttl;
        Screen.run(300);
        next("20155678");
        // Each row holds real name, user name, password and the toast expected. These checks are
        // made locally, so the toast is read right after the click: "zh" is 2 characters, below 3,
        // and "abc12" is 5, below 6.
        String[][] cases = {
                {"", "zhaoxh", "abc123", "请输入验证姓名"},
                {"赵小红", "", "abc123", "请输入用户名"},
                {"赵小红", "zh", "abc123", "用户名长度为3-30个字符"},
                {"赵小红", "zhaoxh", "", "请输入密码"},
                {"赵小红", "zhaoxh", "abc12", "密码长度不能少于6位"},
                {"赵小红", "zhaoxh", "abc 123", "密码不能包含空格"},
        };
        for (String[] c : cases) {
            info(c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        info("王小明", "zhaoxh", "abc123");
        awaitToast("姓名验证失败");
        info("赵小红", "zhangsan", "abc123");
        awaitToast("请求失败，请稍后重试"); // name taken
        info("赵小红", "zhaoxh", "abc123");
        awaitText("安全验证");
        click(R.id.btn_get_code);
        assertEquals("请输入手机号", toast());
        type(R.id.et_phone_number, "13900000000");
        click(R.id.btn_done);
        assertEquals("请输入验证码", toast());
        type(R.id.et_phone_number, "");
        type(R.id.et_mail, "zhaoxh");
        click(R.id.btn_done);
        assertEquals("邮箱格式不正确", toast());
        type(R.id.et_phone_number, "13900000000");
        type(R.id.et_verification_code, "000000");
        type(R.id.et_mail, "");
        click(R.id.btn_done);
        awaitToast("验证码错误");
        TextView description = (TextView) find(R.id.tv_description);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        awaitText("注册成功");
    }

    @Test
    public void turningThePhoneKeepsOneCodePage() throws Exception {
        openRegister(openLogin());
        // recreate mimics a configuration change; the container must hold one page, not a second
        // code page added on top.
        ActivityController<?> c = started.get(started.size() - 1).recreate(); // the phone is turned
        Screen.run(300);
        assertEquals(1, ((ViewGroup) ((RegisterActivity) c.get()).findViewById(R.id.container)).getChildCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void countryListWithoutDefaultLeavesCountryEmptyAndOpensTheChooser() throws Exception {
        // A fresh server lets the country edit start from seed data; the freshServer call at the
        // end restores the seed for later tests.
        freshServer();
        Field countries = Store.class.getDeclaredField("countries");
        countries.setAccessible(true);
        // Store's countries field is private, so it is reached by reflection, and each entry's
        // selected flag is cleared.
        for (Object c : (List<Object>) countries.get(server.store())) {
            ((Map<String, Object>) c).put("selected", false); // the server marks no country
        }
        openRegister(openLogin());
        next("20151234");
        info("王小明", "wangxm", "abc123");
        awaitText("安全验证");
        // With no country marked, the field stays empty and the chooser still opens.
        assertEquals("", ((TextView) find(R.id.tv_country)).getText().toString());
        click(R.id.btn_choose_country);
        awaitText("选择国家/地区");
        freshServer();
    }
}
