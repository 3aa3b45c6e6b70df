/*
 * Runs the two server checks of a phone-number change: the old number, then the new number with a
 * code. Each check feeds its own pair of success and error LiveData. The payload type is
 * java.util.Objects, so observers treat the arrival of a value as the signal rather than reading
 * its contents.
 */
package com.fentera.travelclient.main_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.oneStop
import java.util.Objects

class ChangePhoneViewModel : BaseViewModel() {

    /**
     * Set when verifyOldPhone succeeds. ChangePhoneFirstStepActivity moves to the second step
     * whenever this changes.
     */
    val oldPhoneResult = MutableLiveData<Objects>()
    val oldPhoneError = MutableLiveData<ApiException>()

    val newPhoneResult = MutableLiveData<Objects>()
    val newPhoneError = MutableLiveData<ApiException>()

    fun verifyOldPhone(oldPhone: String) {
        apiService.verifyOldPhone(oldPhone)
            .oneStop()
            ?.subscribe(object : ApiObserver<Objects>() {
                override fun onSuccess(data: Objects?) {
                    oldPhoneResult.value = data
                }

                override fun onError(e: ApiException) {
                    oldPhoneError.value = e
                }
            })
    }

    /**
     * Arguments go to apiService in the order code, then phone. Swapping them at a call site would
     * send the code as the number.
     */
    fun verifyNewPhone(code: String, phone: String) {
        apiService.verifyNewPhone(code, phone)
            .oneStop()
            ?.subscribe(object : ApiObserver<Objects>() {
                override fun onSuccess(data: Objects?) {
                    newPhoneResult.value = data
                }

                override fun onError(e: ApiException) {
                    newPhoneError.value = e
                }
            })
    }
}
