/*
 * Fetches the order still awaiting payment for an order id. It posts the order to orderLiveData or
 * the ApiException to errorLiveData, so a caller of loadOrder must observe both fields.
 */
package com.fentera.travelclient.main_travel.fence

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.BikeOrderData
import com.fentera.travelclient.common.oneStop

/**
 * describe: 行程信息的Viewmodel
 */
class BikeOrderViewModel : ViewModel() {
    val orderLiveData = MutableLiveData<BikeOrderData>()
    val errorLiveData = MutableLiveData<ApiException>()

    fun loadOrder(orderId: String) {
        // Unlike the other view models, the result of oneStop is subscribed without a null check.
        apiService.getNeedPayOrder(orderId).oneStop()
                .subscribe(object : ApiObserver<BikeOrderData>() {
                    override fun onSuccess(data: BikeOrderData) {
                        orderLiveData.value = data
                    }

                    override fun onError(t: ApiException) {
                        errorLiveData.value = t
                    }

                })
    }
}
