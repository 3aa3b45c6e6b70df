// Stand-in for the app's server (which can't be had here): mine. Trips, trip details and paths,
// the VIP offer, notices and the carousel.
package com.fentera.travelclient.server

import java.math.BigDecimal

/**
 * Serves the signed-in user's history: paid and unpaid orders paged newest first by return time, a
 * trip's cost lines and track, the VIP offer, and the campus notices or carousel items that have
 * not yet expired. Each handler resolves the user first, so a bad token fails before any lookup.
 */
object MineArea {
    fun register(r: Router) {
        r.get("/wx/v1/bikeOrder/list") { c ->
            val u = c.user()
            val page = c.int("page", 1).coerceAtLeast(1)
            val size = c.int("pageSize", 20).coerceIn(1, 100)
            c.st.orders.values.filter { it.user === u && it.status in setOf(RideOrder.UNPAID, RideOrder.PAID) }
                .sortedByDescending { it.returnTime }.drop((page - 1) * size).take(size).map { o ->
                    obj("bikeCode" to o.bike.code, "bikeTypeName" to o.bike.type.title, "couponCost" to o.couponCost + o.cardCost,
                        "mileage" to o.mileage.toInt().toDouble(), "pay" to (o.status == RideOrder.PAID),
                        "payCost" to if (o.status == RideOrder.PAID) o.paid else o.totalCost, "returnTime" to o.returnTime,
                        "startTime" to o.startTime, "totalCost" to o.totalCost, "uuid" to o.uuid)
                }
        }
        r.post("/wx/v1/bikeOrder/details") { c ->
            val o = trip(c, c.opt("order"))
            val items = mutableListOf(obj("name" to "骑行费用", "cost" to o.rideCost))
            if (o.returnFee.signum() > 0) items += obj("name" to "调度费", "cost" to o.returnFee)
            val off = o.cardCost + o.couponCost
            obj("bikeCode" to o.bike.code, "cardCost" to o.cardCost, "couponCost" to o.couponCost, "cyclingCost" to o.rideCost,
                "milage" to BigDecimal(o.mileage.toInt()), "orderItemList" to items,
                "payCost" to if (o.status == RideOrder.PAID) o.paid else o.totalCost - off,
                "time" to ((o.returnTime - o.startTime) / 1000).toInt(), "totalCost" to o.totalCost, "totalCouponCost" to off)
        }
        r.get("/wx/v1/bikeOrder/location/history") { c ->
            val o = trip(c, c.opt("bikeOrder"))
            o.track.map { obj("lat" to it.lat, "lng" to it.lng, "normal" to true, "speed" to it.speed, "timestamp" to it.time) }
        }
        r.get("/app/v1/vip/list") { c ->
            val u = c.user()
            if (c.st.campuses[u.campus ?: ""] == null) fail(-2002, "请先选择校区")
            obj("vipClass" to c.st.vipClass,
                "vipHeader" to listOf(obj("title" to "免押金骑行", "icon" to "${c.st.baseUrl}files/vip_deposit.png")),
                "vipData" to c.st.vipPackages.map { obj("vipPricePackage" to it.id, "days" to it.days, "price" to it.price, "name" to it.name) },
                "content" to c.st.vipRules)
        }
        r.get("/app/v1/notice/list") { c -> notices(c, "NOTICE") }
        r.get("/app/v1/notice/list-lunbo") { c -> notices(c, "CAROUSEL") }
    }

    /** A ride of the user that has ended (ridden, returned). */
    private fun trip(c: Call, id: String?): RideOrder {
        val u = c.user()
        return c.st.orders[id ?: ""]?.takeIf { it.user === u && it.startTime > 0 } ?: fail(-17, "订单不存在")
    }

    private fun notices(c: Call, type: String): Any {
        val u = c.user()
        val campus = c.st.campus(c.opt("campus"))
        c.st.requireCampus(c.token, campus)
        val now = c.st.now()
        return c.st.notices.filter { it.campus === campus && it.type == type && it.expireTime > now }.map {
            obj("campus" to campus.uuid, "content" to it.content, "expireTime" to it.expireTime, "timestamp" to it.timestamp,
                "url" to it.url?.let { p -> c.st.baseUrl + "files/" + p }, "imgUrl" to it.imgUrl,
                "user" to u.uuid, "userMessageRemindTypes" to listOf("POPUP"), "userMessageType" to type)
        }
    }
}
