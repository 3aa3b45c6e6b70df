/*
 * Builds FenceDetailData objects from locally stored fence records through FenceModel.instance.
 * For each fence id it reads the stored points, and ids with no points are skipped, so the result
 * can be shorter than the input set.
 */
package com.fentera.travelclient.main_travel.map

import com.fentera.baselibrary.database.model.LocalFenceDetailsData
import com.fentera.travelclient.common.data.FenceDetailData
import com.fentera.travelclient.common.database.FenceModel
import com.fentera.travelclient.common.database.local_data.LocalFenceData

/**
 * describe: 电子围栏详细消息加载类
 */
object FenceDetailLoader {
    //加载获取电子围栏详细消息
    fun loadFenceDetails(allFenceIdList: Set<String>): List<FenceDetailData> {
        val list = ArrayList<FenceDetailData>()
        for (fenceId in allFenceIdList) {
            val localFenceList: List<LocalFenceDetailsData>? = FenceModel.instance.queryLatLngs(fenceId)
            if (null != localFenceList && localFenceList.isNotEmpty()) {
                val data = FenceDetailData()
                data.list = ArrayList()
                // uuid, type and modifyTime are reassigned on every point, so the last point's
                // fenceId and its local fence record decide them. The local fence is queried once
                // per point.
                for (localFence in localFenceList) {
                    data.uuid = localFence.fenceId
                    val localFenceData: LocalFenceData? =
                        FenceModel.instance.queryLocalFence(localFence.fenceId!!)
                    data.type = localFenceData?.type
                    data.modifyTime = localFenceData?.modifyTime
                    // Each point is stored as a two-element array of lat and lng in query order,
                    // and a null lat or lng throws.
                    data.list!!.add(arrayOf(localFence.lat!!, localFence.lng!!))
                }
                list.add(data)
            }
        }
        return list
    }
}
