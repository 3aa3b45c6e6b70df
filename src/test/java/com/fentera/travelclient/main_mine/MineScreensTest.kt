/*
 * Runs MainActivity's Mine tab and the screens it opens under Robolectric, logging each user in
 * directly through the ServerState and AppSettings. Helper functions read views, toasts and
 * dialogs and follow started intents. next() builds and sets up whichever activity the last intent
 * names, so each test walks from screen to screen as a user would. Checks go both ways: on the UI
 * text, and on the server's users, orders, SMS codes and received requests. The @After hook resets
 * two static flags so one test's state does not carry into the next.
 */
package com.fentera.travelclient.main_mine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.fentera.baselibrary.util.DateUtils
import com.fentera.travelclient.AppRun
import com.fentera.travelclient.AppRun.idleUntil
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.common.database.local_data.LocalFenceData
import com.fentera.travelclient.identification.ui.IdentificationGuard
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.ui.*
import com.fentera.travelclient.main_mine.ui.mine.MineRefreshFlag
import com.fentera.travelclient.main_travel.ui.MyMessageActivity
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.server.*
import com.fentera.travelclient.web.InviteFriendsWebViewActivity
import com.fentera.travelclient.web.failLoad
import com.fentera.travelclient.web.webShown
import com.fentera.travelclient.widget.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The Mine tab and the screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test method, so each test gets its own AppRun.server()
     * call.
     */
    private val st = AppRun.server()

    /**
     * Both flags are static. vipClosesOnRefusalAndAfterDepositPaid sets the deposit flag, so both
     * are cleared after every test.
     */
    @After fun flags() { MineRefreshFlag.setRefreshNeeded(false); IdentificationGuard.setRequirePayDepositFlag(false) }

    /** A user logged in on this device: identified, deposit paid on [campus]. */
    private fun logIn(phone: String = "13800000009", campus: String? = "C001", authed: Boolean = true): User =
        st.newUser(phone).also { u ->
            u.campus = campus; u.authed = authed; u.name = "张三"; u.idcard = "420102200001011234"
            // A null campus skips the wallet and leaves campusId empty, giving a user with no
            // campus deposit.
            campus?.let { st.wallet(u, st.campus(it)).deposited = true }
            val (access, refresh) = st.issueTokens(u, true)
            AppSettings.accessToken = access; AppSettings.refreshToken = refresh; AppSettings.isLogin = true
            AppSettings.campusId = campus ?: ""; AppSettings.checkUpgradeTime = System.currentTimeMillis()
        }

    /** MainActivity on the Mine tab, the user shown. */
    private fun mine(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        click(it.get(), R.id.llSelectTabMine)
        // The Mine tab fills in asynchronously, so the helper waits for a non-empty phone text
        // before returning.
        idleUntil("user shown") { text(it.get(), R.id.tvUserPhone).isNotEmpty() }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun type(a: Activity, id: Int, s: String?) = a.findViewById<EditText>(id).setText(s)
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    /** The next screen the app asked for (the system's permission requests passed over), or null. */
    private fun started(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component != null }
    /**
     * The next screen may start only after a request completes, so started() is polled under
     * idleUntil.
     */
    private fun nextIntent(): Intent { var i: Intent? = null; idleUntil("next screen") { i = started(); i != null }; return i!! }
    private fun mainStarted() = assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
    /**
     * Builds the named activity with the started intent, so its extras pass through, and brings it
     * to resumed with setup().
     */
    private fun next(): Activity = nextIntent().let { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }
    private fun row(rv: RecyclerView, i: Int): View {
        // Each try idles the main looper 50 ms and scrolls to the position, because a holder
        // exists only once the row has been laid out.
        idleUntil("row $i") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); rv.scrollToPosition(i); rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** A ride of [u] that ended and was paid, along [pts]. */
    private fun trip(u: User, start: Long, vararg pts: Pair<Double, Double>) = RideOrder(st.id(), u, st.bike("B0001"), start).apply {
        // Each trip lasts 20 minutes and costs money(pts.size), so a three-point trip shows a cost
        // of 3. Track points are one minute apart.
        status = RideOrder.PAID; startTime = start; returnTime = start + 20 * 60_000L; rideCost = money(pts.size); paid = rideCost
        pts.forEachIndexed { i, (lat, lng) -> track += TrackPoint(lat, lng, start + i * 60_000L, 12.0) }
        // Stored under its uuid in st.orders, so the trip list request returns it.
        st.orders[uuid] = this
    }

    @Test
    fun mineShowsTheUserAndOpensItsEntries() {
        // vipEnd one day ahead makes Mine show an end time. The phone is shown masked as
        // 138****0009.
        val u = logIn().apply { vipTitle = "月度会员"; vipEnd = st.now() + 86_400_000 }
        val main = mine().get()
        assertEquals(listOf("138****0009", main.getString(R.string.mine_identification), DateUtils.formatTime(u.vipEnd)),
            listOf(R.id.tvUserPhone, R.id.tvUserIsIdentification, R.id.tvVIPEndTime).map { text(main, it) })
        // Each entry is clicked in turn and started() takes the intent it fired, so each pair
        // checks one entry's target class without opening the screen.
        for ((id, cls) in listOf(R.id.ivSetting to SettingActivity::class, R.id.llUserInfo to PersonalInfoActivity::class,
                R.id.tvMyTrip to MyTripActivity::class, R.id.tvHandleVIP to VIPDetailsActivity::class,
                R.id.tvInviteFriends to InviteFriendsWebViewActivity::class)) {
            click(main, id)
            assertEquals(cls.java.name, started()!!.component!!.className)
        }
    }

    @Test
    fun mineTellsAnUnpaidDepositAsUnidentified() {
        val u = logIn()
        // The user stays authed, but without the campus deposit Mine reports unidentified and
        // hides the VIP end time.
        st.wallet(u, st.campus("C001")).deposited = false
        val main = mine().get()
        assertEquals(main.getString(R.string.mine_un_identification), text(main, R.id.tvUserIsIdentification))
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvVIPEndTime).visibility)
    }

    @Test
    fun myMessagesOpensFromMine() {
        logIn()
        click(mine().get(), R.id.tvMyMessage)
        assertEquals("我的消息", text(next() as MyMessageActivity, R.id.tvToolbarTitle))
    }

    @Test
    fun phoneChangeThenMineRefreshes() {
        val u = logIn()
        val main = mine()
        click(main.get(), R.id.llUserInfo)
        val info = next()
        // Name, masked phone, masked ID number and the campus name of the server's C001 record.
        assertEquals(listOf("张三", "138****0009", "420102********1234", "南湖校区"),
            listOf(R.id.tvName, R.id.tvPhoneNum, R.id.tvIdNum, R.id.tvCampus).map { text(info, it) })
        click(info, R.id.btChangePhone)
        val first = next()
        type(first, R.id.etCurrentPhoneNum, "13800000009")
        click(first, R.id.btNext)
        val second = next()
        type(second, R.id.etPhoneNum, "13700000007")
        click(second, R.id.btRequestConfirmCode)
        // Waiting for the server to record the code lets the test type the code it really issued.
        idleUntil("SMS code") { st.smsCodes["13700000007"] != null }
        type(second, R.id.etConfirmCode, st.smsCodes["13700000007"])
        click(second, R.id.btSure)
        // A successful change returns to MainActivity, and the server's user then holds the new
        // phone.
        mainStarted()
        assertEquals("13700000007", u.phone)
        // The original Mine tab shows the new masked phone only after a pause and resume.
        main.pause().resume()
        idleUntil("new phone on Mine") { text(main.get(), R.id.tvUserPhone) == "137****0007" }
    }

    @Test
    fun phoneChangeChecksOldPhoneNewPhoneAndCode() {
        val u = logIn()
        st.newUser("13600000006")
        val first = AppRun.start(ChangePhoneFirstStepActivity::class.java)
        type(first, R.id.etCurrentPhoneNum, "1380000")
        click(first, R.id.btNext)
        type(first, R.id.etCurrentPhoneNum, "13811111111")
        // The short number is refused locally, so only the well-formed but wrong number reaches
        // verifyOldPhone, as the count of one shows.
        click(first, R.id.btNext)
        idleUntil("old phone refused") { toast() == "原手机号不正确" }
        assertEquals(1, st.received.count { it.path.endsWith("/verifyOldPhone") })

        // Marking the user as phone-checked on the server lets the second step open without
        // passing the first.
        st.phoneChecked += u.uuid
        val second = AppRun.start(ChangePhoneSecondStepActivity::class.java)
        type(second, R.id.etPhoneNum, "1360000000")
        click(second, R.id.btRequestConfirmCode)
        assertEquals(second.getString(R.string.login_error_phone_num), toast())
        // 13600000006 was registered above, so a code is issued but the change is refused, the
        // phone stays the same and no screen starts.
        type(second, R.id.etPhoneNum, "13600000006")
        click(second, R.id.btRequestConfirmCode)
        idleUntil("SMS code") { st.smsCodes["13600000006"] != null }
        type(second, R.id.etConfirmCode, st.smsCodes["13600000006"])
        click(second, R.id.btSure)
        idleUntil("taken phone refused") { toast() == "该手机号已被注册" }
        assertEquals("13800000009", u.phone)
        assertNull(started())
    }

    @Test
    fun tripListOpensTrackAndOrder() {
        val u = logIn()
        trip(u, st.now() - 86_400_000, 30.530 to 114.360, 30.531 to 114.361)
        // Two trips, a day old and an hour old. Row 0 turns out to be the three-point trip, so the
        // list puts the newer trip first.
        trip(u, st.now() - 3_600_000, 30.531 to 114.360, 30.532 to 114.360, 30.533 to 114.361)
        click(mine().get(), R.id.tvMyTrip)
        row(next().findViewById(R.id.rvMyTrip), 0).performClick()
        val details = next()
        assertEquals("100001", text(details, R.id.tvBikeCode))
        assertEquals("3", text(details, R.id.tvPayCost))
        val map = details.findViewById<MapView>(R.id.mapView).map
        // Two markers, at the first and last track point, and one polyline through all three
        // points.
        idleUntil("track") { map.markers.size == 2 }
        val line = map.polylines.single().options.points
        assertEquals(3, line.size)
        assertEquals(listOf(line.first(), line.last()), map.markers.map { it.position })
        click(details, R.id.btOrderDetails)
        val order = next()
        idleUntil("order details") { text(order, R.id.tvFinalCost) == "3" }
    }

    @Test
    fun tripListEmptyAndPaged() {
        val u = logIn()
        AppRun.start(MyTripActivity::class.java)
        idleUntil("empty list") { toast() == "没有找到结果！" }
        repeat(25) { trip(u, st.now() - (it + 1) * 3_600_000L, 30.53 to 114.36) }
        val rv = AppRun.start(MyTripActivity::class.java).findViewById<RecyclerView>(R.id.rvMyTrip)
        // The first page holds 20 of the 25 trips.
        idleUntil("page 1") { rv.adapter!!.itemCount == 20 }
        ApiConfig.baseUrl = "http://127.0.0.1:1/"  // nothing listens there: page 2 fails, then is asked again
        // Binding row 19, the last of page 1, asks for page 2.
        row(rv, 19)
        idleUntil("page 2 failed") { toast() == "出错了,请检查网络后重试" }
        ApiConfig.baseUrl = st.baseUrl
        listOf(0, 10, 19).forEach { row(rv, it) }  // scrolled up and down again, row 19 bound anew
        idleUntil("page 2") { rv.adapter!!.itemCount == 25 }
        // The first "1" comes from the empty-list start and the second from the reopened list. The
        // "2" is the retried page; the failed request went to the unreachable address, so the
        // server never saw it.
        assertEquals(listOf("1", "1", "2"), st.received.filter { it.path == "/wx/v1/bikeOrder/list" }.map { it.params["page"]!!.single() })
    }

    @Test
    fun settingsClearCacheAndLogOut() {
        logIn()
        // A stored fence row shows that clearing the cache also empties this LitePal table.
        LitePal.saveAll(listOf(LocalFenceData().apply { fenceId = "F001" }))
        val main = mine()
        click(main.get(), R.id.ivSetting)
        val setting = next()
        assertEquals(setting.getString(R.string.version) + " 1.0", text(setting, R.id.tvAppVersion))
        click(setting, R.id.llClearCache)
        idleUntil("cache cleared") { toast() == "清除完成" }
        assertTrue(LitePal.where().find(LocalFenceData::class.java).isEmpty())
        click(setting, R.id.btLoginOut)
        mainStarted()
        // Logging out clears isLogin and empties accessToken.
        assertEquals(listOf(false, ""), listOf(AppSettings.isLogin, AppSettings.accessToken))
    }

    @Test
    fun settingsLanguageUpgradeAndRemoveAccount() {
        logIn()
        val setting = AppRun.start(SettingActivity::class.java)
        click(setting, R.id.llSelectLanguage)
        (dialog() as AlertDialog).listView.let { it.performItemClick(it.getChildAt(1), 1, 1) }
        assertEquals(1, AppSettings.language)
        assertTrue(nextIntent().flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        click(setting, R.id.llCheckForUpdate)
        idleUntil("upgrade offered") { (dialog() as? UpgradeAlertDialog)?.isShowing == true }
        dialog().dismiss()
        // With the release version at 1, the check finds nothing newer and toasts instead of
        // offering the upgrade dialog.
        st.release.version = 1
        click(setting, R.id.llCheckForUpdate)
        idleUntil("up to date") { toast() == "已经是最新版本" }

        click(setting, R.id.llRemoveAccounts)
        // Confirming the dialog removes the account, logs the user out and returns to
        // MainActivity.
        dialog().findViewById<View>(R.id.tvAlertSure).performClick()
        mainStarted()
        assertFalse(AppSettings.isLogin)
    }

    @Test
    fun removeAccountsWantsTheSmsCode() {
        logIn()
        val rm = AppRun.start(RemoveAccountsActivity::class.java)
        type(rm, R.id.etPhoneNum, "13800000009")
        click(rm, R.id.btRequestConfirmCode)
        idleUntil("SMS code") { st.smsCodes["13800000009"] != null }
        // Without a code typed, the click only raises the confirm-code error.
        click(rm, R.id.btSure)
        assertEquals(rm.getString(R.string.login_error_confirm_code), toast())
        type(rm, R.id.etConfirmCode, st.smsCodes["13800000009"])
        click(rm, R.id.btSure)
        mainStarted()
        assertFalse(AppSettings.isLogin)
    }

    @Test
    fun vipBoughtThroughPayShowsOnMine() {
        val u = logIn()
        val main = mine()
        click(main.get(), R.id.tvHandleVIP)
        val vip = Robolectric.buildActivity(VIPDetailsActivity::class.java, nextIntent()).setup()
        // Picking row 1 and opening VIP sets the amount to 25.00. The pay order then carries
        // money(25) and the item "A,Q1".
        row(vip.get().findViewById(R.id.rvVip), 1).findViewById<View>(R.id.llVip).performClick()
        click(vip.get(), R.id.btOpenVip)
        assertEquals("25.00", text(vip.get(), R.id.tvMoney))
        vip.get().findViewById<CheckBox>(R.id.cbAliPay).isChecked = true
        click(vip.get(), R.id.btPay)
        val pay = next() as PayActivity
        idleUntil("pay order") { st.payOrders.isNotEmpty() }
        val order = st.payOrders.values.single()
        assertEquals(listOf("VIP", "ZHIFUBAO", money(25), "A,Q1"), listOf(order.payType, order.payMethod, order.amount, order.item))
        // Marking the order paid on the server is what lets PayActivity finish.
        WalletArea.providerPaid(st, order.uuid)
        idleUntil("paid") { pay.isFinishing }
        // On resume the VIP screen finishes, and the resumed Mine tab shows the new vipEnd.
        vip.pause().resume()
        assertTrue(vip.get().isFinishing)
        main.pause().resume()
        idleUntil("VIP end on Mine") { text(main.get(), R.id.tvVIPEndTime) == DateUtils.formatTime(u.vipEnd) }
    }

    @Test
    fun vipClosesOnRefusalAndAfterDepositPaid() {
        // With no campus, the VIP screen refuses at once with a dialog, and its reset button
        // closes the screen.
        logIn(campus = null)
        val refused = AppRun.start(VIPDetailsActivity::class.java)
        idleUntil("refusal") { (dialog() as? TextAlertDialog)?.isShowing == true }
        assertEquals("请先选择校区", dialog().findViewById<TextView>(R.id.tvAlertContent).text.toString())
        dialog().findViewById<View>(R.id.tvAlertReset).performClick()
        assertTrue(refused.isFinishing)

        // A second user who has a campus. Paying without a method checked only toasts.
        logIn("13800000010")
        val vip = Robolectric.buildActivity(VIPDetailsActivity::class.java).setup()
        click(vip.get(), R.id.btPay)
        assertEquals("请选择支付方式", toast())
        // With the deposit flag set, the VIP screen finishes on its next resume.
        IdentificationGuard.setRequirePayDepositFlag(true)
        vip.pause().resume()
        assertTrue(vip.get().isFinishing)
    }

    @Test
    fun inviteLoadsPageAndBridgeOpensShareSheet() {
        val u = logIn()
        click(mine().get(), R.id.tvInviteFriends)
        val invite = next() as InviteFriendsWebViewActivity
        val web = shadowOf(invite.findViewById<WebView>(R.id.webView))
        idleUntil("page") { web.lastLoadedUrl != null }
        // The page URL carries the user's invite code and terminal=android.
        assertEquals("https://other.example/other/invite/invitePage?inviteCode=${u.inviteCode}&terminal=android", web.lastLoadedUrl)
        // The activity itself is registered as the "android" JavaScript interface, so the page can
        // call inviteFriends on it.
        assertSame(invite, web.getJavascriptInterface("android"))
        invite.findViewById<WebView>(R.id.webView).failLoad(st.baseUrl + "files/banner.png", false)
        assertEquals(listOf(true, false), invite.webShown())
        // The bridge call fetches the thumbnail from the server and shows the share panel. Tapping
        // the shadow behind the panel hides it.
        invite.inviteFriends("https://share.example/i?code=", "邀请好友", "一起骑行", st.baseUrl + "files/share.png")
        idleUntil("thumbnail") { st.received.any { it.path == "/files/share.png" } }
        assertEquals(View.VISIBLE, invite.findViewById<View>(R.id.llShare).visibility)
        click(invite, R.id.viewShadow)
        assertEquals(View.GONE, invite.findViewById<View>(R.id.llShare).visibility)
    }

    @Test
    fun inviteRefusedToUnidentifiedUser() {
        // An unauthed user gets a CommDialog refusal, and its single button closes the screen.
        logIn(authed = false)
        val invite = AppRun.start(InviteFriendsWebViewActivity::class.java)
        idleUntil("refusal") { (dialog() as? CommDialog)?.isShowing == true }
        assertEquals("暂时无法邀请好友", dialog().findViewById<TextView>(R.id.tvNormalMessage).text.toString())
        dialog().findViewById<View>(R.id.tvSingleButton).performClick()
        assertTrue(invite.isFinishing)
    }
}
