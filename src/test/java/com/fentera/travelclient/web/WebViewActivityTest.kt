/*
 * Checks WebViewActivity: which URL it loads for each intent key, which page the
 * billing-explanation and agreement buttons hand it, and how it switches between the web view and
 * the error text when loads fail. Loaded URLs are read from Robolectric's shadow WebView. Failures
 * are injected with failLoad, which calls the screen's WebViewClient directly.
 */
package com.fentera.travelclient.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.fentera.travelclient.AppRun
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.common.api.TestServer
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.ui.AboutUsActivity
import com.fentera.travelclient.widget.CustomWebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** The web page screen loads the URL it is handed (the lemon app id added), or a notice URL as is; the screens that open it hand their page. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private fun open(key: String, url: String): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra(key, url)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    /**
     * lastLoadedUrl is the URL the screen most recently passed to the web view to load.
     */
    private fun WebViewActivity.loaded() = shadowOf(findViewById<CustomWebView>(R.id.webView)).lastLoadedUrl

    @Test
    fun loadsTheHandedUrl() {
        TestServer.start()
        AppSettings.campusId = "c7"
        val billing = open(WebUrls.keyWebUrl, WebUrls.detailUrl)
        // Under keyWebUrl, the screen appends &client_app_id with the lemon app id to the URL it
        // was handed.
        assertEquals(WebUrls.detailUrl + "&client_app_id=YOUR_LEMON_WECHAT_APP_ID", billing.loaded())
        assertEquals("计费说明", billing.findViewById<TextView>(R.id.tvToolbarTitle).text.toString())
        // The campus in the loaded URL comes from AppSettings.campusId.
        assertEquals(true, billing.loaded()!!.contains("campus=c7"))

        val notice = ApiConfig.baseUrl + "notice/1"
        // Under the notice key, the URL is loaded exactly as given, with nothing appended.
        assertEquals(notice, open(WebUrls.keyWebUrlNotice, notice).loaded())
    }

    private fun Activity.pageOpenedBy(id: Int): String? {
        findViewById<View>(id).performClick()
        // Reads started intents until one names a component; first() throws if the sequence ends
        // at null before finding one.
        return generateSequence { shadowOf(this).nextStartedActivity }.first { it.component != null }.getStringExtra(WebUrls.keyWebUrl)
    }

    @Test
    fun billingExplanationAndAgreementOpenTheirPages() {
        // AppRun starts the whole app against its server, so MainActivity can reach the travel
        // tab.
        AppRun.server()
        val main = AppRun.start(MainActivity::class.java)
        // Waits until the travel tab has inflated its explain button.
        AppRun.idleUntil("travel tab") { main.findViewById<View>(R.id.btExplain) != null }
        assertEquals(WebUrls.detailUrl, main.pageOpenedBy(R.id.btExplain))
        assertEquals(WebUrls.userUrl, AppRun.start(AboutUsActivity::class.java).pageOpenedBy(R.id.llUseBikeAgreement))
    }

    @Test
    fun aFailedImageKeepsThePageAFailedPageShowsTheError() {
        TestServer.start()
        val page = ApiConfig.baseUrl + "notice/1"
        val screen = open(WebUrls.keyWebUrlNotice, page)
        val web = screen.findViewById<CustomWebView>(R.id.webView)
        // A failed image load outside the main frame leaves the page visible and the error text
        // hidden.
        web.failLoad(ApiConfig.baseUrl + "logo.png", false)
        assertEquals(listOf(true, false), screen.webShown())
        // A failed main-frame load hides the web view and shows the error text.
        web.failLoad(page, true)
        assertEquals(listOf(false, true), screen.webShown())
    }
}

/** A load of [url] that failed: the page itself ([mainFrame]) or one of its images or scripts. */
internal fun WebView.failLoad(url: String, mainFrame: Boolean) {
    // A dynamic proxy implements WebResourceRequest with answers for only isForMainFrame and
    // getUrl; every other method returns null.
    val request = Proxy.newProxyInstance(WebResourceRequest::class.java.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
        when (m.name) { "isForMainFrame" -> mainFrame; "getUrl" -> Uri.parse(url); else -> null } } as WebResourceRequest
    // The error imitates a failed host lookup, and onPageFinished follows it so the screen's
    // end-of-load handling runs as well.
    shadowOf(this).webViewClient.onReceivedError(this, request, object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    })
    shadowOf(this).webViewClient.onPageFinished(this, url)
}

/** Shown: [the web view, the error text]. */
internal fun Activity.webShown() = listOf(R.id.webView, R.id.tvLoadError).map { findViewById<View>(it).visibility == View.VISIBLE }
