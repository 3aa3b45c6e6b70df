package com.fentera.travelclient.main_mine.ui

import android.os.Bundle
import com.fentera.baselibrary.util.AppUtils
import com.fentera.travelclient.PrivacyPolicyActivity
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import kotlinx.android.synthetic.main.activity_about_us.*
import org.jetbrains.anko.startActivity

class AboutUsActivity : BaseActivity() {

    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(toolbar, tvToolbarTitle, getString(R.string.setting_about_us))

        llUseBikeAgreement.setOnClickListener {
            // Opens the shared web view, passing WebUrls.userUrl as an extra stored under the key
            // WebUrls.keyWebUrl.
            startActivity<WebViewActivity>(WebUrls.keyWebUrl to WebUrls.userUrl)
        }

        llUserAgreement.setOnClickListener {
            startActivity<PrivacyPolicyActivity>()
        }

        // 按渠道显示版权与备案信息
        val channel = AppUtils.getChannel(this)
        // The channel string must match a branch exactly, case included. Any channel other than
        // the two listed falls to the else branch.
        tvCompanyVersion.text = when (channel) {
            "fentera" -> "星河出行 版权所有 沪ICP备00000000号-2"
            "lemon" -> "青木出行 版权所有 渝ICP备00000000号-1"
            else -> ""
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initViews() {

    }
}
