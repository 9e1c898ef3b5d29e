/*
 * Callback with one method that takes no arguments and returns nothing.
 */
package com.prirator.studyfun.app.phone.logic.account;

public interface OnFinishedListener {
	void onFinished();
}
