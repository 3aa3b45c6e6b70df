/*
 * Shows an invite-friends web page and shares it to WeChat. The view model's invite result
 * supplies a URL-encoded invitation code, which builds the page URL that the WebView loads. The
 * activity is exposed to the page's JavaScript as "android", so the page can call inviteFriends
 * with a share link, title and description, which opens the share panel. Tapping a WeChat icon
 * sends a webpage message to a chat or the timeline. The thumbnail comes from the qrCode observer
 * or falls back to the app logo. The invite result has to arrive before the page can share,
 * because shareUrl appends the stored invitationCode.
 */
package com.fentera.travelclient.web

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.LogUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.App
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.InviteFriendsData
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.viewmodel.InviteFriendsViewModel
import com.fentera.travelclient.widget.CommDialog
import com.fentera.travelclient.widget.CustomWebView
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream
import java.net.URLEncoder

class InviteFriendsWebViewActivity : BaseActivity() {


    private lateinit var viewModel: InviteFriendsViewModel
    /**
     * Its single-button listener finishes the activity, so every "cannot invite" message also
     * closes the screen.
     */
    private lateinit var customCommDialog: CommDialog

    private var url: String? = null
    /**
     * Set only by a main-frame error and cleared in onPageFinished, so each load, including a
     * retry, starts with no error.
     */
    private var loadError = false
    /**
     * The page's link with the encoded invitation code appended; it stays null until the page
     * calls inviteFriends.
     */
    private var shareUrl: String? = null
    /**
     * Image bytes from the qrCode observer; null or empty makes shareToWeChat use the app logo
     * instead.
     */
    private var thumbData: ByteArray? = null

    private var title: String? = null
    private var description: String? = null

    /**
     * Kept in URL-encoded form, so both the page URL and shareUrl carry the encoded code.
     */
    private var invitationCode: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view_invite_friends
    }

    /**
     * Wires the views and clients, then starts the invite request; the page itself loads later,
     * from the inviteFriends observer in initViews.
     */
    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[InviteFriendsViewModel::class.java]
        setToolBar(
            findViewById<Toolbar>(R.id.toolbar),
            findViewById<TextView>(R.id.tvToolbarTitle),
            "邀请好友"
        )
        initLoadingDialog()

        customCommDialog = CommDialog(this)
        customCommDialog.setSingleListener { finish() }

        findViewById<CustomWebView>(R.id.webView).apply {
            //设置WebViewClient
            webViewClient = object : WebViewClient() {
                // Hides the progress bar. The web view is revealed only if no main-frame error
                // happened during this load, and the flag is then reset for the next attempt.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    this@InviteFriendsWebViewActivity.findViewById<ProgressBar>(R.id.pbLoadWeb).setShow(false)
                    if (!loadError) {
                        this@InviteFriendsWebViewActivity.findViewById<CustomWebView>(R.id.webView).setShow(true)
                    }
                    loadError = false
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    // A failed image or script leaves the page in place; only the page itself failing shows the error.
                    if (request?.isForMainFrame != true) return
                    loadError = true
                    this@InviteFriendsWebViewActivity.findViewById<CustomWebView>(R.id.webView).setShow(false)
                    this@InviteFriendsWebViewActivity.findViewById<TextView>(R.id.tvLoadError).setShow(true)
                }
            }

            //设置WebChromeClient
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Values of 10 or less are skipped, so an early report of 5 leaves the bar
                    // where it was.
                    if (newProgress > 10) {
                        this@InviteFriendsWebViewActivity.findViewById<ProgressBar>(R.id.pbLoadWeb).progress = newProgress
                    }
                }
            }

            settings.apply {
                // Needed for the page's script to reach the "android" bridge and call
                // inviteFriends.
                javaScriptEnabled = true

                LogUtils.log("WebView UA:$userAgentString")
            }
        }


        // Retries with the last URL built by the invite observer.
        findViewById<TextView>(R.id.tvLoadError).setOnClickListener {
            findViewById<TextView>(R.id.tvLoadError).setShow(false)
            loadPage(url!!)
        }

        // Tapping the dimmed area outside the panel dismisses the share panel.
        findViewById<View>(R.id.viewShadow).setOnClickListener {
            findViewById<LinearLayout>(R.id.llShare).setShow(false)
        }

        findViewById<ImageView>(R.id.ivWeChat).setOnClickListener {
            shareToWeChat(true)
        }

        findViewById<ImageView>(R.id.ivWeChatGround).setOnClickListener {
            shareToWeChat(false)
        }

        showLoading()
        viewModel.loadInviteFriends()
    }

    override fun initViews() {
        // URLEncoder turns a space into "+" and escapes other reserved characters, so a code like
        // "a b" goes into the query as "a+b".
        viewModel.inviteFriends.observe(this, Observer<InviteFriendsData> {
            if (it.available) {
                invitationCode = URLEncoder.encode(it.invitationCode, "utf-8")
                url = "https://other.example/other/invite/invitePage?inviteCode=$invitationCode&terminal=android"
                loadPage(url!!)
                LogUtils.log("分享链接 1：$url")
            } else {
                customCommDialog.setNormalMessage("暂时无法邀请好友")
                customCommDialog.show()
            }

            hideLoading()
        })

        // A failed request shows the same message as an unavailable invite, and dismissing it
        // closes the screen.
        viewModel.error.observe(this, Observer<ApiException> {
            customCommDialog.setNormalMessage("暂时无法邀请好友")
            customCommDialog.show()
            hideLoading()
        })

        // Only a non-empty result replaces thumbData, so an empty response keeps any earlier
        // thumbnail.
        viewModel.qrCode.observe(this, Observer<ByteArray> {
            if (it != null && it.isNotEmpty()) {
                thumbData = it
            }
            hideLoading()
        })

        // Clearing the thumbnail makes the next share fall back to the logo.
        viewModel.qrCodeError.observe(this, Observer<ApiException> {
            thumbData = null
            hideLoading()
        })
    }

    /**
     * Called by page JavaScript off the main thread, so all view and state work is posted to the
     * UI thread.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun inviteFriends(shareLink: String?, title: String, description: String, imgUrl: String) {
        runOnUiThread {
            LogUtils.log("分享链接图标：$imgUrl")
            if (shareLink.isNullOrEmpty()) {
                ToastUtils.showShortToast(this, "没有分享链接，无法分享")
            } else {
                // The image is fetched only while no thumbnail is held. It arrives later through
                // the qrCode observer, so a share tapped before then uses the logo.
                if (imgUrl.isNotEmpty() && (thumbData == null || thumbData!!.isEmpty())) {
                    showLoading()
                    viewModel.loadQrCode(imgUrl)
                }

                // For example, a link ending in "code=" and an invitation code of "AB12" give a
                // share URL ending in "code=AB12".
                shareUrl = shareLink + invitationCode
                this.title = title
                this.description = description
                findViewById<LinearLayout>(R.id.llShare).setShow(true)
                LogUtils.log("分享链接：$shareUrl")
            }
        }
    }

    private fun loadPage(url: String) {
        findViewById<ProgressBar>(R.id.pbLoadWeb).setShow(true)
        findViewById<CustomWebView>(R.id.webView).loadUrl(url)
        // 以 android 为名向页面 JS 暴露本对象
        findViewById<CustomWebView>(R.id.webView).addJavascriptInterface(this, "android")
    }

    /**
     * A true session sends to a WeChat chat, and false posts to the timeline. The message uses
     * whatever shareUrl, title and description the page last supplied.
     */
    private fun shareToWeChat(session: Boolean) {
        val wxApi: IWXAPI = WXAPIFactory.createWXAPI(this, App.WX_APP_ID)

        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareUrl

        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        // The thumbnail is chosen in three cases. With no bytes, the logo is used. Bytes over 31 *
        // 1024 = 31744 also fall back to the logo, so 40,000 bytes would not be sent. Anything
        // smaller is sent as it is.
        if (thumbData == null || thumbData!!.isEmpty()) {
            val bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_app_logo)
            msg.thumbData = compressBitmap(bmp, true)
        } else {
            if (thumbData!!.size > 31 * 1024) {
                val bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_app_logo)
                msg.thumbData = compressBitmap(bmp, true)
            } else {
                msg.thumbData = thumbData
            }
        }

        val req = SendMessageToWX.Req()
        // The millisecond timestamp gives each request its own transaction string.
        req.transaction = "webpage${System.currentTimeMillis()}"
        req.message = msg
        req.scene = if (session) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        req.userOpenId = App.WX_APP_ID
        wxApi.sendReq(req)
    }

    /**
     * Encodes the bitmap as PNG, a lossless format, so the quality value of 100 has no effect.
     * With recycle true, the bitmap is freed and the caller must not use it afterwards.
     */
    private fun compressBitmap(bitmap: Bitmap, recycle: Boolean): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

        if (recycle) {
            bitmap.recycle()
        }

        val result = stream.toByteArray()
        // Closing a ByteArrayOutputStream has no effect, and the bytes have already been copied
        // out by toByteArray.
        try {
            stream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }
}
