/*
 * Makes the deposit screen's network calls: loading the current deposit, loading the paged list of
 * return applications, applying for a return for a campus, and cancelling a return. Each method
 * sends one apiService request through oneStop and ApiObserver. It writes the outcome to its own
 * pair of LiveData, one for success and one for ApiException, so a screen observes the pair that
 * matches the call it made. No state is kept between calls, and each result replaces the previous
 * value in its LiveData.
 */
package com.fentera.travelclient.main_wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.DepositApplyRecordData
import com.fentera.travelclient.common.data.DepositApplyRecordListData
import com.fentera.travelclient.common.data.DepositDetailsData
import com.fentera.travelclient.common.oneStop

class DepositViewModel : BaseViewModel() {
    val depositDetails = MutableLiveData<DepositDetailsData>()
    val depositDetailsError = MutableLiveData<ApiException>()
    val applyReturnData = MutableLiveData<Any>()
    val applyReturnError = MutableLiveData<ApiException>()
    val cancelReturnData = MutableLiveData<Any>()
    val cancelReturnError = MutableLiveData<ApiException>()
    val depositRecords = MutableLiveData<List<DepositApplyRecordData>>()
    val recordsError = MutableLiveData<ApiException>()

    /**
     * Only the list part of the response is posted. If the response or its list is null, null is
     * posted, and observers receive it like any other value.
     */
    fun loadDepositRecords(page: Int = 1, pageSize: Int = 20) {
        apiService.getDepositApplyList(page, pageSize).oneStop().subscribe(object : ApiObserver<DepositApplyRecordListData>() {
            override fun onSuccess(data: DepositApplyRecordListData?) {
                depositRecords.value = data?.list
            }

            override fun onError(exception: ApiException) {
                recordsError.value = exception
            }
        })
    }

    fun loadDepositDetails() {
        apiService.getDepositNow().oneStop().subscribe(object : ApiObserver<DepositDetailsData>() {
            override fun onSuccess(data: DepositDetailsData?) {
                depositDetails.value = data
            }

            override fun onError(exception: ApiException) {
                depositDetailsError.value = exception
            }
        })
    }

    /**
     * The body is untyped. Its arrival on applyReturnData, even as null, is what signals that the
     * request succeeded.
     */
    fun applyReturn(campusId: String) {
        apiService.backDeposit(campusId).oneStop().subscribe(object : ApiObserver<Any>() {
            override fun onSuccess(data: Any?) {
                applyReturnData.value = data
            }

            override fun onError(exception: ApiException) {
                applyReturnError.value = exception
            }
        })
    }

    fun cancelReturn() {
        apiService.cancelDepositBack().oneStop().subscribe(object : ApiObserver<Any>() {
            override fun onSuccess(data: Any?) {
                cancelReturnData.value = data
            }

            override fun onError(exception: ApiException) {
                cancelReturnError.value = exception
            }
        })
    }
}
