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

/**
 * Each getter returns the mutable LiveData itself.
 */
class BikeViewModel : BaseViewModel() {


    @JvmField val reserveTimes = MutableLiveData<ReserveTimesData>()
    @JvmField val reserveTimesError = MutableLiveData<ApiException>()
    fun getReserveTimes() = reserveTimes
    fun getReserveTimesError() = reserveTimesError

    @JvmField val bikeOrder = MutableLiveData<BikeOrderData>()
    @JvmField val bikeOrderError = MutableLiveData<ApiException>()
    fun getBikeOrder() = bikeOrder
    fun getBikeOrderError() = bikeOrderError

    @JvmField val unlockResult = MutableLiveData<Objects>()
    fun getUnlockResult() = unlockResult

    @JvmField val useBikeDetails = MutableLiveData<UseBikeDetailsData>()
    @JvmField val useBikeDetailsError = MutableLiveData<ApiException>()
    fun getUseBikeDetails() = useBikeDetails
    fun getUseBikeDetailsError() = useBikeDetailsError

    @JvmField val endRideResult = MutableLiveData<Objects>()
    @JvmField val endRideError = MutableLiveData<ApiException>()
    fun getEndRideResult() = endRideResult
    fun getEndRideError() = endRideError


    @JvmField val checkPosition = MutableLiveData<CheckPositionData>()
    @JvmField val checkPositionError = MutableLiveData<ApiException>()
    fun getCheckPosition() = checkPosition
    fun getCheckPositionError() = checkPositionError


    fun loadReserveTimes(bikeId: String?) {
        apiService.getReserveTimes(bikeId!!).oneStop().subscribe(object : ApiObserver<ReserveTimesData>() {
            override fun onSuccess(data: ReserveTimesData?) {
                // A successful response with a non-empty message is reported as an error with code
                // 200. Data is non-null in the else branch, because null data gives a null
                // message.
                if (data?.message.isNullOrEmpty()) {
                    getReserveTimes().value = data
                } else {
                    val message = data?.message!!
                    getReserveTimesError().value = ApiException(200, message)
                }
            }

            override fun onError(exception: ApiException) {
                getReserveTimesError().value = exception
            }

        })
    }

    /**
     * The bike order is fetched only after the reservation succeeds. A failure in either call is
     * posted to bikeOrderError.
     */
    fun reserveBike(bikeId: String?, currentLatitude: Double, currentLongitude: Double) {
        apiService.orderBike(bikeId!!, currentLatitude, currentLongitude).oneStop().subscribe(object : ApiObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                apiService.getUnfinishedOrder().oneStop().subscribe(object : ApiObserver<BikeOrderData>() {
                    override fun onSuccess(data: BikeOrderData?) {
                        getBikeOrder().value = data
                    }

                    override fun onError(exception: ApiException) {
                        getBikeOrderError().value = exception
                    }

                })
            }

            override fun onError(exception: ApiException) {
                getBikeOrderError().value = exception
            }

        })
    }

    /**
     * An unlock failure is posted to bikeOrderError, because there is no separate unlock error
     * LiveData.
     */
    fun unlockBike(bikeId: String?) {
        apiService.cancelBikeOrder(bikeId!!).oneStop().subscribe(object : ApiObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                getUnlockResult().value = data
            }

            override fun onError(exception: ApiException) {
                getBikeOrderError().value = exception
            }

        })
    }

    /**
     * This and loadUseBikeDetails both post to useBikeDetails, so observers cannot tell which call
     * produced a value.
     */
    fun loadBikeDetails(bikeId: String) {
        apiService.getBikeDetailsByCode(bikeId).oneStop().subscribe(object : ApiObserver<UseBikeDetailsData>() {
            override fun onSuccess(data: UseBikeDetailsData?) {
                getUseBikeDetails().value = data
            }

            override fun onError(exception: ApiException) {
                getUseBikeDetailsError().value = exception
            }

        })
    }

    fun loadUseBikeDetails(currentLatitude: Double, currentLongitude: Double, bikeId: String) {
        apiService.getBikeDetailsByQr(currentLatitude, currentLongitude, bikeId).oneStop().subscribe(object : ApiObserver<UseBikeDetailsData>() {
            override fun onSuccess(data: UseBikeDetailsData?) {
                getUseBikeDetails().value = data
            }

            override fun onError(exception: ApiException) {
                getUseBikeDetailsError().value = exception
            }

        })
    }

    fun endRide(bikeId: String, currentLatitude: Double, currentLongitude: Double) {
        apiService.rentBike(bikeId, currentLatitude, currentLongitude).oneStop().subscribe(object : ApiObserver<Objects>() {
            override fun onSuccess(data: Objects?) {
                getEndRideResult().value = data
            }

            override fun onError(exception: ApiException) {
                getEndRideError().value = exception
            }

        })

    }

    /**
     * The report is always sent with LockAction.FIND. Its result and errors are discarded.
     */
    fun reportFault(equipmentCode: String?) {
        apiService.sendBikeControl(equipmentCode!!, LockAction.FIND.name).oneStop().subscribe(IgnoreStringCallback())
    }


    fun checkPosition(checkPositionData: ReqCheckPositionData) {
        apiService.checkBikePosition(checkPositionData).oneStop().subscribe(object : ApiObserver<CheckPositionData>() {
            override fun onSuccess(data: CheckPositionData?) {
                getCheckPosition().value = data
            }

            override fun onError(exception: ApiException) {
                getCheckPositionError().value = exception
            }

        })
    }


    /**
     * Drops both success and error. It suits calls whose outcome nobody observes.
     */
    class IgnoreStringCallback : ApiObserver<String>(){
        override fun onSuccess(data: String?) {

        }

        override fun onError(exception: ApiException) {

        }

    }

}
