package com.fentera.travelclient

import android.Manifest
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.login.LoginActivity
import com.fentera.travelclient.main_mine.ui.mine.MineFragment
import com.fentera.travelclient.main_travel.ui.main.TravelFragment
import com.fentera.travelclient.main_wallet.ui.wallet.WalletFragment
import com.fentera.travelclient.server.ServerState
import com.fentera.travelclient.widget.UpgradeAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Tabs, login gate, login change, language, back to exit, and the upgrade check at start, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Uses single, so it throws unless exactly one fragment is visible at that moment.
     */
    private fun MainActivity.shown() = supportFragmentManager.fragments.single { it.isVisible }

    private fun MainActivity.tabColour(id: Int) = findViewById<TextView>(id).currentTextColor

    /** The stand-in, the upgrade checked just now, and the permissions every screen asks for granted before. */
    private fun server(): ServerState = AppRun.server().also { AppSettings.checkUpgradeTime = System.currentTimeMillis()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA) }

    @Test
    fun walletNeedsALoginAndATokenRefreshIsInvisible() {
        val st = server()
        val main = AppRun.start(MainActivity::class.java)
        assertTrue(main.shown() is TravelFragment)
        assertEquals(ContextCompat.getColor(main, R.color.colorAppYellowText), main.tabColour(R.id.tvTabTravel))

        main.findViewById<View>(R.id.llSelectTabWallet).performClick()
        // While logged out, the wallet tab starts LoginActivity instead of switching. Logging in
        // finishes that screen, and the second click then switches to the wallet.
        AppRun.logIn(AppRun.next() as LoginActivity, st)
        main.findViewById<View>(R.id.llSelectTabWallet).performClick()
        AppRun.idleUntil("wallet") { main.shown() is WalletFragment }
        assertEquals(ContextCompat.getColor(main, R.color.colorAppYellowText), main.tabColour(R.id.tvTabWallet))

        // Expiring the access token makes the next user request go through the refresh. The test
        // checks that the Mine tab still shows the user and that no login screen was started.
        st.expireAccessTokens(st.userByPhone("13800000001")!!)
        main.findViewById<View>(R.id.llSelectTabMine).performClick()
        // The phone is shown masked: 13800000001 keeps its first three and last four digits,
        // giving 138****0001.
        AppRun.idleUntil("user shown") { main.findViewById<TextView>(R.id.tvUserPhone)?.text == "138****0001" }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun loginChangeGoesBackToTravelLanguageIsAppliedAndBackTwiceExits() {
        val st = server()
        val user = st.newUser("13800000002")
        // The tokens are written straight into AppSettings, so MainActivity starts already logged
        // in as this user without going through the login screen.
        st.issueTokens(user, replaceOthers = true).let { (access, refresh) ->
            AppSettings.accessToken = access; AppSettings.refreshToken = refresh; AppSettings.isLogin = true }
        AppSettings.language = 1
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        // With AppSettings.language set to 1, the activity's resources carry the English locale,
        // "en".
        assertEquals("en", main.resources.configuration.locales[0].language)
        main.findViewById<View>(R.id.llSelectTabMine).performClick()
        AppRun.idleUntil("mine") { main.shown() is MineFragment }

        // Once every token is gone, both the access token and its refresh fail, so the wallet
        // click has to lead to the login screen.
        st.tokens.clear() // the session is lost: its refresh fails too
        main.findViewById<View>(R.id.llSelectTabWallet).performClick()
        AppRun.idleUntil("login screen") { shadowOf(main).peekNextStartedActivity() != null }
        AppRun.logIn(AppRun.next() as LoginActivity, st, "13800000003")
        // The pause and resume is what lets MainActivity react to the new login by going back to
        // the travel tab.
        screen.pause().resume()
        AppRun.idleUntil("travel") { main.shown() is TravelFragment }
        main.findViewById<View>(R.id.llSelectTabMine).performClick()
        AppRun.idleUntil("new rider") { main.findViewById<TextView>(R.id.tvUserPhone).text == "138****0003" }

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press only shows the toast. The second one finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast())
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing)
    }

    @Test
    fun upgradeIsOfferedAtStartAtMostEveryEightHours() {
        // Calls AppRun.server() directly rather than server(), so checkUpgradeTime can be set to 0
        // and the start-time check runs.
        val st = AppRun.server()
        AppSettings.checkUpgradeTime = 0
        AppRun.start(MainActivity::class.java)
        val upgrade = { ShadowDialog.getShownDialogs().filterIsInstance<UpgradeAlertDialog>().firstOrNull { it.isShowing } }
        AppRun.idleUntil("upgrade dialog") { upgrade() != null }
        upgrade()!!.findViewById<View>(R.id.tvCancel).performClick()

        // The second start comes right after the cancel stored the check time, so no second
        // version request is sent. idleUntil with a true condition just runs the looper once.
        AppRun.start(MainActivity::class.java)
        AppRun.idleUntil { true }
        assertEquals(1, st.received.count { it.path == "/app/v1/version/check" })
    }
}
