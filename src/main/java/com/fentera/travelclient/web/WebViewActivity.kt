/*
 * Shows a web page whose URL arrives as an intent extra, with a toolbar title chosen from that
 * URL, a progress bar and a tap-to-retry error view. initData reads the extras, installs a
 * WebViewClient and a WebChromeClient that switch the progress bar, page and error view on and
 * off, and then loads the page. The loadError flag carries a main-frame error from the error
 * callback to onPageFinished.
 */
package com.fentera.travelclient.web

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.AppUtils
import com.fentera.baselibrary.util.LogUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun initViews() {

    }

    override fun initData(bundle: Bundle?) {

        val webUrl = intent.getStringExtra(WebUrls.keyWebUrl)
        val webUrlNotice = intent.getStringExtra(WebUrls.keyWebUrlNotice)

        var toolbarTitle = ""

        if (!(webUrl.isNullOrEmpty())) {

            // Both URLs are rebuilt from the current campus on each read, so a match needs the
            // same campus as when the extra was built. The second case matches a bike-type URL
            // with any id appended, e.g. detailBikeTypeUrl + "3".
            when {
                webUrl == WebUrls.detailUrl -> toolbarTitle = "计费说明"
                webUrl.indexOf(WebUrls.detailBikeTypeUrl) != -1 -> toolbarTitle = "计价规则" //获取包含子字符串的位置
                else -> toolbarTitle = ""
            }

        }

        setToolBar(toolbar, tvToolbarTitle, toolbarTitle)

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // This runs after a failed load too. The page is shown only if no main-frame error
                // was flagged, and the flag is cleared so the next load starts clean.
                pbLoadWeb.setShow(false)
                if (!loadError) webView.setShow(true)
                loadError = false
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // A failed image or script leaves the page in place; only the page itself failing shows the error.
                if (request?.isForMainFrame != true) return

                loadError = true

                webView.setShow(false)
                tvLoadError.setShow(true)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                // Progress values of 10 or less are not written to the bar.
                if (newProgress > 10) pbLoadWeb.progress = newProgress
            }
        }

        val webSettings = webView.settings
        //支持javaScript
        webSettings.javaScriptEnabled = true

        LogUtils.log("WebView UA:" + webSettings.userAgentString)

        // The suffix is added only to webUrl, which already has a query string, hence the leading
        // "&".
        appId = when (AppUtils.getChannel(this)) {
            "fentera" -> "&client_app_id=YOUR_WECHAT_APP_ID"
            "lemon" -> "&client_app_id=YOUR_LEMON_WECHAT_APP_ID"
            else -> "&client_app_id=YOUR_WECHAT_APP_ID"
        }

        // webUrl takes precedence over webUrlNotice; with neither extra set, an empty string is
        // loaded.
        val finalUrl = when {
            (!(webUrl.isNullOrEmpty())) -> "$webUrl$appId"
            (webUrlNotice.isNullOrEmpty()) -> ""
            else -> webUrlNotice
        }

        // Retry hides the error and reloads the same URL. The page itself stays hidden until a
        // load finishes without an error.
        tvLoadError.setOnClickListener { view ->
            tvLoadError.setShow(false)
            loadPage(finalUrl)
        }
        loadPage(finalUrl)
    }

    private lateinit var appId: String

    private var loadError = false

    private fun loadPage(url: String?) {
        pbLoadWeb.setShow(true)

        webView.loadUrl(url)
    }
}
