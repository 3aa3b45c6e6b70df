// Stand-in for the AMap SDK's AMap (the map controller; the SDK's renderer is native and can't load on a
// JVM). It keeps what is drawn in memory (markers, polygons, polylines, camera, my location) for the
// screen and for tests to read, and calls the listeners on the main thread as the SDK does. A user's tap
// is performMarkerClick/performMapClick.
package com.amap.api.maps

import android.location.Location
import android.os.Handler
import android.os.Looper
import android.view.View
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import java.util.concurrent.CopyOnWriteArrayList

class AMap internal constructor(private val view: View) {
    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
    fun interface OnMapClickListener { fun onMapClick(latLng: LatLng) }
    fun interface OnMyLocationChangeListener { fun onMyLocationChange(location: Location) }
    interface OnCameraChangeListener {
        fun onCameraChange(cameraPosition: CameraPosition?)
        fun onCameraChangeFinish(cameraPosition: CameraPosition?)
    }

    // Overlays may be added from worker threads (the callers draw inside Rx chains)
    val markers: MutableList<Marker> = CopyOnWriteArrayList()
    val polygons: MutableList<Polygon> = CopyOnWriteArrayList()
    val polylines: MutableList<Polyline> = CopyOnWriteArrayList()
    val uiSettings = UiSettings()
    var mapType = MAP_TYPE_NORMAL
    var isMyLocationEnabled = false
    var myLocationStyle: MyLocationStyle? = null
    var myLocation: Location? = null
        private set
    @Volatile
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 10f)
        private set

    private val main = Handler(Looper.getMainLooper())
    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var myLocationListener: OnMyLocationChangeListener? = null
    private var cameraListener: OnCameraChangeListener? = null

    fun addMarker(options: MarkerOptions): Marker = Marker(options, markers).also { markers.add(it) }
    fun addPolygon(options: PolygonOptions): Polygon = Polygon(options, polygons).also { polygons.add(it) }
    fun addPolyline(options: PolylineOptions): Polyline = Polyline(options, polylines).also { polylines.add(it) }

    /** Removes every overlay; the my-location dot is no overlay here, so it stays either way. */
    fun clear(isKeepMyLocationOverlay: Boolean) {
        markers.clear()
        polygons.clear()
        polylines.clear()
    }

    fun animateCamera(update: CameraUpdate) {
        val position = update.move(cameraPosition, view.width, view.height)
        cameraPosition = position
        main.post {
            cameraListener?.onCameraChange(position)
            cameraListener?.onCameraChangeFinish(position)
        }
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { mapClickListener = listener }
    fun setOnMyLocationChangeListener(listener: OnMyLocationChangeListener?) { myLocationListener = listener }
    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) { cameraListener = listener }

    /** A tap on a marker. */
    fun performMarkerClick(marker: Marker): Boolean = markerClickListener?.onMarkerClick(marker) ?: false

    /** A tap on the map away from markers. */
    fun performMapClick(latLng: LatLng) {
        mapClickListener?.onMapClick(latLng)
    }

    internal fun onMyLocation(location: Location) {
        myLocation = location
        myLocationListener?.onMyLocationChange(location)
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_NAVI = 4
    }
}

/** Stand-in for the AMap SDK's UiSettings: the map's controls and gestures, as set. */
class UiSettings {
    var isZoomControlsEnabled = true
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isMyLocationButtonEnabled = false
    var isGestureScaleByMapCenter = false
}
