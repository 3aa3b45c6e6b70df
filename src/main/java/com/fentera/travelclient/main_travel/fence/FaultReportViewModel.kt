/*
 * Backs a fault-report screen with two independent calls through apiService: one loads the
 * selectable failure types, the other submits a report for a bike code. Each request goes through
 * oneStop and an ApiObserver whose callbacks write into this class's LiveData, with one success
 * stream and one error stream per call. The screen observes these through the getters instead of
 * receiving return values. Nothing here requires loading types before submitting.
 */
package com.fentera.travelclient.main_travel.fence

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.FailureTypeData
import com.fentera.travelclient.common.oneStop
import java.util.Objects

class FaultReportViewModel : BaseViewModel() {

    private val failureTypes = MutableLiveData<List<FailureTypeData>>()
    private val loadErrorData = MutableLiveData<ApiException>()
    /**
     * Holds whatever body the submit call returns, possibly null; each successful submission posts
     * again.
     */
    private val submitResultData = MutableLiveData<Objects>()
    private val submitErrorData = MutableLiveData<ApiException>()

    fun getFailureTypes(): MutableLiveData<List<FailureTypeData>> {
        return failureTypes
    }

    fun getLoadErrorData(): MutableLiveData<ApiException> {
        return loadErrorData
    }

    fun getSubmitResultData(): MutableLiveData<Objects> {
        return submitResultData
    }

    fun getSubmitErrorData(): MutableLiveData<ApiException> {
        return submitErrorData
    }

    fun loadFailureTypes() {
        apiService.getFeedbackTypes()
            .oneStop()
            ?.subscribe(object : ApiObserver<List<FailureTypeData>>() {
                override fun onSuccess(types: List<FailureTypeData>?) {
                    failureTypes.value = types
                }

                override fun onError(e: ApiException) {
                    loadErrorData.value = e
                }
            })
    }

    /**
     * imageUrls may be null: then no image is sent.
     */
    fun submitReport(bikeCode: String, content: String, typeList: List<Int>, imageUrls: List<String>?) {
        // Because of the safe call, if oneStop yields null then nothing is subscribed and neither
        // LiveData changes.
        apiService.submitFeedback(bikeCode, content, typeList, imageUrls ?: emptyList())
            .oneStop()
            ?.subscribe(object : ApiObserver<Objects>() {
                override fun onSuccess(result: Objects?) {
                    submitResultData.value = result
                }

                override fun onError(e: ApiException) {
                    submitErrorData.value = e
                }
            })
    }
}
