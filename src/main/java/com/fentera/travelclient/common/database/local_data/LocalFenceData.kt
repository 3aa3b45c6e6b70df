/*
 * LitePal row for one offline fence: its campus, bike type, type code, modification time and
 * centre point. Every field stays null until it is set.
 */
package com.fentera.travelclient.common.database.local_data

import org.litepal.crud.LitePalSupport

/**
 * 离线围栏：类型、修改时间与中心点（type、modifyTime 默认为空，updateAll 才会写入任何值）
 */
class LocalFenceData : LitePalSupport() {
    var fenceId: String? = null
    var campusId: String? = null
    var bikeType: String? = null
    var modifyTime: Long? = null
    var type: Int? = null
    var centerLat: Double? = null
    var centerLng: Double? = null
}
