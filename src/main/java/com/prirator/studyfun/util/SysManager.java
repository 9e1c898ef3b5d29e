/*
 * Keeps one process-wide instance that holds at most one custom progress dialog and one stock
 * ProgressDialog, plus helpers for the soft keyboard and for killing the process. Overloads
 * without a title and message drive the custom dialog; those with them drive the stock one. Each
 * dialog is built lazily from the context of the first show and reused by later shows. Only
 * dismissProgressDialog releases it, nulling both so the next show builds a fresh dialog for the
 * current context.
 */
package com.prirator.studyfun.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.prirator.studyfun.app.phone.ui.CustomProgressDialog;

public class SysManager {

	private ProgressDialog progressDialog;
	private CustomProgressDialog customProgressDialog;

	private static SysManager instance;

	private SysManager() {}

	public static SysManager getInstance() {
		if (instance == null) {
			instance = new SysManager();
		}
		return instance;
	}

	/** 退出应用程序 */
	public static void exitSystem() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** 显示ProgressDialog */
	public void showProgressDialog(Context context) {
		showProgressDialog(context, true, true, null);
	}
	
	public void showProgressDialog(Context context, boolean isCancelable,  
			boolean isCanceledOnTouchOutside, DialogInterface.OnKeyListener keyListener) {
		
		// Only the first show after a dismiss uses the passed context; later calls reuse the
		// dialog tied to the earlier one.
		if (customProgressDialog == null) {
			customProgressDialog = CustomProgressDialog.createDialog(context);
		}
		customProgressDialog.setCancelable(isCancelable);  
		customProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);  
        
		// A null listener leaves any listener set by an earlier call in place on the reused
		// dialog.
		if (null != keyListener) {
			customProgressDialog.setOnKeyListener(keyListener);
		}        
		customProgressDialog.show();  
	}

	/** 显示ProgressDialog */
	public void showProgressDialog(Context context, int title, int msg) {
		String titleStr = context.getString(title);
		String msgStr = context.getString(msg);
		showProgressDialog(context, titleStr, msgStr);
	}

	/** 显示ProgressDialog */
	public void showProgressDialog(Context context, String title, String msg) {
		// Because title and message are strings, the null picks the overload taking an
		// OnDismissListener; the int overload takes an OnKeyListener instead.
		showProgressDialog(context, title, msg, true, true, null);
	}

	/** 显示ProgressDialog */
	public void showProgressDialog(Context context, int title, int msg, 
								   boolean isCancelable, 
							       boolean isCanceledOnTouchOutside, 
								   DialogInterface.OnKeyListener keyListener) {
		String titleStr = context.getString(title);
		String msgStr = context.getString(msg);

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setTitle(titleStr);
		progressDialog.setMessage(msgStr);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		if (null != keyListener) {
			progressDialog.setOnKeyListener(keyListener);
		}
		progressDialog.show();
	}

	/** 显示ProgressDialog */
	public void showProgressDialog(Context context, String title, String msg, 
			                       boolean isCancelable,
			                       boolean isCanceledOnTouchOutside,
			                       DialogInterface.OnDismissListener dismissListener) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		
		if (null != dismissListener) {
			progressDialog.setOnDismissListener(dismissListener);
		}
		progressDialog.show();
	}

	/** 关闭ProgressDialog */
	public void dismissProgressDialog() {
		// Both dialogs are closed, since callers may have opened either kind.
		if (customProgressDialog != null) {
		    customProgressDialog.dismiss();
			customProgressDialog = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** 隐藏输入键盘 */
	public void dismissInputKey(Activity context) {
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null and this line throws; the catch
			// prints the trace and leaves the keyboard as it is.
			imm.hideSoftInputFromWindow(context.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 显示输入键盘 */
	public void showInputKey(Activity context) {
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Without a focused view there is nothing to attach input to; any exception is printed
			// and ignored.
			imm.showSoftInput(context.getCurrentFocus(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
