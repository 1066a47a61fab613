/*
 * Observer base that logs through Timber and never rethrows: subclasses override
 * onNextWithCatchError, and any Exception it throws is logged in onNext rather than passed to
 * RxJava.
 */
package com.snail.snailbox.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * 统一的订阅者，onNext中的异常不会中断订阅
 */
public class BaseSubscriber<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        try {
            onNextWithCatchError(t);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    protected void onNextWithCatchError(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Timber.e(e);
    }

    @Override
    public void onComplete() {
    }
}
