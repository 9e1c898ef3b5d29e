/*
 * A base tick from Observable.interval on the io scheduler drives a list of callbacks, each firing
 * on every Nth tick. Timer.start(interval, unit) only builds the timer; the instance start() must
 * then be called to subscribe, and stop() ends the ticks. Each setTimer adds a callback and
 * returns its subject viewed on the main thread, so values are produced on an io thread and
 * delivered on the UI thread.
 */
package com.prirator.support.app;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class Timer {
    private Observable<Long> tick;
    private long interval;
    private TimeUnit unit;
    private Subscription tickSubscription;
    private CopyOnWriteArrayList<Callback<?>> callbacks = new CopyOnWriteArrayList<Callback<?>>();

    private Timer(long interval, TimeUnit unit) {
        this.interval = interval;
        this.unit = unit;
        // The first tick, numbered 0, arrives one full interval after subscribing, not at once.
        this.tick = Observable.interval(this.interval, this.unit, Schedulers.io());
    }

    public void start() {
        tickSubscription = tick.subscribe(new Action1<Long>() {
            @Override
            public void call(Long tickCount) {

                // The list is copied on write, so timers may be added after start() while this loop runs.
                for(Callback<?> item : callbacks) {
                    // A callback's interval counts base ticks, e.g. callback 3 fires at ticks 0, 3, 6.
                    // A zero interval throws ArithmeticException.
                    if (tickCount % item.getInterval() == 0L) {
                        item.setTick();
                    }
                }
            }
        });
    }

    public void stop() {
        // This ends the base ticks, but the callbacks' subjects never complete, so their
        // subscribers are not told.
        tickSubscription.unsubscribe();
    }

    /**
     * The index is the position in the order of setTimer calls, starting at 0; the new interval
     * applies from the next base tick.
     */
    public void resetTimer(int index, long newInterval) {
        Callback<?> callback = callbacks.get(index);
        callback.setInterval(newInterval);
    }

    public <T> Observable<T> setTimer(long interval, final Func0<T> func) {
        Callback<T> callback = new Callback<T>() {
            @Override
            public void call() {
                getSubject().onNext(func.call());
            }
        };

        callback.setInterval(interval);
        callbacks.add(callback);
        return callback.toObservable();
    }

    public <T> Observable<T> setTimer(long interval, final Func1<Long, T> func) {
        Callback<T> callback = new Callback<T>() {
            @Override
            public void call() {
                // getTick is this callback's own fire count, raised just before call, so the first
                // call sees 1. For example, interval 3 yields 1, 2, 3 at base ticks 0, 3, 6.
                getSubject().onNext(func.call(getTick()));
            }
        };

        callback.setInterval(interval);
        callbacks.add(callback);
        return callback.toObservable();
    }

    public Observable<Long> setTimer(long interval) {
        Callback<Long> callback = new Callback<Long>() {
            @Override
            public void call() {
                getSubject().onNext(getTick());
            }
        };

        callback.setInterval(interval);
        callbacks.add(callback);
        return callback.toObservable();
    }

    public static Timer start(long interval, TimeUnit unit) {
        return new Timer(interval, unit);
    }

    /**
     * Per-timer state: an interval in base ticks, a fire counter, and a subject whose main-thread
     * view is built once and shared by all subscribers.
     */
    private static abstract class Callback <T> {
        private long interval;
        private long tick;
        private PublishSubject<T> subject;
        private Observable<T> subjectObservable;

        protected Callback() {
            tick = 0L;
            // A PublishSubject delivers only values emitted after a subscriber joins, so fires
            // before subscription are lost.
            subject = PublishSubject.create();
            subjectObservable = subject.observeOn(AndroidSchedulers.mainThread());
        }

        private Observable<T> toObservable() {
            return subjectObservable;
        }

        public PublishSubject<T> getSubject() {
            return subject;
        }

        public long getTick() {
            return tick;
        }

        public void setTick() {
            tick += 1;
            call();
        }

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        public abstract void call();
    }
}
