/*
 * Loads nearby campuses, binds the user to one campus and fetches the deposit, each through one
 * apiService call piped through oneStop() into an ApiObserver. Each outcome is written to a
 * success or error LiveData field for the UI to observe; nothing is returned directly.
 */
package com.fentera.travelclient.common.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.CampusData
import com.fentera.travelclient.common.data.UserDO
import com.fentera.travelclient.common.oneStop
import java.math.BigDecimal

class CampusViewModel : BaseViewModel() {

    /**
     * The campus and deposit fields are private and read through getter functions, while the bind
     * fields are public; the callbacks below are the only code here that writes any of them.
     */
    private val campusList = MutableLiveData<List<CampusData>>()
    private val campusListError = MutableLiveData<ApiException>()
    fun getCampusList() = campusList
    fun getCampusListError() = campusListError

    val bindResult = MutableLiveData<UserDO>()
    val bindError = MutableLiveData<ApiException>()

    private val deposit = MutableLiveData<BigDecimal>()
    private val depositError = MutableLiveData<ApiException>()
    fun getDeposit() = deposit
    fun getDepositError() = depositError


    /**
     * The list is stored exactly as received, including a null payload; no filtering or sorting
     * happens here.
     */
    fun loadCampuses(currentLatitude: Double, currentLongitude: Double) {
        apiService.listNearbyCampuses(currentLatitude, currentLongitude).oneStop().subscribe(object : ApiObserver<List<CampusData>>() {
            override fun onSuccess(data: List<CampusData>?) {
                getCampusList().value = data
            }

            override fun onError(exception: ApiException) {
                getCampusListError().value = exception
            }

        })
    }

    /**
     * On success bindResult holds the UserDO from the reply; this method does not write
     * AppSettings itself.
     */
    fun bindCampus(campusId: String) {
        apiService.bindCampus(campusId).oneStop().subscribe(object : ApiObserver<UserDO>() {
            override fun onSuccess(data: UserDO?) {
                bindResult.value = data
            }

            override fun onError(exception: ApiException) {
                bindError.value = exception
            }

        })
    }

    fun loadDeposit() {
        // Uses the campus id stored in AppSettings, which UserViewModel sets from the
        // user info. With no stored campus, that stored value is sent as it is.
        apiService.getDepositInfo(AppSettings.campusId).oneStop().subscribe(object : ApiObserver<BigDecimal>() {
            // The deposit arrives as a BigDecimal and is stored unchanged.
            override fun onSuccess(data: BigDecimal?) {
                getDeposit().value = data
            }

            override fun onError(exception: ApiException) {
                getDepositError().value = exception
            }

        })
    }

}
