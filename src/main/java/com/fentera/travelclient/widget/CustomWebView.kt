package com.fentera.travelclient.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 页面用的WebView，布局中声明
 */
class CustomWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr)
