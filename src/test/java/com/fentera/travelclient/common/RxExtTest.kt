/*
 * Checks the Rx extensions that unwrap BaseResponse and retry requests, observed through
 * ApiObserver. convertData turns a response into its data or into an ApiException with the
 * response's code and message. retryRequest resubscribes once after a timeout and maps any
 * remaining failure through the app's exception codes. Observable.just and the trampoline
 * scheduler keep every subscription on the test thread, so outcome() returns only after the
 * observer has been called.
 */
package com.fentera.travelclient.common

import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.base.BaseResponse
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicInteger

class RxExtTest {

    // the retry's timer runs on the computation scheduler: run it on the test's thread
    @Before fun sameThread() = RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }

    @After fun reset() = RxJavaPlugins.reset()

    /** What an ApiObserver was told: the data, or the failure. */
    private fun <T> outcome(source: Observable<T>): Any? {
        var result: Any? = "nothing"
        source.subscribe(object : ApiObserver<T>() {
            override fun onSuccess(data: T?) { result = data }
            override fun onError(exception: ApiException) { result = exception.code to exception.message }
        })
        return result
    }

    @Test
    fun unwrapsTheResponseBody() {
        // Data reaches onSuccess only when status is true and the code is 200. A code of -2001, or
        // a false status, becomes an ApiException carrying that code and the response's message.
        assertEquals("bike", outcome(Observable.just(BaseResponse(true, 200, "", "bike")).convertData()))
        // a success without data still reaches onSuccess, with null
        assertNull(outcome(Observable.just(BaseResponse<String?>(true, 200, "", null)).convertData()))
        assertEquals(-2001 to "押金未交", outcome(Observable.just(BaseResponse(true, -2001, "押金未交", "x")).convertData()))
        assertEquals(200 to "失败", outcome(Observable.just(BaseResponse(false, 200, "失败", "x")).convertData()))
    }

    /**
     * Each subscription, including each retry, increments the counter. The first times
     * subscriptions time out, and later ones succeed.
     */
    private fun failingTimes(times: Int, subscriptions: AtomicInteger) = Observable.defer {
        if (subscriptions.incrementAndGet() <= times) Observable.error<String>(SocketTimeoutException()) else Observable.just("ok")
    }

    @Test
    fun retriesATimeoutOnceOnly() {
        val once = AtomicInteger()
        // One timeout and then success gives "ok" after 2 subscriptions. Two timeouts also stop at
        // 2 subscriptions, and the second timeout becomes code 1003.
        assertEquals("ok", outcome(failingTimes(1, once).retryRequest()))
        assertEquals(2, once.get())

        val twice = AtomicInteger()
        assertEquals(1003 to "超时了,请检查网络后重试", outcome(failingTimes(2, twice).retryRequest()))
        assertEquals(2, twice.get())

        val other = AtomicInteger()
        val notRetried = Observable.defer { other.incrementAndGet(); Observable.error<String>(IllegalStateException("boom")) }
        // A non-timeout failure is not retried: 1 subscription, mapped to 1005 with its own
        // message.
        assertEquals(1005 to "boom", outcome(notRetried.retryRequest()))
        assertEquals(1, other.get())
    }
}
