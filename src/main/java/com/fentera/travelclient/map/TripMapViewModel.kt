/*
 * View model for a trip map screen. It runs an AMap location client that publishes fixes or
 * readable error messages through LiveData, and it draws a recorded trip as a textured polyline
 * with start and end markers. startLocation creates the client once and restarts it on every call,
 * while stopLocation pauses it but keeps it. drawTrack converts stored GPS points, draws them,
 * fits the camera and then reports true, false for no valid point, or an ApiException. Every
 * LiveData write uses value, which must happen on the main thread.
 */
package com.fentera.travelclient.map

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.error.ExceptionHandler
import com.fentera.baselibrary.util.LogUtils
import com.fentera.travelclient.common.data.TripPathData
import com.fentera.travelclient.lemon.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class TripMapViewModel: BaseViewModel() {
    /**
     * The setter is private, so only startLocation creates the client.
     */
    var locationClient: AMapLocationClient? = null
        private set
    val locationLiveData: MutableLiveData<LatLng> = MutableLiveData()
    val errorMessageLiveData: MutableLiveData<String> = MutableLiveData()
    val successLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val errorLiveData: MutableLiveData<ApiException> = MutableLiveData()
    fun startLocation(context: Context) {
        // The client and its listener are created once; later calls restart the same client, which
        // keeps the context from the first call.
        if (locationClient == null) {
            locationClient = AMapLocationClient(context)
            locationClient?.setLocationListener(object : AMapLocationListener {
                override fun onLocationChanged(location: AMapLocation?) {
                    location?.apply {
                        // Code 0 means a fix. Codes 4 and 12 get specific messages, every other
                        // code gets a generic one, and all failures are logged with their info.
                        if (errorCode == 0) {
                            locationLiveData.value = LatLng(latitude, longitude)
                        } else {
                            when (errorCode) {
                                4 -> {
                                    errorMessageLiveData.value = "定位失败，网络连接异常"
                                }
                                12 -> {
                                    errorMessageLiveData.value = "定位失败，请手动打开定位服务后重试"
                                }
                                else -> {
                                    errorMessageLiveData.value = "定位失败"
                                }
                            }
                            LogUtils.e("定位失败,code:${errorCode},${errorInfo}")
                        }
                    }
                }

            })
        }
        locationClient?.startLocation()
    }

    fun stopLocation() {
        locationClient?.stopLocation()
    }

    /**
     * Same steps as MapHelper.zoomToFit, but the caller chooses the padding.
     */
    private fun fitCamera(aMap: AMap, latLngList: List<LatLng>, padding: Int) {
        if (latLngList.isNotEmpty()) {
            val builder = LatLngBounds.builder()
            latLngList.forEach { latLng -> builder.include(latLng) }
            val cameraPaddingBounds = CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
            aMap.animateCamera(cameraPaddingBounds)
        }
    }

    fun drawTrack(
        context: Context,
        aMap: AMap,
        dataList: List<TripPathData>,
        startBitmap: Bitmap,
        endBitmap: Bitmap
    ) {
        // Filled inside the map step, so it holds only this call's converted, valid points.
        val latLngList: MutableList<LatLng> = ArrayList()
        // fromArray with one list emits the whole list once, so the map body runs a single time
        // and its Boolean is the only onNext value.
        Observable.fromArray(dataList).map {
            for (i in dataList.indices) {
                val lat: Double? = dataList[i].lat
                val lng: Double? = dataList[i].lng
                // Skips null or (0.0, 0.0) points, so the !! below cannot throw.
                if (CoordinateHelper.isValidLatLng(lat, lng)) {
                    val sourceLatLng = LatLng(lat!!, lng!!)
                    latLngList.add(CoordinateHelper.convertFromGps(context, sourceLatLng))
                }
            }

            // With no valid point nothing is drawn and false is emitted, e.g. for a list whose
            // points are all (0.0, 0.0).
            if (latLngList.size <= 0) {
                return@map false
            }

            // A single green trace texture is used along the whole polyline.
            val textureList =
                ArrayList<BitmapDescriptor>().apply {
                    add(BitmapDescriptorFactory.fromResource(R.drawable.ic_trace_green))
                }
            val polylineOptions = PolylineOptions()
                .width(15f)
                .addAll(latLngList)
                .setUseTexture(true)
                .setCustomTextureList(textureList)
            aMap.addPolyline(polylineOptions)
            val startMarkerOptions = MarkerOptions().apply {
                icon(BitmapDescriptorFactory.fromBitmap(startBitmap))
                visible(true)
            }

            // Positions are set after adding. The first and last converted points become start and
            // end, so they coincide for a one-point trip.
            aMap.addMarker(startMarkerOptions)?.apply {
                position = latLngList[0]
            }

            val endMarkerOptions = MarkerOptions().apply {
                icon(BitmapDescriptorFactory.fromBitmap(endBitmap))
                visible(true)
            }
            aMap.addMarker(endMarkerOptions)?.apply {
                position = latLngList[latLngList.size - 1]
            }
            //自动缩放地图
            fitCamera(aMap, latLngList, 100)
            return@map true
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onComplete() {
                }

                // Any exception thrown while converting or drawing ends the stream here and is
                // reported as an ApiException.
                override fun onError(e: Throwable) {
                    errorLiveData.value = ExceptionHandler.toApiException(e)
                }

                override fun onSubscribe(d: Disposable) {
                }

                // True after drawing, false when no valid point was found.
                override fun onNext(obj: Boolean) {
                    successLiveData.value = obj
                }

            })
    }


}
