package com.fentera.travelclient.main_travel

import org.robolectric.RuntimeEnvironment
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.fentera.baselibrary.database.model.LocalFenceDetailsData
import com.fentera.travelclient.AppRun
import com.fentera.travelclient.AppRun.idleUntil
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.database.FenceModel
import com.fentera.travelclient.common.viewmodel.BikeViewModel
import com.fentera.travelclient.common.viewmodel.CampusViewModel
import com.fentera.travelclient.main_travel.fence.FenceMapViewModel
import com.fentera.travelclient.main_travel.fence.TravelMapViewModel
import com.fentera.travelclient.main_travel.map.BikeMapOverlay
import com.fentera.travelclient.server.BackendServer
import com.fentera.travelclient.server.Fence
import com.fentera.travelclient.server.Geo
import com.fentera.travelclient.server.Seed
import com.fentera.travelclient.server.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 6, 7 and 13 through the travel map's view models against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class TravelMapTest {
    private val app = RuntimeEnvironment.getApplication()
    private val map = MapView(app).map
    private val lat = Seed.CENTER_LAT
    private val lng = Seed.CENTER_LNG
    private val st get() = BackendServer.state

    @Before
    fun setUp() {
        AppRun.server()
        AppSettings.clearSession()
        AppSettings.campusId = "C001"
        BikeMapOverlay.clearMap(map)
    }

    private fun login(campus: String?, ready: Boolean): User = synchronized(st) {
        val user = st.newUser("13800000001").apply { this.campus = campus; authed = ready }
        if (ready) st.wallet(user, st.campus(campus)).deposited = true
        val (access, refresh) = st.issueTokens(user, true)
        AppSettings.accessToken = access
        AppSettings.refreshToken = refresh
        AppSettings.isLogin = true
        user
    }

    private fun refresh(travel: TravelMapViewModel) {
        travel.bikeTypes.value = null
        travel.refreshNearby(lat, lng)
        idleUntil("bike types") { travel.bikeTypes.value != null }
    }

    @Test
    fun seededBikesBecomeMarkersAndTheOperationFillShowsBelowZoom14() {
        val travel = TravelMapViewModel()
        refresh(travel)
        assertEquals(listOf("BT01", "BT02"), travel.bikeTypes.value!!.keys.toList())
        assertNull(travel.currentOrder.value!!.orderStatus)

        val fences = FenceMapViewModel()
        fences.loadFencesAndBikes(app, map, null, lat, lng, lat, lng, travel.bikeTypes.value!!, false)
        idleUntil("map load") { fences.successLiveData.value == true }
        val bikes = map.markers.mapNotNull { it.`object` as? BikeData }.map { it.bikeDO!!.bikeCode }
        assertEquals(st.bikes.values.filter { it.campus.uuid == "C001" }.map { it.code }.sorted(), bikes.sorted())
        // the operation area: its boundary line and a fill that shows only below zoom 14
        assertEquals(1, map.polylines.size)
        val fill = map.polygons.single()
        assertFalse(fill.isVisible)
        fences.updatePolygonVisibility(13.5f)
        assertTrue(fill.isVisible)
        fences.updatePolygonVisibility(14f)
        assertFalse(fill.isVisible)
        // near the boundary of the fence the rider is in: warned within 200 m of it
        assertTrue(fences.isNearPolyline(LatLng(lat + 0.0095, lng)))
        assertFalse(fences.isNearPolyline(LatLng(lat, lng)))
    }

    @Test
    fun fenceSyncFetchesAndStoresOnlyNewOrChangedFences() {
        val fences = FenceMapViewModel()
        val detailCalls = { st.received.count { it.path == "/app/v1/campus/location" } }
        fun load() {
            fences.detailSuccessLiveData.value = null
            fences.loadFenceDetails(app, map, "BT01", lat, lng)
            idleUntil("fence load") { fences.detailSuccessLiveData.value == true }
        }
        load()
        assertEquals(2, detailCalls()) // the base list and the nearby list each fetch their new fences
        val polygons = map.polygons.size
        assertEquals(listOf("F002", "F003", "F004"), listOf("F002", "F003", "F004").filter { FenceModel.instance.queryLatLngs(it).size == 4 })

        load()
        assertEquals(2, detailCalls())
        assertEquals(polygons, map.polygons.size)

        // F003 changes on the server; F002's stored points are marked to show whether it is fetched again
        synchronized(st) {
            val f = st.fences["F003"]!!
            st.fences["F003"] = Fence(f.uuid, f.type, f.name, f.campus, Geo.square(lat, lng + 0.005, 0.0004))
                .also { it.modifyTime = f.modifyTime + 1 }
        }
        FenceModel.instance.deleteLatLngs("F002")
        FenceModel.instance.saveLatLngs(listOf(LocalFenceDetailsData().apply { fenceId = "F002"; this.lat = 1.0; this.lng = 2.0 }))
        load()
        assertEquals(3, detailCalls())
        assertEquals(listOf(1.0), FenceModel.instance.queryLatLngs("F002").map { it.lat })
        assertEquals(st.fences["F003"]!!.points.map { it[1] }, FenceModel.instance.queryLatLngs("F003").map { it.lng })
        assertEquals(st.fences["F003"]!!.modifyTime, FenceModel.instance.queryLocalFence("F003")!!.modifyTime)
    }

    @Test
    fun reservingGivesTheCurrentOrderWithTheServersBikeCodeAndCancellingClearsIt() {
        login("C001", ready = true)
        val bikes = BikeViewModel()
        bikes.reserveTimes.observeForever { bikes.reserveBike("B0001", lat, lng) }
        bikes.loadReserveTimes("B0001")
        idleUntil("reservation") { bikes.bikeOrder.value != null }
        assertTrue(bikes.bikeOrder.value!!.orderTime in 1..10 * 60_000L)

        val travel = TravelMapViewModel()
        refresh(travel)
        val order = travel.currentOrder.value!!
        assertEquals(2, order.orderStatus)
        assertEquals(st.bikes["B0001"]!!.code, order.bikeCodeNum)

        var cancelled = false
        bikes.unlockResult.observeForever { cancelled = true }
        bikes.unlockBike(order.bikeId)
        idleUntil("cancel") { cancelled }
        refresh(travel)
        assertNull(travel.currentOrder.value!!.orderStatus)
    }

    @Test
    fun aCampusChangeOffersTheSwitchAndBindingReloads() {
        login("C002", ready = true)
        AppSettings.campusId = "C002"
        val travel = TravelMapViewModel()
        travel.refreshNearby(lat, lng)
        idleUntil("campus check") { travel.errorLiveData.value != null }
        val error = travel.errorLiveData.value!!
        assertEquals(-2020, error.code)
        assertEquals(listOf("C001"), error.data)

        val campus = CampusViewModel()
        campus.bindCampus((error.data as List<*>)[0] as String)
        idleUntil("bind") { campus.bindResult.value != null || campus.bindError.value != null }
        travel.errorLiveData.value = null
        refresh(travel)
        idleUntil("banners") { travel.banners.value != null }
        assertNull(travel.errorLiveData.value)
        assertEquals(1, travel.banners.value!!.size)
        travel.loadNotices()
        idleUntil("notices") { travel.notices.value != null }
        assertTrue(travel.notices.value!![0].content!!.contains("南湖校区"))
    }
}
