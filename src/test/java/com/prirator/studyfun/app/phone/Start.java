package com.prirator.studyfun.app.phone;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prirator.standin.StandInServer;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher: the host's part only. Starts the stand-in server, runs the app from its manifest
 * (StudyfunApp, then the launcher activity) under Robolectric, lets it run, prints the texts on
 * screen and saves a screenshot to target/screen.png. The app's preferences are kept in
 * target/device/ between runs, as a device keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Java-serialized map from preferences file name to its entries; it is absent on the first
     * run, which then starts with empty preferences.
     */
    static final File DEVICE = new File("target/device/prefs.ser");

    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.out.println("[start] stand-in server on 127.0.0.1:" + server.port() + ", push socket on " + server.pushPort());
        Result result = JUnitCore.runClasses(Start.class);
        // runClasses attaches no console listener, so failure traces are printed here.
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        // The exit code is 0 only when the run test passed, otherwise 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (DEVICE.exists()) {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(DEVICE));
            restore(app, (Map<String, Map<String, Object>>) in.readObject());
            in.close();
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // the device's part: run the services the app asked to start (the push client)
        for (Intent i; (i = shadowOf((Application) app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().startCommand(0, 1);
        }
        // The start.millis system property overrides the 8000 ms run time.
        Screen.run(Long.getLong("start.millis", 8000));
        System.out.println("---- screen ----");
        for (String text : Screen.texts()) {
            System.out.println(text);
        }
        Screen.png("target/screen.png");
        System.out.println("---- screenshot: target/screen.png ----");
        DEVICE.getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(DEVICE));
        out.writeObject(save(app));
        out.close();
    }

    private static HashMap<String, Map<String, Object>> save(Context app) {
        HashMap<String, Map<String, Object>> all = new HashMap<String, Map<String, Object>>();
        // list returns null when the directory is missing, which is treated as no files; a file
        // such as settings.xml becomes the name settings that getSharedPreferences takes.
        String[] files = new File(app.getDataDir(), "shared_prefs").list();
        for (String file : files == null ? new String[0] : files) {
            String name = file.replace(".xml", "");
            // Copied into a HashMap so the whole map can be written with ObjectOutputStream.
            all.put(name, new HashMap<String, Object>(app.getSharedPreferences(name, 0).getAll()));
        }
        return all;
    }

    private static void restore(Context app, Map<String, Map<String, Object>> all) {
        for (Map.Entry<String, Map<String, Object>> prefs : all.entrySet()) {
            SharedPreferences.Editor editor = app.getSharedPreferences(prefs.getKey(), 0).edit();
            for (Map.Entry<String, Object> e : prefs.getValue().entrySet()) {
                Object v = e.getValue();
                // Each value is restored by its boxed type; anything else, including string sets,
                // is stored as its String.valueOf text.
                if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
                else editor.putString(e.getKey(), String.valueOf(v));
            }
            // commit writes synchronously, so the values are in place before MainActivity is
            // built.
            editor.commit();
        }
    }
}
