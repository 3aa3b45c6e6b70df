// Stand-in for the app's server (which can't be had here): the map. Campuses near a point, bike
// types, free bikes near a point, fences (lists, details, nearest return points, search).
package com.fentera.travelclient.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Answers the map requests from the shared ServerState. Each handler reads lat, lng, campus or
 * bikeType from the Call, then filters campuses, bikes or fences by campus identity, type and
 * straight-line distance from Geo.meters, and returns ordered maps that the Router wraps as data.
 * An unknown campus gives an empty list in bike/nearby and in the fence lists. returnFences,
 * bikeDO, bikePowerDO and bikeStateDO are also used by RideArea to build its answers.
 */
object MapArea {
    fun register(r: Router) {
        r.post("/app/v1/campus/nearByCampus") { c ->
            campusData(c.st.campusAt(c.dbl("lat"), c.dbl("lng")) ?: fail(-1, "当前位置暂无运营校区"))
        }
        r.post("/app/v1/campus/nearByCampusList") { c ->
            c.user()
            val (lat, lng) = c.dbl("lat") to c.dbl("lng")
            c.st.campuses.values.filter { Geo.meters(lat, lng, it.lat, it.lng) < 20_000 }
                .sortedBy { Geo.meters(lat, lng, it.lat, it.lng) }.map { campusData(it) }
        }
        r.get("/wx/v1/bikeType/list") { c ->
            val campus = c.st.campus(c.opt("campus"))
            c.st.bikes.values.filter { it.campus === campus }.map { it.type }.distinct().map { bikeTypeData(c.st, campus, it) }
        }
        r.get("/app/v1/bike/nearby") { c ->
            val (lat, lng) = c.dbl("lat") to c.dbl("lng")
            val campus = c.st.campuses[c.opt("campus") ?: ""] ?: c.st.campusAt(lat, lng) ?: return@get emptyList<Any>()
            val type = c.opt("bikeType")
            c.st.bikes.values.filter {
                it.campus === campus && it.bikeStatus == 0 && (type.isNullOrEmpty() || it.type.uuid == type) &&
                    Geo.meters(lat, lng, it.lat, it.lng) < 2000
            }.map { bikeData(it) }
        }
        // the campus' own fences (operation area, campus-wide zones), drawn with the base map
        r.post("/app/v2/campus/fence/baseFence") { c ->
            fenceList(c, setOf(FenceTypes.OPERATION, FenceTypes.BASE_RETURN,
                FenceTypes.NO_PASSING, FenceTypes.NOT_STOP))
        }
        r.post("/app/v2/campus/fence/baseFenceForOperation") { c ->
            fenceList(c, setOf(FenceTypes.OPERATION, FenceTypes.OPERATION_POINT))
        }
        // return points near a point
        r.post("/app/v2/campus/fence/otherFenceV2") { c ->
            val (lat, lng) = c.dbl("lat") to c.dbl("lng")
            fenceList(c, setOf(FenceTypes.GOOD_RETURN, FenceTypes.BAD_RETURN, FenceTypes.NORMAL_RETURN)) {
                Geo.meters(lat, lng, it.centerLat, it.centerLng) < 1500
            }
        }
        r.post("/app/v1/campus/location") { c ->
            c.json().asJsonArray.mapNotNull { c.st.fences[it.asString] }.map { f ->
                obj("uuid" to f.uuid, "type" to f.type, "modifyTime" to f.modifyTime, "list" to f.points.map { listOf(it[0], it[1]) })
            }
        }
        r.post("/app/v1/campus/fence/nearestFence") { c ->
            c.user()
            val campus = c.st.campus(c.opt("campus"))
            c.st.requireCampus(c.token, campus)
            val (lat, lng) = c.dbl("lat") to c.dbl("lng")
            returnFences(c.st, campus, c.opt("bikeType")).sortedBy { Geo.meters(lat, lng, it.centerLat, it.centerLng) }
                .take(3).map { obj("lat" to it.centerLat, "lng" to it.centerLng) }
        }
        r.post("/app/v1/fence/search") { c ->
            c.user()
            val campus = c.st.campus(c.opt("campus"))
            val (lat, lng) = c.dbl("lat") to c.dbl("lng")
            val name = c.opt("name") ?: ""
            returnFences(c.st, campus, c.opt("bikeType")).filter { it.name.contains(name) }
                .sortedBy { Geo.meters(lat, lng, it.centerLat, it.centerLng) }.map {
                    obj("type" to "fence", "name" to it.name, "addressName" to campus.name,
                        "fenceType" to when (it.type) { FenceTypes.GOOD_RETURN -> "RedPackage"; FenceTypes.BAD_RETURN -> "Charge"; else -> "" },
                        "distance" to "${Geo.meters(lat, lng, it.centerLat, it.centerLng).toInt()}m",
                        "lat" to it.centerLat, "lng" to it.centerLng, "uuid" to it.uuid)
                }
        }
    }

    fun returnFences(st: ServerState, campus: Campus, bikeType: String?) =
        st.fences.values.filter { it.campus === campus && it.type in FenceTypes.returns && it.fits(bikeType) }

    private fun fenceList(c: Call, types: Set<Int>, near: (Fence) -> Boolean = { true }): List<Any> {
        val campus = c.st.campuses[c.opt("campus") ?: ""] ?: return emptyList()
        val type = c.opt("bikeType")
        return c.st.fences.values.filter { it.campus === campus && it.type in types && it.fits(type) && near(it) }
            .map { obj("uuid" to it.uuid, "type" to it.type, "lat" to it.centerLat, "lon" to it.centerLng, "modifyTime" to it.modifyTime) }
    }

    /** The marker colour (the app's ColorLevel names) of each bike type. */
    private val iconColors = mapOf("ebike" to "green", "bicycle" to "yellow")

    fun campusData(c: Campus) = obj("uuid" to c.uuid, "name" to c.name, "generalFence" to c.generalFence)

    private fun iso(t: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(t))

    fun bikeTypeData(st: ServerState, campus: Campus, t: BikeType) = obj(
        "uuid" to t.uuid, "title" to t.title, "alias" to t.alias, "createTime" to iso(1_700_000_000_000), "deleted" to false,
        "modifyTime" to iso(1_700_000_000_000), "order" to (campus.bookingMinutes > 0), "moneyRule" to t.moneyRule,
        "icon1" to (iconColors[t.alias] ?: "red"), "icon2" to "${st.baseUrl}files/${t.alias}_2.png")

    fun bikeDO(b: Bike) = obj("bikeCode" to b.code, "bikeType" to b.type.uuid, "bleVersion" to 2, "campus" to b.campus.uuid,
        "deviceId" to b.deviceId, "uuid" to b.uuid)

    fun bikePowerDO(b: Bike) = obj("battery" to "${b.power}%", "mileage" to b.mileage, "power" to b.power, "voltage" to 36 + b.power / 10)

    fun bikeStateDO(b: Bike) = obj("bikeStatus" to b.bikeStatus, "gprsStatus" to b.online, "lockStatus" to b.lockStatus,
        "lockVersion" to b.lockVersion, "seatLockStatus" to 0)

    fun bikeData(b: Bike) = obj("bikeDO" to bikeDO(b), "bikePowerDO" to bikePowerDO(b),
        "bikeGpsDO" to obj("gpsTime" to b.modifyTime, "lat" to b.lat, "lng" to b.lng, "speed" to 0.0), "bikeStateDO" to bikeStateDO(b))
}
