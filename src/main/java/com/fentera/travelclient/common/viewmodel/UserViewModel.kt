/*
 * Fetches the current user through getUserInfo and publishes the result through paired success and
 * error LiveData. loadUser passes the raw UserData on unchanged. loadIdentificationStep makes its
 * own request, saves the user's campus into AppSettings, and reduces the data to a single
 * verification step. Each call starts a new subscription, and ApiObserver routes the answer to
 * onSuccess or onError.
 */
package com.fentera.travelclient.common.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.IdentificationStepData
import com.fentera.travelclient.common.data.UserData
import com.fentera.travelclient.common.oneStop

class UserViewModel : BaseViewModel() {
    val stepData = MutableLiveData<IdentificationStepData>()
    val stepError = MutableLiveData<ApiException>()

    val userData = MutableLiveData<UserData>()
    val userError = MutableLiveData<ApiException>()

    fun loadUser() {
        apiService.getUserInfo().oneStop().
        subscribe(object : ApiObserver<UserData>(){
            override fun onSuccess(data: UserData?) {
                // A null body is posted as null, so observers of userData must handle null.
                userData.value=data
            }

            override fun onError(exception: ApiException) {
                userError.value=exception
            }

        })
    }

    fun loadIdentificationStep() {
        apiService.getUserInfo().oneStop().subscribe(object : ApiObserver<UserData>() {
            override fun onSuccess(data: UserData?) {
                // Store the user's campus
                val userDO = data?.userDO
                if (userDO != null) {
                    val campusId = userDO.campus
                    // A null or empty campus leaves AppSettings untouched, so any campus stored
                    // earlier stays.
                    if (!campusId.isNullOrEmpty()) {
                        AppSettings.campusId = campusId
                        // A campus id without campusDO.name stores an empty name.
                        AppSettings.campusName = data?.campusDO?.name ?: ""
                    }
                }
                // Steps: 0 no campus, 1 not authenticated, 3 deposit unpaid, 4 completed
                if (userDO == null || userDO.campus.isNullOrEmpty()) {
                    // Step 0 wins even when the user is authed or has paid a deposit.
                    stepData.value = IdentificationStepData(
                            0
                    )
                } else {
                    if (!userDO.authed) {
                        stepData.value = IdentificationStepData(
                                1
                        )
                    } else {
                        // A null campusUserDO falls through to step 4. For example, authed with
                        // deposited=false and campusDO.deposit 99 gives step 3 with 99.0. If
                        // campusDO is null, the deposit is null.
                        if (data?.campusUserDO != null && !data.campusUserDO.deposited) {
                            stepData.value = IdentificationStepData(
                                    3,
                                    data.campusDO?.deposit?.toDouble()
                            )
                        } else {
                            stepData.value = IdentificationStepData(
                                    4
                            )
                        }
                    }
                }
            }

            override fun onError(exception: ApiException) {
                stepError.value = exception
            }

        }
        )
    }

}
