/*
 * Supports wallet record screens with two histories: bills paged by a token and deposit records
 * paged by number. Each load sends one apiService request through oneStop and puts the response,
 * or the ApiException, on that history's pair of LiveData. No state is kept between calls, so the
 * calling screen supplies the token or page number for each request.
 */
package com.fentera.travelclient.main_wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.DepositRecordData
import com.fentera.travelclient.common.data.DepositRecordListData
import com.fentera.travelclient.common.data.OrderRecordDataNew
import com.fentera.travelclient.common.oneStop

class WalletRecordViewModel : BaseViewModel() {
    val orderRecord = MutableLiveData<OrderRecordDataNew>()
    val orderRecordError = MutableLiveData<ApiException>()
    val depositRecords = MutableLiveData<List<DepositRecordListData>>()
    val depositRecordsError = MutableLiveData<ApiException>()

    /**
     * token, the page cursor, goes to the request unchanged. No page number is sent, so pageSize
     * is the only limit on the result.
     */
    fun loadOrderRecords(token: String,pageSize:Int = 20) {
        apiService.getBill(token,pageSize).oneStop().subscribe(object : ApiObserver<OrderRecordDataNew>() {
            override fun onSuccess(data: OrderRecordDataNew?) {
                orderRecord.value = data
            }

            override fun onError(exception: ApiException) {
                orderRecordError.value = exception
            }
        })
    }

    /**
     * Unlike loadDepositRecords in DepositViewModel, both paging arguments are required here. Only
     * the inner data list is posted, and it is null if the response or the list is null.
     */
    fun loadDepositRecords(page: Int, pageSize: Int) {
        apiService.getDepositRecords(page, pageSize).oneStop().subscribe(object : ApiObserver<DepositRecordData>() {
            override fun onSuccess(data: DepositRecordData?) {
                depositRecords.value = data?.data
            }

            override fun onError(exception: ApiException) {
                depositRecordsError.value = exception
            }
        })
    }
}
