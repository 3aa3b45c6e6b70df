package com.fentera.travelclient.common

import androidx.annotation.CheckResult
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.error.ExceptionHandler
import com.fentera.baselibrary.util.LogUtils
import com.fentera.travelclient.common.base.BaseResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/**
 * oneStop: 网络请求一气合成，线程切换 + 数据转换 + 异常重试处理
 * 加上@CheckResult注解 该注解表示调用务必使用,否则会报warning
 */
@CheckResult
fun <T> Observable<BaseResponse<T>>.oneStop(): Observable<T> {
    // retryRequest comes last so a retry resubscribes the whole chain, running the request again
    // on the io scheduler. Only SocketTimeoutException is retried.
    return applySchedulers()
        .convertData()
        .retryRequest()
}

/**
 * convertData: 网络返回数据结构 BaseResponse<T> 数据转换
 */
fun <T> Observable<BaseResponse<T>>.convertData(): Observable<T> {
    return this.flatMap {
        // RxJava 2 rejects null items, so a successful response whose data is null completes
        // empty (ApiObserver then calls onSuccess(null)).
        if (it.code != 200 || !it.status) {
            Observable.error<T>(ExceptionHandler.toApiException(ApiException(it.code, it.msg, data = it.data)))
        } else {
            if (it.data == null) Observable.empty() else Observable.just(it.data)
        }
    }
}

/**
 * applySchedulers: 线程切换
 */
@CheckResult
fun <T> Observable<T>.applySchedulers(): Observable<T> {
    return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * retryRequest: 异常处理
 */
@CheckResult
fun <T> Observable<T>.retryRequest(): Observable<T> {
    // retryWhen calls this handler once per subscription, so each subscription has its own counter
    // and makes at most one timeout retry.
    return this.retryWhen { errorObservable ->
        var retryCounts = 0
        errorObservable.flatMap { throwable ->
            when (throwable) {
                //okhttp 链接超时 只重试一次 其他异常不再重试
                is SocketTimeoutException -> {
                    if (retryCounts < 1) {
                        // 记录重试次数
                        retryCounts++
                        LogUtils.log("okhttp request 重试次数 = $retryCounts")
                        // Emitting any item makes retryWhen resubscribe. A zero timer retries at
                        // once, with no delay.
                        Observable.timer(0, TimeUnit.MILLISECONDS)
                    } else {
                        Observable.error(throwable)
                    }
                }
                else -> Observable.error(throwable)
            }
        }
    }
}
