/*
 * Writes fetched fence outlines to the local FenceModel store before they are drawn: old points
 * are deleted, new point rows built, then new fences saved, changed fences updated and all points
 * saved. The two sets come from createFenceSyncFlowFor, which fills them before this step runs.
 */
package com.fentera.travelclient.main_travel.fence

import com.fentera.baselibrary.database.model.LocalFenceDetailsData
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.data.FenceDetailData
import com.fentera.travelclient.common.data.FenceListData
import com.fentera.travelclient.common.database.FenceModel
import com.fentera.travelclient.common.database.local_data.LocalFenceData
import io.reactivex.Observable

/**
 * Takes the emission of the diff step: one detail response holding every chunk's details, or a
 * plain Boolean when nothing was fetched. Only detail responses write to FenceModel.
 */
class FenceSyncSaver(
    private val latLngList: MutableSet<LocalFenceData>,
    private val updateFences: MutableSet<FenceListData>
) : io.reactivex.functions.Function<Any, Observable<Boolean>> {
    override fun apply(it: Any): Observable<Boolean> {
        return saveFenceDetails(it)
    }

    private fun saveFenceDetails(it: Any): Observable<Boolean> {
        if (it is BaseResponse<*>) {
            @Suppress("UNCHECKED_CAST")
            val detailDatas = it.data as MutableList<FenceDetailData>
            if (detailDatas.isNotEmpty()) {
                val latLngDataList = mutableListOf<LocalFenceDetailsData>()
                for (fenceDetailData in detailDatas) {
                    // Deleting first replaces a fence's stored outline instead of adding to it.
                    // Each list entry is one point, with index 0 as latitude and 1 as longitude,
                    // so three pairs give three rows sharing one fenceId.
                    FenceModel.instance.deleteLatLngs(fenceDetailData.uuid!!)
                    for (doubles in fenceDetailData.list!!) {
                        val latLngData = LocalFenceDetailsData().apply {
                            this.fenceId = fenceDetailData.uuid
                            this.lat = doubles[0]
                            this.lng = doubles[1]
                        }
                        latLngDataList.add(latLngData)
                    }
                }
                // Fence rows are written only here, so when the detail list comes back empty
                // neither new nor changed fences are stored.
                if (latLngList.size > 0) {
                    FenceModel.instance.saveLocalFences(latLngList)
                }
                if (updateFences.size > 0) {
                    for (fence in updateFences) {
                        FenceModel.instance.updateFence(fence)
                    }
                }
                FenceModel.instance.saveLatLngs(latLngDataList)
            }
        }

        // A Boolean passes through unchanged, while any detail response, even an empty one,
        // continues as true.
        return if (it is Boolean) {
            Observable.just(it)
        } else {
            Observable.just(true)
        }
    }
}
