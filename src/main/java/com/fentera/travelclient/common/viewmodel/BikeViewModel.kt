/*
 * Exposes bike ride operations to the UI. Each public method sends one apiService request through
 * oneStop() and subscribes an ApiObserver that writes the payload into a success LiveData field,
 * or the ApiException into an error field. Callers observe those fields instead of receiving
 * return values, so each field keeps only its latest result. Some fields are shared: both detail
 * loaders write useBikeDetails, and unlockBike reports failures through bikeOrderError.
 * reserveBike is the one method that chains a second request.
 */
package com.fentera.travelclient.common.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.BikeOrderData
import com.fentera.travelclient.common.data.CheckPositionData
import com.fentera.travelclient.common.data.ReserveTimesData
import com.fentera.travelclient.common.data.UseBikeDetailsData
import com.fentera.travelclient.common.data.data_request.ReqCheckPositionData
import com.fentera.travelclient.common.model.LockAction
import com.fentera.travelclient.common.oneStop
import java.util.Objects

class BikeViewModel : BaseViewModel() {


    val reserveTimes = MutableLiveData<ReserveTimesData>()
    val reserveTimesError = MutableLiveData<ApiException>()

    val bikeOrder = MutableLiveData<BikeOrderData>()
    val bikeOrderError = MutableLiveData<ApiException>()

    /**
     * Holds the cancelBikeOrder payload on success; failures of that call go to bikeOrderError,
     * since this field has no error partner of its own.
     */
    val unlockResult = MutableLiveData<Objects>()

    val useBikeDetails = MutableLiveData<UseBikeDetailsData>()
    val useBikeDetailsError = MutableLiveData<ApiException>()

    val endRideResult = MutableLiveData<Objects>()
    val endRideError = MutableLiveData<ApiException>()


    val checkPosition = MutableLiveData<CheckPositionData>()
    val checkPositionError = MutableLiveData<ApiException>()


    /**
     * bikeId is asserted non-null with !!, so a null id throws NullPointerException before any
     * request is made; reserveBike, unlockBike and reportFault do the same.
     */
    fun loadReserveTimes(bikeId: String?) {
        apiService.getReserveTimes(bikeId!!).oneStop().subscribe(object : ApiObserver<ReserveTimesData>() {
            override fun onSuccess(data: ReserveTimesData?) {
                // A success reply that carries a non-empty message is treated as a failure: for
                // message "full" the error field receives ApiException(200, "full"). A null data
                // or an empty message counts as success, so reserveTimes may be set to null.
                if (data?.message.isNullOrEmpty()) {
                    reserveTimes.value = data
                } else {
                    val message = data?.message!!
                    reserveTimesError.value = ApiException(200, message)
                }
            }

            override fun onError(exception: ApiException) {
                reserveTimesError.value = exception
            }

        })
    }

    fun reserveBike(bikeId: String?, currentLatitude: Double, currentLongitude: Double) {
        // The orderBike reply body is ignored. Once it succeeds, the unfinished order is fetched,
        // and that order fills bikeOrder instead of the reserve reply. A failure at either step
        // lands in bikeOrderError.
        apiService.orderBike(bikeId!!, currentLatitude, currentLongitude).oneStop().subscribe(object : ApiObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                apiService.getUnfinishedOrder().oneStop().subscribe(object : ApiObserver<BikeOrderData>() {
                    override fun onSuccess(data: BikeOrderData?) {
                        bikeOrder.value = data
                    }

                    override fun onError(exception: ApiException) {
                        bikeOrderError.value = exception
                    }

                })
            }

            override fun onError(exception: ApiException) {
                bikeOrderError.value = exception
            }

        })
    }

    fun unlockBike(bikeId: String?) {
        apiService.cancelBikeOrder(bikeId!!).oneStop().subscribe(object : ApiObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                unlockResult.value = data
            }

            override fun onError(exception: ApiException) {
                bikeOrderError.value = exception
            }

        })
    }

    /**
     * loadBikeDetails and loadUseBikeDetails fill the same two fields, so an observer cannot tell
     * which lookup produced a value, and the later reply replaces the earlier one.
     */
    fun loadBikeDetails(bikeId: String) {
        apiService.getBikeDetailsByCode(bikeId).oneStop().subscribe(object : ApiObserver<UseBikeDetailsData>() {
            override fun onSuccess(data: UseBikeDetailsData?) {
                useBikeDetails.value = data
            }

            override fun onError(exception: ApiException) {
                useBikeDetailsError.value = exception
            }

        })
    }

    fun loadUseBikeDetails(currentLatitude: Double, currentLongitude: Double, bikeId: String) {
        apiService.getBikeDetailsByQr(currentLatitude, currentLongitude, bikeId).oneStop().subscribe(object : ApiObserver<UseBikeDetailsData>() {
            override fun onSuccess(data: UseBikeDetailsData?) {
                useBikeDetails.value = data
            }

            override fun onError(exception: ApiException) {
                useBikeDetailsError.value = exception
            }

        })
    }

    /**
     * Sends rentBike with the bike id and current position; the outcome goes to endRideResult or
     * endRideError.
     */
    fun endRide(bikeId: String, currentLatitude: Double, currentLongitude: Double) {
        apiService.rentBike(bikeId, currentLatitude, currentLongitude).oneStop().subscribe(object : ApiObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                endRideResult.value = data
            }

            override fun onError(exception: ApiException) {
                endRideError.value = exception
            }

        })

    }

    fun reportFault(equipmentCode: String?) {
        // Sends the FIND control action by its enum name. IgnoreStringCallback discards both the
        // reply and any error, so callers get no feedback from this method.
        apiService.sendBikeControl(equipmentCode!!, LockAction.FIND.name).oneStop().subscribe(IgnoreStringCallback())
    }


    fun checkPosition(checkPositionData: ReqCheckPositionData) {
        apiService.checkBikePosition(checkPositionData).oneStop().subscribe(object : ApiObserver<CheckPositionData>() {
            override fun onSuccess(data: CheckPositionData?) {
                checkPosition.value = data
            }

            override fun onError(exception: ApiException) {
                checkPositionError.value = exception
            }

        })
    }


    /**
     * Observer whose two callbacks do nothing, for requests whose outcome is not needed.
     */
    class IgnoreStringCallback : ApiObserver<String>(){
        override fun onSuccess(data: String?) {

        }

        override fun onError(exception: ApiException) {

        }

    }

}
