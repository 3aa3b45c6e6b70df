// Stand-in for the app's server (which can't be had here): wallet and payments. Paying a ride
// (balance, or a WeChat/Alipay pay order), pay orders for recharge, deposit, ride cards and VIP with
// their confirmation, recharge options, coupons, ride cards, deposit refunds, bill and deposit records.
// A pay order stays unpaid (201) until the provider's notice, [providerPaid] (the Alipay stand-in gives it on "9000").
package com.fentera.travelclient.server

import java.math.BigDecimal
import java.util.Base64

/**
 * Registers the wallet routes on a Router over the shared ServerState's wallets, pay orders, user
 * cards, coupons, deposit applications and bills. A ride is settled at once when paid by balance
 * or when nothing is due, with debit taking the gift balance first. Otherwise a pay order is made,
 * its ride, card and coupon are kept in pendingRidePays, and the reply carries 201. providerPaid
 * marks a pay order paid only once and delivers what it bought. A deposit refund completes only
 * when a deposit route reads it a day or more after it was applied for.
 */
object WalletArea {
    private const val DAY = 86400_000L

    fun register(r: Router) {
        r.post("/app/v1/bikeOrder/pay") { c ->
            val u = c.user()
            val o = c.st.orders[c.opt("order") ?: ""]?.takeIf { it.user === u } ?: fail(-17, "订单不存在")
            if (o.status != RideOrder.UNPAID) fail(-17, "订单已支付")
            val card = c.opt("card")?.let { id -> c.st.userCards.firstOrNull { it.uuid == id && it.user === u } ?: fail(-1, "骑行卡不可用") }
            if (card != null && card !== usableCard(c.st, u, o.bike)) fail(-1, "骑行卡不可用")
            val coupon = c.opt("coupon")?.let { id -> c.st.coupons[id]?.takeIf { it.user === u } ?: fail(-1, "优惠券不可用") }
            if (coupon != null && coupon !in usableCoupons(c.st, u, o.campus, o.totalCost)) fail(-1, "优惠券不可用")
            val cardCost = card?.let { cardDiscount(it, o.rideCost) } ?: ZERO
            val couponCost = coupon?.discount?.min(o.totalCost - cardCost) ?: ZERO
            val due = o.totalCost - cardCost - couponCost
            val method = c.opt("payMethod")?.takeIf { it.isNotEmpty() } ?: "BALANCE"
            if (method == "BALANCE" || due.signum() == 0) {
                if (due.signum() > 0) debit(c.st, u, o.campus, due)
                settleRide(c.st, o, card, coupon, due, method)
                return@post payOrderData(c.st, PayOrder(c.st.id("P"), u, o.campus, "PAYMENT_ORDER", method, due, o.uuid, c.st.now())
                    .also { it.paid = true; it.payTime = c.st.now() })
            }
            val p = newPayOrder(c.st, u, o.campus, "PAYMENT_ORDER", method, due, o.uuid)
            c.st.pendingRidePays[p.uuid] = Triple(o, card, coupon)
            Reply(201, "待支付", payOrderData(c.st, p))
        }
        r.post("/app/v1/pay/createOrder") { c ->
            val u = c.user()
            val type = c.str("payType")
            val method = c.str("payMethod")
            val amount = money(c.str("amount").toBigDecimalOrNull() ?: fail(400, "参数 amount 不是数字"))
            if (amount.signum() <= 0) fail(-1, "金额不正确")
            val item = c.opt("item")
            val campus: Campus = when (type) {
                "RECHARGE" -> userCampus(c.st, u).also {
                    if (!it.anyAmount && it.rechargeAmounts.none { a -> money(a) == amount }) fail(-1, "充值金额不正确")
                }
                "DEPOSIT" -> (c.st.campuses[item ?: ""] ?: userCampus(c.st, u)).also {
                    if (c.st.wallet(u, it).deposited) fail(-1, "您已缴纳押金")
                    if (amount != it.deposit) fail(-1, "押金金额不正确")
                }
                "MONTHLY_CARD" -> (c.st.cardPlans[item ?: ""] ?: fail(-1, "骑行卡不存在")).also {
                    if (amount != it.cost) fail(-1, "金额不正确")
                }.campus
                "VIP" -> userCampus(c.st, u).also {
                    val pkg = vipPackage(c.st, item)
                    if (amount != pkg.price) fail(-1, "金额不正确")
                }
                else -> fail(-1, "不支持的支付类型 $type")
            }
            val p = newPayOrder(c.st, u, campus, type, method, amount, item)
            if (method == "BALANCE") {
                debit(c.st, u, campus, amount)
                providerPaid(c.st, p.uuid)
            }
            payOrderData(c.st, p)
        }
        r.post("/app/v1/pay/resultConfirm") { c ->
            val u = c.user()
            val p = c.st.payOrders[c.opt("payOrder") ?: ""]?.takeIf { it.user === u } ?: fail(-1, "支付订单不存在")
            if (p.paid) Reply(200, "支付成功", null) else Reply(201, "支付中", null)
        }
        r.get("/app/v1/campus/rechargeConfig") { c ->
            val campus = userCampus(c.st, c.user())
            obj("rechargeConfig" to campus.rechargeAmounts.zip(campus.rechargeGifts).map { (a, g) ->
                obj("rechargeAmount" to money(a), "giftAmount" to money(g)) },
                "remark" to "充值赠送的金额仅限${campus.name}骑行使用", "anyAmount" to campus.anyAmount)
        }
        r.get("/wx/v1/coupon/page") { c ->
            val u = c.user()
            val all = c.st.coupons.values.filter { it.user === u && it.usedBy == null && it.endTime > c.st.now() }
            page(c, all.map { couponData(c.st, it) }, "list")
        }
        r.post("/app/v1/card/campus/list") { c ->
            val campus = userCampus(c.st, c.user())
            c.st.cardPlans.values.filter { it.campus === campus }.map { p ->
                obj("uuid" to p.uuid, "name" to p.name, "campus" to campus.uuid, "bikeTypeGroup" to p.bikeTypes.joinToString(",") { it.uuid },
                    "bikeTypeList" to p.bikeTypes.map { it.title }, "cost" to p.cost,
                    "costPerDay" to money(p.cost.toDouble() / p.days), "costPerTimes" to money(p.cost.toDouble() / (p.days * p.timesPerDay)),
                    "createTime" to 1_700_000_000_000, "deleted" to false, "discountRate" to p.discountRate, "effectDay" to p.days,
                    "modifyTime" to 1_700_000_000_000, "remark" to p.remark, "status" to 1, "tag" to p.tag,
                    "timesPerDay" to p.timesPerDay, "totalCost" to p.cost, "totalTimes" to p.days * p.timesPerDay)
            }
        }
        r.post("/app/v1/card/user/list") { c ->
            val u = c.user()
            c.st.userCards.filter { it.user === u && it.endTime > c.st.now() }.map { card ->
                val p = card.plan
                val today = if (card.day == c.st.now() / DAY) card.todayTimes else 0
                obj("bikeTypeList" to p.bikeTypes.map { it.title }, "cardUserDTO" to obj(
                    "bikeTypeGroup" to p.bikeTypes.map { it.uuid }, "campus" to p.campus.uuid,
                    "costPerTimes" to money(p.cost.toDouble() / (p.days * p.timesPerDay)), "discountRate" to p.discountRate,
                    "endTime" to card.endTime, "name" to p.name, "remark" to p.remark, "startTime" to card.startTime, "tag" to p.tag,
                    "todayCost" to ZERO, "todayTimes" to today, "totalCost" to card.totalCost, "totalTimes" to card.totalTimes,
                    "uuid" to card.uuid))
            }
        }
        r.get("/wx/v1/deposit/now") { c ->
            val u = c.user()
            val a = c.st.depositApplies.lastOrNull { it.user === u }?.also { process(c.st, it) }
            obj("status" to a?.status, "campus" to a?.campus?.uuid, "amount" to a?.amount, "createTime" to a?.createTime)
        }
        r.post("/wx/v2/deposit/back") { c ->
            val u = c.user()
            val campus = c.st.campus(c.opt("campus"))
            val w = c.st.wallet(u, campus)
            if (!w.deposited) fail(-1, "您未缴纳该校区押金")
            if (c.st.openOrder(u) != null) fail(-1, "您有未完成的订单，暂不能退押金")
            if (c.st.depositApplies.any { it.user === u && it.status == 0 }) fail(-1, "已有退押金申请在处理中")
            c.st.depositApplies += DepositApply(c.st.id(), u, campus, w.deposit, c.st.now())
            null
        }
        r.post("/wx/v1/deposit/cancelBack") { c ->
            val u = c.user()
            val a = c.st.depositApplies.lastOrNull { it.user === u && it.status == 0 }?.also { process(c.st, it) }
                ?.takeIf { it.status == 0 } ?: fail(-1, "没有可取消的退押金申请")
            a.status = -2
            a.processTime = c.st.now()
            null
        }
        r.get("/wx/v1/deposit/apply/list") { c ->
            val u = c.user()
            val all = c.st.depositApplies.filter { it.user === u }.onEach { process(c.st, it) }.reversed()
            page(c, all.map { a ->
                obj("campusName" to a.campus.name, "cost" to a.amount, "createTime" to a.createTime,
                    "processTime" to a.processTime.takeIf { it > 0 },
                    "applyRefundProgress" to mapOf(0 to "WAIT", 1 to "SUCCESS", -1 to "FAIL", -2 to "CANCEL", -3 to "NEED_PEOPLE")[a.status],
                    "applyRefundType" to a.refundType.takeIf { a.status == 1 })
            }, "list")
        }
        r.get("/wx/v1/moneyDetails/deposit") { c ->
            val u = c.user()
            val all = c.st.bills.filter { it.user === u && it.kind == "DEPOSIT" }.reversed()
            page(c, all.map { b ->
                obj("campus" to b.campus.uuid, "deposit" to b.amount.toPlainString(), "member" to u.uuid, "payMethod" to b.payMethod,
                    "remark" to b.name, "timestamp" to b.timestamp, "user" to u.uuid, "userLogMemberType" to "USER",
                    "userLogType" to if (b.amount.signum() > 0) "DEPOSIT_PAY" else "DEPOSIT_REFUND")
            }, "data")
        }
        // a cursor over the bill: the token is the offset of the next page
        r.post("/wx/v2/moneyDetails/bill") { c ->
            val u = c.user()
            val all = c.st.bills.filter { it.user === u }.reversed()
            val from = c.opt("token")?.takeIf { it.isNotEmpty() }?.let { String(Base64.getDecoder().decode(it)).toIntOrNull() } ?: 0
            val size = c.int("pageSize", 20).coerceIn(1, 100)
            val next = from + size
            obj("nextPageToken" to (if (next < all.size) Base64.getEncoder().encodeToString("$next".toByteArray()) else ""),
                "data" to all.drop(from).take(size).map { b ->
                    obj("name" to b.name, "timestamp" to b.timestamp, "largeData" to (if (b.amount.signum() > 0) "+" else "") + b.amount.toPlainString(),
                        "desc" to "${b.campus.name} · ${payName(b.payMethod)}")
                })
        }
    }

    /** The payment provider's notice that a pay order was paid: what it bought is delivered. */
    fun providerPaid(st: ServerState, payOrder: String) {
        val p = st.payOrders[payOrder] ?: return
        if (p.paid) return
        p.paid = true
        p.payTime = st.now()
        val u = p.user
        val w = st.wallet(u, p.campus)
        when (p.payType) {
            "RECHARGE" -> {
                val gift = p.campus.rechargeAmounts.indexOfFirst { money(it) == p.amount }.let { if (it < 0) ZERO else money(p.campus.rechargeGifts[it]) }
                w.balance += p.amount
                w.virtualBalance += gift
                st.bill(u, p.campus, "余额充值", p.amount, "RECHARGE", p.payMethod)
            }
            "DEPOSIT" -> {
                w.deposit = p.amount
                w.deposited = true
                st.bill(u, p.campus, "缴纳押金", p.amount, "DEPOSIT", p.payMethod)
            }
            "MONTHLY_CARD" -> {
                val plan = st.cardPlans[p.item ?: ""] ?: return
                val start = maxOf(st.now(), st.userCards.filter { it.user === u && it.plan === plan }.maxOfOrNull { it.endTime } ?: 0)
                st.userCards += UserCard(st.id(), u, plan, start, start + plan.days * DAY)
                st.bill(u, p.campus, "购买${plan.name}", -p.amount, "CARD", p.payMethod)
            }
            "VIP" -> {
                val pkg = vipPackage(st, p.item)
                u.vipEnd = maxOf(st.now(), u.vipEnd) + pkg.days * DAY
                u.vipTitle = pkg.name
                st.bill(u, p.campus, "开通${pkg.name}", -p.amount, "VIP", p.payMethod)
            }
            "PAYMENT_ORDER" -> st.pendingRidePays.remove(p.uuid)?.let { (o, card, coupon) ->
                if (o.status == RideOrder.UNPAID) settleRide(st, o, card, coupon, p.amount, p.payMethod)
            }
        }
    }

    /** The card that pays this bike's rides today, if any. */
    fun usableCard(st: ServerState, u: User, bike: Bike): UserCard? {
        val day = st.now() / DAY
        return st.userCards.firstOrNull {
            it.user === u && it.plan.campus === bike.campus && bike.type in it.plan.bikeTypes &&
                st.now() in it.startTime until it.endTime && (it.day != day || it.todayTimes < it.plan.timesPerDay)
        }
    }

    fun usableCoupons(st: ServerState, u: User, campus: Campus, total: BigDecimal) = st.coupons.values.filter {
        it.user === u && it.campus === campus && it.usedBy == null && st.now() in it.startTime until it.endTime && total >= it.condition
    }

    fun couponData(st: ServerState, cp: Coupon) = obj("uuid" to cp.uuid, "name" to cp.name,
        "bikeTypeName" to (cp.bikeType?.title ?: "全部车型"), "cost" to cp.discount, "condition" to cp.condition,
        "startTime" to cp.startTime, "endTime" to cp.endTime, "discountAmount" to cp.discount, "isSelected" to false)

    fun walletVO(st: ServerState, card: UserCard, rideCost: BigDecimal): Any {
        val left = if (card.day == st.now() / DAY) card.plan.timesPerDay - card.todayTimes else card.plan.timesPerDay
        return obj("uuid" to card.uuid, "bikeTypeName" to card.plan.bikeTypes.joinToString("/") { it.title }, "title" to card.plan.name,
            "remainDay" to "剩余${(card.endTime - st.now() + DAY - 1) / DAY}天", "have" to true,
            "description" to listOf(card.plan.remark, "今日剩余${left}次"), "discountAmount" to cardDiscount(card, rideCost))
    }

    private fun cardDiscount(card: UserCard, rideCost: BigDecimal) = money(rideCost * BigDecimal(card.plan.discountRate) / BigDecimal(100))

    private fun settleRide(st: ServerState, o: RideOrder, card: UserCard?, coupon: Coupon?, paid: BigDecimal, method: String) {
        val day = st.now() / DAY
        if (card != null) {
            if (card.day != day) { card.day = day; card.todayTimes = 0 }
            card.todayTimes++
            card.totalTimes++
            o.cardCost = cardDiscount(card, o.rideCost)
            card.totalCost += o.cardCost
        }
        if (coupon != null) { coupon.usedBy = o.uuid; o.couponCost = coupon.discount.min(o.totalCost - o.cardCost) }
        o.paid = paid
        o.status = RideOrder.PAID
        st.bill(o.user, o.campus, "骑行消费", -paid, "RIDE", method)
    }

    /** Takes [amount] from the gift balance first, then the balance; -3001 when both fall short. */
    private fun debit(st: ServerState, u: User, campus: Campus, amount: BigDecimal) {
        val w = st.wallet(u, campus)
        if (w.balance + w.virtualBalance < amount) fail(-3001, "余额不足，请先充值")
        val fromGift = w.virtualBalance.min(amount)
        w.virtualBalance -= fromGift
        w.balance -= amount - fromGift
    }

    private fun userCampus(st: ServerState, u: User) = st.campuses[u.campus ?: ""] ?: fail(-2002, "请先选择校区")

    private fun vipPackage(st: ServerState, item: String?) =
        st.vipPackages.firstOrNull { it.id == item?.substringAfter(',') } ?: fail(-1, "会员套餐不存在")

    private fun newPayOrder(st: ServerState, u: User, campus: Campus, type: String, method: String, amount: BigDecimal, item: String?): PayOrder {
        if (method !in setOf("BALANCE", "ZHIFUBAO", "WEIXIN")) fail(-1, "不支持的支付方式 $method")
        return PayOrder(st.id("P"), u, campus, type, method, amount, item, st.now()).also { st.payOrders[it.uuid] = it }
    }

    /** PayOrderData: the string the payment SDK takes (WeChat: Base64 JSON of PayReq fields) and the order. */
    private fun payOrderData(st: ServerState, p: PayOrder): Any {
        val str = when (p.payMethod) {
            "WEIXIN" -> Base64.getEncoder().encodeToString(gson.toJson(obj("appid" to "wxlocal", "partnerid" to "1000000001",
                "prepayid" to "wx${p.uuid}", "noncestr" to p.uuid.take(16), "timestamp" to "${p.createTime / 1000}",
                "package" to "Sign=WXPay", "sign" to ServiceArea.md5(p.uuid.toByteArray()).uppercase())).toByteArray())
            "ZHIFUBAO" -> "app_id=local&method=alipay.trade.app.pay&out_trade_no=${p.uuid}&total_amount=${p.amount}&sign=" +
                ServiceArea.md5(p.uuid.toByteArray())
            else -> ""
        }
        return obj("str" to str, "payOrderDO" to obj(
            "amount" to p.amount.toDouble(), "campus" to p.campus.uuid, "closeTime" to null, "createTime" to p.createTime,
            "deleted" to false, "modifyTime" to p.createTime, "orderId" to p.uuid, "payAccount" to "",
            "payMethod" to listOf("BALANCE", "ZHIFUBAO", "WEIXIN", "WX_XCX").indexOf(p.payMethod), "payNumber" to "",
            "payStatus" to (if (p.paid) 1 else 0), "payTime" to (if (p.paid) p.payTime else null),
            "payType" to listOf("", "DEPOSIT", "RECHARGE", "PAYMENT_ORDER", "MONTHLY_CARD", "VIP").indexOf(p.payType),
            "payTypeAttach" to (p.item ?: ""), "realIp" to "127.0.0.1", "refundTime" to null, "user" to p.user.uuid, "uuid" to p.uuid))
    }

    /** A refund is carried out a day after it was applied for. */
    private fun process(st: ServerState, a: DepositApply) {
        if (a.status != 0 || st.now() < a.createTime + DAY) return
        val w = st.wallet(a.user, a.campus)
        a.status = 1
        a.processTime = a.createTime + DAY
        w.deposited = false
        w.deposit = ZERO
        val method = st.bills.lastOrNull { it.user === a.user && it.kind == "DEPOSIT" && it.amount.signum() > 0 }?.payMethod ?: "BALANCE"
        st.bill(a.user, a.campus, "押金退还", -a.amount, "DEPOSIT", method)
    }

    private fun payName(m: String) = mapOf("BALANCE" to "余额", "ZHIFUBAO" to "支付宝", "WEIXIN" to "微信", "WX_XCX" to "微信小程序")[m] ?: m

    /** One page (1-based) of a list, under [key] beside page, pageSize and totalSize. */
    fun page(c: Call, all: List<Any>, key: String): Any {
        val page = c.int("page", 1).coerceAtLeast(1)
        val size = c.int("pageSize", 20).coerceIn(1, 100)
        return obj(key to all.drop((page - 1) * size).take(size), "page" to page, "pageSize" to size, "totalSize" to all.size)
    }
}
