/*
 * Checked exception for API calls that records the given throwable as its cause.
 */
package com.prirator.studyfun.api;

public class ApiException extends Exception {
	private static final long serialVersionUID = -7134348006232910102L;

	public ApiException(Throwable e) {
		initCause(e);
	}
}
