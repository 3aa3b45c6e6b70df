/*
 * Shows a bundled privacy policy page in a WebView under a toolbar, picking the local HTML asset
 * by the app's distribution channel; the up button acts as back.
 */
package com.fentera.travelclient

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fentera.baselibrary.util.AppUtils
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.widget.CustomWebView

class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        // The toolbar shows no title text: the custom title view is blanked and the action bar's
        // own title is hidden.
        findViewById<TextView>(R.id.tvToolbarTitle).text = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // With a plain WebViewClient set, links open inside the WebView instead of being handed to
        // another app.
        findViewById<CustomWebView>(R.id.webView).webViewClient = WebViewClient()

        val webSettings = findViewById<CustomWebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true

        // Only the "fentera" and "lemon" channels have a page; any other channel leaves the
        // WebView empty.
        when (AppUtils.getChannel(this)) {
            "fentera" -> {
                findViewById<CustomWebView>(R.id.webView).loadUrl("file:///android_asset/www/local_fentera.html")
            }
            "lemon" -> {
                findViewById<CustomWebView>(R.id.webView).loadUrl("file:///android_asset/www/local_lemon.html")
            }
            else -> {
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
