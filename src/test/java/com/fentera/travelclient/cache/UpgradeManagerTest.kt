/*
 * Serves a generated APK from TestServer and checks the upgrade download from two sides.
 * UpdateDownloader is driven directly with a listener that collects progress and the finished
 * file. UpgradeManager's dialog is driven through a forced upgrade, first with matching size and
 * MD5 so the install intent is started, then with a different MD5 so the install is refused with a
 * toast. The main looper is idled while the download runs on other threads.
 */
package com.fentera.travelclient.cache

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.fentera.travelclient.common.api.TestServer
import com.fentera.travelclient.common.data.AppVersionData
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.lemon.R
import com.ralterix.download.DownloadListener
import com.ralterix.download.UpdateDownloader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

/** The upgrade download: the APK streamed to a file with progress, installed only when size and MD5 match. */
@RunWith(RobolectricTestRunner::class)
class UpgradeManagerTest {
    /**
     * Each byte is index times 31 modulo 251; for example, index 9 gives 279 mod 251 = 28. The
     * pattern repeats only every 251 bytes, so a shifted or truncated write shows up in the byte
     * comparison.
     */
    private val apk = ByteArray(50_000) { (it * 31 % 251).toByte() }
    /**
     * Each digest byte becomes two lowercase hex digits, giving the 32-character string that
     * UpgradeState.fileMd5 is compared against.
     */
    private val md5 = MessageDigest.getInstance("MD5").digest(apk).joinToString("") { "%02x".format(it) }

    @Before fun serveTheApk() {
        TestServer.start()
        // Every path gets the APK bytes, whatever URL the downloader builds from the base URL.
        TestServer.handler = { MockResponse().setBody(Buffer().write(apk)) }
    }

    /**
     * Returns quietly on timeout. A download that never finished is caught by the assertions that
     * follow instead.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun downloadWritesTheFileWithProgress() {
        val context = RuntimeEnvironment.getApplication()
        val seen = CopyOnWriteArrayList<Int>()
        var got: File? = null
        UpdateDownloader.download(context, ApiConfig.baseUrl, apk.size.toLong(), ApiConfig.baseUrl + "lemon.apk",
            context.cacheDir.path, "lemon.apk", 1000, "upgrade1000", "lemon", object : DownloadListener {
                override fun onStart() {}
                override fun onProgress(progress: Int) { seen.add(progress) }
                override fun onSuccess(file: File) { got = file }
                // Any download error fails the test by throwing from the listener.
                override fun onError(msg: String) = throw AssertionError(msg)
            })
        waitFor { got != null }
        assertArrayEquals(apk, got!!.readBytes())
        // Progress must end at 100, arrive in more than ten steps, and never go down.
        assertEquals(100, seen.last())
        assertTrue(seen.size > 10 && seen.zipWithNext().all { (a, b) -> a <= b })
    }

    @Test
    fun forcedUpgradeInstallsOnlyAMatchingApk() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // UpgradeState holds the size and MD5 that the finished file is checked against.
        UpgradeState.fileSize = apk.size.toLong()
        UpgradeState.fileMd5 = md5
        val data = AppVersionData(0, "fixes", 0, md5, apk.size.toLong(), false, 0, ApiConfig.baseUrl + "lemon.apk",
            true, 0, "", "v2", 2, "2.0")
        UpgradeManager.showUpgradeDialog(activity, data)
        val dialog = ShadowDialog.getLatestDialog()
        // The forced dialog's single confirm button starts the download. The install intent shows
        // up once it is done.
        dialog.findViewById<View>(R.id.tvMustSure).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.fentera.travelclient.lemon.fileprovider", install.data!!.authority)
        // The progress area is hidden again after the download.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.flProgress).visibility)

        // a download whose MD5 differs from the announced one is not installed
        UpgradeState.fileMd5 = "0".repeat(32)
        dialog.findViewById<View>(R.id.tvMustSure).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("应用安装失败", ShadowToast.getTextOfLatestToast())
        // No install intent follows the mismatch; the only outcome is the failure toast.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
