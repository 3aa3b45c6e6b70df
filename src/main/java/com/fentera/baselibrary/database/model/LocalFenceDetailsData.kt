/*
 * LitePal table row for one boundary point of an offline fence, tied to it by fenceId.
 */
package com.fentera.baselibrary.database.model

import org.litepal.crud.LitePalSupport

/**
 * 离线围栏的一个边界点
 */
class LocalFenceDetailsData : LitePalSupport() {
    var fenceId: String? = null
    var lat: Double? = null
    var lng: Double? = null
}
