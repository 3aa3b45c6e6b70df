/*
 * Loads VIP details with a single oneStop request and exposes the result in vipDetails or the
 * failure in vipError.
 */
package com.fentera.travelclient.main_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.VipDetailsData
import com.fentera.travelclient.common.oneStop

class VipViewModel : BaseViewModel() {

    val vipDetails = MutableLiveData<VipDetailsData>()
    val vipError = MutableLiveData<ApiException>()

    fun loadVipDetails() {
        apiService.getVipList()
            .oneStop()
            ?.subscribe(object : ApiObserver<VipDetailsData>() {
                override fun onSuccess(data: VipDetailsData?) {
                    vipDetails.value = data
                }

                override fun onError(e: ApiException) {
                    vipError.value = e
                }
            })
    }
}
