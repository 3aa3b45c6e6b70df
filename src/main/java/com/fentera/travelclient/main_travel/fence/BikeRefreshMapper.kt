/*
 * Does the same response check and marker loading as BikeLoadMapper, but for refreshes: all
 * overlays held by BikeMapOverlay are cleared first, then the response is checked and its bikes
 * are loaded again.
 */
package com.fentera.travelclient.main_travel.fence

import android.content.Context
import com.amap.api.maps.AMap
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.main_travel.map.BikeMapOverlay
import io.reactivex.Observable

class BikeRefreshMapper(
    private val context: Context,
    private val aMap: AMap,
    private val bikeTypeDataMap: Map<String, BikeTypeData>,
    private val hasOrder: Boolean
) : io.reactivex.functions.Function<Any, Observable<Boolean>> {
    override fun apply(it: Any): Observable<Boolean> {
        @Suppress("UNCHECKED_CAST")
        return mapRefreshedBikeResponse(it as BaseResponse<List<BikeData>>)
    }

    private fun mapRefreshedBikeResponse(it: BaseResponse<List<BikeData>>): Observable<Boolean> {
        // Clearing happens before the status check, so a failed response still leaves the
        // previously shown overlays removed while the error goes downstream.
        BikeMapOverlay.clearAllOverlays()
        when {
            it.code != 200 || !it.status -> throw IllegalStateException(it.msg.toString())
            else -> return BikeMapOverlay.loadBikeMarkers(
                context, aMap, it.data, bikeTypeDataMap, hasOrder
            )
        }
    }
}
