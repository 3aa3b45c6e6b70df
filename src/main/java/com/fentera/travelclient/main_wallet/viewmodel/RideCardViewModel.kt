/*
 * Loads the campus ride-card list and the user's ride-card list for the wallet screens. Each load
 * method sends one apiService request through oneStop. It posts the list, which may be null, to
 * its LiveData, or posts the ApiException to the matching error LiveData.
 */
package com.fentera.travelclient.main_wallet.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.RideCardData
import com.fentera.travelclient.common.data.UserRideCardData
import com.fentera.travelclient.common.oneStop

class RideCardViewModel : BaseViewModel() {
    val rideCards = MutableLiveData<List<RideCardData>>()
    val rideCardsError = MutableLiveData<ApiException>()
    val userRideCards = MutableLiveData<List<UserRideCardData>>()
    val userRideCardsError = MutableLiveData<ApiException>()

    /**
     * The two loads are independent. Calling both starts two requests, and their results may
     * arrive in either order.
     */
    fun loadRideCards() {
        apiService.getCampusRideCards().oneStop().subscribe(object : ApiObserver<List<RideCardData>>() {
            override fun onSuccess(data: List<RideCardData>?) {
                rideCards.value = data
            }

            override fun onError(exception: ApiException) {
                rideCardsError.value = exception
            }
        })
    }

    fun loadUserRideCards() {
        apiService.getUserRideCards().oneStop().subscribe(object : ApiObserver<List<UserRideCardData>>() {
            override fun onSuccess(data: List<UserRideCardData>?) {
                userRideCards.value = data
            }

            override fun onError(exception: ApiException) {
                userRideCardsError.value = exception
            }
        })
    }
}
