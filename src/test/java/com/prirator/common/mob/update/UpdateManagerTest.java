/*
 * Runs UpdateManager on a MainActivity against the test server and checks what the user sees. A
 * checking text shows while a check runs. An older version gets a dialog with release notes, and
 * accepting it starts an install intent for the download. A current version, or a device with no
 * active network, gets a toast. Downloaded files are deleted after each test.
 */
package com.prirator.common.mob.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.prirator.common.mob.BaseInfoParams;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;
import com.prirator.studyfun.app.phone.logic.settings.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateManagerTest extends WithServer {

    /**
     * A new activity is built for each test, since JUnit creates one test instance per method.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Builds a check request for the given installed version. The tests differ only in this
     * version, which is what makes the server offer an update or not.
     */
    private static BaseInfoParams params(String version) {
        BaseInfoParams params = new BaseInfoParams();
        params.setProductName("YOUR_APP_KEY_CN");
        params.setProductVersion(version);
        params.setProductChannel("self");
        params.setPlatformName("android");
        return params;
    }

    /**
     * Fails if text does not show within 5 seconds, with the current screen texts as the message.
     */
    private static void waitForText(final String text) throws Exception {
        assertTrue(Screen.texts().toString(), Screen.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return Screen.texts().contains(text);
            }
        }));
    }

    @After
    public void removeDownloads() {
        File dir = new File("mnt/sdcard/typ/update");
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) f.delete();
        // File.delete removes only empty directories, so this climbs up the relative path and
        // stops at the first parent that still holds files, or where there is no parent.
        for (File f = dir; f != null && f.delete(); f = f.getParentFile()) ;
    }

    @Test
    public void offersTheNewVersionAndInstallsItsDownload() throws Exception {
        new UpdateManager(activity).checkUpdate(params("1.0.0"), false);
        // The checking text is asserted right after checkUpdate returns, with no wait, so it must
        // be shown synchronously.
        assertTrue(Screen.texts().contains("checking ..."));
        waitForText("Update to the latest version?");
        assertTrue(Screen.texts().contains("1.1.0 新功能：\n1. 课程日历\n2. 修复若干问题"));
        assertTrue(!Screen.texts().contains("checking ..."));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the install intent points to must match stubs/data/studyfun.apk byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/data/studyfun.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    @Test
    public void tellsWhenUpToDateOrWhenTheCheckFails() throws Exception {
        new UpdateManager(activity).checkUpdate(params("1.1.0"), false);
        Screen.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("You’re up to date.", ShadowToast.getTextOfLatestToast());

        // With no active network, the failure toast is checked without waiting, and no checking
        // text may be left on screen.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new UpdateManager(activity).checkUpdate(params("1.0.0"), false);
        assertEquals("check update failed !", ShadowToast.getTextOfLatestToast());
        assertTrue(!Screen.texts().contains("checking ..."));
    }
}
