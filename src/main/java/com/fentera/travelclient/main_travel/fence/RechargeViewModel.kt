/*
 * Fetches the recharge configuration on each call and publishes it to rechargeConfigLiveData, or
 * publishes the failure to rechargeErrorLiveData, for observers to react to.
 */
package com.fentera.travelclient.main_travel.fence

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.RechargeConfigListData
import com.fentera.travelclient.common.oneStop

class RechargeViewModel : BaseViewModel() {
    val rechargeConfigLiveData = MutableLiveData<RechargeConfigListData>()
    val rechargeErrorLiveData = MutableLiveData<ApiException>()

    fun loadRechargeConfig() {
        apiService.getRechargeConfig()
            .oneStop()
            ?.subscribe(object : ApiObserver<RechargeConfigListData>() {
                override fun onSuccess(data: RechargeConfigListData?) {
                    // LiveData.setValue must be called on the main thread, so the oneStop chain
                    // has to deliver its results there.
                    rechargeConfigLiveData.setValue(data)
                }

                override fun onError(exception: ApiException) {
                    rechargeErrorLiveData.setValue(exception)
                }
            })
    }
}
