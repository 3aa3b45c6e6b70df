/*
 * Checks a nearby-bikes response and, when it succeeded, hands its bike list to
 * BikeMapOverlay.loadBikeMarkers, so a request chain can use it in flatMap.
 */
package com.fentera.travelclient.main_travel.fence

import android.content.Context
import com.amap.api.maps.AMap
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.main_travel.map.BikeMapOverlay
import io.reactivex.Observable

class BikeLoadMapper(
    private val context: Context,
    private val aMap: AMap,
    private val bikeTypeDataMap: Map<String, BikeTypeData>,
    private val hasOrder: Boolean
) : io.reactivex.functions.Function<Any, Observable<Boolean>> {
    override fun apply(it: Any): Observable<Boolean> {
        @Suppress("UNCHECKED_CAST")
        return mapBikeResponse(it as BaseResponse<List<BikeData>>)
    }

    private fun mapBikeResponse(it: BaseResponse<List<BikeData>>): Observable<Boolean> {
        when {
            // A non-200 code or a false status counts as failure; the thrown exception carries the
            // server message and, thrown inside flatMap, ends the stream with an error.
            it.code != 200 || !it.status -> throw IllegalStateException(it.msg.toString())
            else -> return BikeMapOverlay.loadBikeMarkers(
                context, aMap, it.data, bikeTypeDataMap, hasOrder
            )
        }
    }
}
