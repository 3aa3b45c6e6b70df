/*
 * Drives the fence map by loading fence lists and nearby bikes, keeping the local fence store in
 * step with the server, drawing the result and reporting outcomes through LiveData. Fence lists go
 * through createFenceSyncFlowFor, which compares each fence with FenceModel by modifyTime, fetches
 * outlines only for new or changed ones in chunks of limit ids, saves them with FenceSyncSaver and
 * draws stored outlines with FenceCheckMapper. Later map queries read the polygons and polylines
 * kept in BikeMapOverlay, so they only see fences these loads have drawn.
 */
package com.fentera.travelclient.main_travel.fence

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.error.ExceptionHandler
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.applySchedulers
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.model.FenceType
import com.fentera.travelclient.common.convertData
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.common.data.FenceListData
import com.fentera.travelclient.common.database.FenceModel
import com.fentera.travelclient.common.database.local_data.LocalFenceData
import com.fentera.travelclient.common.retryRequest
import com.fentera.travelclient.main_travel.map.BikeMapOverlay
import com.fentera.travelclient.main_travel.map.UserOrderModel
import com.fentera.travelclient.map.CoordinateHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FenceMapViewModel : BaseViewModel() {
    /**
     * Set when loadFencesAndBikes completes or refreshBikes succeeds; refreshBikes passes on the
     * emitted value, which may be false.
     */
    val successLiveData = MutableLiveData<Boolean>()
    /**
     * Error counterpart of successLiveData for the same two calls.
     */
    val errorLiveData = MutableLiveData<ApiException>()
    /**
     * Used by loadFenceDetails and loadNearbyFences, always with true on success.
     */
    val detailSuccessLiveData = MutableLiveData<Boolean>()
    val detailErrorLiveData = MutableLiveData<ApiException>()

    // Number of fence ids requested per detail call
    private val limit = 100

    fun loadFencesAndBikes(
        context: Context,
        aMap: AMap,
        bikeType: String?,
        lat: Double,
        lon: Double,
        userLat: Double?,
        userLng: Double?,
        bikeTypeDataMap: Map<String, BikeTypeData>,
        hasOrder: Boolean
    ) {
        // The clear runs synchronously here, before either request starts, so drawing from the new
        // results comes after it.
        BikeMapOverlay.clearMap(aMap)
        // Fences from this list are drawn as base fences.
        val fencesSync = apiService.getBaseFencesForOperation(AppSettings.campusId, bikeType)
            .subscribeOn(Schedulers.io())
            .convertData()
            .retryRequest()
            .flatMap { createFenceSyncFlowFor(context, aMap, true, it, bikeType) }
            .observeOn(AndroidSchedulers.mainThread())

        // Bikes are requested independently of fences; BikeLoadMapper turns a failed response into
        // an error.
        val bikesQuery = apiService.getNearbyBikes(
            AppSettings.campusId,
            bikeType,
            lat,
            lon,
            userLat,
            userLng
        )
            .subscribeOn(Schedulers.io())
            .flatMap(BikeLoadMapper(context, aMap, bikeTypeDataMap, hasOrder))
            .observeOn(AndroidSchedulers.mainThread())

        // With delayed errors both streams run to the end even if one fails; onError then fires
        // once, and onComplete, which reports success, fires only when neither failed. Emitted
        // values are ignored, so a false from an empty fence list still counts as success.
        Observable.mergeArrayDelayError(fencesSync, bikesQuery)
            .subscribe(object : io.reactivex.Observer<Boolean> {
                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                }

                override fun onNext(t: Boolean) {
                }

                override fun onError(e: Throwable) {
                    errorLiveData.value = ExceptionHandler.toApiException(e)
                }

                override fun onComplete() {
                    successLiveData.value = true
                }
            })
    }

    /**
     * The lock covers only building and subscribing the chain; the request and its mapping run
     * later on Schedulers.io.
     */
    @Synchronized
    fun refreshBikes(
        context: Context,
        aMap: AMap,
        bikeType: String?,
        lat: Double,
        lon: Double,
        userLat: Double?,
        userLng: Double?,
        bikeTypeDataMap: Map<String, BikeTypeData>,
        hasOrder: Boolean
    ) {
        // Only bikes are requested here; BikeRefreshMapper clears BikeMapOverlay's overlays itself
        // once the response arrives, instead of clearMap being called up front.
        apiService.getNearbyBikes(
            AppSettings.campusId,
            bikeType,
            lat,
            lon,
            userLat,
            userLng
        )
            .subscribeOn(Schedulers.io())
            .flatMap(BikeRefreshMapper(context, aMap, bikeTypeDataMap, hasOrder))
            .observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : ApiObserver<Boolean>() {
                override fun onSuccess(data: Boolean?) {
                    successLiveData.value = data
                }

                override fun onError(exception: ApiException) {
                    errorLiveData.value = exception
                }
            })
    }

    fun showBikeAtLocation(
        context: Context,
        aMap: AMap,
        userOrderModel: UserOrderModel?,
        bikeTypeDataMap: Map<String, BikeTypeData>?
    ) {
        // A marker is placed only when there is both a position and a non-empty bike type;
        // otherwise any location marker is removed, for example when there is no order model.
        if (userOrderModel?.latLng != null && !userOrderModel.bikeType.isNullOrEmpty()) {
            BikeMapOverlay.showLocationMarker(
                context,
                aMap,
                userOrderModel.latLng!!,
                userOrderModel.bikeType,
                userOrderModel.power,
                bikeTypeDataMap
            )
        } else {
            BikeMapOverlay.removeLocationMarker()
        }
    }

    /**
     * Loads the campus fence list (drawn as base fences) and the nearby fences (not base)
     * together. If either fails, detailErrorLiveData is set.
     */
    fun loadFenceDetails(context: Context, aMap: AMap, bikeType: String, lat: Double, lon: Double) {
        // retryRequest sits before flatMap, so only the list request is retried, not the sync and
        // drawing that follow. Its data goes straight to the sync, where null or empty data
        // removes the base polygons and emits false.
        val fenceTypeListLoader = apiService.getBaseFences(
            AppSettings.campusId,
            bikeType
        )
            .retryRequest()
            .flatMap { createFenceSyncFlowFor(context, aMap, true, it.data, bikeType) }

        val fenceTypeNoneLoader = apiService.getOtherFences(
            AppSettings.campusId,
            bikeType,
            lat,
            lon
        )
            .retryRequest()
            .flatMap { response ->
                createFenceSyncFlowFor(context, aMap, false, response.data, bikeType)
            }

        // zip waits for one result from each loader, and FenceResultCombiner ignores the values,
        // so success means both syncs finished, even when one had an empty list.
        Observable.zip(fenceTypeListLoader, fenceTypeNoneLoader, FenceResultCombiner)
            .applySchedulers()
            .subscribe(object : ApiObserver<Boolean>() {
                override fun onSuccess(data: Boolean?) {
                    detailSuccessLiveData.value = true
                }

                override fun onError(exception: ApiException) {
                    detailErrorLiveData.value = exception
                }
            })
    }

    fun loadNearbyFences(context: Context, aMap: AMap, bikeType: String, lat: Double, lon: Double) {
        // Loads only the nearby non-base fences. Unlike loadFenceDetails, the response is checked
        // first: a 200 code with a true status is synced, and anything else throws with the server
        // message and reaches onError.
        apiService.getOtherFences(
            AppSettings.campusId,
            bikeType,
            lat,
            lon
        )
            .retryRequest()
            .subscribeOn(Schedulers.io())
            .flatMap { response ->
                if (response.code == 200 && response.status) {
                    createFenceSyncFlowFor(context, aMap, false, response.data, bikeType)
                } else {
                    throw IllegalStateException(response.msg.toString())
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : ApiObserver<Boolean>() {
                override fun onSuccess(data: Boolean?) {
                    detailSuccessLiveData.value = true
                }

                override fun onError(exception: ApiException) {
                    detailErrorLiveData.value = exception
                }
            })
    }

    fun updatePolygonVisibility(zoom: Float?) {
        // Fence polygons show only below zoom 14: at 13.5 they are visible, at 14 or more hidden.
        // A null zoom or no drawn polygons leaves visibility unchanged.
        if (BikeMapOverlay.polygons.isNotEmpty() && zoom != null) {
            for (data in BikeMapOverlay.polygons.values) {
                data.polygon.isVisible = zoom < 14
            }
        }
    }

    /**
     * Answers whether latLng lies inside a drawn fence and within 200 of its boundary, in the
     * units CoordinateHelper.calculateDistance returns.
     */
    fun isNearPolyline(latLng: LatLng): Boolean {
        if (BikeMapOverlay.polygons.isEmpty()) {
            return false
        } else {
            for (data in BikeMapOverlay.polygons.values) {
                if (data.polygon.contains(latLng)) {
                    // The boundary line of this same fence (same uuid key) is checked
                    val polyLineData = BikeMapOverlay.polylines[data.uuid]
                    // The first containing fence that has a boundary line decides the answer: a
                    // nearest boundary point 150 away gives true, 250 gives false, and no further
                    // fences are checked. A containing fence without a line is skipped.
                    if (polyLineData != null) {
                            val nearestLatLng = polyLineData.polyline.getNearestLatLng(latLng)
                            val distance = CoordinateHelper.calculateDistance(nearestLatLng, latLng)
                            return distance < 200
                    }
                }
            }
            return false
        }
    }

    private fun createFenceSyncFlowFor(
        context: Context,
        aMap: AMap,
        isBase: Boolean,
        fences: List<FenceListData>?,
        bikeType: String?
    ): Observable<Boolean> {
        // Null or empty input removes the polygons of this kind and emits false at once, skipping
        // storage and drawing.
        if (fences == null || fences.isEmpty()) {
            BikeMapOverlay.removeFencePolygons(isBase)
            return Observable.just(false)
        }
        // These three sets are new for each call and shared with FenceSyncSaver and
        // FenceCheckMapper. The flatMap below fills them when the stream is subscribed, before
        // either of those steps reads them.
        val latLngList = mutableSetOf<LocalFenceData>()
        val updateFences = mutableSetOf<FenceListData>()
        val fenceIds = mutableSetOf<String>()
        return Observable.just(1)
            .flatMap {
                if (!fences.isNullOrEmpty()) {
                    // Ids of fences that are new or changed and need their details fetched
                    val uuids = mutableSetOf<String>()
                    for (fence in fences) {
                        // Operation points are skipped entirely. Every other fence is drawn, but
                        // its outline is fetched only when it is missing locally or its modifyTime
                        // differs; a stored fence with an equal modifyTime is drawn from storage
                        // without a request.
                        if (fence.type != FenceType.operation_point.value) {
                            fenceIds.add(fence.uuid)
                            val existingFence = FenceModel.instance.queryLocalFence(fence.uuid)
                            if (existingFence == null) {
                                val localFenceData = LocalFenceData().apply {
                                    this.campusId = AppSettings.campusId
                                    this.bikeType = bikeType
                                    this.fenceId = fence.uuid
                                    this.modifyTime = fence.modifyTime
                                    this.type = fence.type
                                    this.centerLat = fence.lat
                                    this.centerLng = fence.lon
                                }
                                latLngList.add(localFenceData)
                                uuids.add(fence.uuid)
                            } else if (existingFence.modifyTime != fence.modifyTime) {
                                updateFences.add(fence)
                                uuids.add(fence.uuid)
                            }
                        }
                    }
                    // flatMap lets the chunk requests finish in any order, so the merged list
                    // follows arrival order. reduce keeps the last chunk's status, code and
                    // message, and any failed chunk ends the sync with an error.
                    if (uuids.isNotEmpty()) {
                        // Example: 250 ids become chunks of 100, 100 and 50, so there are three
                        // detail calls. Their details reach FenceSyncSaver as one response, once
                        // every call has answered, so the fences are saved and drawn once.
                        Observable.fromIterable(uuids.chunked(limit))
                            .flatMap(FenceDetailFetcher)
                            .reduce { all, chunk -> BaseResponse(chunk.status, chunk.code, chunk.msg, all.data + chunk.data) }
                            .toObservable()
                    } else {
                        // With nothing to fetch, true passes through FenceSyncSaver unchanged and
                        // FenceCheckMapper draws the stored outlines.
                        Observable.just(true)
                    }
                } else Observable.just(false)
            }
            .flatMap(FenceSyncSaver(latLngList, updateFences))
            .map(FenceCheckMapper(fenceIds, context, aMap, isBase))
    }
}
