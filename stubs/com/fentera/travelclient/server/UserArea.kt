// Stand-in for the app's server (which can't be had here): users. SMS code, login, token refresh,
// user info, campus binding, identification, phone change, deposit amount, invitation code.
package com.fentera.travelclient.server

/**
 * Registers the user routes on a Router: each handler reads its parameters from the Call, checks
 * and changes the shared ServerState, and returns a body built with obj or stops through fail with
 * an error code and message. The register route stores one SMS code per phone, and checkCode
 * removes it once it matches, so login and verifyNewPhone each need a freshly sent code. A phone
 * change needs verifyOldPhone first, which marks the user in phoneChecked until verifyNewPhone
 * succeeds. Login turns an unknown phone into a new user with welcome coupons.
 */
object UserArea {
    private val phoneRule = Regex("^1\\d{10}$")
    private val idCardRule = Regex("^\\d{17}[\\dXx]$")

    fun register(r: Router) {
        r.post("/app/v1/user/sms/register") { c ->
            val phone = c.str("phone")
            if (!phoneRule.matches(phone)) fail(-1, "手机号格式不正确")
            val code = "%06d".format(c.st.random.nextInt(1_000_000))
            c.st.smsCodes[phone] = code
            "验证码已发送至尾号${phone.takeLast(4)}的手机"
        }
        r.post("/app/v1/user/login") { c ->
            val phone = c.str("phone")
            checkCode(c.st, phone, c.opt("code"))
            val user = c.st.userByPhone(phone) ?: c.st.newUser(phone).also { welcome(c.st, it) }
            val (access, refresh) = c.st.issueTokens(user, replaceOthers = true)
            obj("accessToken" to access, "refreshToken" to refresh)
        }
        // authenticated by the refresh token alone: the access token it carries has run out
        r.post("/app/v1/user/refreshToken") { c ->
            val old = c.st.tokens[c.opt("refreshToken") ?: ""]
            if (old == null || !old.refresh || old.replaced || old.expires < c.st.now()) fail(-1002, "登录已失效，请重新登录")
            c.st.tokens.remove(old.value)
            c.st.tokens.values.filter { it.user === old.user && !it.refresh && !it.replaced }.forEach { it.expires = 0 }
            val (access, refresh) = c.st.issueTokens(old.user, replaceOthers = false)
            obj("accessToken" to access, "refreshToken" to refresh)
        }
        r.post("/wx/v1/user/info") { c -> userData(c.st, c.user()) }
        r.post("/wx/v1/user/campus/bind") { c -> userDO(bind(c)) }
        r.post("/wx/v1/user/campus/switch") { c -> bind(c); null }
        r.post("/wx/v1/user/auth/idCardAuth") { c ->
            val u = c.user()
            val card = c.str("cardId")
            val name = c.str("realname")
            if (!idCardRule.matches(card)) fail(-1, "身份证号格式不正确")
            if (c.st.users.values.any { it !== u && it.idcard.equals(card, true) }) fail(-1, "该身份证已被认证")
            u.idcard = card.uppercase(); u.name = name; u.authed = true; u.authType = 1
            userDO(u)
        }
        r.post("/wx/v1/user/auth/passportAuth") { c ->
            val u = c.user()
            val pics = listOf(c.str("picA"), c.str("picB"))
            if (pics.any { it !in c.st.uploads }) fail(-1, "证件照片未上传")
            u.idcard = c.str("passportID"); u.name = c.str("realname"); u.authed = true; u.authType = 2
            null
        }
        r.post("/wx/v1/user/changePhone/verifyOldPhone") { c ->
            val u = c.user()
            if (c.str("oldPhone") != u.phone) fail(-1, "原手机号不正确")
            c.st.phoneChecked.add(u.uuid)
            null
        }
        r.post("/wx/v1/user/changePhone/verifyNewPhone") { c ->
            val u = c.user()
            val phone = c.str("phone")
            if (u.uuid !in c.st.phoneChecked) fail(-1, "请先验证原手机号")
            if (!phoneRule.matches(phone)) fail(-1, "手机号格式不正确")
            if (c.st.userByPhone(phone) != null) fail(-1, "该手机号已被注册")
            checkCode(c.st, phone, c.opt("code"))
            u.phone = phone
            c.st.phoneChecked.remove(u.uuid)
            null
        }
        r.post("/wx/v1/user/deposit/info") { c -> c.user(); c.st.campus(c.opt("campus")).deposit }
        r.get("/app/v1/user/generateInvitationCode") { c ->
            val u = c.user()
            obj("available" to u.authed, "invitationCode" to u.inviteCode)
        }
    }

    private fun checkCode(st: ServerState, phone: String, code: String?) {
        val sent = st.smsCodes[phone] ?: fail(-1, "请先获取验证码")
        if (sent != code) fail(-1, "验证码错误")
        st.smsCodes.remove(phone)
    }

    private fun bind(c: Call): User {
        val u = c.user()
        val campus = c.st.campus(c.opt("campus"))
        val open = c.st.openOrder(u)
        if (open != null && open.campus !== campus) fail(-1, "您有未完成的订单，暂不能切换校区")
        u.campus = campus.uuid
        c.st.wallet(u, campus)
        return u
    }

    /** A new user's welcome coupons in the first campus. */
    private fun welcome(st: ServerState, u: User) {
        val campus = st.campuses.values.first()
        for ((i, amount) in listOf(1, 2, 3).withIndex()) {
            val cp = Coupon(st.id(), u, campus, "新人骑行券${i + 1}", money(amount), money(amount * 2), st.now(), st.now() + 30L * 86400_000)
            st.coupons[cp.uuid] = cp
        }
    }

    fun userDO(u: User) = obj(
        "uuid" to u.uuid, "auth" to (if (u.authed) "AUTHED" else "NONE"), "authType" to u.authType, "authed" to u.authed,
        "campus" to u.campus, "createTime" to u.createTime, "creditScore" to 100, "deleted" to false, "experience" to 0,
        "idcard" to u.idcard, "innerUser" to false, "integration" to 0, "modifyTime" to u.createTime, "name" to u.name,
        "openid" to "", "phone" to u.phone, "remark" to "", "status" to 1)

    fun campusDO(c: Campus) = obj(
        "uuid" to c.uuid, "name" to c.name, "lon" to c.lng, "lat" to c.lat, "alipay" to "", "wxpay" to "", "minipay" to "",
        "customerHotline" to c.hotline, "status" to 1, "batteryManagement" to true, "deposit" to c.deposit,
        "delayedRefund" to 0, "depositFree" to c.depositFree, "inspectionTime" to 0, "clientBrand" to c.clientBrand)

    fun campusUserDO(u: User, w: Wallet) = obj(
        "balance" to w.balance, "campus" to w.campus.uuid, "campusName" to w.campus.name, "createTime" to w.createTime,
        "deleted" to false, "deposit" to (if (w.deposited) w.deposit else w.campus.deposit), "deposited" to w.deposited, "modifyTime" to w.createTime,
        "status" to 1, "user" to u.uuid, "uuid" to w.uuid, "virtualBalance" to w.virtualBalance)

    fun userData(st: ServerState, u: User): Any {
        val campus = st.campuses[u.campus ?: ""]
        return obj(
            "userDO" to userDO(u),
            "campusDO" to campus?.let { campusDO(it) },
            "campusUserDO" to campus?.let { campusUserDO(u, st.wallet(u, it)) },
            "campusUserList" to u.wallets.values.map { campusUserDO(u, it) },
            "appUserVipVO" to (if (st.isVip(u)) obj("title" to u.vipTitle, "endTime" to u.vipEnd) else null))
    }
}
