/*
 * Checks the download screen and DownloadService through a local proxy set in place with the
 * http.proxyPort property. gate() holds each reply after its first 8 KB until a latch opens, and
 * dropping() hangs up on range requests while a flag is set. Taps on the screen send intents to
 * the service; sent() picks each one up, and startCommand hands it to the service with increasing
 * start ids. Each test resets the proxy port to server.port() and closes its proxy in finally, so
 * later tests use the server's port again.
 */
package com.prirator.studyfun.app.phone.logic.course.activity;

import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import com.prirator.download.constant.DownloadConstant;
import com.prirator.download.entity.DownloadMemory;
import com.prirator.download.service.DownloadService;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.Screen;
import com.prirator.studyfun.app.phone.WithServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownCourseWareActivityTest extends WithServer {

    /**
     * The requested file path, also the name the file is saved under.
     */
    static final String FILE = "download?fileid=b1088fb0-a8da-4d14-885e-50f195ff5d43";
    /**
     * Opened once by the first test and never reset, so once it opens, replies through gate() pass
     * at full speed.
     */
    static final CountDownLatch slowNetwork = new CountDownLatch(1);

    @Test
    public void downloadsInThreeRangesPausesAndResumesFromTheSavedRanges() throws Exception {
        ServerSocket gate = gate();
        System.setProperty("http.proxyPort", String.valueOf(gate.getLocalPort()));
        try {
            // Setting up the screen sends the first command; the service is built from that intent
            // and started with id 1.
            DownCourseWareActivity a = Robolectric.buildActivity(DownCourseWareActivity.class).setup().get();
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, sent()).create()
                    .startCommand(0, 1);
            TextView progress = (TextView) a.findViewById(R.id.test_text);
            // Some progress must arrive before the 8 KB hold stalls the reply.
            assertTrue(Screen.waitFor(10000, () -> progress.length() > 0));

            // The tap pauses; its command reaches the service with start id 2.
            a.findViewById(R.id.test_iv).performClick();
            service.withIntent(sent()).startCommand(0, 2);
            Screen.run(1000);
            // Releases the held replies only after the pause, so a stopped download must not take
            // in the rest.
            slowNetwork.countDown();
            Screen.run(3000);
            String paused = progress.getText().toString();
            Screen.run(1000);
            // Progress must not move for a second while paused, must stay under the 102400-byte
            // total, and no toast may show.
            assertEquals(paused, progress.getText().toString());
            assertTrue(paused, Integer.parseInt(paused) < 102400);
            assertEquals(0, ShadowToast.shownToastCount());

            // A second tap resumes, and the service must complete the download to 102400 bytes.
            a.findViewById(R.id.test_iv).performClick();
            service.withIntent(sent()).startCommand(0, 3);
            assertTrue(Screen.waitFor(10000, () -> "102400".equals(progress.getText().toString())));
            // Completion shows a toast with the file name followed by the finished text.
            assertEquals(FILE + "下载完成", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            gate.close();
        }
        // Reads the file from the server again and compares it with the saved file byte for byte.
        InputStream in = new URL("http://api-cn.example/" + FILE).openStream();
        byte[] served = new byte[102400];
        // Loops because a read may return fewer bytes than asked.
        for (int n = 0; n < served.length; n += in.read(served, n, served.length - n)) { }
        in.close();
        assertArrayEquals(served, Files.readAllBytes(new File(DownloadConstant.NetWorkConstant.savePath, FILE).toPath()));
    }

    @Test
    public void aDroppedConnectionPausesWithANoticeAndATapResumes() throws Exception {
        // Starts down, so the first range request is cut.
        AtomicBoolean down = new AtomicBoolean(true);
        ServerSocket gate = dropping(down);
        System.setProperty("http.proxyPort", String.valueOf(gate.getLocalPort()));
        try {
            DownCourseWareActivity a = Robolectric.buildActivity(DownCourseWareActivity.class).setup().get();
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, sent()).create()
                    .startCommand(0, 1);
            // A dropped connection must show the failure toast.
            assertTrue(Screen.waitFor(5000, () -> "无法获取文件".equals(ShadowToast.getTextOfLatestToast())));
            // With the network back, a tap resumes and the download must complete.
            down.set(false);
            a.findViewById(R.id.test_iv).performClick();
            service.withIntent(sent()).startCommand(0, 2);
            TextView progress = (TextView) a.findViewById(R.id.test_text);
            assertTrue(Screen.waitFor(10000, () -> "102400".equals(progress.getText().toString())));

            // A null intent with the retry flag must be handled without an exception.
            service.get().onStartCommand(null, Service.START_FLAG_RETRY, 3); // a sticky restart brings no command
            String none = "download?fileid=none";
            // A command for a file the test server does not have.
            service.withIntent(new Intent().putExtra("filename", none).putExtra("flag", "test")).startCommand(0, 4);
            Screen.run(1500);
            assertEquals(Integer.valueOf(0), DownloadMemory.state.get(none)); // no size, no start
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            gate.close();
        }
    }

    /** The intent the screen last sent to the download service. */
    private static Intent sent() {
        // Robolectric's getNextStartedService takes each started intent once, so every call
        // returns the next one sent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** A slow network: a proxy to the stand-in server that holds each reply after its first 8 KB until slowNetwork opens. */
    private static ServerSocket gate() throws Exception {
        // For each connection the request goes to the server in full on its own thread, while the
        // reply stops after 8192 bytes until slowNetwork opens.
        return proxy((app, stub) -> {
            new Thread(() -> copy(app, stub, Long.MAX_VALUE)).start();
            copy(stub, app, 8192);
            slowNetwork.await();
            copy(stub, app, Long.MAX_VALUE);
        });
    }

    /** A proxy to the stand-in server that hangs up on each range request while down is set. */
    private static ServerSocket dropping(AtomicBoolean down) throws Exception {
        return proxy((app, stub) -> {
            StringBuilder head = new StringBuilder();
            // Reads the request head one byte at a time until the blank line ending it or the end
            // of the stream.
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = app.getInputStream().read()) >= 0; ) {
                head.append((char) c);
            }
            // When a range request is dropped, nothing is forwarded, and proxy then closes the
            // app's socket.
            if (!(down.get() && head.indexOf("Range:") >= 0)) {
                // ISO-8859-1 writes back each char as the byte it was read from.
                stub.getOutputStream().write(head.toString().getBytes("ISO-8859-1"));
                copy(stub, app, Long.MAX_VALUE);
            }
        });
    }

    /**
     * Gets the app's connection and a fresh connection to the server, and does the relaying
     * between them.
     */
    interface Relay {
        void run(Socket app, Socket stub) throws Exception;
    }

    /** A proxy to the stand-in server that hands each connection of the app, with its own to the stand-in, to relay. */
    private static ServerSocket proxy(Relay relay) throws Exception {
        // Port 0 picks a free port; the socket listens on loopback only, with a backlog of 50.
        ServerSocket gate = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Accepts on its own thread and gives each connection another thread, so a held or dropped
        // reply does not block other connections.
        new Thread(() -> {
            try {
                while (true) {
                    Socket app = gate.accept();
                    new Thread(() -> {
                        // Closing the server-side socket is left to try-with-resources, while the
                        // app's socket is closed only after relay returns.
                        try (Socket stub = new Socket(InetAddress.getLoopbackAddress(), server.port())) {
                            relay.run(app, stub);
                            app.close();
                        } catch (Exception e) {
                            // the app hung up
                        }
                    }).start();
                }
            } catch (Exception closed) {
                // test over
            }
        }).start();
        return gate;
    }

    /**
     * Copies up to max bytes from one socket to the other and stops early at end of stream or on
     * any error.
     */
    private static void copy(Socket from, Socket to, long max) {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            // Each read asks for at most the bytes still allowed: with max 8192 and full reads,
            // two reads of 4096 bytes, then the loop stops.
            for (int n; max > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, max))) > 0; max -= n) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // closed
        }
    }
}
