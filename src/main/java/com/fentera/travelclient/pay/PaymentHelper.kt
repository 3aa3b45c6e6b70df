/*
 * Hands a payment to the Alipay or WeChat SDK. payByAlipay passes the order string from
 * PayOrderData to PayTask.payV2 and returns the SDK's result map. payByWeChat Base64-decodes a
 * JSON payload, copies its fields into a PayReq and sends it through a WeChat API registered with
 * App.WX_APP_ID.
 */
package com.fentera.travelclient.pay

import android.app.Activity
import android.util.Base64
import com.alipay.sdk.app.PayTask
import com.fentera.travelclient.App
import com.fentera.travelclient.common.data.PayOrderData
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

class PaymentHelper{

    /**
     * 支付宝app支付的回调处理
     */
    fun payByAlipay(activity: Activity, payOrderData: PayOrderData): Map<String, String> {
        val alipay = PayTask(activity)
        // payV2 blocks until the Alipay flow ends, so callers must run this off the main thread.
        // The true argument lets the SDK show its own loading indicator.
        return alipay.payV2(
            payOrderData.str,
            true
        )
    }

    /**
     * 微信app支付的回调处理
     */
    fun payByWeChat(activity: Activity, str: String) {
        val wxapi = WXAPIFactory.createWXAPI(activity, null)
        wxapi.registerApp(App.WX_APP_ID)
        val bytes = Base64.decode(str, Base64.DEFAULT)
        // The decoded bytes become text in the platform default charset, and JSONObject throws if
        // that text is not valid JSON.
        val payStr = String(bytes)

        val wxResponse = JSONObject(payStr)
        val req = PayReq()
        // optString returns an empty string for a missing key, so an absent field is sent empty
        // rather than causing an exception.
        req.appId =  wxResponse.optString("appid")
        req.partnerId = wxResponse.optString("partnerid")
        req.prepayId= wxResponse.optString("prepayid")
        req.nonceStr= wxResponse.optString("noncestr")
        req.timeStamp= wxResponse.optString("timestamp")
        req.packageValue= wxResponse.optString("package")
        req.sign= wxResponse.optString("sign")
        wxapi.sendReq(req)
    }
}
