/*
 * Shows a usage-help menu: each of five rows opens WebViewActivity with a different help page URL
 * passed under WebUrls.keyWebUrl.
 */
package com.fentera.travelclient.main_travel.ui.customer_service

import android.os.Bundle
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import kotlinx.android.synthetic.main.activity_use_explain.*
import org.jetbrains.anko.intentFor

class UseExplainActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_use_explain
    }

    /**
     * All setup happens here: the toolbar and the five row listeners, each starting a new web
     * screen on every tap.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(toolbar, tvToolbarTitle, "")
        ll1.setOnClickListener {
           startActivity(intentFor<WebViewActivity>(WebUrls.keyWebUrl to WebUrls.newComerUrl))
        }
        ll2.setOnClickListener {
            startActivity(intentFor<WebViewActivity>(WebUrls.keyWebUrl to WebUrls.beforeUsingUrl))
        }
        ll3.setOnClickListener {
            startActivity(intentFor<WebViewActivity>(WebUrls.keyWebUrl to WebUrls.bikeSafeUrl))
        }
        ll4.setOnClickListener {
            startActivity(intentFor<WebViewActivity>(WebUrls.keyWebUrl to WebUrls.damageCompensationUrl))
        }
        ll5.setOnClickListener {
            startActivity(intentFor<WebViewActivity>(WebUrls.keyWebUrl to WebUrls.userUrl))
        }
    }

    /**
     * Nothing is done here; the screen has no observers and all view setup is in initData.
     */
    override fun initViews() {
    }

}
