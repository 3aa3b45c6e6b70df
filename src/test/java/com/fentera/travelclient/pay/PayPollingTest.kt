/*
 * Tests PayViewModel's payment-result poll against BackendServer. WalletWorld sends Rx computation
 * timers to a TestScheduler, so polls run only when the test calls triggerActions or
 * advanceTimeBy. Each poll is one request to resultConfirm, so counting those requests gives the
 * number of polls that ran.
 */
package com.fentera.travelclient.pay

import android.app.Activity
import android.app.Application
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.model.RechargeType
import com.fentera.travelclient.main_wallet.WalletWorld
import com.fentera.travelclient.server.PayOrder
import com.fentera.travelclient.server.WalletArea
import com.fentera.travelclient.server.money
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** The payment-result poll: one confirmation every 3 s, ending on the server's final answer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayPollingTest {
    private val w = WalletWorld()
    private val confirm = "/app/v1/pay/resultConfirm"

    @After fun tearDown() = w.close()

    @Test
    fun pollEndsOnTheServersFinalAnswer() {
        // An unpaid WeChat recharge order is placed straight into ServerState, without going
        // through PayActivity.
        val order = PayOrder("P1", w.user, w.st.campus("C001"), "RECHARGE", "WEIXIN", money(10), null, w.st.now())
        w.st.payOrders[order.uuid] = order
        val vm = PayViewModel()
        var paid = false
        vm.queryResult.observeForever { paid = true }
        vm.pollPayStatus(order.uuid)
        // The first poll runs at time zero and finds the order still unpaid.
        w.clock.triggerActions()
        w.idle()
        WalletArea.providerPaid(w.st, order.uuid)
        // The second poll, 3 s later, sees the order paid and reports it.
        w.clock.advanceTimeBy(3, TimeUnit.SECONDS)
        w.idle()
        assertTrue(paid)
        assertNull(vm.queryError.value)
        // Another 30 s would leave room for ten more polls, yet the count stays at 2, so polling
        // stopped on the paid answer.
        w.clock.advanceTimeBy(30, TimeUnit.SECONDS)
        assertEquals(2, w.paths(confirm).size)
    }

    @Test
    fun alipayUnpaidAnswerIsAFailureAfterThreePollsThreeSecondsApart() {
        val vm = PayViewModel()
        var failure: ApiException? = null
        vm.alipayError.observeForever { failure = it }
        // payAlipay creates an order that the server is never told is paid.
        vm.payAlipay(Robolectric.buildActivity(Activity::class.java).setup().get(), RechargeType.RECHARGE, 10.0, null)
        w.clock.triggerActions()
        // At 5999 ms only the polls at 0 s and 3 s have run, and no failure has been reported yet.
        w.clock.advanceTimeBy(5999, TimeUnit.MILLISECONDS)
        w.idle()
        assertEquals(2, w.paths(confirm).size)
        assertNull(failure)
        // The third poll, at exactly 6 s, gets the unpaid answer again; this ends the poll and
        // reports the failure message.
        w.clock.advanceTimeBy(1, TimeUnit.MILLISECONDS)
        w.idle()
        assertEquals(3, w.paths(confirm).size)
        assertEquals("支付失败，请稍后再试", failure?.message)
    }
}
