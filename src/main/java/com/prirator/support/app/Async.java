/*
 * Turns a blocking function, or an existing Observable, into one that runs on the RxJava io
 * scheduler and delivers results on the Android main thread. It fails with a timeout error if
 * nothing arrives in time, by default within 15 seconds. Nothing runs until a subscriber
 * subscribes.
 */
package com.prirator.support.app;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class Async {
    /**
     * These defaults are mutable, and a change applies to every later start call made without an
     * explicit timeout.
     */
    public static long defaultTimeout = 15;
    public static TimeUnit defaultUnit = TimeUnit.SECONDS;

    public static <T> Observable<T> start(final Func0<T> func) {
        return start(func, defaultTimeout, defaultUnit);
    }

    public static <T> Observable<T> start(final Func0<T> func, long timeout, TimeUnit unit) {
        return Observable
                .create(new Observable.OnSubscribe<T>() {
                    @Override
                    public void call(Subscriber<? super T> subscriber) {
                        try {
                            // The function is called once per subscription; its value is emitted
                            // and the stream completes, and any exception becomes onError instead.
                            subscriber.onNext(func.call());
                            subscriber.onCompleted();
                        } catch (Exception ex) {
                            subscriber.onError(ex);
                        }
                    }
                })
                .timeout(timeout, unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> start(Observable<T> observable) {
        return start(observable, defaultTimeout, defaultUnit);
    }

    public static <T> Observable<T> start(Observable<T> observable, long timeout, TimeUnit unit) {
        return observable
                .timeout(timeout, unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
