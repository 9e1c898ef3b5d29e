/*
 * Base Observer for ApiRet streams such as those from callAsync. onNext sends code 0 to
 * onSuccessful; for any other code it shows a toast when the code is known and then calls
 * onFailed. onError shows a timeout toast for a TimeoutException and then hands every error to
 * onException. Subclasses override the empty hooks, while onCompleted and onError are final, so
 * this routing always runs.
 */
package com.prirator.studyfun.api;

import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.util.CustomToast;
import com.prirator.support.app.App;

import java.util.concurrent.TimeoutException;

import rx.Observer;

public abstract class ApiAsyncHandler<T extends ApiRet<?>> implements Observer<T> {

	public boolean isTimeoutException(Throwable tr) {
		return (tr instanceof TimeoutException);
	}

	public boolean isApiException(Throwable tr) {
		return (tr instanceof ApiException);
	}

	public void onFinished() {
	}

	public void onTimeout() {
		CustomToast.createByDefault(App.current(), R.string.common_service_validate_error7);
	}

	public void onException(Throwable e) {
		// This tests e.getCause(), not e: the toast appears only when the cause is an
		// ApiException, and a null cause fails instanceof and shows nothing.
		if (isApiException(e.getCause())) {
			CustomToast.createByDefault(App.current(), R.string.common_service_validate_error7);
		}
	}

	public void onFailed(int result) {
	}

	public void onSuccessful(T result) {
	}

	@Override
	public final void onCompleted() {
		onFinished();
	}

	@Override
	public void onNext(T ret) {

		if (ret.getCode() == 0) {
			onSuccessful(ret);
		} else {
			// Codes not listed below show no toast but still reach onFailed.
			switch (ret.getCode()) {
				case 10000:
					CustomToast.createByDefault(App.current(), R.string.common_service_validate_error11);
					break;
				case 10001:
					CustomToast.createByDefault(App.current(), R.string.dialog_account_login_error1);
					break;
				case 10002:
					CustomToast.createByDefault(App.current(), R.string.common_service_validate_error11);
					break;
				case 10003:
					CustomToast.createByDefault(App.current(), R.string.dialog_account_login_error1);
					break;
				case 10004:
					CustomToast.createByDefault(App.current(), R.string.common_service_validate_error11);
					break;
				case 10005:
					CustomToast.createByDefault(App.current(), R.string.dialog_account_login_error1);
					break;
				case 10006:
					CustomToast.createByDefault(App.current(), R.string.common_service_validate_error11);
					break;
				case 10007:
				// 10007 and 10008 share a branch that also logs out the current account before
				// onFailed runs.
				case 10008:
					CustomToast.createByDefault(App.current(), R.string.common_service_validate_error10);
					Account.current.logout();
					break;
				case 10010:
					CustomToast.createByDefault(App.current(), R.string.dialog_account_login_error2);
					break;
				case 10011:
					CustomToast.createByDefault(App.current(), R.string.dialog_account_login_error1);
					break;
				case 10013:
					CustomToast.createByDefault(App.current(), R.string.common_service_validate_error17);
					break;
				case 10014:
					CustomToast.createByDefault(App.current(), R.string.fullname_verification_error);
					break;
			}

			onFailed(ret.getCode());
		}

	}

	@Override
	public final void onError(Throwable e) {

		if (isTimeoutException(e)) {
			onTimeout();
		}
		// After a timeout this still runs, so overrides of onException also receive the
		// TimeoutException.
		onException(e);
	}

}
