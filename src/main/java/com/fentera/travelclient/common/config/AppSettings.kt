package com.fentera.travelclient.common.config

import com.fentera.baselibrary.util.AppContext
import com.fentera.baselibrary.util.AppUtils
import com.fentera.baselibrary.util.LanguageCodes
import com.fentera.baselibrary.util.PreferenceDelegate

/**
 * 本地配置
 */
object AppSettings {

    /**
     * Each property is stored under its key string, and the default applies while that key is
     * absent. Renaming a key drops the stored value on existing installs.
     */
    var accessToken: String by PreferenceDelegate("accessToken", "")
    var refreshToken: String by PreferenceDelegate("refreshToken", "")
    var isLogin: Boolean by PreferenceDelegate("isLogin", false)
    var campusId: String by PreferenceDelegate("campusId", "")
    var campusName: String by PreferenceDelegate("campusName", "")

    var isGeneralFence: Boolean by PreferenceDelegate("isGeneralFence", false)

    /**
     * 第一次提示信息
     */
    var noticeTime: Long by PreferenceDelegate("noticeTime", 0L)

    /**
     * APP语种
     */
    var language: Int by PreferenceDelegate("language", LanguageCodes.getDefaultLanguage())

    /**
     * 第一次启动标志位
     */
    var isFirst: Boolean by PreferenceDelegate("isFirst", true)

    /**
     * APP更新提示时间
     */
    var checkUpgradeTime: Long by PreferenceDelegate("checkUpgradeTime", 0L)

    /**
     * 客服 userId
     */
    var serviceUserId: String by PreferenceDelegate("serviceUserId", "")

    /**
     * 客服手机号
     */
    var serviceUserPhone: String by PreferenceDelegate("serviceUserPhone", "")

    var phoneSuperLoginInitSuccess: Boolean by PreferenceDelegate("phoneSuperLoginInitSuccess", false)

    /**
     * 清空登录后的会话登录态（不会清除语种、是否首启、版本检查时间等本地设置）
     */
    fun clearSession() {
        // Only session fields are reset. serviceUserId is kept while serviceUserPhone is cleared,
        // and isGeneralFence, noticeTime and phoneSuperLoginInitSuccess also survive.
        isLogin = false
        accessToken = ""
        refreshToken = ""
        campusId = ""
        campusName = ""
        serviceUserPhone = ""
    }

    // The Java-accessor forms and other names the callers use
    @JvmName("accessTokenOf") fun getAccessToken() = accessToken
    @JvmName("accessTokenTo") fun setAccessToken(value: String) { accessToken = value }
    @JvmName("refreshTokenOf") fun getRefreshToken() = refreshToken
    @JvmName("refreshTokenTo") fun setRefreshToken(value: String) { refreshToken = value }
    @JvmName("isLoginOf") fun isLogin() = isLogin
    fun getIsLogin() = isLogin
    @JvmName("loginTo") fun setLogin(value: Boolean) { isLogin = value }
    @JvmName("campusIdOf") fun getCampusId() = campusId
    @JvmName("campusIdTo") fun setCampusId(value: String) { campusId = value }
    @JvmName("campusNameTo") fun setCampusName(value: String) { campusName = value }
    val campusId2: String get() = campusId
    @JvmName("campusId2Of") fun getCampusId2() = campusId
    val language2: Int get() = language
    @JvmName("languageOf") fun getLanguage() = language
    @JvmName("languageTo") fun setLanguage(value: Int) { language = value }
    @JvmName("noticeTimeOf") fun getNoticeTime() = noticeTime
    @JvmName("noticeTimeTo") fun setNoticeTime(value: Long) { noticeTime = value }
    @JvmName("checkUpgradeTimeOf") fun getCheckUpgradeTime() = checkUpgradeTime
    @JvmName("isFirstOf") fun isFirst() = isFirst
    @JvmName("firstTo") fun setFirst(value: Boolean) { isFirst = value }
    @JvmName("serviceUserIdOf") fun getServiceUserId() = serviceUserId
    @JvmName("serviceUserIdTo") fun setServiceUserId(value: String) { serviceUserId = value }
    @JvmName("serviceUserPhoneOf") fun getServiceUserPhone() = serviceUserPhone

    /** 渠道不是主品牌 fentera 时为真 */
    fun isOtherChannel() = AppUtils.getChannel(AppContext.getContext3()) != "fentera"

    object CurrentCampus {
        fun getCampus() = campusId
    }
}
