/*
 * Tests FocusClient against a local server reached through an HTTP proxy set in system properties,
 * and checks what the handlers receive. Success gives parsed JSON or text. HTTP errors, bad JSON,
 * refused connections, unknown hosts and timeouts each give a FailureCode, and no active network
 * gives an empty string. Images land in ImageViews, and downloads are written to a file along with
 * their listener events. Every handler reports into one shared results list, which the helpers
 * wait on. The bitmap sample size computation is also checked.
 */
package com.prirator.common.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.prirator.common.BitmapOptionUtils;
import com.prirator.common.http.download.IDownloadListener;
import com.prirator.common.mob.BaseJsonHttpResponseHandler;
import com.prirator.common.mob.BaseStringHttpResponseHandler;
import com.prirator.common.mob.DisposeDataListener;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FocusClientTest extends WithServer {

    /**
     * Holds what the handlers report, in arrival order. JUnit makes a new instance per test, so
     * each test starts with an empty list.
     */
    private final List<Object> results = new ArrayList<Object>();

    /**
     * Records both successes and failures in results, so one assertion can check either outcome.
     */
    private DisposeDataListener listener() {
        return new DisposeDataListener() {
            public void onSuccess(Object response) {
                results.add(response);
            }

            public void onFailure(Object reason) {
                results.add(reason);
            }
        };
    }

    /**
     * Clears results, sends a GET with no parameters and waits up to 15 seconds for a report. The
     * wait's return value is ignored, so if nothing arrives, get(0) on the empty list is what
     * fails the test.
     */
    private Object get(String url, AsyncHttpResponseHandler handler) throws Exception {
        results.clear();
        FocusClient.get(url, null, handler);
        Screen.waitFor(15000, new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        return results.get(0);
    }

    /** The request goes through this proxy port; 0 means no proxy. */
    private Object getVia(int port, String url) throws Exception {
        try {
            // Clearing the proxy host makes the request connect directly, so a made-up host name
            // is really looked up.
            if (port == 0) System.clearProperty("http.proxyHost");
            System.setProperty("http.proxyPort", String.valueOf(port));
            return get(url, new BaseStringHttpResponseHandler(listener()));
        } finally {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @Test
    public void handlersGetTheAnswerOrItsFailureCode() throws Exception {
        // JSON answers come back parsed: an array for checkVersion and an object for
        // boundAccountOrNot. The string handler then returns the same checkVersion body as raw
        // text.
        Object array = get("http://mob-cn.example/base/product/checkVersion", new BaseJsonHttpResponseHandler(listener()));
        assertEquals("false", ((JSONArray) array).getJSONObject(0).getString("updateOrNot"));
        Object object = get("http://mob-cn.example/base/fbc/boundAccountOrNot.do", new BaseJsonHttpResponseHandler(listener()));
        assertTrue(((JSONObject) object).getBoolean("boundRst"));
        assertEquals("[{\"updateOrNot\":\"false\"}]",
                get("http://mob-cn.example/base/product/checkVersion", new BaseStringHttpResponseHandler(listener())));

        // An unknown path gives HttpResponse. Feeding the .apk body to the JSON handler gives
        // JSON, a parse failure after a successful HTTP exchange.
        assertEquals(FailureCode.HttpResponse, get("http://mob-cn.example/base/nothing", new BaseStringHttpResponseHandler(listener())));
        assertEquals(FailureCode.JSON, get("http://update.example/files/studyfun.apk", new BaseJsonHttpResponseHandler(listener())));
        // Binding port 0 and closing the socket at once leaves a free local port with nothing
        // listening, so a proxy on that port refuses the connection and the client reports Socket.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(FailureCode.Socket, getVia(closed.getLocalPort(), "http://mob-cn.example/base/product/checkVersion"));
        assertEquals(FailureCode.UnknownHost, getVia(0, "http://no-such-host.example/"));

        // With no active network, the empty-string report is asserted without any wait, so it must
        // arrive before get returns.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        results.clear();
        FocusClient.get("http://mob-cn.example/base/product/checkVersion", null, new BaseJsonHttpResponseHandler(listener()));
        assertEquals(Arrays.asList(""), results);
    }

    @Test
    public void aSilentServerTimesOut() throws Exception {
        // The socket is bound but never accepts or answers, so the connection opens but no reply
        // comes and the client reports SocketTimeout. The 15-second wait in get means this only
        // passes if the client's timeout is shorter.
        ServerSocket silent = new ServerSocket(0);
        try {
            assertEquals(FailureCode.SocketTimeout, getVia(silent.getLocalPort(), "http://mob-cn.example/base/product/checkVersion"));
        } finally {
            silent.close();
        }
    }

    @Test
    public void imageIsShownAndDownloadIsWrittenToTheFile() throws Exception {
        // Logs in by posting a form to the session endpoint and takes the token from value.token
        // in the JSON reply. The image requests send this token as a parameter.
        HttpURLConnection login = (HttpURLConnection) new URL("http://api-cn.example/services/session").openConnection();
        login.setDoOutput(true);
        OutputStream out = login.getOutputStream();
        out.write("userName=zhangsan&userPassword=123456&source=2&locale=CN".getBytes("UTF-8"));
        out.close();
        String token = new JSONObject(new String(readAll(login.getInputStream()), "UTF-8"))
                .getJSONObject("value").getString("token");
        RequestParams params = new RequestParams();
        params.add("token", token);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView shown = new ImageView(activity), missing = new ImageView(activity);
        FocusClient.get("http://api-cn.example/services/files/avatar1", params, new ImageHttpResponseHandler(shown));
        // The override records the code in results, so results holds only this request's failure.
        // The handler for shown never writes to results.
        FocusClient.get("http://api-cn.example/services/files/none", params, new ImageHttpResponseHandler(missing) {
            public void onFailure(FailureCode code) {
                results.add(code);
            }
        });
        // Waits until both image requests are done: the image set on shown and the failure
        // recorded.
        assertTrue(Screen.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return shown.getDrawable() != null && !results.isEmpty();
            }
        }));
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        assertEquals(Arrays.asList((Object) FailureCode.HttpResponse), results);
        assertNull(missing.getDrawable());

        // The first handler downloads the whole file. The second writes to a separate .part path
        // and is stopped before its request is sent, so it is expected to report a pause with 0
        // bytes done.
        File file = new File(activity.getCacheDir(), "courseware.txt");
        String url = "http://api-cn.example/download?fileid=b1088fb0-a8da-4d14-885e-50f195ff5d43";
        results.clear();
        FocusClient.get(url, null, new DownloadHttpResponseHandler(0, file.getPath(), url, downloadListener()));
        DownloadHttpResponseHandler paused = new DownloadHttpResponseHandler(0, file.getPath() + ".part", url, downloadListener());
        paused.stopDownloading();
        FocusClient.get(url, null, paused);
        Screen.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return results.contains("finished 102400 " + file.getPath()) && results.contains("paused 0");
            }
        });
        assertTrue(results.toString(), results.containsAll(Arrays.asList("started", "prepared 102400", "progress 4",
                "finished 102400 " + file.getPath(), "paused 0")));
        // containsAll ignores order and repeats, so the count of seven also requires exactly two
        // more entries. They may repeat the listed ones.
        assertEquals(7, results.size());
        // Downloads the same URL directly and compares it with the written file byte for byte.
        assertTrue(Arrays.equals(readAll(new URL(url).openStream()), Files.readAllBytes(file.toPath())));
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    /**
     * Turns each download callback into a short text entry in results. Each entry keeps the value
     * the assertions compare: size and path on finish, completed bytes on pause, file size on
     * prepare, and the progress value.
     */
    private IDownloadListener downloadListener() {
        return new IDownloadListener() {
            public void onFinished(int size, String filePath) { results.add("finished " + size + " " + filePath); }
            public void onStarted() { results.add("started"); }
            public void onPaused(int progress, int completeSize, String url) { results.add("paused " + completeSize); }
            public void onPrepared(long fileSize, String url) { results.add("prepared " + fileSize); }
            public void onProgressChanged(int progress, String url) { results.add("progress " + progress); }
            public void onFailure() { results.add("failure"); }
        };
    }

    @Test
    public void sampleSizeKeepsTheImageNearTheMaximumPixels() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each row is width, height and expected sample size for a 262144-pixel limit. The
        // expected value is the smallest power of two whose square divides width×height down to
        // the limit or below. For 2048×1536 = 3145728 pixels, 2 still leaves 786432, while 4
        // leaves 196608.
        int[][] sizes = { { 512, 512, 1 }, { 1024, 1024, 2 }, { 2048, 1536, 4 }, { 4000, 3000, 8 }, { 8000, 6000, 16 } };
        for (int[] size : sizes) {
            options.outWidth = size[0];
            options.outHeight = size[1];
            assertEquals(size[2], BitmapOptionUtils.computeSampleSize(options, -1, 256 * 1024));
        }
    }
}
