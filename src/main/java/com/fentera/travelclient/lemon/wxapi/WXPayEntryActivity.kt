/*
 * Receives the WeChat payment result. The activity builds an IWXAPI for the app id and hands each
 * incoming intent to it; the SDK then calls back onResp, which logs the response, posts its error
 * code on RxBus as a CodeEvent and closes the screen.
 */
package com.fentera.travelclient.lemon.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fentera.baselibrary.util.LogUtils
import com.fentera.baselibrary.util.RxBus
import com.fentera.travelclient.App
import com.fentera.travelclient.common.event.CodeEvent
import com.fentera.travelclient.lemon.R
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxpay_entry)

        api = WXAPIFactory.createWXAPI(this, App.WX_APP_ID)

        // handleIntent reads the launching intent and calls onResp or onReq on this handler.
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newer intent when the running activity is reused.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp) {
        LogUtils.log("baseresp.getType = ${resp.type} errorCode :${resp.errCode} str:${resp.errStr}")

        // Forward the payment result code to subscribers
        RxBus.post(CodeEvent(resp.errCode))

        this@WXPayEntryActivity.finish()
    }

    override fun onReq(req: BaseReq?) {}
}
