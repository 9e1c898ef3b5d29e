/*
 * Static helpers show a toast from a string resource id or from literal text, either at the
 * system's default spot, pinned to the top, or centered. Each helper builds a fresh toast with the
 * shared Duration value and shows it at once.
 */
package com.prirator.studyfun.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast {
	public static final int Duration = 2000;

	public static void createByDefault(Context ctx, int resId) {
		Toast toast = Toast.makeText(ctx, ctx.getString(resId), Duration);
		toast.show();
	}
	
	public static void createByDefault(Context ctx, String strRes) {
		Toast toast = Toast.makeText(ctx, strRes, Duration);
		toast.show();
	}
	
	public static void createOnTop(Context ctx, int resId) {
		createOnTop(ctx, ctx.getString(resId));		
	}
	
	public static void createOnTop(Context ctx, String message) {
		Toast toast = Toast.makeText(ctx, message, Duration);
		// Offsets are in pixels, here 100 down from the top edge; the centered variant shifts 50
		// up.
		toast.setGravity(Gravity.TOP, 0, 100);
		toast.show();
	}
	
	public static void createOnCenter(Context ctx, int resId) {
		Toast toast = Toast.makeText(ctx, ctx.getString(resId), Duration);
		toast.setGravity(Gravity.CENTER, 0, -50);
		toast.show();
	}
}
