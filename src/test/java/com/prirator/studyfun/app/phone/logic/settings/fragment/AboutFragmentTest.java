/*
 * Exercises the About page reached from the settings home: the version label, a manual update
 * check, the download with its progress dialog, cancelling that download, the up-to-date reply and
 * the license page. The update tests wait first on the dialogs shown, then on the activity's
 * started intents, which SettingsUser.assertInstalls checks. To cancel mid-download, one test
 * makes a local HTTP server the app's proxy. That server holds each request on a latch until the
 * back key has been sent, and a finally block points the proxy port back at the shared server.
 */
package com.prirator.studyfun.app.phone.logic.settings.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;
import com.prirator.studyfun.app.phone.logic.settings.SettingsUser;
import com.prirator.studyfun.app.phone.logic.settings.activity.MainActivity;
import com.prirator.studyfun.app.phone.ui.CustomProgressDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;

import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.button;
import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.click;
import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.text;
import static com.prirator.studyfun.app.phone.logic.settings.SettingsUser.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutFragmentTest extends WithServer {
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
    public void updateIsOfferedDownloadedAndInstalled() throws Exception {
        MainActivity settings = openAbout();
        assertEquals("StudyFun V1.0.0", text(R.id.tv_app_version_description));
        Screen.run(1050);
        view(R.id.tv_fragment_settings_about_versionupdate).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The custom spinner must be showing while the check runs and must be gone once the offer
        // dialog appears.
        assertTrue(spinner instanceof CustomProgressDialog && spinner.isShowing());
        // button returns null until a button with that label is on screen, so polling it waits for
        // the offer dialog.
        assertTrue(Screen.waitFor(5000, () -> button("更新") != null));
        assertFalse(spinner.isShowing());
        assertTrue(Screen.texts().contains("发现新版本，是否更新？"));
        assertTrue(Screen.texts().contains("1.1.0 新功能：\n1. 课程日历\n2. 修复若干问题"));
        assertTrue(button("取消") != null);
        button("更新").performClick();
        // Starting the download replaces the offer with a plain ProgressDialog. A volume key sent
        // to it must not stop the download, unlike the back key in the next test.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // peekNextStartedActivity looks without removing, so the intent is still there for
        // getNextStartedActivity.
        assertTrue(Screen.waitFor(5000, () -> shadowOf(settings).peekNextStartedActivity() != null));
        SettingsUser.assertInstalls(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void aKeyOnTheProgressDialogCancelsTheDownload() throws Exception {
        MainActivity settings = openAbout();
        click(R.id.tv_fragment_settings_about_versionupdate);
        assertTrue(Screen.waitFor(5000, () -> button("更新") != null));
        // The latch keeps the download request parked in the gate until the back key has been
        // dispatched.
        CountDownLatch open = new CountDownLatch(1);
        HttpServer gate = gate(open);
        try {
            button("更新").performClick();
            ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            open.countDown();
            // Releasing the latch lets the response through. The 2000 ms run gives it time to
            // reach a download that was already cancelled.
            Screen.run(2000);
        } finally {
            // Restores the shared server's proxy port even if a step failed, then stops the gate
            // without delay.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            gate.stop(0);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A cancelled download must start no install intent.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** Becomes the app's HTTP proxy and holds each request until open, then passes it on to the stand-in. */
    private static HttpServer gate(CountDownLatch open) throws Exception {
        // Port 0 asks the system for a free port, which is read back after start.
        HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gate.createContext("/", ex -> {
            try {
                // Every exchange blocks here. An interrupt is wrapped in IOException, the checked
                // type the handler may throw.
                open.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // As a proxy, the gate rebuilds the target URL from the Host header and the raw path.
            // Any query string is dropped.
            URL url = new URL("http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath());
            // Forwards through the shared server used as a proxy. The body is then relayed with
            // status 200 and its exact length.
            URLConnection c = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
            byte[] body = c.getInputStream().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        gate.start();
        // Points http.proxyPort at the gate, so HTTP connections that follow the system proxy
        // settings pass through it.
        System.setProperty("http.proxyPort", String.valueOf(gate.getAddress().getPort()));
        return gate;
    }

    @Test
    public void upToDateSaysSo() throws Exception {
        // Sets the installed version name to the one the update text offers, so the check should
        // report nothing newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1.0";
        openAbout();
        assertEquals("StudyFun V1.1.0", text(R.id.tv_app_version_description));
        click(R.id.tv_fragment_settings_about_versionupdate);
        assertTrue(Screen.waitFor(5000, () -> Screen.texts().contains("已是最新版本")));
        // The up-to-date dialog has only a confirm button and no cancel.
        assertTrue(button("取消") == null);
        button("确定").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void licenseShowsTheLicensePage() {
        openAbout();
        click(R.id.tv_fragment_settings_about_aboutus);
        assertEquals("关于我们", text(R.id.tv_title_name));
        // The license arrives as an HTML string rather than a URL, so the test reads the data of
        // the last loadDataWithBaseURL call.
        String html = shadowOf((WebView) view(R.id.wv_description)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("软件许可协议"));
    }

    /**
     * Returns the settings activity, which hosts the About fragment after the tap.
     */
    private MainActivity openAbout() {
        MainActivity settings = user.open();
        click(R.id.tv_fragment_settings_home_aboutus);
        return settings;
    }
}
