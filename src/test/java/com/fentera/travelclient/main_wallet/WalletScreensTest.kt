/*
 * Exercises the wallet tab and the screens reached from it (campus balances, deposit refund and
 * payment, deposit applications, coupons and bills) under Robolectric, against the in-process
 * BackendServer. Each test first seeds ServerState through WalletWorld, then builds a screen and
 * drives it with WalletWorld's click, idle and next helpers. It checks both the rendered rows and,
 * through paths(), the requests the server received. The paging tests assume a page of 20 rows: 25
 * seeded items fill page one, and scrolling to row 19 brings in the last five.
 */
package com.fentera.travelclient.main_wallet

import android.app.Application
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentera.travelclient.common.api.TestServer
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.model.RechargeType
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.identification.ui.IdentificationActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_wallet.ui.CouponActivity
import com.fentera.travelclient.main_wallet.ui.DepositActivity
import com.fentera.travelclient.main_wallet.ui.DepositApplyRecordActivity
import com.fentera.travelclient.main_wallet.ui.DepositListActivity
import com.fentera.travelclient.main_wallet.ui.record.OrderRecordActivity
import com.fentera.travelclient.main_wallet.ui.record.RecordActivity
import com.fentera.travelclient.main_wallet.ui.wallet.WalletFragment
import com.fentera.travelclient.main_wallet.viewmodel.DepositViewModel
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.server.BackendServer
import com.fentera.travelclient.server.Bill
import com.fentera.travelclient.server.Coupon
import com.fentera.travelclient.server.DepositApply
import com.fentera.travelclient.server.money
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The wallet tab and the screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WalletScreensTest {
    private val w = WalletWorld()

    /**
     * Undoes the Rx scheduler hooks that WalletWorld installed.
     */
    @After fun tearDown() = w.close()

    @Test
    fun walletShowsEachCampusBalanceCurrentFirst() {
        // The C001 wallet holds 12.5 plus a virtual 2, shown as a total of 14.5; C002 holds only
        // 3.
        w.st.wallet(w.user, w.st.campus("C001")).apply { balance = money("12.5"); virtualBalance = money(2) }
        w.st.wallet(w.user, w.st.campus("C002")).apply { balance = money(3) }
        // The user and the app settings both switch to C002, so that campus must be listed first
        // even though C001 was created first.
        w.user.campus = "C002"
        AppSettings.campusId = "C002"
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, WalletFragment.newInstance()).commitNow()
        w.idle()
        val rv = host.findViewById<RecyclerView>(R.id.rvBalance)
        assertEquals(listOf("北山校区", "南湖校区"), w.texts(rv, R.id.tvCampus))
        assertEquals(listOf("3", "14.5"), w.texts(rv, R.id.tvTotalBalance))
    }

    @Test
    fun depositRefundApplyAndCancelChangeTheDepositScreen() {
        // A paid deposit of 99 on the C001 wallet makes the deposit screen offer a refund.
        w.st.wallet(w.user, w.st.campus("C001")).apply { deposit = money(99); deposited = true }
        val list = Robolectric.buildActivity(DepositListActivity::class.java).setup().get()
        w.idle()
        val rows = list.findViewById<RecyclerView>(R.id.rvCampus)
        // The details button inside the row opens DepositActivity, not a click on the row itself.
        w.click(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.btDetails))
        val deposit = w.next(DepositActivity::class.java)
        val status = deposit.findViewById<TextView>(R.id.tvDepositStatus)
        val button = deposit.findViewById<TextView>(R.id.btHandleDeposit)
        assertEquals(listOf("我的押金", "99", "退押金"),
            listOf(status.text, deposit.findViewById<TextView>(R.id.tvDeposit).text, button.text).map { it.toString() })

        w.click(button)
        // Confirms the alert dialog; the request goes out only after this click.
        w.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertSure))
        // Applying creates one application with status 0, and the button switches to the cancel
        // action.
        assertEquals(0, w.st.depositApplies.single().status)
        assertEquals("取消退押金", button.text.toString())

        w.click(button)
        w.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertSure))
        // Cancelling changes that same single application to -2 rather than adding a second one,
        // and the button text goes back.
        assertEquals(-2, w.st.depositApplies.single().status)
        assertEquals("退押金", button.text.toString())
    }

    @Test
    fun depositRefundAnswersCarryingDataAreSuccesses() {
        // Uses TestServer instead of BackendServer, so every request gets the same answer: status
        // true with an empty data object.
        TestServer.start()
        TestServer.handler = { TestServer.json("""{"status":true,"code":200,"msg":"","data":{}}""") }
        val vm = DepositViewModel()
        vm.applyReturn("C001")
        vm.cancelReturn()
        w.idle()
        // Both errors staying null means an answer with an empty data object is still treated as
        // success.
        assertEquals(listOf(null, null), listOf(vm.applyReturnError.value, vm.cancelReturnError.value))
    }

    @Test
    fun depositApplyPageTwoLoadsAgainAfterANetworkError() {
        val campus = w.st.campus("C001")
        // Each application is 1 ms later than the one before, giving 25 rows in a fixed order.
        repeat(25) { w.st.depositApplies += DepositApply(w.st.id(), w.user, campus, money(99), w.st.now() + it) }
        val activity = Robolectric.buildActivity(DepositApplyRecordActivity::class.java).setup().get()
        w.idle()
        val rv = activity.findViewById<RecyclerView>(R.id.rvApplyRecord)
        rv.setItemViewCacheSize(0)  // the last row binds again each time it shows
        // With the server down, binding row 19 asks for page two and that request fails.
        BackendServer.stop()
        rv.scrollToPosition(19)
        w.idle()
        // The restarted server's URL is handed to ApiConfig again, because start() returns the
        // address the app must use.
        ApiConfig.baseUrl = BackendServer.start()
        // Scrolling away and back binds row 19 again, which must ask for page two once more
        // instead of staying stuck after the error.
        rv.scrollToPosition(0)
        w.idle()
        rv.scrollToPosition(19)
        w.idle()
        assertEquals(25, rv.adapter!!.itemCount)
    }

    @Test
    fun unpaidDepositPaysThroughTheDepositStep() {
        // No deposit is seeded, so C001 shows as unpaid with the amount of 99.
        val list = Robolectric.buildActivity(DepositListActivity::class.java).setup().get()
        w.idle()
        w.click(list.findViewById<RecyclerView>(R.id.rvCampus).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.btDetails))
        val deposit = w.next(DepositActivity::class.java)
        assertEquals(listOf("未缴押金", "99"), listOf(R.id.tvDepositStatus, R.id.tvDeposit).map { deposit.findViewById<TextView>(it).text.toString() })
        w.click(deposit.findViewById(R.id.btHandleDeposit))
        // Paying a deposit goes through IdentificationActivity, where a checkbox picks the payment
        // method before PayActivity opens.
        val step = w.next(IdentificationActivity::class.java)
        step.findViewById<CheckBox>(R.id.cbWeChatPay).isChecked = true
        w.click(step.findViewById(R.id.tvToDeposit))
        assertEquals(RechargeType.DEPOSIT, w.next(PayActivity::class.java).intent.getSerializableExtra("payType"))
    }

    /** The coupon screen, opened on 25 coupons (page 1 shown). */
    private fun couponScreenOf25(): CouponActivity {
        val campus = w.st.campus("C001")
        repeat(25) { i ->
            val cp = Coupon("CP$i", w.user, campus, "券$i", money(1), money(2), w.st.now() - 1000, w.st.now() + 86400_000)
            w.st.coupons[cp.uuid] = cp
        }
        // Idles once so the first page has loaded before the screen is returned.
        return Robolectric.buildActivity(CouponActivity::class.java).setup().get().also { w.idle() }
    }

    @Test
    fun couponsPageTwoAppends() {
        val activity = couponScreenOf25()
        val rv = activity.findViewById<RecyclerView>(R.id.rvCoupon)
        // Only page one, 20 rows, is shown until row 19 binds and asks for more.
        assertEquals(20, rv.adapter!!.itemCount)
        rv.scrollToPosition(19)
        w.idle()
        assertEquals(25, rv.adapter!!.itemCount)
        // The server received page=1 and then page=2, each exactly once.
        assertEquals(listOf("1", "2"), w.paths("/wx/v1/coupon/page").map { it.params["page"]!!.single() })
    }

    @Test
    fun couponRefreshWhilePageTwoLoadsShowsPageOne() {
        val activity = couponScreenOf25()
        val rv = activity.findViewById<RecyclerView>(R.id.rvCoupon)
        rv.scrollToPosition(19)
        // Runs main-looper tasks one at a time, up to 100, until the page-two request is recorded,
        // which leaves its answer not yet applied.
        repeat(100) { if (w.paths("/wx/v1/coupon/page").size < 2) shadowOf(Looper.getMainLooper()).runOneTask() }
        // page 2 is asked for and its answer not yet shown: the user pulls to refresh
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // mListener is a private field, so reflection lets the test call onRefresh directly, the
        // same callback a pull gesture triggers.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        w.idle()
        // After the refresh, each of the 25 coupons must appear exactly once and in order.
        assertEquals((0 until 25).map { "券$it" }, w.texts(rv, R.id.tvCouponName))
    }

    @Test
    fun billPagesByToken() {
        val campus = w.st.campus("C001")
        // Bill i is i ms later than bill 0, so bill 24 is the newest.
        repeat(25) { i -> w.st.bills += Bill(w.user, campus, "账单$i", money(i + 1), "RECHARGE", "WEIXIN", w.st.now() + i) }
        val menu = Robolectric.buildActivity(RecordActivity::class.java).setup().get()
        // The order-record entry on the record menu opens the bill list.
        w.click(menu.findViewById(R.id.llOrderRecord))
        val bill = w.next(OrderRecordActivity::class.java)
        val rv = bill.findViewById<RecyclerView>(R.id.rvOrderRecord)
        assertEquals(20, rv.adapter!!.itemCount)
        rv.scrollToPosition(19)
        w.idle()
        // The newest bill is listed first, so once both pages are loaded the last row is the
        // oldest bill, 账单0.
        assertEquals("账单0", w.texts(rv, R.id.tvOrderName).last())
        // Bills page by token instead of page number: the first request sends an empty token, and
        // the second sends the token that came back with page one.
        val tokens = w.paths("/wx/v2/moneyDetails/bill").map { it.params["token"]!!.single() }
        assertEquals(2, tokens.size)
        assertEquals("", tokens[0])
        assertEquals(25, rv.adapter!!.itemCount)
    }

    @Test
    fun billOfOneFullPageIsAskedForOnce() {
        val campus = w.st.campus("C001")
        // Exactly 20 bills fill one page, so reaching the end of the list must not trigger a
        // second request.
        repeat(20) { i -> w.st.bills += Bill(w.user, campus, "账单$i", money(i + 1), "RECHARGE", "WEIXIN", w.st.now() + i) }
        val bill = Robolectric.buildActivity(OrderRecordActivity::class.java).setup().get()
        w.idle()
        bill.findViewById<RecyclerView>(R.id.rvOrderRecord).scrollToPosition(19)
        repeat(100) { shadowOf(Looper.getMainLooper()).runOneTask() }  // bounded: an endless load-more never idles
        assertEquals(1, w.paths("/wx/v2/moneyDetails/bill").size)
    }
}
