/*
 * Wraps an observer behind a SoftReference so that a subscription does not keep it alive. Events
 * are forwarded only while the referent remains; once the collector clears it, later events are
 * dropped silently.
 */
package com.prirator.support.app;

import java.lang.ref.SoftReference;

import rx.Observer;

public final class SoftReferenceObserver<T> implements Observer<T> {
    private SoftReference<Observer<T>> softReferenceObserver;

    public SoftReferenceObserver(Observer<T> observer) {
        this.softReferenceObserver = new SoftReference<Observer<T>>(observer);
    }

    @Override
    public void onCompleted() {
        // The referent is read once into a local, so it cannot be cleared between the check and
        // the call.
        Observer<T> observer = softReferenceObserver.get();

        if (observer != null) {
            observer.onCompleted();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        Observer<T> observer = softReferenceObserver.get();

        if (observer != null) {
            observer.onError(throwable);
        }
    }

    @Override
    public void onNext(T value) {
        Observer<T> observer = softReferenceObserver.get();

        if (observer != null) {
            observer.onNext(value);
        }
    }
}
