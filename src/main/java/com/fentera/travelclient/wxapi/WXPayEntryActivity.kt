/*
 * Receives the WeChat SDK's payment result, logs it, posts its error code on RxBus as a CodeEvent
 * and then closes itself. The IWXAPI built in onCreate is reused in onNewIntent, so onCreate must
 * have run first. A result delivered to an already-running instance is handled the same way as one
 * delivered at launch.
 */
package com.fentera.travelclient.wxapi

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

/**
 * 微信支付结果回调
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxpay_entry)

        api = WXAPIFactory.createWXAPI(this, App.WX_APP_ID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent() in step with the newly delivered intent before it is handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * Requests from WeChat are ignored; only responses are acted on.
     */
    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp) {
        //返回码
        LogUtils.log("baseresp.getType = " + resp.type + " errorCode :" + resp.errCode + " str:" + resp.errStr)
        // Subscribers receive the raw errCode and must interpret it themselves.
        RxBus.post(CodeEvent(resp.errCode))
        finish()
    }
}
