/*
 * Final step of a fence sync: given the saver's Boolean, it loads the stored details of the given
 * fence ids through FenceDetailLoader and draws them with BikeMapOverlay.drawFences, returning
 * that result.
 */
package com.fentera.travelclient.main_travel.fence

import android.content.Context
import com.amap.api.maps.AMap
import com.fentera.travelclient.common.data.FenceDetailData
import com.fentera.travelclient.main_travel.map.BikeMapOverlay
import com.fentera.travelclient.main_travel.map.FenceDetailLoader

class FenceCheckMapper(
    private val fenceIds: MutableSet<String>,
    private val context: Context,
    private val aMap: AMap,
    private val isBase: Boolean
) : io.reactivex.functions.Function<Boolean, Boolean> {
    override fun apply(it: Boolean): Boolean {
        return drawStoredFences(it)
    }

    private fun drawStoredFences(it: Boolean): Boolean {
        when {
            // A false input and a null or empty detail list both end the stream with the same
            // IllegalStateException.
            !it -> throw IllegalStateException("没有电子栅栏")
            else -> {
                val detailDatas: List<FenceDetailData>? = FenceDetailLoader.loadFenceDetails(
                    fenceIds
                )
                if (detailDatas.isNullOrEmpty()) {
                    throw IllegalStateException("没有电子栅栏")
                } else {
                    return BikeMapOverlay.drawFences(context, aMap, isBase, detailDatas)
                }
            }
        }
    }
}
