// Stand-in for the app's server (which can't be had here): its in-memory state. Users and their
// sessions, the campus world (see Seed.kt), ride orders, money. Every answer is computed from this.
package com.fentera.travelclient.server

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

fun money(v: Any): BigDecimal = BigDecimal(v.toString()).setScale(2, RoundingMode.HALF_UP)
val ZERO: BigDecimal = money(0)

class User(val uuid: String, var phone: String, val createTime: Long) {
    var name = ""
    var idcard = ""
    var authed = false
    var authType = 0            // 1 id card, 2 passport
    var campus: String? = null  // bound campus uuid
    var vipTitle = ""
    var vipEnd = 0L
    var inviteCode = ""
    /** Per-campus balance and deposit, by campus uuid. */
    val wallets = LinkedHashMap<String, Wallet>()
}

class Wallet(val uuid: String, val campus: Campus, val createTime: Long) {
    var balance: BigDecimal = ZERO
    var virtualBalance: BigDecimal = ZERO
    var deposit: BigDecimal = ZERO  // paid deposit
    var deposited = false
}

class Token(val value: String, val user: User, val refresh: Boolean, var expires: Long) {
    /** Set when a newer login of the same user replaced this session (answered with -2009). */
    var replaced = false
}

class Campus(val uuid: String, val name: String, val lat: Double, val lng: Double) {
    var deposit: BigDecimal = money(99)
    var depositFree = false
    var hotline = ""
    var generalFence = true
    var bookingMinutes = 10
    var reserveTimesPerDay = 3
    var clientBrand = "lemon"
    var rechargeAmounts = listOf(10, 20, 50, 100)
    var anyAmount = true  // besides the presets
    /** Gift per recharge amount (same order as [rechargeAmounts]). */
    var rechargeGifts = listOf(0, 2, 8, 20)
}

class BikeType(val uuid: String, val title: String, val alias: String) {
    /** Ride price: [unitPrice] per started [unitMinutes]. */
    var unitPrice: BigDecimal = money(1)
    var unitMinutes = 15
    val moneyRule get() = "${unitPrice}元/${unitMinutes}分钟"
}

class Bike(val uuid: String, val code: String, val deviceId: String, val type: BikeType, val campus: Campus,
           var lat: Double, var lng: Double) {
    var power = 80
    var mileage = 40              // km left on the battery
    var lockStatus = 0            // 0 locked, 1 unlocked
    var bikeStatus = 0            // 0 free, 1 in use, 2 reserved
    var online = true             // GPRS reachable; offline bikes are commanded over Bluetooth (201)
    var lockVersion = 0L
    var modifyTime = 0L
    /** A lock command sent and not yet carried out: done after [polls] result polls. */
    var pending: Command? = null
    /** The Bluetooth command handed out for an offline bike (hex), until the bike answers it. */
    var bleCommand: String? = null
}

class Command(val action: String, var polls: Int)

class Fence(val uuid: String, val type: Int, val name: String, val campus: Campus, val points: List<DoubleArray>) {
    var cost: BigDecimal = ZERO   // dispatch fee when returning here (charge zone)
    var modifyTime = 0L
    var bikeTypes: Set<String>? = null  // null: every bike type
    val centerLat get() = points.map { it[0] }.average()
    val centerLng get() = points.map { it[1] }.average()
    fun contains(lat: Double, lng: Double) = Geo.inside(lat, lng, points)
    fun fits(bikeType: String?) = bikeType.isNullOrEmpty() || bikeTypes == null || bikeType in bikeTypes!!
}

object FenceTypes {
    // Must match common.model.FenceType.code() in the app (its operation_full and defaultStyle are colours, not types).
    const val OPERATION = 0
    const val OPERATION_POINT = 1
    const val NORMAL_RETURN = 2
    const val GOOD_RETURN = 3
    const val BAD_RETURN = 4
    const val BASE_RETURN = 5
    const val NO_PASSING = 6
    const val NOT_STOP = 7
    val names = listOf("operation", "operation_point", "normal_return", "good_return", "bad_return",
        "base_return", "no_passing", "not_stop")
    val returns = setOf(GOOD_RETURN, BAD_RETURN, NORMAL_RETURN, BASE_RETURN)
}

class TrackPoint(val lat: Double, val lng: Double, val time: Long, val speed: Double)

class RideOrder(val uuid: String, val user: User, val bike: Bike, val createTime: Long) {
    var status = RESERVED
    var booked = false  // reserved before the ride
    var startTime = 0L
    var returnTime = 0L
    var rideCost: BigDecimal = ZERO
    var returnFee: BigDecimal = ZERO
    var rentalFence: Fence? = null
    var returnFence: Fence? = null
    var cardCost: BigDecimal = ZERO
    var couponCost: BigDecimal = ZERO
    var paid: BigDecimal = ZERO
    val track = ArrayList<TrackPoint>()
    val campus get() = bike.campus
    val totalCost: BigDecimal get() = rideCost + returnFee
    /** Ridden metres along the track. */
    val mileage: Double get() = track.zipWithNext { a, b -> Geo.meters(a.lat, a.lng, b.lat, b.lng) }.sum()

    companion object {
        // as the map reads a current order: 1 riding, 2 reserved, 3 to pay
        const val RIDING = 1
        const val RESERVED = 2
        const val UNPAID = 3
        const val PAID = 4
        const val CANCELLED = 5
    }
}

/** A third-party (WeChat/Alipay) or balance payment. [paid] is set when the provider confirms. */
class PayOrder(val uuid: String, val user: User, val campus: Campus, val payType: String, val payMethod: String,
               val amount: BigDecimal, val item: String?, val createTime: Long) {
    var paid = false
    var payTime = 0L
}

/** One line of a user's bill. */
class Bill(val user: User, val campus: Campus, val name: String, val amount: BigDecimal, val kind: String,
           val payMethod: String, val timestamp: Long)

class Coupon(val uuid: String, val user: User, val campus: Campus, val name: String, val discount: BigDecimal,
             val condition: BigDecimal, val startTime: Long, val endTime: Long) {
    var bikeType: BikeType? = null
    var usedBy: String? = null  // order uuid
}

class CardPlan(val uuid: String, val campus: Campus, val name: String, val cost: BigDecimal, val days: Int,
               val timesPerDay: Int, val discountRate: Int) {
    var bikeTypes: List<BikeType> = emptyList()
    var remark = ""
    var tag = ""
}

class UserCard(val uuid: String, val user: User, val plan: CardPlan, val startTime: Long, val endTime: Long) {
    var day = 0L          // the day (epoch days) todayTimes counts
    var todayTimes = 0
    var totalTimes = 0
    var totalCost: BigDecimal = ZERO
}

class DepositApply(val uuid: String, val user: User, val campus: Campus, val amount: BigDecimal, val createTime: Long) {
    var status = 0        // RefundStatus code: 0 waiting, 1 done, -2 cancelled by the user
    var processTime = 0L
    var refundType = "AUTO"
}

class Notice(val uuid: String, val campus: Campus, val content: String, val timestamp: Long, val expireTime: Long) {
    var url: String? = null
    var imgUrl: String? = null
    var type = "NOTICE"   // NOTICE or CAROUSEL
}

class VipPackage(val id: String, val name: String, val days: Int, val price: BigDecimal)

class Feedback(val user: User, val bike: String, val content: String, val types: List<Int>, val images: List<String>,
               val timestamp: Long)

/** The app version the server offers, and the APK it serves for it. */
class Release(var version: Int, var versionStr: String, var content: String, var force: Boolean, var apk: ByteArray) {
    /** Serve bytes that differ from the announced MD5 (same size). */
    var damaged = false
    val fileName get() = "lemon_$versionStr.apk"
}

class ServerState {
    /** http://127.0.0.1:port/ while started. */
    var baseUrl = ""
    /** Added to the wall clock: lets runs and tests let time pass (reservations, ride time, tokens). */
    var clockShift = 0L
    fun now() = System.currentTimeMillis() + clockShift

    val received = CopyOnWriteArrayList<Received>()
    private var seq = 0
    fun id(prefix: String = ""): String = prefix + UUID.nameUUIDFromBytes("${++seq}".toByteArray()).toString().replace("-", "")
    val random = java.util.Random(20240601)

    // ---- users and sessions
    val users = LinkedHashMap<String, User>()
    val smsCodes = HashMap<String, String>()
    val tokens = HashMap<String, Token>()
    var accessTtl = 2 * 3600_000L
    var refreshTtl = 30 * 24 * 3600_000L

    /** Users who passed the old-phone check of a phone change, by uuid. */
    val phoneChecked = HashSet<String>()

    fun userByPhone(phone: String) = users.values.firstOrNull { it.phone == phone }
    fun newUser(phone: String) = User(id(), phone, now()).also {
        it.inviteCode = (100000 + users.size * 7919 % 900000).toString()
        users[it.uuid] = it
    }

    /** A fresh token pair; the user's earlier sessions are marked replaced. */
    fun issueTokens(user: User, replaceOthers: Boolean): Pair<String, String> {
        if (replaceOthers) tokens.values.filter { it.user === user }.forEach { it.replaced = true }
        val access = Token(id("at"), user, false, now() + accessTtl)
        val refresh = Token(id("rt"), user, true, now() + refreshTtl)
        tokens[access.value] = access
        tokens[refresh.value] = refresh
        return access.value to refresh.value
    }

    fun userOf(token: String?): User {
        val t = tokens[token ?: ""]
        if (t != null && t.replaced) fail(-2009, "账号已在其他设备登录", extra = mapOf(
            "description" to "您的账号已在其他设备登录", "error" to mapOf("message" to "最新登录的设备")))
        if (t == null || t.refresh || t.expires < now()) fail(-1001, "登录已过期")
        return t.user
    }

    /** Lets the user's access tokens run out (the app then refreshes). */
    fun expireAccessTokens(user: User) = tokens.values.filter { it.user === user && !it.refresh }.forEach { it.expires = 0 }

    fun wallet(user: User, campus: Campus) = user.wallets.getOrPut(campus.uuid) { Wallet(id(), campus, now()) }
    fun isVip(user: User) = user.vipEnd > now()

    /** The user must have a phone, a campus, a certificate and (unless free or VIP) the deposit. */
    fun requireReady(user: User): Campus {
        if (user.phone.isEmpty()) fail(-2003, "请先绑定手机号")
        val campus = campuses[user.campus ?: ""] ?: fail(-2002, "请先选择校区")
        if (!user.authed) fail(-2000, "请先完成实名认证")
        if (!campus.depositFree && !isVip(user) && !wallet(user, campus).deposited) fail(-2001, "请先缴纳押金")
        return campus
    }

    /** A campus-bound request from a logged-in user whose campus is another one: -2020 naming the campus to switch to. */
    fun requireCampus(token: String?, campus: Campus) {
        val t = tokens[token ?: ""] ?: return
        if (t.refresh || t.replaced || t.expires < now()) return
        if (t.user.campus != campus.uuid) fail(-2020, "您当前位于${campus.name}，是否切换到该校区？")
    }

    // ---- the campus world (Seed.kt)
    val campuses = LinkedHashMap<String, Campus>()
    val bikeTypes = LinkedHashMap<String, BikeType>()
    val bikes = LinkedHashMap<String, Bike>()
    val fences = LinkedHashMap<String, Fence>()

    fun campus(id: String?) = campuses[id ?: ""] ?: fail(-2, "校区不存在")
    fun bike(idOrCode: String?) = bikes[idOrCode ?: ""] ?: bikes.values.firstOrNull { it.code == idOrCode } ?: fail(-11, "车辆不存在")
    fun operationArea(campus: Campus) = fences.values.firstOrNull { it.campus === campus && it.type == FenceTypes.OPERATION }

    /** The campus whose operation area holds the point, else the nearest one within 5 km. */
    fun campusAt(lat: Double, lng: Double): Campus? =
        campuses.values.firstOrNull { operationArea(it)?.contains(lat, lng) == true }
            ?: campuses.values.filter { Geo.meters(lat, lng, it.lat, it.lng) < 5000 }
                .minByOrNull { Geo.meters(lat, lng, it.lat, it.lng) }

    fun returnFenceAt(campus: Campus, lat: Double, lng: Double, bikeType: String) = fences.values
        .filter { it.campus === campus && it.type in FenceTypes.returns && it.fits(bikeType) && it.contains(lat, lng) }
        .minByOrNull { it.type }

    /** Moves a bike (a ride's GPS report): its order's track grows. */
    fun moveBike(bike: Bike, lat: Double, lng: Double, speed: Double = 12.0) {
        val order = orders.values.firstOrNull { it.bike === bike && it.status == RideOrder.RIDING }
        if (order != null) {
            val km = Geo.meters(bike.lat, bike.lng, lat, lng) / 1000
            bike.mileage = maxOf(0, bike.mileage - km.toInt())
            order.track.add(TrackPoint(lat, lng, now(), speed))
        }
        bike.lat = lat
        bike.lng = lng
        bike.modifyTime = now()
    }

    // ---- orders and money
    val orders = LinkedHashMap<String, RideOrder>()
    val payOrders = LinkedHashMap<String, PayOrder>()
    /** Ride payments waiting for their pay order: pay order uuid -> (order, card, coupon). */
    val pendingRidePays = HashMap<String, Triple<RideOrder, UserCard?, Coupon?>>()
    val bills = ArrayList<Bill>()
    val coupons = LinkedHashMap<String, Coupon>()
    val cardPlans = LinkedHashMap<String, CardPlan>()
    val userCards = ArrayList<UserCard>()
    val depositApplies = ArrayList<DepositApply>()
    val notices = ArrayList<Notice>()
    val vipPackages = ArrayList<VipPackage>()
    var vipClass = "A"
    var vipRules = ""

    /** The user's reservation, ride or unpaid ride. */
    fun openOrder(user: User): RideOrder? =
        orders.values.lastOrNull { it.user === user && it.status in RideOrder.RIDING..RideOrder.UNPAID }

    /** Reservations past their time lapse and free their bikes (before each request). */
    fun lapseReservations() = orders.values
        .filter { it.status == RideOrder.RESERVED && now() > it.createTime + it.campus.bookingMinutes * 60_000L }
        .forEach { it.status = RideOrder.CANCELLED; it.bike.bikeStatus = 0 }

    /** Ride cost from ride time: the bike type's price per started period (at least one). */
    fun rideCost(o: RideOrder, until: Long): BigDecimal {
        val minutes = maxOf(1L, (until - o.startTime + 59_999) / 60_000)
        val units = (minutes + o.bike.type.unitMinutes - 1) / o.bike.type.unitMinutes
        return money(o.bike.type.unitPrice * BigDecimal(units))
    }

    fun bill(user: User, campus: Campus, name: String, amount: BigDecimal, kind: String, payMethod: String) =
        bills.add(Bill(user, campus, name, amount, kind, payMethod, now()))

    // ---- service
    val feedbackTypes = mutableListOf("车锁故障", "刹车失灵", "车辆无电", "二维码损坏", "车身损坏", "其他")
    val feedback = ArrayList<Feedback>()
    /** Files received by the picture upload, by the key (path) the app posted. */
    val uploads = LinkedHashMap<String, ByteArray>()
    /** Upload signatures handed out: key -> (policy, expiry). */
    val uploadGrants = HashMap<String, Pair<String, Long>>()
    /** host:port the upload signature names (this server's HTTPS listener). */
    fun uploadHost() = BackendServer.uploadHost()
    var downloads = 0
    lateinit var release: Release
}

object Geo {
    fun meters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = 6371000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * r * asin(sqrt(a))
    }

    /** Ray casting over [lat, lng] points. */
    fun inside(lat: Double, lng: Double, poly: List<DoubleArray>): Boolean {
        var inside = false
        var j = poly.size - 1
        for (i in poly.indices) {
            val (yi, xi) = poly[i][0] to poly[i][1]
            val (yj, xj) = poly[j][0] to poly[j][1]
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        return inside
    }

    /** A square of [half] degrees around a point, as [lat, lng] corners. */
    fun square(lat: Double, lng: Double, half: Double) = listOf(
        doubleArrayOf(lat - half, lng - half), doubleArrayOf(lat - half, lng + half),
        doubleArrayOf(lat + half, lng + half), doubleArrayOf(lat + half, lng - half))
}
