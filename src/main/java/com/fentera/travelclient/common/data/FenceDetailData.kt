/*
 * A fence as downloaded: id, type code, modification time and boundary points.
 */
package com.fentera.travelclient.common.data

/**
 * 围栏详情：list 中每个点为 [lat, lng]
 */
class FenceDetailData {
    var uuid: String? = null
    var type: Int? = null
    var modifyTime: Long? = null
    var list: MutableList<Array<Double>>? = null
}
