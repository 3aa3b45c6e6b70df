/*
 * Checks that the privacy policy screen loads a bundled asset page into its CustomWebView with
 * JavaScript enabled. It then reads that asset itself to confirm it holds the policy heading.
 */
package com.fentera.travelclient

import android.app.Application
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.widget.CustomWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The privacy policy screen shows the lemon channel's local page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivacyPolicyActivityTest {
    @Test
    fun showsTheChannelsLocalPage() {
        // @Config sets the plain Application, so the app's own Application class is not created
        // for this screen.
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        val webView = activity.findViewById<CustomWebView>(R.id.webView)
        // The URL is read from the shadow's last load, so this is the page the activity asked for,
        // not a rendered result.
        assertEquals("file:///android_asset/www/local_lemon.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        val page = activity.assets.open("www/local_lemon.html").bufferedReader().use { it.readText() }
        assertTrue(page.contains("隐私政策"))
    }
}
