/*
 * Starts the manifest's launcher activity and walks through the first-run consent dialog. Agreeing
 * leads to a request for four permissions. Granting them and feeding the result back to
 * onRequestPermissionsResult makes the welcome screen start MainActivity. A second launch within
 * the same test finds consent already given, so it finishes at once and goes straight to
 * MainActivity without a new dialog.
 */
package com.fentera.travelclient

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.widget.FirstLoadDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start from the launcher, consent on the first run only. */
@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun firstRunAsksConsentAndPermissionsLaterRunsGoStraightToMain() {
        AppRun.server()
        val welcome = AppRun.launcher()
        // The cast fails the test if the latest dialog is not the consent dialog.
        val consent = ShadowDialog.getLatestDialog() as FirstLoadDialog
        assertTrue(welcome is WelcomeActivity && consent.isShowing)

        consent.findViewById<View>(R.id.tvSure).performClick()
        val asked = shadowOf(welcome).lastRequestedPermission
        // Both the set and the order of the requested permissions are checked, as the list
        // comparison is exact.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // The grant array has one PERMISSION_GRANTED per requested permission, four here, as a
        // user accepting everything would produce.
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(4) { PackageManager.PERMISSION_GRANTED })
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val again = AppRun.launcher()
        assertTrue(again.isFinishing)
        // The latest dialog is still the first one, so this launch showed no new consent dialog.
        assertSame(consent, ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theLinkShowsThePolicyAndRefusingExits() {
        val welcome = AppRun.launcher()
        val consent = ShadowDialog.getLatestDialog() as FirstLoadDialog
        // The policy link starts PrivacyPolicyActivity but leaves the consent dialog showing, so
        // the user can return and decide.
        consent.findViewById<View>(R.id.tvUrlText).performClick()
        assertTrue(consent.isShowing)
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Refusing both dismisses the dialog and finishes the welcome screen.
        consent.findViewById<View>(R.id.tvCancel).performClick()
        assertTrue(!consent.isShowing && welcome.isFinishing)
    }
}
