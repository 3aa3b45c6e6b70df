/*
 * Robolectric tests for UseBikeByScanCodeActivity's czxing ScanView, run with RidingWorld's server
 * and rider. deliverDecoded returns whether the view took the text, so false shows the scanner is
 * paused: while the bad-code alert is up and while the screen is paused. A link's bike parameter
 * becomes the code the screen asks the details path for, after which it finishes.
 */
package com.fentera.travelclient.main_travel.ui

import android.app.Application
import android.widget.TextView
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.ui.RidingWorld.await
import com.fentera.travelclient.main_travel.ui.RidingWorld.st
import com.fentera.travelclient.widget.ImageAlertDialog
import me.devilsen.czxing.view.ScanView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The czxing scanner: the bike code is taken from the scanned text and its details asked for. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UseBikeByScanCodeActivityTest {
    @Before
    fun setUp() = RidingWorld.setUp()

    @Test
    fun aLinkLoadsItsBikeAndBadTextResumesScanning() {
        val activity = Robolectric.buildActivity(UseBikeByScanCodeActivity::class.java).setup().get()
        val scanView = activity.findViewById<ScanView>(R.id.scanView)

        // Text that is not a code is taken, but it brings up the alert.
        assertTrue(scanView.deliverDecoded("not a bike"))
        await { (ShadowDialog.getLatestDialog() as? ImageAlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as ImageAlertDialog
        assertEquals("二维码不正确", dialog.findViewById<TextView>(R.id.tvAlertText).text.toString())
        // While the alert shows, even a valid code is refused.
        assertFalse(scanView.deliverDecoded("100001"))
        // The reset button closes the alert and resumes scanning.
        dialog.findViewById<TextView>(R.id.tvAlertReset).performClick()

        // the first "bike…" parameter of a link is the code
        assertTrue(scanView.deliverDecoded("https://qr.invalid/s?from=qr&bikeNo=100002"))
        await { activity.isFinishing }
        // params maps each query name to its list of values: exactly one bikeCode, 100002, reached
        // the server.
        assertEquals(listOf("100002"), st.received.last { it.path == "/app/v2/bike/details/bikeCode" }.params["bikeCode"])
    }

    @Test
    fun theCameraScansOnlyWhileTheScreenShowsAndTheTorchStaysOff() {
        val screen = Robolectric.buildActivity(UseBikeByScanCodeActivity::class.java).setup()
        val scanView = screen.get().findViewById<ScanView>(R.id.scanView)
        assertFalse(scanView.isFlashOn)
        screen.pause()
        // While paused, the scanner takes nothing.
        assertFalse(scanView.deliverDecoded("100001"))
        screen.resume()
        assertFalse(scanView.isFlashOn)
        // Once resumed, it takes text again.
        assertTrue(scanView.deliverDecoded("not a bike"))
    }
}
