/*
 * Runs a fence search for the current campus, bike type, keyword and location, and publishes the
 * outcome to two LiveData fields. The request runs on the IO scheduler, and its callbacks arrive
 * on the main thread, so results land in fenceData and failures land in errorData.
 */
package com.fentera.travelclient.main_travel.fence

import androidx.lifecycle.MutableLiveData

import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.convertData
import com.fentera.travelclient.common.data.SearchReturnFenceData

class SearchReturnFenceViewModel : BaseViewModel() {
    /**
     * Holds the latest results. It can be null, after an empty keyword or a null success payload.
     */
    val fenceData = MutableLiveData<List<SearchReturnFenceData>>()
    /**
     * Only failures set this. A later success leaves the previous exception in place.
     */
    val errorData = MutableLiveData<ApiException>()

    fun searchReturnFences(
        keyword: String?,
        bikeTypeId: String,
        latitude: Double,
        longitude: Double
    ) {
        // An empty keyword clears the results instead of querying the server
        if (keyword.isNullOrEmpty())
            // LiveData setValue must run on the main thread, so the caller has to be on it.
            fenceData.value = null
        else
            apiService.searchFence(
                AppSettings.campusId,
                bikeTypeId,
                keyword,
                latitude,
                longitude
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .convertData()
                .subscribe(object : ApiObserver<List<SearchReturnFenceData>>() {
                    // A null payload is passed through unchanged, just like the empty-keyword
                    // case.
                    override fun onSuccess(data: List<SearchReturnFenceData>?) {
                        fenceData.value = data
                    }

                    override fun onError(exception: ApiException) {
                        errorData.value = exception
                    }

                })
    }
}
