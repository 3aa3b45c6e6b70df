/*
 * Stores and reads offline fences and their coordinate points through LitePal, with both tables
 * keyed by the fenceId column. Callers go through the lazily created synchronized singleton, whose
 * initializer opens the LitePal database before the first FenceModel exists. Fence headers and
 * point lists are saved separately, so a fence's outline is rebuilt by querying points with the
 * same fenceId.
 */
package com.fentera.travelclient.common.database

import com.fentera.baselibrary.database.model.LocalFenceDetailsData
import com.fentera.travelclient.common.data.FenceListData
import com.fentera.travelclient.common.database.local_data.LocalFenceData
import org.litepal.LitePal

class FenceModel {

    // 离线围栏
    fun queryLocalFence(fenceId: String): LocalFenceData? {
        // Gives null when no stored fence has this id.
        return LitePal.where(
            "fenceId = ?",
            fenceId
        ).findFirst(LocalFenceData::class.java)
    }

    fun saveLocalFences(fenceList: Set<LocalFenceData>) {
        LitePal.saveAll(fenceList)
    }

    /**
     * Returns the count of updated rows, so 0 means no local fence matches the uuid.
     */
    fun updateFence(fence: FenceListData): Int {
        val data = LocalFenceData().apply {
            modifyTime = fence.modifyTime
            type = fence.type
        }
        // 按 fenceId 更新修改时间和类型
        return data.updateAll("fenceId = ?", fence.uuid)
    }

    fun saveLatLngs(latLngList: List<LocalFenceDetailsData>) {
        LitePal.saveAll(latLngList)
    }

    fun queryLatLngs(fenceId: String): List<LocalFenceDetailsData> {
        return LitePal.where(
            "fenceId = ?",
            fenceId
        ).find(LocalFenceDetailsData::class.java)
    }

    /**
     * Returns how many points were deleted.
     */
    fun deleteLatLngs(fenceId: String): Int? {
        return LitePal.deleteAll(
            LocalFenceDetailsData::class.java,
            "fenceId = ?", fenceId
        )
    }

    companion object {
        val instance: FenceModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Opens or creates the database before the model is first used.
            LitePal.getDatabase()
            FenceModel()
        }
    }

}
