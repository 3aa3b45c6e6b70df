/*
 * Tests the travel map inside MainActivity under Robolectric: the located campus, fence polygons,
 * bike markers per type, reservation, notices and campus switching, plus FenceMapViewModel's fence
 * sync on its own. setUp clears the session, zeroes noticeTime, grants location permissions and
 * enables GPS. open() then starts MainActivity and simulates a location at the seeded campus
 * centre. Waits check both the map and the server's received request counts, and loading() keeps a
 * wait going while a LoadDialog is up.
 */
package com.fentera.travelclient.main_travel

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.fentera.baselibrary.database.model.LocalFenceDetailsData
import com.fentera.travelclient.AppRun
import com.fentera.travelclient.AppRun.idleUntil
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.database.FenceModel
import com.fentera.travelclient.common.model.FenceType
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.fence.FenceMapViewModel
import com.fentera.travelclient.server.Fence
import com.fentera.travelclient.server.FenceTypes
import com.fentera.travelclient.server.Geo
import com.fentera.travelclient.server.RideOrder
import com.fentera.travelclient.server.Seed
import com.fentera.travelclient.server.ServerState
import com.fentera.travelclient.widget.CommDialog
import com.fentera.travelclient.widget.LoadDialog
import com.fentera.travelclient.widget.NoticeDialog
import com.google.android.material.tabs.TabLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** TravelFragment as MainActivity hosts it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class TravelMapTest {
    private val app = RuntimeEnvironment.getApplication()
    private val lat = Seed.CENTER_LAT
    private val lng = Seed.CENTER_LNG
    private lateinit var st: ServerState
    private lateinit var main: MainActivity
    /**
     * Looked up on each read, because open() can replace main.
     */
    private val map get() = main.findViewById<MapView>(R.id.mapView).map

    @Before
    fun setUp() {
        st = AppRun.server()
        // Each test starts logged out; tests that need a user call logIn().
        AppSettings.clearSession()
        // Zero puts the last notice far in the past, so the first check shows one.
        AppSettings.noticeTime = 0
        AppSettings.checkUpgradeTime = System.currentTimeMillis()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The GPS provider is enabled so that simulateLocation has an active provider to report
        // through.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    private fun open() {
        main = AppRun.start(MainActivity::class.java)
        locate(lat)
    }

    /**
     * Only latitude varies between calls; longitude stays at the seed centre.
     */
    private fun locate(at: Double) = shadowOf(main.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = at; longitude = lng })

    private fun <T : View> v(id: Int): T = main.findViewById(id)

    /**
     * Bike markers carry their BikeData as the marker object. Other markers give null and are
     * dropped.
     */
    private fun bikeCodes() = map.markers.mapNotNull { (it.`object` as? BikeData)?.bikeDO?.bikeCode }.sorted()

    /**
     * The expected codes of one bike type on C001, sorted to compare with bikeCodes().
     */
    private fun codesOf(type: String) = st.bikes.values.filter { it.campus.uuid == "C001" && it.type.uuid == type }.map { it.code }.sorted()

    private fun logIn() = synchronized(st) {
        val user = st.newUser("13800000001").apply { campus = "C001"; authed = true }
        st.wallet(user, st.campus("C001")).deposited = true
        st.issueTokens(user, true).let { (access, refresh) -> AppSettings.accessToken = access; AppSettings.refreshToken = refresh }
        AppSettings.isLogin = true
        user
    }

    private val TYPES = "/wx/v1/bikeType/list"
    private val NOTICES = "/app/v1/notice/list"

    private fun count(path: String) = st.received.count { it.path == path }

    private fun loading() = ShadowDialog.getShownDialogs().any { it is LoadDialog && it.isShowing }

    /**
     * Fences count as drawn once any polygon exists and no LoadDialog is showing.
     */
    private fun fencesDrawn() = idleUntil("fences") { map.polygons.isNotEmpty() && !loading() }

    /** The bike view, once the fences are drawn. */
    private fun showBikes() {
        fencesDrawn()
        v<View>(R.id.tvSwitchBike).performClick()
    }

    /** The fill of the fence drawn over [fence]'s centre (the operation area's own fill lies below, at z 1). */
    private fun fillOf(fence: String) = st.fences[fence]!!.let { f ->
        map.polygons.single { it.options.zIndex > 1 && it.contains(LatLng(f.centerLat, f.centerLng)) }.options.fillColor }

    /**
     * The first showing CommDialog, which is the dialog offering a campus switch.
     */
    private val switchOffer get() = ShadowDialog.getShownDialogs().firstOrNull { it is CommDialog && it.isShowing }

    @Test
    fun locatingShowsTypeTabsFencesAndEachTypesBikes() {
        st.campus("C001").generalFence = false
        logIn() // a logged-out user gets FenceTipsDialog, whose picture is on a host the code names
        open()
        val tabs = v<TabLayout>(R.id.tabLayout)
        fencesDrawn() // a normal return point and a no-parking zone, each in its type's colour
        assertEquals(Color.parseColor(FenceType.normal_return.colorHex()), fillOf("F002"))
        assertEquals(Color.parseColor(FenceType.not_stop.colorHex()), fillOf("F005"))
        showBikes()
        idleUntil("bikes") { bikeCodes() == codesOf("BT01") }
        // The tab labels are compared in order, and selecting tab 1 then loads BT02.
        assertEquals(listOf("电单车", "单车"), (0..1).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvTab).text })
        assertEquals(2, tabs.tabCount)
        tabs.getTabAt(1)!!.select()
        idleUntil("bicycles") { bikeCodes() == codesOf("BT02") && !loading() } // the fences of that load are drawn too
        // the operation area's fill shows below zoom 14; riders are warned near its boundary
        val fill = map.polygons.single()
        // The single polygon left is the operation area's fill, hidden at the starting zoom until
        // the camera moves to 13.
        assertFalse(fill.isVisible)
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 13f))
        idleUntil("fill") { fill.isVisible }
        // A point 0.0095 degrees north of the centre counts as near the boundary; the centre
        // itself does not.
        assertTrue(FenceMapViewModel().isNearPolyline(LatLng(lat + 0.0095, lng)))
        assertFalse(FenceMapViewModel().isNearPolyline(LatLng(lat, lng)))
    }

    @Test
    fun aNewMainActivityInALiveProcessDrawsTheFencesToo() {
        logIn()
        open()
        fencesDrawn()
        open() // as logging out, a language change or a paid ride do while the first one lives on
        fencesDrawn()
        assertTrue(map.polylines.isNotEmpty())
    }

    @Test
    fun aTappedBikeIsReservedWithACountdownAndCancelled() {
        val user = logIn()
        open()
        showBikes()
        idleUntil("bikes") { bikeCodes().isNotEmpty() }
        map.performMarkerClick(map.markers.first { (it.`object` as? BikeData)?.bikeDO?.uuid == "B0001" })
        assertEquals(View.VISIBLE, v<View>(R.id.cvReserveBikeInfo).visibility)
        assertEquals(st.bikes["B0001"]!!.code, v<TextView>(R.id.tvReserveBikeCode).text)
        // A successful reservation is followed by a fresh type list request, and the wait counts
        // on it.
        val refreshes = count(TYPES)
        v<View>(R.id.btReserveBike).performClick()
        idleUntil("countdown") { v<TextView>(R.id.tvReserveCountDown).text.isNotEmpty() && count(TYPES) > refreshes && !loading() }
        // The server now holds a RESERVED open order for the user, and cancelling removes it.
        assertEquals(RideOrder.RESERVED, st.openOrder(user)!!.status)
        assertEquals(View.VISIBLE, v<View>(R.id.llReserving).visibility)

        v<View>(R.id.llCancelReserve).performClick()
        idleUntil("cancelled") { v<View>(R.id.llReserving).visibility != View.VISIBLE }
        assertEquals(null, st.openOrder(user))
    }

    @Test
    fun noticesShowPerCampusTenMinutesApartAndTheBannerShows() {
        // The last NoticeDialog still showing, if any.
        val dialog = { ShadowDialog.getShownDialogs().filterIsInstance<NoticeDialog>().lastOrNull { it.isShowing } }
        fun shown(text: String) = dialog()?.findViewById<TextView>(R.id.tvNoticeContent)?.text?.contains(text) == true
        // Closes any notice, taps refresh and waits for a new type list request with no loading
        // dialog.
        fun refresh() {
            val before = count(TYPES)
            dialog()?.findViewById<View>(R.id.ivClose)?.performClick()
            v<View>(R.id.btRefresh).performClick()
            idleUntil("refresh") { count(TYPES) > before && !loading() }
        }
        logIn()
        open()
        idleUntil("notice") { shown("南湖校区") }
        assertEquals(1, v<Banner<*, *>>(R.id.bannerTop).adapter!!.realCount)
        refresh()
        // A refresh within ten minutes of the last notice does not ask for notices again.
        assertEquals(1, count(NOTICES))
        // Moving noticeTime back 11 minutes makes the next refresh fetch and show the notice
        // again.
        AppSettings.noticeTime -= 11 * 60_000
        refresh()
        idleUntil("notice again") { count(NOTICES) == 2 && shown("南湖校区") }
        dialog()!!.findViewById<View>(R.id.ivClose).performClick()

        locate(lat + 0.03) // in the other campus: offered the switch, then its notice
        idleUntil("switch offered") { switchOffer != null }
        switchOffer!!.findViewById<View>(R.id.tvSingleButton).performClick()
        idleUntil("other campus' notice") { shown("北山校区") }
    }

    @Test
    fun aRiderBoundToAnotherCampusIsOfferedTheOneLocatedAndSeesItsMapOnceBound() {
        val user = logIn().apply { campus = "C002" } // the server answers -2020 at 南湖
        open()
        idleUntil("switch offered") { switchOffer != null }
        // The message names the campus the location falls in, not the one the user is bound to.
        assertEquals("您当前位于南湖校区，是否切换到该校区？", switchOffer!!.findViewById<TextView>(R.id.tvNormalMessage).text)
        switchOffer!!.findViewById<View>(R.id.tvSingleButton).performClick()
        idleUntil("bound") { user.campus == "C001" }
        showBikes() // once the fences are drawn again
        idleUntil("南湖's bikes") { bikeCodes() == st.bikes.values.filter { it.campus.uuid == "C001" }.map { it.code }.sorted() }
    }

    @Test
    fun fenceSyncFetchesAndStoresOnlyNewOrChangedFences() {
        AppSettings.campusId = "C001"
        val fences = FenceMapViewModel()
        val stored = FenceModel.instance
        fun load(): Int {
            // Cleared so the wait sees this load's result, not the previous one.
            fences.detailSuccessLiveData.value = null
            fences.loadFenceDetails(app, MapView(app).map, "BT01", lat, lng)
            idleUntil("fence load") { fences.detailSuccessLiveData.value == true }
            // Returns the running total of location requests, so each load's share is the rise in
            // that total.
            return count("/app/v1/campus/location")
        }
        assertEquals(2, load()) // the base list and the nearby list each fetch their new fences
        assertTrue(listOf("F002", "F003", "F004").all { stored.queryLatLngs(it).size == 4 })
        // The total stays 2, so with nothing new or changed the second load makes no request.
        assertEquals(2, load())
        // F003 changes on the server; F002's stored points are marked to show whether it is fetched again
        val f = st.fences["F003"]!!
        st.fences["F003"] = Fence(f.uuid, f.type, f.name, f.campus, Geo.square(lat, lng + 0.005, 0.0004)).also { it.modifyTime = f.modifyTime + 1 }
        stored.deleteLatLngs("F002")
        stored.saveLatLngs(listOf(LocalFenceDetailsData().apply { fenceId = "F002"; this.lat = 1.0; this.lng = 2.0 }))
        // One more request, for F003 only.
        assertEquals(3, load())
        // F002's marked point survives, so F002 was not fetched again.
        assertEquals(listOf(1.0), stored.queryLatLngs("F002").map { it.lat })
        assertEquals(st.fences["F003"]!!.points.map { it[1] }, stored.queryLatLngs("F003").map { it.lng })
        // F003's stored points and modifyTime now match the changed server fence.
        assertEquals(f.modifyTime + 1, stored.queryLocalFence("F003")!!.modifyTime)
    }

    @Test
    fun moreThanAHundredNewFencesAreAllFetchedAndStored() {
        AppSettings.campusId = "C001"
        val ids = (0 until 150).map { "R%03d".format(it) } // fetched in two chunks, after the seeded ones
        ids.forEach { st.fences[it] = Fence(it, FenceTypes.NORMAL_RETURN, it, st.campus("C001"), Geo.square(lat, lng, 0.0004)) }
        val fences = FenceMapViewModel()
        fences.loadFenceDetails(app, MapView(app).map, "BT01", lat, lng)
        idleUntil("fence load") { fences.detailSuccessLiveData.value == true }
        // Every one of the 150 new fences has stored points; any id left in this list was not
        // stored.
        assertEquals(emptyList<String>(), ids.filter { FenceModel.instance.queryLatLngs(it).isEmpty() })
    }
}
