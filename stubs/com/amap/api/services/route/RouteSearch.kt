// Stand-in for the AMap search SDK's RouteSearch (AMap's route server can't be had here). A walk route
// query answers asynchronously on the main thread, as the SDK does, with code 1000 and one path: the
// straight segment between the two points, its length by the great-circle formula, its time at walking speed.
package com.amap.api.services.route

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint

class RouteSearch(context: Context?) {
    interface OnRouteSearchListener {
        fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int)
        fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int)
        fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int)
        fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int)
    }

    class FromAndTo(val from: LatLonPoint, val to: LatLonPoint)

    class WalkRouteQuery(val fromAndTo: FromAndTo)

    private var listener: OnRouteSearchListener? = null

    fun setRouteSearchListener(listener: OnRouteSearchListener?) {
        this.listener = listener
    }

    fun calculateWalkRouteAsyn(query: WalkRouteQuery) {
        val from = query.fromAndTo.from
        val to = query.fromAndTo.to
        val distance = AMapUtils.calculateLineDistance(LatLng(from.latitude, from.longitude), LatLng(to.latitude, to.longitude))
        val duration = (distance / WALK_SPEED_M_S).toLong()
        val path = WalkPath(distance, duration, listOf(WalkStep(listOf(from, to), distance, duration)))
        Handler(Looper.getMainLooper()).post { listener?.onWalkRouteSearched(WalkRouteResult(listOf(path), from, to), SUCCESS) }
    }

    private companion object {
        const val SUCCESS = 1000
        const val WALK_SPEED_M_S = 1.2f
    }
}
