/*
 * Ignores every item and every completion, and only forwards errors, converted, to an overload
 * that does nothing unless overridden.
 */
package com.fentera.travelclient.common

import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.error.ExceptionHandler
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 只关心完成与失败的观察者：异常经 ExceptionHandler 转换后交给 onError(ApiException)
 */
abstract class ResponseObserver<T> : Observer<T> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) {}

    override fun onComplete() {}

    override fun onError(e: Throwable) = onError(ExceptionHandler.toApiException(e))

    open fun onError(exception: ApiException) {}
}
