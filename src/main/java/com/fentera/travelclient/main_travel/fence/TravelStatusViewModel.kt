/*
 * Loads the customer-service phone number for the campus in AppSettings.campusId, with
 * retryRequest and applySchedulers applied before subscribing. The outcome lands in one of two
 * LiveData: the number string in resultData, or an ApiException in errorData, which takes both
 * transport failures and replies the server marks unsuccessful.
 */
package com.fentera.travelclient.main_travel.fence

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.applySchedulers
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.retryRequest

class TravelStatusViewModel : BaseViewModel() {

    private val resultData = MutableLiveData<String>()
    private val errorData = MutableLiveData<ApiException>()

    fun getResultData(): MutableLiveData<String> {
        return resultData
    }

    fun getErrorData(): MutableLiveData<ApiException> {
        return errorData
    }

    fun loadCustomerPhone() {
        apiService.getCustomerPhone(AppSettings.campusId)
            .retryRequest()
            .applySchedulers()
            .subscribe(object : ApiObserver<BaseResponse<String>>() {
                override fun onSuccess(baseResponse: BaseResponse<String>?) {
                    // A reply counts as success only when code is 200 and status is true; for
                    // example, code 200 with status false goes to errorData carrying code 200 and
                    // the server's msg.
                    if (baseResponse?.code == 200 && baseResponse.status) {
                        resultData.value = baseResponse.data
                    } else {
                        errorData.value = ApiException(baseResponse?.code!!, baseResponse.msg)
                    }
                }

                override fun onError(e: ApiException) {
                    errorData.value = e
                }
            })
    }
}
