/*
 * Runs bike-order payments and account recharges over Alipay and WeChat, and checks payment
 * status. Each public method builds an RxJava chain that asks the server to pay or create an
 * order, may pass the reply to PaymentHelper to open the payment app, and for Alipay polls
 * confirmPayResult every 3 s. Polling ends on a final code or after three in-progress answers.
 * Results go to the MutableLiveData fields that screens observe, with errors split by path:
 * payError, alipayError, wxPayError and queryError. Polling state is kept in locals of each call,
 * so calls never share a counter.
 */
package com.fentera.travelclient.pay

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.convertData
import com.fentera.travelclient.common.oneStop
import com.fentera.travelclient.common.data.PayOrderData
import com.fentera.travelclient.common.data.WXSuccessData
import com.fentera.travelclient.common.model.PayChannel
import com.fentera.travelclient.common.model.RechargeType
import com.fentera.travelclient.common.retryRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Objects
import java.util.concurrent.TimeUnit

class PayViewModel : BaseViewModel() {

    /**
     * Opens the Alipay or WeChat app from the order data the server returns; every payment branch
     * except the balance-only one goes through it.
     */
    private val paymentLauncher = PaymentHelper()

    /**
     * Set only by the balance-only path of payForBike, with the order data the server returns.
     */
    val payOrder = MutableLiveData<PayOrderData?>()
    /**
     * Gets null when nothing was left to pay (bike Alipay reply 200 without polling, or WeChat
     * reply 200), and gets the reply data when an Alipay poll ends with 200.
     */
    val emptyPayResult = MutableLiveData<Objects>()
    val payError = MutableLiveData<ApiException>()


    /**
     * Default error target of handlePayResponse, so it gets both payAlipay request errors and its
     * failed or unfinished poll results.
     */
    val alipayError = MutableLiveData<ApiException>()
    /**
     * The flag in WXSuccessData is true for bike payments (payForBike) and false for recharges
     * (payWechat), so one observer can tell the two apart.
     */
    val wxSuccess = MutableLiveData<WXSuccessData>()

    val wxPayError = MutableLiveData<ApiException>()


    /**
     * Written only by handlePayResponse on a 200, together with emptyPayResult.
     */
    val orderEmptyResult = MutableLiveData<Objects>()
    /**
     * Pays a bike order: with no channel, the charge goes to balances only; with ZHIFUBAO or
     * WEIXIN, the app for that channel is opened. Any other channel does nothing.
     */
    fun payForBike(
        activity: Activity,
        orderId: String,
        balance: Double = 0.0,
        virtualBalance: Double = 0.0,
        cash: Double? = 0.0,
        channel: PayChannel? = null,
        card: String? = null,
        coupon: String? = null
    ) {
        // With channel null, the elvis below always yields BALANCE, so the server is told to take
        // the amount from balance and virtual balance.
        if (channel == null) {
            val observable =
                apiService.payForUseBike(
                    orderId,
                    balance,
                    virtualBalance,
                    channel ?: PayChannel.BALANCE,
                    cash,
                    card,
                    coupon
                )
                    .observeOn(Schedulers.io())

            // Subscribes only when oneStop returns a non-null stream; otherwise no request is made
            // and no LiveData changes.
            observable.oneStop()?.let {
                it.subscribe(object : ApiObserver<PayOrderData>() {
                    override fun onSuccess(data: PayOrderData) {
                        payOrder.value = data
                    }

                    override fun onError(exception: ApiException) {
                        payError.value = exception
                    }

                })
            }
        } else {
            //需要支付
            when (channel) {
                //阿里支付
                PayChannel.ZHIFUBAO -> {
                    //轮询支付结果  请求
                    val tryIntervalMs = 3000L
                    // Requests start at 0, 3 and 6 s; concatMap sends each one after the previous
                    // answer, so the count limits requests sent.
                    val maxTryCount = 3//次数
                    // Captured by the takeUntil lambda and counts only in-progress (201) answers;
                    // answers with other codes don't add to it.
                    var tryCount = 0    //轮询次数
                    // Stays null when the pay request itself returns 200, and onSuccess uses that
                    // null to mean nothing had to be paid.
                    var lastResp: BaseResponse<Objects>? = null
                    // balance and virtualBalance are sent as 0.0 here whatever the caller passed,
                    // while cash, card and coupon are passed on.
                    val observable =
                        apiService.payForUseBike(
                            orderId,
                            0.0,
                            0.0,
                            channel,
                            cash,
                            card,
                            coupon
                        )
                            .subscribeOn(Schedulers.io())
                            .flatMap { payData ->
                                if (payData.code == 200) {
                                    //不需要支付
                                    Observable.just(payData)
                                } else {
                                    // Any code other than 200 is treated as needing Alipay: the
                                    // app is launched with the reply data, then polling starts at
                                    // once with a first check at 0 ms.
                                    paymentLauncher.payByAlipay(activity, payData.data!!)
                                    // 轮询
                                    Observable.interval(0L, tryIntervalMs, TimeUnit.MILLISECONDS)
                                        .concatMap {
                                            // Each poll asks about the payment order's uuid from
                                            // the first reply, not about orderId.
                                            apiService.confirmPayResult(payData.data!!.payOrderDO.uuid)
                                        }
                                        .takeUntil {
                                            if (it.code == 200) {
                                                //支付完成
                                                lastResp = it
                                                // takeUntil passes on the answer that ends polling and
                                                // takeLast(1) hands only that one to onSuccess.
                                                true
                                            } else {
                                                // Example: answers 201, 201, 201 raise tryCount to
                                                // 1, 2, 3; the third stops polling with lastResp
                                                // holding that 201, which handlePayResponse turns
                                                // into the fixed failure message.
                                                if (it.code == 201) {
                                                    //支付中
                                                    tryCount++
                                                    if (tryCount >= maxTryCount) {
                                                        lastResp = it
                                                        true
                                                    } else {
                                                        false
                                                    }
                                                } else {
                                                    //其他状态结束轮询
                                                    lastResp = it
                                                    // Any code other than 200 or 201, such as a
                                                    // server-side failure, ends polling at once and is
                                                    // reported with its own msg.
                                                    true
                                                }
                                            }
                                        }.takeLast(1)
                                }
                            }

                    // Both branches of the flatMap emit one final answer, so onSuccess fires once,
                    // whether or not polling ran.
                    observable.observeOn(AndroidSchedulers.mainThread())?.let {
                        it.subscribe(object : ApiObserver<Any>() {
                            override fun onSuccess(data: Any) {
                                if (lastResp == null) {
                                    emptyPayResult.value = null
                                } else {
                                    // payError is passed explicitly, so bike payment failures go
                                    // to payError rather than to the default alipayError.
                                    handlePayResponse(lastResp, payError)
                                }
                            }

                            override fun onError(exception: ApiException) {
                                payError.value = exception
                            }
                        })
                    }
                }
                //微信支付
                PayChannel.WEIXIN -> {
                    val observable = apiService.payForUseBike(
                        orderId,
                        0.0,
                        0.0,
                        channel,
                        cash,
                        card,
                        coupon
                    )
                        .subscribeOn(Schedulers.io())
                        .flatMap {
                            // The flatMap turns the pay reply into a String: empty for nothing to
                            // pay, the payment order's uuid once WeChat has been launched, or an
                            // error.
                            when (it.code) {
                                200 -> {
                                    Observable.just("")
                                }
                                201 -> {
                                    /* 会跳转微信 */
                                    paymentLauncher.payByWeChat(activity, it.data?.str!!)
                                    Observable.just(it.data!!.payOrderDO.uuid)
                                }
                                else -> {
                                    // Carries the server's code, msg and data into an
                                    // ApiException, so the failure reaches onError and then
                                    // wxPayError.
                                    Observable.error(
                                        ApiException(
                                            it.code,
                                            it.msg,
                                            data = it.data
                                        )
                                    )
                                }
                            }
                        }
                    observable?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(object : ApiObserver<String>() {
                            override fun onSuccess(data: String) {
                                // The empty string from a 200 reply means the order was already
                                // settled.
                                if (data.isNullOrEmpty()) {
                                    emptyPayResult.value = null
                                } else {
                                    wxSuccess.value = WXSuccessData(data, true)
                                }
                            }

                            override fun onError(exception: ApiException) {
                                wxPayError.value = exception
                            }
                        })
                }
                else -> {}
            }
        }
    }

    /**
     * Recharges over Alipay: creates a pay order, launches Alipay with the converted order data,
     * then polls its uuid with the same rules and limits as the bike Alipay branch.
     */
    fun payAlipay(activity: Activity, payType: RechargeType, payAmount: Double, uuid: String?) {
        // Declared outside the flatMap so onSuccess can read the final poll answer; each call gets
        // its own copy.
        var lastResp: BaseResponse<Objects>? = null
        var callback =
            apiService.createPayOrder(
                payType,
                PayChannel.ZHIFUBAO, payAmount,
                uuid
            )
            .convertData()
            .subscribeOn(Schedulers.io())
            ?.flatMap { orderData ->
                paymentLauncher.payByAlipay(activity, orderData)
                //轮询支付结果
                val tryIntervalMs = 3000L
                // At most three in-progress answers are waited for, so a payment still pending
                // after about 6 s is reported as failed.
                val maxTryCount = 3
                var tryCount = 0
                Observable.interval(0L, tryIntervalMs, TimeUnit.MILLISECONDS)
                    .concatMap {
                        apiService.confirmPayResult(orderData.payOrderDO.uuid)
                    }
                    .takeUntil {
                        if (it.code == 200) {
                            //支付完成
                            lastResp = it
                            true
                        } else {
                            if (it.code == 201) {
                                //支付中
                                tryCount++
                                if (tryCount >= maxTryCount) {
                                    lastResp = it
                                    true
                                } else {
                                    false
                                }
                            } else {
                                //其他状态结束轮询
                                lastResp = it
                                true
                            }
                        }
                    }.takeLast(1)
            }
        callback?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object :
            ApiObserver<BaseResponse<Objects>>() {
            override fun onSuccess(data: BaseResponse<Objects>) {
                // Ignores data and uses lastResp, which takeUntil set from that same final answer;
                // the error target defaults to alipayError.
                handlePayResponse(lastResp)
            }

            override fun onError(exception: ApiException) {
                // Alipay recharge errors are posted on alipayError, the same LiveData
                // handlePayResponse uses for payment failures.
                alipayError.value = exception
            }
        })
    }

    /**
     * Recharges over WeChat: creates a pay order, launches WeChat with its str payload, and passes
     * on only the payment order's uuid. The app never reports the result here, so the caller must
     * check later, for example with pollPayStatus.
     */
    fun payWechat(activity: Activity, payType: RechargeType, payAmount: Double, uuid: String?) {
        val callback =
            apiService.createPayOrder(payType, PayChannel.WEIXIN, payAmount, uuid).convertData()
                .subscribeOn(Schedulers.io())
                ?.map {
                    // Runs in map on the IO scheduler, so the app is launched before the uuid is
                    // emitted downstream.
                    paymentLauncher.payByWeChat(activity, it.str)
                    it.payOrderDO.uuid
                }
        callback?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : ApiObserver<String>() {
            override fun onSuccess(data: String) {
                wxSuccess.value = WXSuccessData(data, false)
            }

            override fun onError(exception: ApiException) {
                wxPayError.value = exception
            }
        })
    }

    /**
     * Polls the status of an existing payment order by its id, reporting to queryResult or
     * queryError instead of the payment LiveData.
     */
    fun pollPayStatus(payOrderId: String) {
        var lastResp: BaseResponse<Objects>? = null
        var tryCount = 0
        val tryIntervalMs = 3000L
        val maxTryCount = 3
        val observable =
            Observable.interval(
                0L,
                tryIntervalMs,
                TimeUnit.MILLISECONDS
            )
                .subscribeOn(Schedulers.io())
                .concatMap { apiService.confirmPayResult(payOrderId) }
                .takeUntil {
                    if (it.code == 200) {
                        //支付完成
                        lastResp = it
                        true
                    } else {
                        if (it.code == 201) {
                            //支付中
                            tryCount++
                            if (tryCount >= maxTryCount) {
                                lastResp = it
                                true
                            } else {
                                false
                            }
                        } else {
                            //其他状态结束轮询
                            lastResp = it
                            true
                        }
                    }
                }.takeLast(1).observeOn(AndroidSchedulers.mainThread())


        // retryRequest wraps the whole polling chain, and onSuccess reads only the lastResp
        // captured in takeUntil.
        observable.retryRequest().subscribe(object : ApiObserver<BaseResponse<Objects>>() {
            override fun onSuccess(data: BaseResponse<Objects>) {
                // A 200 posts the reply data as the result; a 201 after three tries and any other
                // code post errors, 201 with the fixed failure message and others with the
                // server's msg.
                lastResp?.let {
                    when (it.code) {
                        200 -> {
                            queryResult.value = it.data
                        }
                        201 -> {
                            queryError.value = ApiException(it.code, "支付失败，请稍后再试", null)
                        }
                        else -> {
                            queryError.value = ApiException(it.code, it.msg, null)
                        }
                    }
                } ?: run {
                    // Reached only if the stream completed with a value but takeUntil never stored
                    // an answer.
                    queryError.value = ApiException(message = "支付失败，请稍后再试")
                }
            }

            override fun onError(exception: ApiException) {
                queryError.value = exception
            }
        })
    }

    /**
     * Declared after pollPayStatus, but property initializers run at construction, so both exist
     * before any poll callback can use them.
     */
    val queryResult = MutableLiveData<Objects>()
    val queryError = MutableLiveData<ApiException>()

    /**
     * Shared by both Alipay paths. A 200 posts the same data to emptyPayResult and
     * orderEmptyResult; every other outcome goes to errorData (payForBike: payError, which its
     * screen observes; payAlipay: alipayError).
     */
    private fun handlePayResponse(apiResp: BaseResponse<Objects>?, errorData: MutableLiveData<ApiException> = alipayError) {
        // A null response is reported as a failure with the fixed message, not as success.
        if (apiResp == null) {
            errorData.value = ApiException(message = "支付失败，请稍后再试")
        } else {
            when (apiResp.code) {
                200 -> {
                    emptyPayResult.value = apiResp.data
                    orderEmptyResult.value = apiResp.data
                }
                201 -> {
                    errorData.value = ApiException(apiResp.code, "支付失败，请稍后再试", null)
                }
                else -> {
                    errorData.value = ApiException(apiResp.code, apiResp.msg, null)
                }
            }
        }
    }
}
