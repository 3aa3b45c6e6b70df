/*
 * Drives IdentificationActivity through its two steps under Robolectric: entering a name and ID
 * number, then paying the deposit by Alipay. Each test creates a user in the ServerState from
 * AppRun.server() and writes that user's tokens into AppSettings, so the activity's requests run
 * as that user. Progress is awaited with AppRun.idleUntil on which layout is visible. After each
 * step the test checks the server's records: the user fields, the pay order and the campus wallet.
 */
package com.fentera.travelclient.identification.ui

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.fentera.travelclient.AppRun
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.server.ServerState
import com.fentera.travelclient.server.money
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Identification by ID card moves the user's step on to the deposit, and an Alipay deposit the server confirms finishes it. */
@RunWith(RobolectricTestRunner::class)
class IdentificationActivityTest {
    /** A new rider of [campus] on the server stand-in [st], logged in on the app. */
    private fun signIn(st: ServerState, phone: String, campus: String) =
        synchronized(st) { st.newUser(phone).apply { this.campus = campus } }.also { user ->
            val (access, refresh) = st.issueTokens(user, true)
            // Writing the issued tokens straight into AppSettings skips the login screen.
            AppSettings.accessToken = access
            AppSettings.refreshToken = refresh
            AppSettings.isLogin = true
        }

    @Test
    fun identifyingByIdCardThenPayingTheDepositFinishes() {
        val st = AppRun.server()
        val user = signIn(st, "13800000002", "C001")
        val screen = Robolectric.buildActivity(IdentificationActivity::class.java).setup()
        val activity = screen.get()
        fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
        AppRun.idleUntil("the identification step") { shown(R.id.llIdInputUserInfo) }

        activity.findViewById<EditText>(R.id.etIdName).setText("张三")
        activity.findViewById<EditText>(R.id.etIdNum).setText("42010119900101123x")
        activity.findViewById<View>(R.id.tvNext).performClick()
        AppRun.idleUntil("the deposit step") { shown(R.id.llIdDeposit) }
        assertTrue(user.authed)
        // The lower-case x typed into the ID field is stored upper-cased on the user.
        assertEquals("42010119900101123X", user.idcard)
        assertEquals("￥99.0", activity.findViewById<TextView>(R.id.tvDepositMoney).text.toString())

        // With no payment method checked, the click only raises a toast. The second click, with
        // Alipay checked, opens PayActivity.
        activity.findViewById<View>(R.id.tvToDeposit).performClick()
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast())
        activity.findViewById<CheckBox>(R.id.cbAliPay).isChecked = true
        // Set before the click, so the Alipay call made from PayActivity returns this
        // resultStatus.
        PayTask.nextResult = mapOf("resultStatus" to "9000")
        activity.findViewById<View>(R.id.tvToDeposit).performClick()
        val pay = AppRun.next() as PayActivity
        AppRun.idleUntil("pay order") { st.payOrders.isNotEmpty() }
        val order = st.payOrders.values.single()
        assertEquals(listOf("DEPOSIT", "ZHIFUBAO", money(99), "C001"), listOf(order.payType, order.payMethod, order.amount, order.item))
        AppRun.idleUntil("paid") { pay.isFinishing }
        // The finish is awaited only after a pause and resume, so the screen acts on the paid
        // deposit when it resumes and then starts FinishIdentificationActivity.
        screen.pause().resume()
        AppRun.idleUntil("finish") { activity.isFinishing }
        assertTrue(st.wallet(user, st.campus("C001")).deposited)
        assertEquals(FinishIdentificationActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun aCampusTheServerDoesNotListStillGivesAStep() {
        signIn(AppRun.server(), "13800000003", "C999")
        val activity = Robolectric.buildActivity(IdentificationActivity::class.java).setup().get()
        AppRun.idleUntil("the identification step") { activity.findViewById<View>(R.id.llIdInputUserInfo).visibility == View.VISIBLE }
        // The server does not list C999. The step still shows, the id is kept in AppSettings and
        // campusName is left empty.
        assertEquals("C999" to "", AppSettings.campusId to AppSettings.campusName)
    }
}
