/*
 * Drives two purchases end to end under Robolectric: a WeChat recharge started from the wallet tab
 * and an Alipay ride-card purchase, each ending in PayActivity. Every test builds a fresh
 * WalletWorld, so server state, login tokens and the Rx scheduler hooks start over for each test.
 * The payment outcome comes from outside the app: the WeChat reply travels through the SDK's
 * message channel, and the Alipay reply is queued on PayTask.nextResult. Polling timers run on
 * WalletWorld's TestScheduler and advance only when a test triggers the clock.
 */
package com.fentera.travelclient.main_wallet

import android.app.Application
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.fentera.travelclient.App
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.lemon.wxapi.WXPayEntryActivity
import com.fentera.travelclient.main_wallet.ui.RechargeActivity
import com.fentera.travelclient.main_wallet.ui.RideCardListActivity
import com.fentera.travelclient.main_wallet.ui.wallet.WalletFragment
import com.fentera.travelclient.main_wallet.ui.wallet.WalletRefreshState
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.server.PayOrder
import com.fentera.travelclient.server.WalletArea
import com.fentera.travelclient.server.money
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Recharge and ride-card purchase through PayActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentTest {
    private val w = WalletWorld()

    /**
     * Set in init so the WeChat app id is in place before either test builds a screen.
     */
    init { App.WX_APP_ID = "wx-lemon" }

    /**
     * WalletRefreshState is a global flag that the ride-card test expects to be set, so it is
     * cleared here to keep it from carrying into the next test.
     */
    @After fun tearDown() { w.close(); WalletRefreshState.refreshNeeded = false }

    /**
     * Relies on the newest pay order coming last from payOrders.values; each test creates exactly
     * one order through the pay button.
     */
    private fun lastPayOrder(): PayOrder = w.st.payOrders.values.last()

    /** WeChat answers the app the way its app does: through the SDK's channel, to the lemon entry. */
    private fun wechatAnswers(errCode: Int) {
        val app = RuntimeEnvironment.getApplication()
        // PayResp.toBundle writes the response fields, including errCode, into the extras the
        // entry activity reads.
        val extras = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            bundle = extras
        })
        // send only starts an activity by intent; next() checks that the intent names
        // WXPayEntryActivity, then builds it so it handles the reply.
        w.next(WXPayEntryActivity::class.java)
    }

    @Test
    fun rechargeByWeChatConfirmedRefreshesTheWallet() {
        // A bare host activity carries the wallet fragment, so pausing and resuming the host later
        // makes the fragment reload its balances.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, WalletFragment.newInstance()).commitNow()
        w.idle()
        val recharge = Robolectric.buildActivity(RechargeActivity::class.java).setup()
        w.idle()
        val tiles = recharge.get().findViewById<RecyclerView>(R.id.rvRechargeCost)
        // The tile at adapter position 2 is the 50 recharge, which the button text then confirms.
        w.click(tiles.findViewHolderForAdapterPosition(2)!!.itemView)
        assertEquals("支付￥50", recharge.get().findViewById<Button>(R.id.btRecharge).text.toString())
        w.click(recharge.get().findViewById(R.id.btRecharge))
        recharge.get().findViewById<CheckBox>(R.id.cbWeChatPay).isChecked = true
        w.click(recharge.get().findViewById(R.id.btPay))

        val pay = w.next(PayActivity::class.java)
        val order = lastPayOrder()
        assertEquals(listOf("RECHARGE", "WEIXIN", money(50)), listOf(order.payType, order.payMethod, order.amount))
        // The server marks the order paid before the app's reply arrives, so the confirmation poll
        // finds it paid.
        WalletArea.providerPaid(w.st, order.uuid)   // WeChat's server tells ours
        wechatAnswers(0)
        // Runs the timer actions due at the current clock time, which starts the result poll.
        w.clock.triggerActions()
        w.idle()
        assertTrue(pay.isFinishing)

        // The recharge screen shows its success toast when it comes back to the foreground.
        recharge.pause().resume()
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast())
        host.pause().resume()
        w.idle()
        val balances = host.get().findViewById<RecyclerView>(R.id.rvBalance)
        assertEquals(listOf("58"), w.texts(balances, R.id.tvTotalBalance))  // 50 and its 8 gift
    }

    @Test
    fun rideCardBoughtByAlipayWhenPaid() {
        val list = Robolectric.buildActivity(RideCardListActivity::class.java).setup().get()
        w.idle()
        val cards = list.findViewById<RecyclerView>(R.id.rvRideCard)
        // The card at position 1 costs 6.9, as the price text shows.
        w.click(cards.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals("6.9", list.findViewById<TextView>(R.id.tvMoney).text.toString())
        w.click(list.findViewById(R.id.btBuy))
        list.findViewById<CheckBox>(R.id.cbAliPay).isChecked = true
        w.click(list.findViewById(R.id.btPay))

        // Queued before next() builds PayActivity, because the Alipay request runs while that
        // activity starts.
        PayTask.nextResult = mapOf("resultStatus" to "9000")
        val pay = w.next(PayActivity::class.java)
        val order = lastPayOrder()
        assertEquals(listOf("MONTHLY_CARD", "ZHIFUBAO", "C001-W"), listOf(order.payType, order.payMethod, order.item))
        w.clock.triggerActions()
        w.idle()
        assertTrue(pay.isFinishing)
        // Exactly one user card exists, and its plan is the bought item C001-W.
        assertEquals("C001-W", w.st.userCards.single().plan.uuid)
        assertTrue(WalletRefreshState.refreshNeeded)
    }
}
