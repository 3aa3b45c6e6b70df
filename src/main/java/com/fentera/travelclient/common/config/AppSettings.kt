/*
 * Holds settings kept in preferences: each property reads and writes its value under its own key
 * through PreferenceDelegate, and the given default applies when nothing is stored. Login tokens,
 * campus, language, first-run and timing flags, and service contact details all live here as one
 * shared global object.
 */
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
     * Defaults to an empty string, which clearSession also restores when it logs the user out.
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

    /**
     * Not reset by clearSession, so it survives logout.
     */
    var phoneSuperLoginInitSuccess: Boolean by PreferenceDelegate("phoneSuperLoginInitSuccess", false)

    /**
     * 清空登录后的会话登录态（不会清除语种、是否首启、版本检查时间等本地设置）
     */
    fun clearSession() {
        // serviceUserId, isGeneralFence, noticeTime and phoneSuperLoginInitSuccess are left as
        // they are; only these six fields are reset.
        isLogin = false
        accessToken = ""
        refreshToken = ""
        campusId = ""
        campusName = ""
        serviceUserPhone = ""
    }

    /** 渠道不是主品牌 fentera 时为真 */
    fun isOtherChannel() = AppUtils.getChannel(AppContext.context) != "fentera"
}
