package com.prirator.support.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func0;

public class PageActivity extends Activity {
    /**
     * Read at construction, so App must already be created, which the framework does before
     * activities.
     */
    private final App app = App.current();

    /**
     * 获取对象
     * @param cls 类
     * @param <R> 类型
     * @return 对象
     */
    protected <R> R require(Class<R> cls) {
        return app.require(cls);
    }

    /**
     * 异步处理
     * @param func 处理方法
     * @param <R> 内容类型
     * @return 异步处理
     */
    protected <R> Observable<R> async(Func0<R> func) {
        return Async.start(func);
    }

    /**
     * 异步处理
     * @param func 处理方法
     * @param timeout 超时时间
     * @param unit 时间类型
     * @param <R> 内容类型
     * @return 异步处理
     */
    protected <R> Observable<R> async(Func0<R> func, long timeout, TimeUnit unit) {
        return Async.start(func, timeout, unit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Always returns null for now; callers must not subscribe to the result.
     */
    public Observable<View> setEvent(int id) {
        return null;
    }
}
