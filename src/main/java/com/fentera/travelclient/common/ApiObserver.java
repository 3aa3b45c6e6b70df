/*
 * Adapts RxJava's four callbacks to two: onSuccess for data and onError for ApiException.
 */
package com.fentera.travelclient.common;

import com.fentera.baselibrary.error.ApiException;
import com.fentera.baselibrary.error.ExceptionHandler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 接口观察者：数据交给 onSuccess（data 为 null 的成功也会到这里），异常经 ExceptionHandler 转换后交给
 * onError(ApiException)。
 * Java 写成，这样 Kotlin 子类的 onSuccess 参数可以声明为可空或非空。
 */
public abstract class ApiObserver<T> implements Observer<T> {

    /**
     * Records whether onNext ran, so onComplete calls onSuccess(null) only for a stream that
     * completed without an item.
     */
    private boolean received = false;

    public abstract void onSuccess(T data);

    /**
     * Does nothing by default; subclasses override it to handle failures.
     */
    public void onError(ApiException exception) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        received = true;
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // Every Throwable reaches the ApiException overload after conversion.
        onError(ExceptionHandler.INSTANCE.toApiException(e));
    }

    @Override
    public void onComplete() {
        if (!received) onSuccess(null);
    }
}
