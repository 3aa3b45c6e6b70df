/*
 * Holds the login screen's network calls and exposes their results as LiveData. requestConfirmCode
 * uses an Rx chain that ends in an ApiObserver; login uses a coroutine in viewModelScope. Success
 * and failure of each call go to separate LiveData fields that the activity observes.
 */
package com.fentera.travelclient.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.applySchedulers
import com.fentera.travelclient.common.await
import com.fentera.travelclient.common.convertData
import com.fentera.travelclient.common.unwrapData
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.config.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel : BaseViewModel() {

    /**
     * codeSent carries the server's string on success; requestError carries the failure.
     */
    val codeSent = MutableLiveData<String>()
    val requestError = MutableLiveData<ApiException>()

    val loginSuccess = MutableLiveData<Boolean>()
    val loginError = MutableLiveData<ApiException>()

    /**
     * The result arrives through ApiObserver's onSuccess or onError.
     */
    fun requestConfirmCode(phone: String) {
        val service = apiService
        service.sendRegisterSms(phone)
            .convertData()
            .applySchedulers()
            .subscribe(object : ApiObserver<String>() {
                override fun onSuccess(t: String?) {
                    codeSent.value = t
                }

                override fun onError(exception: ApiException) {
                    requestError.value = exception
                }

            })

    }

    /**
     * The network call runs on Dispatchers.IO, and the LiveData writes happen back in
     * viewModelScope's context. The Job is returned so a caller can cancel it.
     */
    fun login(phone: String, code: String): Job {
        return viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    val service = apiService
                    service.login(phone, code).await().unwrapData()
                }
                loginSuccess.value = true
                // A null response stores empty strings for both tokens.
                AppSettings.accessToken = response?.accessToken ?: ""
                AppSettings.refreshToken = response?.refreshToken ?: ""
                AppSettings.isLogin = true
                AppSettings.serviceUserPhone = phone
            } catch (e: ApiException) {
                loginError.value = e
            }
        }
    }


}
