/*
 * Lists the failure kinds given to failure callbacks; the handlers here send IO and HttpResponse.
 */
package com.prirator.common.http;

/**
 * Exception Code
 */
public enum FailureCode {
	UnknownHost, Socket, SocketTimeout, ConnectTimeout, IO, HttpResponse, JSON, Interrupted
}
