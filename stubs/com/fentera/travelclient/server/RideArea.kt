// Stand-in for the app's server (which can't be had here): orders and riding. Reservation, bike
// details, rent, lock commands (sent, then carried out after a result poll; an offline bike answers
// 201 with a Bluetooth command), position check, return, the current and the unpaid order; and what
// a bike's Bluetooth lock does with the bytes the app writes to it (lockReceives).
package com.fentera.travelclient.server

import java.math.BigDecimal

/**
 * Runs a ride against the shared ServerState. A reservation or a rent makes the order RESERVED or
 * RIDING and marks the bike taken. Lock commands are stored as the bike's pending Command, and
 * carryOut applies them during a result poll. With a poll count of 1, the first poll only counts
 * down and the second applies the command. A return prices the ride and queues a RETURN that the
 * same polling completes, which leaves the order UNPAID. An offline bike instead gets its command
 * as hex text in a 201 reply. That command is applied when ble/message receives the same text
 * back, or when lockReceives gets bytes naming the next lockVersion. Rent and every carryOut raise
 * lockVersion, so a command built before another change no longer matches. orderData builds the
 * order answer that notFinish and needPay return.
 */
object RideArea {
    fun register(r: Router) {
        r.post("/wx/v1/bikeOrder/order/times") { c ->
            val u = c.user()
            c.st.requireReady(u)
            val bike = c.st.bike(c.opt("bike"))
            val used = reservationsToday(c.st, u)
            val max = bike.campus.reserveTimesPerDay
            obj("times" to used, "maxTimes" to max, "bookingTime" to bike.campus.bookingMinutes,
                "message" to if (used >= max) "今日预约次数已用完（每天${max}次）" else null)
        }
        r.post("/wx/v1/bikeOrder/order") { c ->
            val u = c.user()
            val bike = c.st.bike(c.opt("bike"))
            usable(c, u, bike)
            if (reservationsToday(c.st, u) >= bike.campus.reserveTimesPerDay) fail(-18, "今日预约次数已用完")
            if (bike.campus.bookingMinutes <= 0) fail(-19, "该校区不支持预约")
            val o = RideOrder(c.st.id("O"), u, bike, c.st.now()).also { it.booked = true }
            c.st.orders[o.uuid] = o
            bike.bikeStatus = 2
            null
        }
        r.post("/wx/v1/bikeOrder/order/cancel") { c ->
            val u = c.user()
            val bike = c.st.bike(c.opt("bike"))
            val o = c.st.openOrder(u)?.takeIf { it.status == RideOrder.RESERVED && it.bike === bike } ?: fail(-13, "您没有预约该车辆")
            o.status = RideOrder.CANCELLED
            bike.bikeStatus = 0
            null
        }
        r.post("/app/v2/bike/details/bikeCode") { c ->
            val u = c.user()
            useBikeDetails(c, u, c.st.bike(c.str("bikeCode")))
        }
        r.post("/app/v2/bike/details/qrContent") { c ->
            val u = c.user()
            // the code is the last run of digits in the QR text (a bare code or a link ending in it)
            val code = Regex("\\d+").findAll(c.str("qrContent")).lastOrNull()?.value ?: fail(-11, "无法识别的二维码")
            val bike = c.st.bike(code)
            if (Geo.meters(c.dbl("lat"), c.dbl("lng"), bike.lat, bike.lng) > 500) fail(-14, "您距离车辆太远，请靠近车辆后扫码")
            useBikeDetails(c, u, bike)
        }
        r.post("/wx/v1/bikeOrder/rent") { c ->
            val u = c.user()
            val bike = c.st.bike(c.opt("bike"))
            val campus = usable(c, u, bike)
            val reserved = c.st.openOrder(u)
            val w = c.st.wallet(u, campus)
            if (WalletArea.usableCard(c.st, u, bike) == null && !c.st.isVip(u) &&
                w.balance + w.virtualBalance < bike.type.unitPrice) fail(-3001, "余额不足，请先充值")
            if (bike.power < 10) fail(-15, "车辆电量不足，请换一辆车")
            val o = reserved ?: RideOrder(c.st.id("O"), u, bike, c.st.now()).also { c.st.orders[it.uuid] = it }
            o.status = RideOrder.RIDING
            o.startTime = c.st.now()
            o.rentalFence = c.st.returnFenceAt(campus, bike.lat, bike.lng, bike.type.uuid)
            o.track.add(TrackPoint(bike.lat, bike.lng, o.startTime, 0.0))
            bike.bikeStatus = 1
            bike.lockStatus = 1
            bike.lockVersion++
            null
        }
        r.post("/wx/v1/bike/control") { c ->
            val u = c.user()
            val bike = c.st.bike(c.opt("bike"))
            val action = c.str("bikeAction")
            val o = c.st.openOrder(u)?.takeIf { it.bike === bike } ?: fail(-16, "您没有使用该车辆")
            when (action) {
                "LOCK", "UNLOCK" -> if (o.status != RideOrder.RIDING) fail(-16, "您没有使用该车辆")
                "FIND" -> {}
                else -> fail(400, "不支持的操作 $action")
            }
            if (!bike.online) {
                bike.bleCommand = bleCommand(bike, action)
                return@post Reply(201, "车辆离线，请使用蓝牙", bike.bleCommand)
            }
            bike.pending = Command(action, 1)
            // with the Bluetooth command, which the app writes if the result polls never confirm
            Reply(200, "指令已发送", bleCommand(bike, action))
        }
        r.post("/wx/v1/bike/control/result") { c ->
            c.user()
            val bike = c.st.bike(c.opt("bike"))
            bike.pending?.let { cmd -> if (cmd.polls-- <= 0) carryOut(c.st, bike, cmd.action) }
            obj("bike" to bike.uuid, "bikeStatus" to bike.bikeStatus, "createTime" to 1_700_000_000_000, "deleted" to false,
                "fence" to (c.st.returnFenceAt(bike.campus, bike.lat, bike.lng, bike.type.uuid)?.uuid ?: ""),
                "gprsStatus" to bike.online, "lockStatus" to bike.lockStatus, "lockVersion" to bike.lockVersion,
                "modifyTime" to bike.modifyTime, "offlineReason" to (if (bike.online) 0 else 1), "seatLockStatus" to 0,
                "uuid" to bike.uuid)
        }
        r.post("/wx/v1/bikeOrder/checkBikePosition") { c ->
            val u = c.user()
            val req = c.json().asJsonObject
            val bike = c.st.bike(req.get("bike")?.asString)
            c.st.openOrder(u)?.takeIf { it.bike === bike && it.status == RideOrder.RIDING } ?: fail(-16, "您没有使用该车辆")
            val f = returnZone(c.st, bike, req.get("lat")?.asDouble, req.get("lng")?.asDouble)
            obj("advancedReturn" to false, "bikeType" to bike.type.uuid, "campus" to f.campus.uuid,
                "center" to "${f.centerLat},${f.centerLng}", "cost" to f.cost, "createTime" to f.modifyTime,
                "free" to (if (f.cost.signum() == 0) 1 else 0), "fuzzy" to 0.0, "modifyTime" to f.modifyTime, "name" to f.name,
                "polygon" to f.points.map { "${it[0]},${it[1]}" }, "remark" to "", "status" to true,
                "type" to FenceTypes.names[f.type], "uuid" to f.uuid)
        }
        r.post("/wx/v1/bikeOrder/return") { c ->
            val u = c.user()
            val bike = c.st.bike(c.opt("bike"))
            val o = c.st.openOrder(u)?.takeIf { it.bike === bike && it.status == RideOrder.RIDING } ?: fail(-16, "您没有使用该车辆")
            if (c.opt("bikeAction") != "RETURN") fail(400, "不支持的操作 ${c.opt("bikeAction")}")
            val f = returnZone(c.st, bike, null, null)
            o.returnFence = f
            o.returnFee = f.cost
            o.returnTime = c.st.now()
            o.rideCost = c.st.rideCost(o, o.returnTime)
            bike.pending = Command("RETURN", 1)
            "还车指令已发送"
        }
        r.get("/wx/v1/bikeOrder/notFinish") { c ->
            val u = c.user()
            c.st.openOrder(u)?.let { orderData(c.st, it) }
        }
        r.post("/wx/v1/bikeOrder/needPay") { c ->
            val u = c.user()
            val o = c.st.orders[c.opt("order") ?: ""]?.takeIf { it.user === u && it.status == RideOrder.UNPAID }
                ?: fail(-17, "订单不存在或已支付")
            orderData(c.st, o)
        }
        r.post("/app/v1/bike/ble/getPublicKey") { c ->
            c.user()
            val bike = c.st.bike(c.opt("bike"))
            ServiceArea.md5("key:${bike.deviceId}".toByteArray()).uppercase()
        }
        // what a bike said over Bluetooth, handed on by the app. A bike that carried out the command
        // from a 201 answers it back ("<ACTION>|<deviceId>|<lockVersion>" in hex): the server then
        // records the change; anything else gets the command still waiting for that bike ("" if none).
        r.post("/app/bike/ble/message") { c ->
            c.user()
            val bike = c.st.bikes.values.firstOrNull { it.deviceId == c.opt("deviceId") } ?: fail(-11, "车辆不存在")
            val waiting = bike.bleCommand
            if (waiting != null && c.opt("message").equals(waiting, true)) {
                carryOut(c.st, bike, unhex(waiting).substringBefore('|'))
                ""
            } else waiting ?: ""
        }
    }

    /**
     * A bike's Bluetooth lock (a device) receiving [bytes] from the app: a command for its next lock
     * version ("<ACTION>|<deviceId>|<lockVersion>") is carried out and acknowledged "8001" (the hex
     * the lock notifies back); anything else is ignored (null). A run or a test hands it what the app
     * wrote.
     */
    fun lockReceives(st: ServerState, bytes: ByteArray): String? {
        val parts = String(bytes).split('|')
        val bike = st.bikes.values.firstOrNull { it.deviceId == parts.getOrNull(1) } ?: return null
        if (parts.size < 3 || parts[2].toLongOrNull() != bike.lockVersion + 1) return null
        carryOut(st, bike, parts[0])
        return "8001"
    }

    private fun reservationsToday(st: ServerState, u: User): Int {
        val day = st.now() / 86400_000
        return st.orders.values.count { it.user === u && it.booked && it.createTime / 86400_000 == day }
    }

    /** The user may take this bike: ready, in their campus, no other order, bike free (or reserved by them). */
    private fun usable(c: Call, u: User, bike: Bike): Campus {
        val campus = c.st.requireReady(u)
        if (campus !== bike.campus) fail(-2020, "车辆属于${bike.campus.name}，是否切换到该校区？")
        val open = c.st.openOrder(u)
        if (open != null && !(open.status == RideOrder.RESERVED && open.bike === bike)) fail(-3002, "您有未完成的订单")
        if (bike.bikeStatus != 0 && open?.bike !== bike) fail(-12, "车辆已被占用")
        return campus
    }

    private fun useBikeDetails(c: Call, u: User, bike: Bike): Any {
        val open = c.st.openOrder(u)
        if (bike.bikeStatus != 0 && open?.bike !== bike) fail(-12, "车辆已被占用")
        return obj("bikeUuid" to bike.uuid, "bikeCode" to bike.code, "bikeMileage" to bike.mileage.toLong(),
            "bikePower" to bike.power, "funcOverview" to "${bike.type.title} ${bike.type.moneyRule}", "testTime" to 0L)
    }

    /** The return point the bike stands in; -21 outside the operation area, -3 outside any return point. */
    private fun returnZone(st: ServerState, bike: Bike, phoneLat: Double?, phoneLng: Double?): Fence {
        // the bike's GPS, or the phone's position when the bike is offline
        val useBike = bike.online || phoneLat == null || phoneLng == null
        val lat = if (useBike) bike.lat else phoneLat!!
        val lng = if (useBike) bike.lng else phoneLng!!
        if (st.operationArea(bike.campus)?.contains(lat, lng) != true) fail(-21, "车辆在运营区外，请骑回运营区内还车")
        return st.returnFenceAt(bike.campus, lat, lng, bike.type.uuid) ?: run {
            val near = MapArea.returnFences(st, bike.campus, bike.type.uuid).minByOrNull { Geo.meters(lat, lng, it.centerLat, it.centerLng) }
            fail(-3, "请将车辆停放至还车点内" + (near?.let { "，最近的还车点：${it.name}" } ?: ""))
        }
    }

    private fun carryOut(st: ServerState, bike: Bike, action: String) {
        bike.pending = null
        bike.bleCommand = null
        bike.lockVersion++
        bike.modifyTime = st.now()
        when (action) {
            "LOCK" -> bike.lockStatus = 0
            "UNLOCK" -> bike.lockStatus = 1
            "RETURN" -> {
                bike.lockStatus = 0
                bike.bikeStatus = 0
                st.orders.values.firstOrNull { it.bike === bike && it.status == RideOrder.RIDING }?.let {
                    if (it.returnTime == 0L) { it.returnTime = st.now(); it.rideCost = st.rideCost(it, it.returnTime) }
                    it.track.add(TrackPoint(bike.lat, bike.lng, it.returnTime, 0.0))
                    it.status = RideOrder.UNPAID
                }
            }
        }
    }

    private fun bleCommand(bike: Bike, action: String) =
        "$action|${bike.deviceId}|${bike.lockVersion + 1}".toByteArray().joinToString("") { "%02X".format(it) }

    private fun unhex(s: String) = String(s.chunked(2).mapNotNull { it.toIntOrNull(16)?.toByte() }.toByteArray())

    /** BikeOrderData of an order: bike, order, times, cost lines, the card and coupons it may use. */
    fun orderData(st: ServerState, o: RideOrder): Any {
        val now = st.now()
        val cost = if (o.status == RideOrder.RIDING) st.rideCost(o, now) else o.rideCost
        val total = cost + o.returnFee
        val end = if (o.returnTime > 0) o.returnTime else now
        val orderTime = when (o.status) {
            RideOrder.RESERVED -> o.createTime + o.campus.bookingMinutes * 60_000L - now
            else -> end - o.startTime
        }
        val items = mutableListOf(obj("name" to "骑行费用", "cost" to cost))
        if (o.returnFee.signum() > 0) items += obj("name" to "调度费（${o.returnFence?.name}）", "cost" to o.returnFee)
        val b = o.bike
        return obj(
            "bikeDTO" to obj("bikeDO" to MapArea.bikeDO(b), "bikePowerDO" to MapArea.bikePowerDO(b),
                "bikeGpsDO" to obj("gpsTime" to b.modifyTime, "lat" to b.lat, "lng" to b.lng, "speed" to 0.0),
                "bikeStateDO" to MapArea.bikeStateDO(b)),
            "orderDTO" to obj("bike" to b.uuid, "bikeType" to b.type.uuid, "campus" to o.campus.uuid,
                "cyclingCost" to cost.toDouble(), "durationTime" to (if (o.startTime > 0) end - o.startTime else 0L),
                "returnTime" to o.returnTime, "startTime" to o.startTime, "totalCost" to total.toDouble(),
                "user" to o.user.uuid, "uuid" to o.uuid, "wxOrderStatus" to o.status),
            "orderTime" to orderTime,
            "campusGeneralFence" to o.campus.generalFence,
            "orderDetailsDTO" to obj(
                "orderRecordDO" to obj("booking" to (if (o.booked) o.createTime else 0L),
                    "mileage" to BigDecimal(o.mileage.toInt()),
                    "rentalFence" to (o.rentalFence?.uuid ?: ""), "rentalOrder" to o.uuid, "returnFence" to (o.returnFence?.uuid ?: ""),
                    "returnLocationMode" to 0, "returnTime" to o.returnTime, "startTime" to o.startTime, "status" to o.status,
                    "uuid" to o.uuid),
                "rentalOrderDO" to obj("uuid" to o.uuid, "appeal" to false, "bike" to b.uuid, "bikeCampus" to b.campus.uuid,
                    "bikeLock" to b.lockStatus.toString(), "bikeType" to b.type.uuid, "booking" to 0, "createTime" to o.createTime,
                    "cyclingCost" to cost, "deleted" to false, "modifyTime" to end, "payStatus" to (o.status == RideOrder.PAID),
                    "status" to o.status, "totalCost" to total, "user" to o.user.uuid, "userCampus" to (o.user.campus ?: ""),
                    "userLock" to ""),
                "orderItemDTOS" to items),
            "walletVO" to WalletArea.usableCard(st, o.user, b)?.let { WalletArea.walletVO(st, it, cost) },
            "couponVOList" to WalletArea.usableCoupons(st, o.user, o.campus, total).map { WalletArea.couponData(st, it) })
    }
}
