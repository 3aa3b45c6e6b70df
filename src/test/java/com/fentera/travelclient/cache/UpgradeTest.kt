package com.fentera.travelclient.cache

import android.app.Activity
import android.content.Intent
import android.view.View
import com.fentera.travelclient.AppRun
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.viewmodel.AppVersionViewModel
import com.fentera.travelclient.server.ServerState
import com.fentera.travelclient.widget.UpgradeAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The upgrade rules: the version check against the stand-in, optional and forced dialogs, cancel (download checks: UpgradeManagerTest). */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets its own freshly set-up
     * host activity.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun offered(st: ServerState, force: Boolean): UpgradeAlertDialog {
        st.release.force = force
        val vm = AppVersionViewModel()
        vm.loadAppVersion(1)
        AppRun.idleUntil("version") { vm.appVersion.value != null }
        UpgradeManager.showUpgradeDialog(host, vm.appVersion.value)
        return ShadowDialog.getLatestDialog() as UpgradeAlertDialog
    }

    private fun UpgradeAlertDialog.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun installed(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * FileProvider's cached storage roots are cleared after each test, because the next test has
     * new directories.
     */
    @After fun forgetFileRoots() = AppRun.forgetFileRoots()

    @Test
    fun optionalUpgradeIsDownloadedCheckedAndInstalled() {
        val st = AppRun.server()
        val dialog = offered(st, force = false)
        assertTrue(dialog.shows(R.id.llBt) && !dialog.shows(R.id.tvMustSure))

        dialog.findViewById<View>(R.id.tvSure).performClick()
        // Waits until UpgradeState says the update is no longer running, which covers both the
        // download and the install step.
        AppRun.idleUntil("install") { !UpgradeState.isUpdating }
        val install = installed()!!
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
        assertEquals("com.fentera.travelclient.lemon.fileprovider", install.data!!.authority)
        assertEquals(1, st.downloads)
    }

    @Test
    fun forcedUpgradeCannotBeDismissed() {
        val dialog = offered(AppRun.server(), force = true)
        assertTrue(dialog.shows(R.id.tvMustSure) && !dialog.shows(R.id.llBt))
        // A forced dialog stays up on back, so the only way out is through its must-confirm
        // button.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun cancelStoresTheTimeAndAnUpToDateAppGetsNoDialog() {
        val st = AppRun.server()
        AppSettings.checkUpgradeTime = 0
        val dialog = offered(st, force = false)
        dialog.findViewById<View>(R.id.tvCancel).performClick()
        assertFalse(dialog.isShowing)
        // Cancel stores the current time as the last check, which the start-time check uses to
        // space out its offers.
        assertTrue(System.currentTimeMillis() - AppSettings.checkUpgradeTime < 60_000)

        val vm = AppVersionViewModel()
        var answers = 0
        vm.appVersion.observeForever { answers++ }
        // Asking with the release's own version counts as up to date. The view model still answers
        // once, with null, so no dialog is shown.
        vm.loadAppVersion(st.release.version.toLong())
        AppRun.idleUntil("answer") { answers == 1 }
        assertNull(vm.appVersion.value)
    }
}
