/*
 * One API operation that runs against an Api instance and may throw ApiException.
 */
package com.prirator.studyfun.api;

public interface ApiFunc<T> {
    public T call(Api api) throws ApiException;
}
