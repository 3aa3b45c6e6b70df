/*
 * Robolectric tests that run the riding screens against the server state st, which RidingWorld
 * resets before each test. Location permissions are granted and GPS is enabled. Each test builds
 * activities, acts on their views, then calls RidingWorld.await to run the main looper until the
 * server's answer has reached the screen. It then checks both the views and st. The helpers chain
 * screens by reading the intent one activity started and building the next activity from it.
 * chooseDiscount and settleByBalance carry a cost screen through the discount choice and then the
 * balance payment.
 */
package com.fentera.travelclient.main_travel.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.ble.BLEClient
import com.fentera.baselibrary.util.RxBus
import com.fentera.travelclient.App
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.common.event.CodeEvent
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.ui.RidingWorld.await
import com.fentera.travelclient.main_travel.ui.RidingWorld.rider
import com.fentera.travelclient.main_travel.ui.RidingWorld.ride
import com.fentera.travelclient.main_travel.ui.RidingWorld.st
import com.fentera.travelclient.main_travel.ui.adapter.CastDetailsListAdapter
import com.fentera.travelclient.main_travel.ui.adapter.SearchReturnFenceAdapter
import com.fentera.travelclient.main_travel.ui.main.ToggleState
import com.fentera.travelclient.pay.PayViewModel
import com.fentera.travelclient.scan.ScanToGetBikeDetailsActivity
import com.fentera.travelclient.server.Bike
import com.fentera.travelclient.server.Coupon
import com.fentera.travelclient.server.RideArea
import com.fentera.travelclient.server.RideOrder
import com.fentera.travelclient.server.Seed
import com.fentera.travelclient.server.UserCard
import com.fentera.travelclient.server.WalletArea
import com.fentera.travelclient.server.money
import com.fentera.travelclient.widget.CommDialog
import com.fentera.travelclient.widget.UseBikeDialog
import com.fentera.travelclient.widget.code_input_view.VerifyCodeView
import com.huawei.hms.hmsscankit.RemoteView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** The riding screens against the server stand-in: rent, lock and unlock, return, pay. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RidingScreensTest {
    /**
     * The running test's application: its shadow is granted the permissions, and its location
     * manager gets the GPS provider.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Resets st, routes the app's local server to the backend routes, and logs in a rider
        // whose C001 wallet holds a deposit and 20 yuan.
        RidingWorld.setUp()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Enables GPS on the application's location manager; each activity has its own manager,
        // which locate feeds separately.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** A fix at [bike] for [activity]'s location manager (each context has its own under Robolectric). */
    private fun locate(activity: Activity, bike: Bike) = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = bike.lat; longitude = bike.lng })

    /**
     * Builds ControlBikeDialogActivity through create, start and resume with the extras it reads:
     * action, bikeId from the bike's uuid, and deviceId. Each test then only waits for it to
     * finish, so the dialog sends the control by itself.
     */
    private fun control(action: String, bike: Bike) = Robolectric.buildActivity(ControlBikeDialogActivity::class.java,
        Intent().putExtra("action", action).putExtra("bikeId", bike.uuid).putExtra("deviceId", bike.deviceId)).setup().get()

    /** The next activity [activity] started of class [cls] (others started before it are passed over). */
    private fun started(activity: Activity, cls: Class<*>): Intent {
        // nextStartedActivity removes one intent per call, so each await turn consumes an intent
        // and keeps it here. Intents for other classes are dropped on the way.
        var intent: Intent? = null
        // If no started activity names cls within await's 20 s, the check inside await throws.
        await { shadowOf(activity).nextStartedActivity?.also { intent = it }?.component?.className == cls.name }
        // Not null here, because await only returns once the condition held on an intent just
        // stored.
        return intent!!
    }

    /** Opens the discount choice from [cost], lets [pick] choose, and hands the choice back to [cost]. */
    private fun chooseDiscount(cost: Activity, pick: (Activity) -> Unit) {
        // Clicking the discount line starts SelectPreferentialWayActivity for a result.
        cost.findViewById<TextView>(R.id.tvSaleWay).performClick()
        val choose = shadowOf(cost).nextStartedActivityForResult
        // The choice screen is built from that same intent, so it sees exactly the extras the cost
        // screen sent.
        val select = Robolectric.buildActivity(SelectPreferentialWayActivity::class.java, choose.intent).setup().get()
        pick(select)
        // Hands the choice screen's result code and intent back to cost, as Android would on
        // return. The tests then read cost's recalculated final cost.
        shadowOf(cost).receiveResult(choose.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
    }

    /** Settles [cost] by balance until the map opens and the pay screen closes itself (then destroyed, as Android does). */
    private fun settleByBalance(cost: Activity) {
        // Settlement starts the pay screen, and started picks out its intent so the screen is
        // built with cost's extras.
        cost.findViewById<Button>(R.id.btSettlement).performClick()
        val screen = Robolectric.buildActivity(PayBikeCostActivity::class.java, started(cost, PayBikeCostActivity::class.java)).setup()
        val pay = screen.get()
        // Balance pay draws on the rider's C001 wallet in st, seeded with 20 yuan.
        pay.findViewById<AppCompatCheckBox>(R.id.cbBalancePay).isChecked = true
        pay.findViewById<Button>(R.id.btGoToPay).performClick()
        // A successful payment shows as the pay screen starting MainActivity.
        started(pay, MainActivity::class.java)
        assertTrue(pay.isFinishing)
        // After finish, the pay screen is taken through pause, stop and destroy so it does not
        // linger as a live activity.
        screen.pause().stop().destroy()
    }

    @Test
    fun typedCodeShowsTheBikeAndRentsIt() {
        val bike = st.bike("B0001")
        val activity = Robolectric.buildActivity(UseBikeByInputBikeCodeActivity::class.java).setup().get()
        // The fix sits exactly on the bike's coordinates, so the position the screen sends matches
        // the bike.
        locate(activity, bike)
        (activity.findViewById<VerifyCodeView>(R.id.verifyCodeView).getChildAt(1) as EditText).setText(bike.code)
        // The code view's EditText is its child at index 1, and the whole code is typed into it at
        // once before the click.
        activity.findViewById<Button>(R.id.btUseBike).performClick()
        // UseBikeDialog appears only after the server's bike details arrive, hence the wait.
        await { (ShadowDialog.getLatestDialog() as? UseBikeDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as UseBikeDialog
        assertEquals(bike.code, dialog.findViewById<TextView>(R.id.tvBikeCode).text.toString())

        // Confirming rents the bike, after which the screen starts MainActivity.
        dialog.findViewById<TextView>(R.id.tvSure).performClick()
        started(activity, MainActivity::class.java)
        // The server now holds a riding order for the rider on this very Bike object, and the
        // screen has set orderChanged for the map.
        assertEquals(RideOrder.RIDING, st.openOrder(rider)!!.status)
        assertTrue(st.openOrder(rider)!!.bike === bike && ToggleState.orderChanged)
    }

    @Test
    fun aScanWaitsForTheFirstFixAndAnAlertResumesScanning() {
        val bike = st.bike("B0002")
        val activity = Robolectric.buildActivity(ScanToGetBikeDetailsActivity::class.java).setup().get()
        // The HMS RemoteView is frameLayout's first child. deliverDecoded returns whether the view
        // took the code, so false means scanning is paused.
        val camera = activity.findViewById<FrameLayout>(R.id.frameLayout).getChildAt(0) as RemoteView
        // With no location fix yet, the code is taken but brings up a CommDialog alert instead of
        // the bike.
        assertTrue(camera.deliverDecoded(bike.code))
        await { (ShadowDialog.getLatestDialog() as? CommDialog)?.isShowing == true }
        // While the alert shows, a further code is refused.
        assertFalse(camera.deliverDecoded(bike.code))
        // The single button closes the alert and resumes scanning.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvSingleButton).performClick()

        locate(activity, bike)
        // Idling the looper lets the screen take in the fix that locate just simulated.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(camera.deliverDecoded(bike.code))
        await { (ShadowDialog.getLatestDialog() as? UseBikeDialog)?.isShowing == true }
        assertEquals(bike.code, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvBikeCode).text.toString())
    }

    @Test
    fun lockThenUnlockPollTheControlResult() {
        val bike = st.bike("B0001")
        // ride leaves the lock open (lockStatus 1), so LOCK comes first.
        ride(bike)
        // Each triple is an action, the lockStatus it must leave, and its success toast text.
        for ((action, lockStatus, text) in listOf(Triple("LOCK", 0, "锁车成功"), Triple("UNLOCK", 1, "开锁成功"))) {
            val activity = control(action, bike)
            // The dialog finishes itself once it has polled a final result from the server.
            await { activity.isFinishing }
            assertEquals(lockStatus, bike.lockStatus)
            assertEquals(text, ShadowToast.getTextOfLatestToast())
        }
        // Across both actions, the screen requested the result path four times in all. A change in
        // how often it polls changes this count.
        assertEquals(4, st.received.count { it.path == "/wx/v1/bike/control/result" })
    }

    @Test
    fun theSeededOfflineBikeLocksAndUnlocksOverBluetooth() {
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The adapter is enabled before BLEClient.init, so the client starts with Bluetooth on.
        shadowOf(adapter).setEnabled(true)
        BLEClient.getInstance().init(app)
        val bike = st.bike("B0005")  // offline: the server answers 201 with the Bluetooth command
        ride(bike)
        val device = adapter.getRemoteDevice("A4:C1:38:00:00:05")
        // The device is named XA followed by the bike's deviceId, and the scan result makes it
        // found at RSSI -60.
        shadowOf(device).setName("XA${bike.deviceId}")
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -60, 0L))

        for ((action, lockStatus, text) in listOf(Triple("LOCK", 0, "锁车成功"), Triple("UNLOCK", 1, "开锁成功"))) {
            // Counts GATT connections before the action, so the wait below targets the one this
            // action opens.
            val gatts = shadowOf(device).bluetoothGatts.size
            val activity = control(action, bike)
            await { shadowOf(device).bluetoothGatts.size > gatts }
            val gatt = shadowOf(device).bluetoothGatts.last()
            // The service has one notify and one write characteristic with random UUIDs, so the
            // client has to find them by their properties.
            val notify = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
            shadowOf(gatt).addDiscoverableService(BluetoothGattService(UUID.randomUUID(), 0).apply {
                addCharacteristic(notify)
                addCharacteristic(BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
            })
            // Reporting the connection lets the client discover the service and write its command.
            shadowOf(gatt).notifyConnection(device.address)
            await { shadowOf(gatt).latestWrittenBytes != null }
            // The written bytes are the plain text ACTION|deviceId|lockVersion+1.
            assertEquals("$action|${bike.deviceId}|${bike.lockVersion + 1}", String(shadowOf(gatt).latestWrittenBytes))

            // the lock carries the command out and acknowledges it; the screen then confirms with the server
            notify.value = RideArea.lockReceives(st, shadowOf(gatt).latestWrittenBytes)!!.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            // lockReceives gave hex text, decoded by pairs above, and delivering it as a notify
            // change hands the acknowledgement to the screen.
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify)
            await { activity.isFinishing }
            assertEquals(lockStatus, bike.lockStatus)
            assertEquals(text, ShadowToast.getTextOfLatestToast())
            // The client is released after each action, so the next turn opens a new GATT
            // connection.
            BLEClient.getInstance().release()
        }
    }

    @Test
    fun returnInAGoodZoneFinishesTheRideAndShowsTheServersCostLines() {
        val bike = st.bike("B0004") // stands in the 一食堂 return point
        // A 20-minute ride, which the server prices at 2 yuan in a single line.
        val order = ride(bike, minutes = 20)
        // RETURN goes through the same control dialog as lock and unlock.
        val returning = control("RETURN", bike)
        await { returning.isFinishing }
        // Returning leaves the order UNPAID until it is paid.
        assertEquals(RideOrder.UNPAID, order.status)
        assertTrue(ToggleState.orderChanged)

        val cost = Robolectric.buildActivity(BikeCostDetailsActivity::class.java, Intent().putExtra("orderId", order.uuid)).setup().get()
        val lines = cost.findViewById<RecyclerView>(R.id.rvCostDetails).adapter as CastDetailsListAdapter
        // The cost lines come from the server, so the list fills only after its answer.
        await { lines.data.isNotEmpty() }
        assertEquals(listOf("骑行费用" to money(2)), lines.data.map { it.name to money(it.cost!!) })
        // The 2 yuan total is shown as 2.0.
        assertEquals("2.0", cost.findViewById<TextView>(R.id.tvFinalCost).text.toString())
    }

    @Test
    fun aCouponLowersTheFareAndTheBalancePaysIt() {
        // The order is set unpaid by hand at 2 yuan, with a return time, as a return would leave
        // it.
        val order = ride(st.bike("B0001"), minutes = 20).also { it.status = RideOrder.UNPAID; it.rideCost = money(2); it.returnTime = st.now() }
        // Coupon CP1 belongs to the rider on campus C001 and expires a day from now. Its 0.5 is
        // what takes the fare from 2 to 1.5 below.
        st.coupons["CP1"] = Coupon("CP1", rider, st.campus("C001"), "新人券", money("0.5"), money(1), 0, st.now() + 86400_000)
        val cost = Robolectric.buildActivity(BikeCostDetailsActivity::class.java, Intent().putExtra("orderId", order.uuid)).setup().get()
        // Waits for the server's cost before the discount is chosen.
        await { cost.findViewById<TextView>(R.id.tvFinalCost).text.isNotEmpty() }

        chooseDiscount(cost) { select ->
            val coupons = select.findViewById<RecyclerView>(R.id.rvCoupon)
            await { coupons.childCount > 0 }
            // Tapping the first coupon row picks it and finishes the choice screen.
            coupons.getChildAt(0).findViewById<android.view.View>(R.id.rlCoupon).performClick()
            assertTrue(select.isFinishing)
        }
        // 2 - 0.5 = 1.5.
        assertEquals("1.5", cost.findViewById<TextView>(R.id.tvFinalCost).text.toString())

        settleByBalance(cost)
        assertEquals(RideOrder.PAID, order.status)
        // The balance falls from 20 by the 1.5 paid, leaving 18.5.
        assertEquals(money("18.5"), st.wallet(rider, st.campus("C001")).balance)
    }

    @Test
    fun aSecondRidePaidByWeChatReturnsToTheMap() {
        App.WX_APP_ID = "wx-lemon" // as App.onCreate sets it (this class runs on a plain Application)
        // Two rides in a row, so the second pay screen must also reach the map after the first
        // one.
        for (code in listOf("B0001", "B0002")) {
            ToggleState.orderChanged = false
            val order = ride(st.bike(code)).also { it.status = RideOrder.UNPAID; it.rideCost = money(2); it.returnTime = st.now() }
            // finalCost 2.0 is passed the same way the cost screen passes it.
            val screen = Robolectric.buildActivity(PayBikeCostActivity::class.java, Intent().putExtra("orderId", order.uuid).putExtra("finalCost", 2.0)).setup()
            val pay = screen.get()
            pay.findViewById<AppCompatCheckBox>(R.id.cbWeChatPay).isChecked = true
            pay.findViewById<Button>(R.id.btGoToPay).performClick()
            // wxSuccess is set once the server has created the WeChat order.
            await { ViewModelProvider(pay)[PayViewModel::class.java].wxSuccess.value != null }
            screen.pause() // WeChat shows; it answers paid before its server tells ours
            // Code 0 on RxBus is WeChat's own answer that the payment went through.
            RxBus.post(CodeEvent(0))
            shadowOf(Looper.getMainLooper()).idle()
            screen.resume()
            // The screen stays open, because that client answer alone does not settle the order.
            assertFalse(pay.isFinishing)
            // providerPaid marks the latest pay order in st as paid. After that, the screen starts
            // MainActivity and the order is PAID.
            WalletArea.providerPaid(st, st.payOrders.values.last().uuid)
            started(pay, MainActivity::class.java)
            assertEquals(RideOrder.PAID, order.status)
            screen.pause().stop() // covered by the map; Android destroys it only once it has finished itself
            // Destroyed only if it has finished, as the comment above says Android does.
            if (pay.isFinishing) screen.destroy()
        }
    }

    @Test
    fun aRideCardsShownDiscountIsWhatThePaymentTakes() {
        // Ride cost 3 plus a return fee of 2 at fence F004.
        val order = ride(st.bike("B0001"), minutes = 20).also { it.status = RideOrder.UNPAID; it.rideCost = money(3)
            it.returnFee = money(2); it.returnFence = st.fences["F004"]; it.returnTime = st.now() }
        st.userCards += UserCard("UC1", rider, st.cardPlans["C001-M"]!!, 0, st.now() + 86400_000)  // 100% off the ride cost
        val cost = Robolectric.buildActivity(BikeCostDetailsActivity::class.java, Intent().putExtra("orderId", order.uuid)).setup().get()
        await { cost.findViewById<TextView>(R.id.tvFinalCost).text.isNotEmpty() }

        chooseDiscount(cost) { select ->
            await { select.findViewById<android.view.View>(R.id.llRideCard).isShown }
            // Waits until the ride card section is shown, then picks the card.
            select.findViewById<android.view.View>(R.id.rlRideCard).performClick()
        }
        // The card takes off the ride cost of 3, but the return fee of 2 remains, so 2.0.
        assertEquals("2.0", cost.findViewById<TextView>(R.id.tvFinalCost).text.toString())

        settleByBalance(cost)
        // The payment takes exactly the 2 the cost screen showed.
        assertEquals(money(2), order.paid)
    }

    @Test
    fun searchListsTheServersReturnPoints() {
        // The search is centred on the seed's centre, for bike type BT01.
        val activity = Robolectric.buildActivity(SearchReturnFenceActivity::class.java, Intent().putExtra("bikeTypeId", "BT01")
            .putExtra("centerLat", Seed.CENTER_LAT).putExtra("centerLng", Seed.CENTER_LNG)).setup().get()
        // Typing the query alone starts the search; no button is pressed.
        activity.findViewById<EditText>(R.id.etSearchReturnFence).setText("还车点")
        val list = activity.findViewById<RecyclerView>(R.id.rvLocation)
        // Waits for both the data and the laid-out rows, since a row is clicked below.
        await { (list.adapter as SearchReturnFenceAdapter).data.isNotEmpty() && list.childCount > 0 }
        // The names keep the order in which the server listed them.
        assertEquals(listOf("图书馆还车点", "一食堂还车点", "东门收费还车点"), (list.adapter as SearchReturnFenceAdapter).data.map { it.name })

        // Clicking the first row (F002) sets the result with its latitude and isHaveFence true.
        list.getChildAt(0).performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(st.fences["F002"]!!.centerLat, result.getDoubleExtra("lat", 0.0), 1e-9)
        assertTrue(result.getBooleanExtra("isHaveFence", false))
    }
}
