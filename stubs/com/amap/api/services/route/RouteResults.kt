// Stand-in for the AMap search SDK's route results (AMap's route server can't be had): a walk route is
// paths of steps, each step a polyline with its length (m) and time (s); the other modes carry nothing here.
package com.amap.api.services.route

import com.amap.api.services.core.LatLonPoint

class WalkRouteResult(val paths: List<WalkPath>, val startPos: LatLonPoint, val targetPos: LatLonPoint)

class WalkPath(val distance: Float, val duration: Long, val steps: List<WalkStep>)

class WalkStep(val polyline: List<LatLonPoint>, val distance: Float, val duration: Long)

class BusRouteResult

class DriveRouteResult

class RideRouteResult
