package com.prirator.support.app;

import android.content.Context;

import com.prirator.support.util.Log;

/**
 * Default uncaught-exception handler: logs the exception, then hands it on to the handler that was
 * installed before. It never exits the process itself.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    public static final CrashHandler current = new CrashHandler();

    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // init may run again (a new Application in the same process); never chain to ourselves.
        if (handler != this) {
            previousHandler = handler;
        }
        // Installed as the process default, so it handles every thread that has no handler of its
        // own.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // The finally block passes the exception on even if logging itself throws.
            Log.print(TAG, ex);
        } finally {
            // With no earlier handler, the exception is only logged.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }
        }
    }
}
