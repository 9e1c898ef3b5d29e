package com.prirator.studyfun.app.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;


import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Host side of a device for the launcher and the tests: lets time pass, reads and photographs the windows. */
public final class Screen {

    private Screen() {
    }

    /** Runs the main looper while the app's background threads and the stand-in server answer. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs at least one step, even when millis is 0.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before any running, so one that already holds returns true at
        // once. False comes only after the deadline has passed.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(100);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            // The private list of every root view added to the window manager, in the order they
            // were added: the activity first, then dialogs. It is copied so windows opened or
            // closed later do not disturb callers iterating it.
            Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<View>((List<View>) f.get(WindowManagerGlobal.getInstance()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible TextViews of every window, top window last, of custom toasts, and the latest text toast. */
    public static List<String> texts() {
        List<String> out = new ArrayList<String>();
        for (View root : windows()) {
            collect(root, out);
        }
        // Custom-view toasts are not in the window list, so they are read separately.
        for (Toast toast : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) {
                collect(toast.getView(), out);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view hides its whole subtree, so the children are not visited.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws every window, dialogs centred over the activity, into one PNG. */
    public static void png(String path) throws Exception {
        List<View> roots = windows();
        // The first window sets the canvas size. The minimum of 1 avoids a zero-sized bitmap
        // before layout.
        View base = roots.get(0);
        int w = Math.max(base.getWidth(), 1), h = Math.max(base.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            // Windows that were never laid out have zero width and are skipped.
            if (root.getWidth() == 0 || root.getVisibility() != View.VISIBLE) {
                continue;
            }
            int save = canvas.save();
            // Other windows are centred over the base. For example, with w 1080 and a 900-wide
            // dialog the x offset is 90. The base itself stays at the top.
            canvas.translate((w - root.getWidth()) / 2f, root == base ? 0 : (h - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        new java.io.File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
