/*
 * Shared instance handing out Observable.timer streams that emit a single 0 on the Android main
 * thread once the delay in milliseconds has passed.
 */
package com.snail.snailbox.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 定时：延时后在主线程发出一次，需要循环时由调用方再次开启
 */
public class IntervalUtil {

    private static final IntervalUtil INSTANCE = new IntervalUtil();

    public static IntervalUtil getInstance() {
        return INSTANCE;
    }

    public Observable<Long> interval(long millisecond) {
        return Observable.timer(millisecond, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
    }
}
