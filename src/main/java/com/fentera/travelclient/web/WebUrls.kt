package com.fentera.travelclient.web

import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.network.ApiConfig

/**
 * The URLs are built once, on first access to WebUrls; the two billing URLs are built on each read,
 * so they follow the current campus.
 */
object WebUrls {
    /**
     * Callers and WebViewActivity must use these same keys for the intent extras.
     */
    private var KEY_WEB_URL = "INTENT_KEY_WEB_URL"
    private var KEY_WEB_URL_NOTICE = "INTENT_KEY_WEB_URL_NOTICE"

    // 新用户指南
    private val NEW_COMER_URL = ApiConfig.baseUrl +"/wx/v1/document?doc=newComer"    // 新用户指南
    // 骑行前须知
    private val BEFORE_USING_URL = ApiConfig.baseUrl +"/wx/v1/document?doc=beforeUseing" // 骑行前必读
    // 计费说明
    private val DETAIL_URL get() = ApiConfig.baseUrl + "/wx/v1/document?doc=detail&campus=" + AppSettings.campusId
    // 计费说明下自行车类型的计价规则
    private val DETAIL_BIKE_TYPE_URL get() = ApiConfig.baseUrl + "/wx/v1/document?doc=detail&campus=" + AppSettings.campusId + "&bikeType="  //自行车计价 + bikeTypeId

    private val BIKE_SAFE_URL = ApiConfig.baseUrl +"/wx/v1/document?doc=bikeSafe"         //车辆安全
    private val DAMAGE_COMPENSATION_URL = ApiConfig.baseUrl +"/wx/v1/document?doc=damageCompensation"//损坏赔偿
    private val USER_URL = ApiConfig.baseUrl +"/wx/v1/document?doc=user"


    val keyWebUrl: String get() = KEY_WEB_URL
    val keyWebUrlNotice: String get() = KEY_WEB_URL_NOTICE
    val newComerUrl get() = NEW_COMER_URL
     val beforeUsingUrl get() = BEFORE_USING_URL
    val detailUrl get() = DETAIL_URL
    /**
     * This is detailUrl plus "&bikeType=". Callers append the bike type id to it.
     */
    val detailBikeTypeUrl get() = DETAIL_BIKE_TYPE_URL
    val bikeSafeUrl get() = BIKE_SAFE_URL
    val damageCompensationUrl get() = DAMAGE_COMPENSATION_URL
    val userUrl get() = USER_URL
}
