/*
 * Exercises LoginActivity against the ServerState from AppRun.server(): phone validation, the SMS
 * code countdown, storing the session and back navigation. The last test posts TipEvent and
 * LoginEvent on RxBus to an open screen. It checks that the tip shows in a TextAlertDialog and
 * that only one LoginActivity is started. The main looper is advanced by hand, so the countdown is
 * checked at chosen clock points.
 */
package com.fentera.travelclient.login

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.fentera.baselibrary.util.RxBus
import com.fentera.travelclient.AccountManager
import com.fentera.travelclient.AppRun
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.event.LoginEvent
import com.fentera.travelclient.common.event.TipEvent
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.ui.customer_service.ServiceCenterActivity
import com.fentera.travelclient.widget.TextAlertDialog
import com.m7.imkfsdk.CustomerServiceChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The login screen against the server stand-in, and the session events every screen handles. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun codeRequestCountsDownAndLoginStoresTheSession() {
        val st = AppRun.server()
        val login = AppRun.start(LoginActivity::class.java)
        // frames come as the clock moves (unpaused, Robolectric moves the clock to finish an animation at once)
        ShadowChoreographer.setPaused(true)
        val phone = login.findViewById<EditText>(R.id.etPhone)
        val request = login.findViewById<Button>(R.id.btRequestConfirmCode)
        // Counts the SMS requests the server received, so the test can show that a click during
        // the countdown sends no second request.
        val sms = { st.received.count { it.path == "/app/v1/user/sms/register" } }

        // A seven-digit number is refused with a toast.
        phone.setText("1380000")
        request.performClick()
        assertEquals(login.getString(R.string.login_error_phone_num), ShadowToast.getTextOfLatestToast())

        phone.setText("13800000001")
        request.performClick()
        AppRun.idleUntil("code sent") { ShadowToast.getTextOfLatestToast() == login.getString(R.string.login_success_get_code) }
        // The clock moves 30 s in 100 ms steps so that paused frames can run. A click then still
        // leaves a 29 or 30 second count on the button, and the 31 s idle after it brings back the
        // original label with only one SMS request made.
        repeat(300) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        request.performClick()
        assertTrue(request.text.matches(Regex("(29|30)秒")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(1 to "获取验证码", sms() to request.text)

        // Both stored tokens then map to token records on the server, and the refresh one is
        // flagged as a refresh token.
        AppRun.logIn(login, st)
        assertTrue(AppSettings.isLogin)
        assertTrue(st.tokens[AppSettings.accessToken]!!.user.phone == "13800000001")
        assertTrue(st.tokens[AppSettings.refreshToken]!!.refresh)
        // Opening online service hands the logged-in phone to CustomerServiceChat as the visitor
        // uid.
        val service = AppRun.start(ServiceCenterActivity::class.java)
        service.findViewById<Button>(R.id.btOnlineService).performClick()
        assertEquals("13800000001", CustomerServiceChat.visitor!!.uid)
    }

    @Test
    fun backCancelsToTheMainScreen() {
        AppRun.server()
        // The flag is cleared first, so the assertion shows that pressing back sets it.
        AccountManager.setLoginChanged(false)
        val login = AppRun.start(LoginActivity::class.java)
        login.onBackPressed()
        assertTrue(login.isFinishing && AccountManager.isLoginChanged())
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun lostSessionOpensOneLoginFromTheOpenScreenAndTipsShowInADialog() {
        // A LoginActivity is created and destroyed before the one that receives the events. The
        // count below shows the two events still start only one LoginActivity.
        Robolectric.buildActivity(LoginActivity::class.java).setup().destroy()
        val screen = AppRun.start(LoginActivity::class.java)
        RxBus.post(TipEvent("账号已冻结"))
        RxBus.post(LoginEvent())
        shadowOf(Looper.getMainLooper()).idle()
        val tip = ShadowDialog.getLatestDialog() as TextAlertDialog
        assertTrue(tip.isShowing)
        assertEquals("账号已冻结", tip.findViewById<android.widget.TextView>(R.id.tvAlertContent).text.toString())
        // Drains the intents the screen started; the sequence ends when nextStartedActivity
        // returns null.
        val started = generateSequence { shadowOf(screen).nextStartedActivity }.mapNotNull { it.component?.className }
        assertEquals(1, started.count { it == LoginActivity::class.java.name })
    }
}
