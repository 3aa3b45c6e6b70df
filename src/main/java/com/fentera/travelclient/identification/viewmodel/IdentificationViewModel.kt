/*
 * Runs identity-verification requests and publishes their outcomes through LiveData fields. Each
 * method builds a request on apiService, passes it through oneStop, and subscribes an ApiObserver
 * that writes the success value or the ApiException into a field. fetchUserByCampus and
 * verifyIdCard both write to userInfo, so an observer of userInfo cannot tell which call produced
 * a value. Every failure from all three calls goes to the shared errors field.
 */
package com.fentera.travelclient.identification.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.UserDO
import com.fentera.travelclient.common.oneStop
import java.util.Objects

class IdentificationViewModel : BaseViewModel() {
    val userInfo = MutableLiveData<UserDO>()
    val errors = MutableLiveData<ApiException>()
    val result = MutableLiveData<Objects>()

    /**
     * The safe call on oneStop means that when oneStop returns null, nothing is subscribed and
     * neither LiveData changes.
     */
    fun fetchUserByCampus(campusId: String) {
        apiService
            .bindCampus(campusId)
            .oneStop()
            ?.subscribe(object : ApiObserver<UserDO>() {
                override fun onSuccess(udo: UserDO?) {
                    userInfo.value = udo
                }

                override fun onError(exception: ApiException) {
                    errors.value = exception
                }

            })
    }

    /**
     * Success replaces whatever user campus binding last stored in userInfo.
     */
    fun verifyIdCard(idCardId: String, realName: String) {
        apiService
            .authIdCard(idCardId, realName)
            .oneStop()
            ?.subscribe(object : ApiObserver<UserDO>() {
                override fun onSuccess(udo: UserDO?) {
                    userInfo.value = udo
                }

                override fun onError(exception: ApiException) {
                    errors.value = exception
                }
            })
    }

    /**
     * Unlike the other two calls, success goes to result rather than userInfo, while failures
     * still share errors.
     */
    fun submitIdentification(picA: String, picB: String, passportID: String, realName: String) {
        apiService
            .submitPassportAuth(picA, picB, passportID, realName)
            .oneStop()
            ?.subscribe(object : ApiObserver<Objects>() {
                override fun onSuccess(objects: Objects?) {
                    result.value = objects
                }

                override fun onError(exception: ApiException) {
                    errors.value = exception
                }

            })
    }
}
