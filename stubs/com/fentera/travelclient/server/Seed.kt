// Stand-in for the app's server (which can't be had here): the small campus it starts with.
// One campus around CENTER with its operation area, return points and bikes, a second campus
// 3 km north, ride-card plans, VIP packages, notices and the app release it offers.
package com.fentera.travelclient.server

object Seed {
    const val CENTER_LAT = 30.5300
    const val CENTER_LNG = 114.3600

    fun into(st: ServerState) {
        val south = Campus("C001", "南湖校区", CENTER_LAT, CENTER_LNG).apply { hotline = "02700000001" }
        val north = Campus("C002", "北山校区", CENTER_LAT + 0.03, CENTER_LNG).apply { hotline = "02700000002"; deposit = money(49) }
        listOf(south, north).forEach { st.campuses[it.uuid] = it }
        val ebike = BikeType("BT01", "电单车", "ebike")
        val bicycle = BikeType("BT02", "单车", "bicycle").apply { unitPrice = money("0.5"); unitMinutes = 30 }
        listOf(ebike, bicycle).forEach { st.bikeTypes[it.uuid] = it }

        fun fence(id: String, type: Int, name: String, campus: Campus, lat: Double, lng: Double, half: Double) =
            Fence(id, type, name, campus, Geo.square(lat, lng, half)).also { it.modifyTime = 1_700_000_000_000; st.fences[id] = it }
        fence("F001", FenceTypes.OPERATION, "南湖校区运营区", south, CENTER_LAT, CENTER_LNG, 0.01)
        fence("F002", FenceTypes.NORMAL_RETURN, "图书馆还车点", south, CENTER_LAT + 0.002, CENTER_LNG, 0.0004)
        fence("F003", FenceTypes.GOOD_RETURN, "一食堂还车点", south, CENTER_LAT - 0.003, CENTER_LNG + 0.003, 0.0004)
        fence("F004", FenceTypes.BAD_RETURN, "东门收费还车点", south, CENTER_LAT + 0.004, CENTER_LNG - 0.004, 0.0005)
            .cost = money(2)
        fence("F005", FenceTypes.NOT_STOP, "主干道禁停区", south, CENTER_LAT - 0.006, CENTER_LNG - 0.006, 0.0008)
        fence("F006", FenceTypes.OPERATION, "北山校区运营区", north, north.lat, north.lng, 0.008)
        fence("F007", FenceTypes.NORMAL_RETURN, "北山宿舍还车点", north, north.lat, north.lng, 0.0004)

        val spots = listOf(0.0005 to 0.0005, 0.002 to 0.0001, -0.001 to 0.002, -0.003 to 0.0029, 0.003 to -0.002, -0.002 to -0.001)
        spots.forEachIndexed { i, (dLat, dLng) ->
            val n = i + 1
            val bike = Bike("B%04d".format(n), "10000$n", if (n == 5) "86000005" else "A4:C1:38:00:00:0$n",
                if (n % 3 == 0) bicycle else ebike, south, CENTER_LAT + dLat, CENTER_LNG + dLng)
            bike.power = 95 - n * 12
            bike.mileage = bike.power / 2
            st.bikes[bike.uuid] = bike
        }
        st.bikes["B0005"]!!.online = false  // reachable over Bluetooth only: a lock of the "8" family
        val northBike = Bike("B0101", "200001", "A4:C1:38:00:01:01", ebike, north, north.lat + 0.001, north.lng)
        st.bikes[northBike.uuid] = northBike

        for (c in listOf(south, north)) {
            st.cardPlans["${c.uuid}-M"] = CardPlan("${c.uuid}-M", c, "月卡", money("19.9"), 30, 4, 100).apply {
                bikeTypes = listOf(ebike, bicycle); remark = "30天内每天免费骑行4次"; tag = "热销" }
            st.cardPlans["${c.uuid}-W"] = CardPlan("${c.uuid}-W", c, "周卡", money("6.9"), 7, 2, 100).apply {
                bikeTypes = listOf(ebike); remark = "7天内每天免费骑行2次"; tag = "" }
            val now = System.currentTimeMillis()
            st.notices.add(Notice("N-${c.uuid}-1", c, "${c.name}车辆已全面消毒，请放心骑行", now, now + 30L * 86400_000))
            st.notices.add(Notice("N-${c.uuid}-2", c, "新学期骑行卡优惠", now, now + 30L * 86400_000).apply {
                type = "CAROUSEL"; url = "banner.html"; imgUrl = "banner.png" })
        }
        st.vipPackages += VipPackage("M1", "月度会员", 30, money("9.9"))
        st.vipPackages += VipPackage("Q1", "季度会员", 90, money("25"))
        st.vipRules = "会员期间免押金骑行"

        // an APK-named file: a zip signature, then bytes from a fixed seed
        val apk = ByteArray(200 * 1024).also { java.util.Random(11).nextBytes(it) }
        "PK\u0003\u0004".toByteArray().copyInto(apk)
        // These bytes open like a zip but carry random data after the signature, so they are not a
        // readable archive, unlike a real APK, which is a signed zip.
        st.release = Release(2, "1.1.0", "1. 修复已知问题\n2. 优化还车体验", false, apk)
    }
}
