/*
 * Checks three things about local file logging with a 7-day limit. Setting it up removes older
 * dated log files. CrashHandler writes an uncaught exception to today's log, then passes it to the
 * handler that was in place before init. Full log files roll over to the next numbered file. Files
 * are named by date plus a sequence number. The test creates them, crashes a thread, then polls
 * the directory, since writes and removals are not expected to appear immediately.
 */
package com.prirator.support.app;

import android.content.Context;

import com.prirator.support.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private static String day(int daysAgo) {
        // Gives the local date a number of days back as yyyyMMdd. The L keeps daysAgo * 86400000
        // in long arithmetic, because 30 days is 2,592,000,000 ms, which would overflow an int.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    @Test
    public void dropsOldLogFilesAndRecordsACrashThenHandsItOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getExternalFilesDir("log");
        // Creates files 1, 6, 8 and 30 days old. With a limit of 7, only the 8- and 30-day files
        // should be removed.
        for (int daysAgo : new int[] { 1, 6, 8, 30 }) {
            new File(dir, day(daysAgo) + "_0.log").createNewFile();
        }
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Set before init, so CrashHandler finds this recorder as the handler it passes crashes on
        // to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn.add(ex);
            }
        });
        Log.setLocalLogFileOutput(context, "log", 7);
        CrashHandler.current.init(context);

        Thread crashing = new Thread() {
            public void run() {
                throw new IllegalStateException("lesson list broke");
            }
        };
        crashing.start();
        // join returns only after the thread has died, so its uncaught handling has already run.
        crashing.join();
        // init runs again after the original is restored, so crashes from here on go to the
        // original handler.
        Thread.setDefaultUncaughtExceptionHandler(original);
        CrashHandler.current.init(context);
        assertEquals("lesson list broke", handedOn.get(0).getMessage());
        File today = new File(dir, day(0) + "_0.log");
        // Polls up to 50 times at 100 ms until today's file has content and only three files
        // remain.
        for (int i = 0; i < 50 && (today.length() == 0 || dir.list().length > 3); i++) Thread.sleep(100);
        String log = new String(Files.readAllBytes(today.toPath()), "UTF-8");
        // The entry is the tag, a space and a newline, followed by the exception's first
        // stack-trace line.
        assertTrue(log, log.contains("CrashHandler \njava.lang.IllegalStateException: lesson list broke\n"));
        String[] left = dir.list();
        Arrays.sort(left);
        // yyyyMMdd names sort by date, so after sorting the oldest comes first.
        assertEquals(Arrays.asList(day(6) + "_0.log", day(1) + "_0.log", day(0) + "_0.log"), Arrays.asList(left));

        // today's first two files are full: the next entry opens the third
        for (String full : new String[] { "_0.log", "_1.log" }) {
            RandomAccessFile f = new RandomAccessFile(new File(dir, day(0) + full), "rw");
            // Grows the file to 6 MiB, so the logger finds both files full.
            f.setLength(6 * 1024 * 1024);
            f.close();
        }
        Log.d("CrashHandlerTest", "after the limit");
        File third = new File(dir, day(0) + "_2.log");
        for (int i = 0; i < 50 && third.length() == 0; i++) Thread.sleep(100);
        assertTrue(new String(Files.readAllBytes(third.toPath()), "UTF-8").contains("CrashHandlerTest after the limit"));
        // _1 must keep its exact length, showing nothing was appended to a full file.
        assertEquals(6 * 1024 * 1024, new File(dir, day(0) + "_1.log").length());
    }
}
