/*
 * Draws and tracks the bike-map overlays on an AMap: bike markers, one separate location marker,
 * fence polygons with their center icons, and operation-area outlines with hidden fill polygons.
 * drawFences reconciles the map with an incoming fence list. It removes tracked fences whose uuid
 * is no longer listed, removes those whose modifyTime changed, skips unchanged ones and draws the
 * rest. All state lives in this singleton's maps keyed by fence uuid, so the maps must be emptied
 * whenever the AMap itself is cleared, which clearMap does. Bike icons come from bikeIconResId,
 * chosen by color level, battery power and whether the user has an order.
 */
package com.fentera.travelclient.main_travel.map

import io.reactivex.Observable

import android.content.Context
import android.graphics.Color

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.PolylineOptions
import com.fentera.baselibrary.util.AppUtils
import com.fentera.baselibrary.util.ImageUtils
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.common.data.FenceDetailData
import com.fentera.travelclient.common.data.PolygonData
import com.fentera.travelclient.common.data.PolylineData
import com.fentera.travelclient.common.database.FenceModel
import com.fentera.travelclient.common.model.ColorLevel
import com.fentera.travelclient.common.model.FenceType
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.map.CoordinateHelper

object BikeMapOverlay {

    /**
     * 地图上的单车
     */
    private var bikeMarkers: MutableList<Marker>? = null

    /**
     * 地图上 指定位置的单车图标
     */
    private var locationMarker: Marker? = null

    /**
     * 围栏中心点图标
     */
    private val fenceMarkers: MutableMap<String, Marker> = mutableMapOf()

    /**
     * 线
     */
    val polylines: MutableMap<String, PolylineData> = mutableMapOf()


    /**
     * 面
     */
    val polygons: MutableMap<String, PolygonData> = mutableMapOf()

    /**
     * 围栏多边形
     */
    private val fencePolygons: MutableMap<String, PolygonData> = mutableMapOf()


    /**
     * aMap.clear removes every overlay from the map, so the tracking maps are emptied too;
     * otherwise later draws would skip fences as "already drawn" or call remove on dead handles.
     * bikeMarkers and locationMarker are not touched here.
     */
    fun clearMap(aMap: AMap) {
        aMap.clear(true)
        polylines.clear()
        polygons.clear()
        fencePolygons.clear()
        fenceMarkers.clear()
    }

    /**
     * Removes base and then non-base fence polygons, which together cover every tracked fence
     * polygon. It then drops all remaining center markers, including any not matched by uuid, and
     * removes the bike markers. Operation-area polylines, their fill polygons and the location
     * marker stay on the map.
     */
    fun clearAllOverlays() {
        removeFencePolygons(true)
        removeFencePolygons(false)
        removeFenceMarkers(null)
        removeBikeMarkers()
    }

    /**
     * 移除围栏
     */
    fun removeFencePolygons(isBase: Boolean?) {
        if (fencePolygons.isEmpty()) {
            return
        }
        // Keys are collected first and removed in a second loop, because removing from
        // fencePolygons while iterating its keys would throw ConcurrentModificationException. A
        // null isBase selects every fence. Otherwise only fences with the same flag are selected.
        val uuids = mutableListOf<String>()
        for (uuid in fencePolygons.keys) {
            if (isBase == null) {
                uuids.add(uuid)
            } else {
                val data = fencePolygons[uuid]
                if (data?.isBase == isBase) {
                    uuids.add(uuid)
                }
            }
        }

        if (uuids.isNotEmpty()) {
            for (uuid in uuids) {
                fencePolygons[uuid]?.polygon?.remove()
                fencePolygons.remove(uuid)
                // Each removed fence also loses the center marker stored under the same key.
                removeFenceMarkers(uuid)
            }
        }
    }

    private fun removeFenceMarkers(uuid: String?) {
        if (fenceMarkers.isEmpty()) {
            return
        }
        val uuids = mutableListOf<String>()
        // A null or empty uuid selects every marker. Otherwise at most the one marker whose key
        // equals uuid is selected.
        if (uuid == null || uuid.isEmpty()) {
            for (k in fenceMarkers.keys) {
                uuids.add(k)
            }
        } else {
            for (k in fenceMarkers.keys) {
                if (k == uuid) {
                    uuids.add(k)
                }
            }
        }
        if (uuids.isNotEmpty()) {
            for (uuid in uuids) {
                fenceMarkers[uuid]?.remove()
                fenceMarkers.remove(uuid)
            }
            if (uuid == null || uuid.isEmpty()) {
                fenceMarkers.clear()
            }

        }
    }

    /**
     * 移除地图上的单车
     */
    private fun removeBikeMarkers() {
        // If no bikes were ever loaded there is nothing to remove. The list object itself is kept,
        // so the next loadBikeMarkers appends to it.
        val tmpBikes = bikeMarkers ?: return
        if (tmpBikes.isNotEmpty()) {
            val indexs = mutableListOf<Int>()
            for (i in 0 until tmpBikes.size) {
                indexs.add(i)
            }
            for (index in indexs) {
                tmpBikes[index].remove()
            }
            tmpBikes.clear()
        }
    }

    /**
     * 移除指定位置的单车图标
     */
    fun removeLocationMarker() {
        locationMarker?.remove()
        locationMarker = null
    }

    /**
     * Returns true on every path that finishes. A null uuid or null point list in dataList throws
     * a NullPointerException. Call it separately for base (isBase true) and non-base lists,
     * because pruning of fence polygons only touches entries with the same isBase flag.
     */
    fun drawFences(
        context: Context,
        aMap: AMap,
        isBase: Boolean,
        dataList: List<FenceDetailData>
    ): Boolean {

        //基本围栏 线 只展示一种
        if (isBase) {
            // Only a base call prunes operation outlines. Any tracked outline whose uuid is
            // missing from dataList is removed together with its fill polygon. Because of the
            // uuids.isNotEmpty check, an empty dataList removes nothing.
            val polylinesOldSize = polylines.size
            if (polylinesOldSize > 0) {
                val uuids = mutableListOf<String>()
                for (f in dataList) {
                    uuids.add(f.uuid!!)
                }
                if (uuids.isNotEmpty()) {
                    val polylinesIntraFid = mutableListOf<String>()
                    for (polylineUuid in polylines.keys) {
                        if (!uuids.contains(polylineUuid)) {
                            polylinesIntraFid.add(polylineUuid)
                        }
                    }
                    if (polylinesIntraFid.isNotEmpty()) {
                        for (uuid in polylinesIntraFid) {
                            polylines[uuid]?.polyline?.remove()
                            polylines.remove(uuid)
                            polygons[uuid]?.polygon?.remove()
                            polygons.remove(uuid)
                        }
                    }
                }
            }
        }

        //围栏
        val fencePolylinesOldSize = fencePolygons.size
        // Same pruning for fence polygons, limited to entries of this call's isBase class. For
        // example, a non-base call never removes base fences even when their uuids are absent from
        // its list.
        if (fencePolylinesOldSize > 0) {
            val uuids = mutableListOf<String>()
            for (f in dataList) {
                uuids.add(f.uuid!!)
            }
            if (uuids.isNotEmpty()) {
                val polylinesIntraFid = mutableListOf<String>()
                for (polylineUuid in fencePolygons.keys) {
                    if (!uuids.contains(polylineUuid)) {
                        if (fencePolygons[polylineUuid]?.isBase == isBase) {
                            polylinesIntraFid.add(polylineUuid)
                        }
                    }
                }
                if (polylinesIntraFid.isNotEmpty()) {
                    for (uuid in polylinesIntraFid) {
                        fencePolygons[uuid]?.polygon?.remove()
                        fencePolygons.remove(uuid)
                        removeFenceMarkers(uuid)
                    }
                }
            }
        }

        for (geoFence in dataList) {
            //围栏有改变 更新
            if (isBase && geoFence.type == FenceType.operation.code()) {
                if (polylines.isNotEmpty() && polylines[geoFence.uuid] != null) {
                    if (polylines[geoFence.uuid]?.time != geoFence.modifyTime) {
                        polylines[geoFence.uuid]?.polyline?.remove()
                        polylines.remove(geoFence.uuid)
                        polygons[geoFence.uuid]?.polygon?.remove()
                        polygons.remove(geoFence.uuid)
                    }
                }
            } else {
                if (fencePolygons.isNotEmpty() && fencePolygons[geoFence.uuid] != null) {
                    if (fencePolygons[geoFence.uuid]?.time != geoFence.modifyTime) {
                        if (fencePolygons[geoFence.uuid]?.isBase == isBase) {
                            fencePolygons[geoFence.uuid]?.polygon?.remove()
                            fencePolygons.remove(geoFence.uuid)
                            removeFenceMarkers(geoFence.uuid)
                        }
                    }
                }
            }

            //判断  相同围栏重复地图上绘制
            if (geoFence.type == FenceType.operation.code()) {
                if (polylines[geoFence.uuid] != null && polylines[geoFence.uuid]?.time == geoFence.modifyTime) {
                    continue
                }
            } else {
                if (fencePolygons[geoFence.uuid] != null && fencePolygons[geoFence.uuid]?.time == geoFence.modifyTime) {
                    continue
                }
            }
            //构造围栏边界点
            var paintColor: Int = Color.parseColor(FenceType.defaultStyle.colorHex())
            // Starts from the default style color and takes the color of the FenceType whose code
            // matches. A type with no match keeps the default.
            for (element in FenceType.values()) {
                if (geoFence.type == element.code()) {
                    paintColor = Color.parseColor(element.colorHex())
                }
            }
            val points = mutableListOf<Array<Double>>()
            for (point in geoFence.list!!) {
                points.add(point)
            }

            if (points.isNotEmpty()) {
                val boundsLatLng: MutableList<LatLng> = mutableListOf()
                for (i in points.indices) {
                    // Each point is read as [lat, lng] and added without any coordinate
                    // conversion, unlike the bike positions, which go through CoordinateHelper.
                    val lat = points[i][0]
                    val lng = points[i][1]
                    boundsLatLng.add(LatLng(lat, lng))
                }
                if (boundsLatLng.size > 0) {
                    if (geoFence.type == FenceType.operation.code()) {
                        // Appending the first point again closes the ring, so the polyline outline
                        // ends where it started.
                        boundsLatLng.add(boundsLatLng[0])
                        val uuid: String = geoFence.uuid!!
                        val time = geoFence.modifyTime
                        val polyline = aMap.addPolyline(
                            PolylineOptions().addAll(boundsLatLng).width(25f)
                                .color(Color.parseColor(FenceType.operation.colorHex()))
                                .setDottedLine(false).zIndex(1f)
                        )
                        polylines[uuid] = PolylineData(time, polyline)
                        //填充层
                        val polygon = aMap.addPolygon(
                            PolygonOptions()
                                .addAll(boundsLatLng)
                                .addHoles()
                                .strokeWidth(0f)
                                .fillColor(Color.parseColor(FenceType.operation_full.colorHex()))
                                .strokeWidth(10f)
                                .strokeColor(Color.parseColor(FenceType.operation.colorHex()))
                                .usePolylineStroke(true)
                                .zIndex(1f).visible(false)
                        )
                        // The fill polygon is created with visible(false) and stored under the
                        // same uuid, so the removals above can take it off together with the
                        // outline.
                        polygons[uuid] = PolygonData(isBase, geoFence.uuid!!, time, polygon)

                    } else {
                        // 不同类型围栏的层级
                        val zIndex = when (geoFence.type!!) {
                            FenceType.normal_return.code() -> 3f
                            FenceType.good_return.code() -> 4f
                            FenceType.base_return.code(), FenceType.bad_return.code() -> 2f
                            FenceType.not_stop.code(), FenceType.no_passing.code() -> 5f
                            else -> 2f
                        }
                        val uuid: String = geoFence.uuid!!
                        val time = geoFence.modifyTime
                        val polygon = aMap.addPolygon(
                            PolygonOptions()
                                .addAll(boundsLatLng)
                                .strokeWidth(0f)
                                .fillColor(paintColor)
                                .zIndex(zIndex)
                        )
                        fencePolygons[uuid] = PolygonData(isBase, uuid, time, polygon)
                    }
                    // Runs for both operation and other fences, but only when the fence has
                    // points. drawFenceMarker itself skips fences that already have a marker or
                    // whose type has no icon.
                    drawFenceMarker(context, aMap, geoFence)
                }

            }
        }
        return true
    }

    /**
     * 绘制 单车 在地图
     */
    @Synchronized
    fun loadBikeMarkers(
        context: Context,
        aMap: AMap,
        list: List<BikeData>?,
        bikeTypes: Map<String, BikeTypeData>?,
        isHaveOrder: Boolean
    ): Observable<Boolean> {

        // The work runs in map when the Observable is subscribed, not when this method returns, so
        // @Synchronized only guards building the Observable. Because RxJava's map turns exceptions
        // into onError, a bike with null GPS coordinates ends the stream with an error instead of
        // throwing to the caller.
        return Observable.just(isHaveOrder).map {
            if (list == null || list.isEmpty()) {
                // Emits false for a null or empty list. Otherwise it emits true even if no bike
                // got an icon.
                return@map false
            }
            if (bikeMarkers == null) {
                bikeMarkers = mutableListOf()
            }
            //构建Marker图标
            for (data in list) {
                val bikeIcon = bikeIconResId(
                    context,
                    data.bikeDO?.bikeType,
                    data.bikePowerDO?.power,
                    bikeTypes,
                    isHaveOrder
                )
                // A bike whose icon cannot be resolved (unknown bike type or unhandled channel) is
                // skipped and not drawn.
                if (bikeIcon != null) {
                    val icon = ImageUtils.scaleBitmap(context.resources, bikeIcon)
                    val options = MarkerOptions()
                    options.icon(BitmapDescriptorFactory.fromBitmap(icon))
                    val pLatLng = LatLng(data.bikeGpsDO!!.lat!!, data.bikeGpsDO!!.lng!!)
                    // Raw GPS coordinates are converted before placing the marker, so the marker
                    // lines up with the map's coordinate system.
                    options.position(CoordinateHelper.convertFromGps(context, pLatLng))
                    val marker = aMap.addMarker(options)
                    // Stores the BikeData on the marker, so code that holds the marker can read
                    // the bike back from it.
                    marker.`object` = data
                    bikeMarkers!!.add(marker)
                }
            }
            true
        }
    }

    /**
     * 在指定位置绘制单车图标
     */
    fun showLocationMarker(
        context: Context,
        aMap: AMap,
        latLng: LatLng,
        bikeType: String?,
        power: Int?,
        bikeTypes: Map<String, BikeTypeData>?
    ) {
        // Any previous marker is removed first, so if no icon resolves, the method ends with no
        // location marker shown.
        locationMarker?.remove()
        locationMarker = null
        // Passes isHaveOrder as false, so this marker always uses the normal icon, never the
        // disabled one.
        val bikeIcon = bikeIconResId(context, bikeType, power, bikeTypes, false)
        if (bikeIcon != null) {
            val icon = ImageUtils.scaleBitmap(context.resources, bikeIcon)
            val options = MarkerOptions()
            options.icon(BitmapDescriptorFactory.fromBitmap(icon))
            options.position(CoordinateHelper.convertFromGps(context, latLng))
            val marker = aMap.addMarker(options)
            // zIndex 2 draws it above markers left at the default zIndex.
            marker.zIndex = 2f
            locationMarker = marker
        }
    }

    /**
     * 根据车型配置的颜色或渠道 按电量选取单车图标
     * 有订单时使用 disable 图标
     */
    private fun bikeIconResId(
        context: Context,
        bikeType: String?,
        power: Int?,
        bikeTypes: Map<String, BikeTypeData>?,
        isHaveOrder: Boolean
    ): Int? {
        var bikeIcon: Int? = null
        val isOtherChannel = AppSettings.isOtherChannel()
        // The color-level branch applies only for the other-channel setting with a non-empty type
        // map. A bike type missing from that map returns null, so the bike is not drawn.
        if (isOtherChannel && bikeTypes != null && bikeTypes.isNotEmpty()) {
            if (bikeTypes[bikeType] == null) {
                return null
            }
            val iconEnum = bikeTypes[bikeType]!!.icon1
            if (isHaveOrder) {
                // Power buckets are 0..40, 41..50, 51..75 and 76..100. For example, power 45 red
                // gives the red 50 icon. Red and pink send null, negative or over-100 power to the
                // 0 icon. Green, yellow and orange have no 76..100 case, so 80 and null both give
                // their 100 icon. An unlisted color gives the generic 100 icon.
                bikeIcon = when (iconEnum) {
                    ColorLevel.red.name    -> when (power) {
                        in 0..40 -> R.drawable.ic_bike_red_25_disable
                        in 41..50 -> R.drawable.ic_bike_red_50_disable
                        in 51..75 -> R.drawable.ic_bike_red_75_disable
                        in 76..100 -> R.drawable.ic_bike_red_100_disable
                        else -> R.drawable.ic_bike_red_0_disable
                    }
                    ColorLevel.green.name -> when (power) {
                        in 0..40 -> R.drawable.ic_bike_green_25_disable
                        in 41..50 -> R.drawable.ic_bike_green_50_disable
                        in 51..75 -> R.drawable.ic_bike_green_75_disable
                        else -> R.drawable.ic_bike_green_100_disable
                    }
                    ColorLevel.pink.name -> when (power) {
                        in 0..40 -> R.drawable.ic_bike_pink_25_disable
                        in 41..50 -> R.drawable.ic_bike_pink_50_disable
                        in 51..75 -> R.drawable.ic_bike_pink_75_disable
                        in 76..100 -> R.drawable.ic_bike_pink_100_disable
                        else -> R.drawable.ic_bike_pink_0_disable
                    }
                    ColorLevel.yellow.name -> when (power) {
                        in 0..40 -> R.drawable.ic_bike_yellow_25_disable
                        in 41..50 -> R.drawable.ic_bike_yellow_50_disable
                        in 51..75 -> R.drawable.ic_bike_yellow_75_disable
                        else -> R.drawable.ic_bike_yellow_100_disable
                    }
                    ColorLevel.orange.name -> when (power) {
                        in 0..40 -> R.drawable.ic_bike_orange_25_disable
                        in 41..50 -> R.drawable.ic_bike_orange_50_disable
                        in 51..75 -> R.drawable.ic_bike_orange_75_disable
                        else -> R.drawable.ic_bike_orange_100_disable
                    }
                    else                   -> R.drawable.ic_bike_power_100_disable
                }
            } else {
                // Same buckets without the disabled variant. Here yellow has an explicit 76..100
                // case and falls back to its 0 icon, like red and pink, while green and orange
                // still send everything above 75, and null, to their 100 icon.
                bikeIcon = when (iconEnum) {
                    ColorLevel.red.name    -> when (power) {
                        in 0..40 -> R.drawable.ic_bike_red_25
                        in 41..50 -> R.drawable.ic_bike_red_50
                        in 51..75 -> R.drawable.ic_bike_red_75
                        in 76..100 -> R.drawable.ic_bike_red_100
                        else -> R.drawable.ic_bike_red_0
                    }
                    ColorLevel.green.name -> when (power) {
                        in 0..40 -> R.drawable.ic_bike_green_25
                        in 41..50 -> R.drawable.ic_bike_green_50
                        in 51..75 -> R.drawable.ic_bike_green_75
                        else -> R.drawable.ic_bike_green_100
                    }
                    ColorLevel.yellow.name -> when (power) {
                        in 0..40 -> R.drawable.ic_bike_yellow_25
                        in 41..50 -> R.drawable.ic_bike_yellow_50
                        in 51..75 -> R.drawable.ic_bike_yellow_75
                        in 76..100 -> R.drawable.ic_bike_yellow_100
                        else -> R.drawable.ic_bike_yellow_0
                    }
                    ColorLevel.orange.name -> when (power) {
                        in 0..40 -> R.drawable.ic_bike_orange_25
                        in 41..50 -> R.drawable.ic_bike_orange_50
                        in 51..75 -> R.drawable.ic_bike_orange_75
                        else -> R.drawable.ic_bike_orange_100
                    }
                    ColorLevel.pink.name -> when (power) {
                        in 0..40 -> R.drawable.ic_bike_pink_25
                        in 41..50 -> R.drawable.ic_bike_pink_50
                        in 51..75 -> R.drawable.ic_bike_pink_75
                        in 76..100 -> R.drawable.ic_bike_pink_100
                        else -> R.drawable.ic_bike_pink_0
                    }
                    else                   -> R.drawable.ic_bike_power_100
                }
            }
        } else {
            // When the color-level branch does not apply, the icon depends on the channel string.
            // Only the two channels listed get an icon, and any other channel leaves bikeIcon
            // null, so no bike is drawn. In both, null or out-of-range power falls to the 25 icon.
            when (AppUtils.getChannel(context)) {
                "lemon" -> {
                    if (isHaveOrder) {
                        when (power) {
                            in 0..40   -> bikeIcon = R.drawable.ic_bike_power_25_disable_lemon
                            in 41..50  -> bikeIcon = R.drawable.ic_bike_power_50_disable_lemon
                            in 51..75  -> bikeIcon = R.drawable.ic_bike_power_75_disable_lemon
                            in 76..100 -> bikeIcon = R.drawable.ic_bike_power_100_disable_lemon
                            else       -> bikeIcon = R.drawable.ic_bike_power_25_disable_lemon
                        }
                    } else {
                        when (power) {
                            in 0..40   -> bikeIcon = R.drawable.ic_bike_power_25_lemon
                            in 41..50  -> bikeIcon = R.drawable.ic_bike_power_50_lemon
                            in 51..75  -> bikeIcon = R.drawable.ic_bike_power_75_lemon
                            in 76..100 -> bikeIcon = R.drawable.ic_bike_power_100_lemon
                            else       -> bikeIcon = R.drawable.ic_bike_power_25_lemon
                        }
                    }
                }
                "fentera" -> {
                    if (isHaveOrder) {
                        when (power) {
                            in 0..40   -> bikeIcon = R.drawable.ic_bike_power_25_disable
                            in 41..50  -> bikeIcon = R.drawable.ic_bike_power_50_disable
                            in 51..75  -> bikeIcon = R.drawable.ic_bike_power_75_disable
                            in 76..100 -> bikeIcon = R.drawable.ic_bike_power_100_disable
                            else       -> bikeIcon = R.drawable.ic_bike_power_25_disable
                        }
                    } else {
                        when (power) {
                            in 0..40   -> bikeIcon = R.drawable.ic_bike_power_25
                            in 41..50  -> bikeIcon = R.drawable.ic_bike_power_50
                            in 51..75  -> bikeIcon = R.drawable.ic_bike_power_75
                            in 76..100 -> bikeIcon = R.drawable.ic_bike_power_100
                            else       -> bikeIcon = R.drawable.ic_bike_power_25
                        }
                    }
                }
            }
        }
        return bikeIcon
    }

    /**
     * 地图上绘制 围栏中心点Icon
     */
    private fun drawFenceMarker(context: Context, aMap: AMap, geoFence: FenceDetailData) {
        // At most one marker per fence is kept. The check uses the fence uuid, but the marker is
        // stored under info.fenceId, so it is only found again when the two match.
        if (fenceMarkers[geoFence.uuid!!] != null) {
            return
        }
        // The center position and type come from the locally stored fence record, not from
        // geoFence. Without a local record, no marker is drawn.
        val info = FenceModel.instance.queryLocalFence(geoFence.uuid!!) ?: return
        var markerRes = 0
        when (info.type) {
            FenceType.normal_return.code() -> {
                markerRes = R.drawable.ic_fence_normal_return_area
            }
            FenceType.good_return.code()   -> {
                markerRes = (R.drawable.ic_fence_good_return_area)
            }
            FenceType.bad_return.code()    -> {
                markerRes = (R.drawable.ic_fence_charge_return_area)
            }
            FenceType.not_stop.code()      -> {
                markerRes = (R.drawable.ic_fence_prohibit_park_area)
            }
            FenceType.no_passing.code()    -> {
                markerRes = (R.drawable.ic_fence_prohibit_area)
            }
        }
        // markerRes stays 0 for base_return and any type not listed above, so those fences get no
        // center icon.
        if (markerRes != 0) {
            val icon = ImageUtils.scaleBitmapSmall(context.resources, markerRes)
            val options = MarkerOptions()
            options.icon(BitmapDescriptorFactory.fromBitmap(icon))
            // The stored center coordinates are used as they are, without the GPS conversion
            // applied to bike markers.
            options.position(LatLng(info.centerLat!!, info.centerLng!!))
            val marker = aMap.addMarker(options)
            fenceMarkers[info.fenceId!!] = marker
        }
    }
}
