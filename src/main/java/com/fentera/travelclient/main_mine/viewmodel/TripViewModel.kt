/*
 * Supports the trip screens with three independent server loads: the paged trip list, the path
 * points of one order, and one order's details. Each method subscribes through oneStop and writes
 * to either its result LiveData or its paired error LiveData. Screens observe the pair that
 * matches the request they made. If oneStop yields null, that call posts nothing at all.
 */
package com.fentera.travelclient.main_mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.MyTripData
import com.fentera.travelclient.common.data.OrderDetailsData
import com.fentera.travelclient.common.data.TripPathData
import com.fentera.travelclient.common.oneStop

class TripViewModel : BaseViewModel() {

    /**
     * Holds only the latest page, because each loadMyTrips replaces the value. A screen that pages
     * must append results itself, for example keeping page 1's items when page 2 arrives.
     */
    val myTrips = MutableLiveData<List<MyTripData>>()
    val myTripsError = MutableLiveData<ApiException>()

    val tripPaths = MutableLiveData<List<TripPathData>>()
    val tripPathsError = MutableLiveData<ApiException>()

    val orderDetails = MutableLiveData<OrderDetailsData>()
    val orderDetailsError = MutableLiveData<ApiException>()

    /**
     * page and size are passed unchanged to getTripList with no bounds check, so values such as 0
     * reach the server as given.
     */
    fun loadMyTrips(page: Int, size: Int) {
        apiService.getTripList(page, size)
            .oneStop()
            ?.subscribe(object : ApiObserver<List<MyTripData>>() {
                // A null list is posted as-is, so observers must handle null as well as an empty
                // list.
                override fun onSuccess(data: List<MyTripData>?) {
                    myTrips.value = data
                }

                override fun onError(e: ApiException) {
                    myTripsError.value = e
                }
            })
    }

    /**
     * tripPaths and orderDetails both take an orderId but are separate requests. Loading both for
     * one order fires two network calls whose results may arrive in either order.
     */
    fun loadTripPaths(orderId: String) {
        apiService.getTripPath(orderId)
            .oneStop()
            ?.subscribe(object : ApiObserver<List<TripPathData>>() {
                override fun onSuccess(data: List<TripPathData>?) {
                    tripPaths.value = data
                }

                override fun onError(e: ApiException) {
                    tripPathsError.value = e
                }
            })
    }

    fun loadOrderDetails(orderId: String) {
        apiService.getOrderDetails(orderId)
            .oneStop()
            ?.subscribe(object : ApiObserver<OrderDetailsData>() {
                override fun onSuccess(data: OrderDetailsData?) {
                    orderDetails.value = data
                }

                override fun onError(e: ApiException) {
                    orderDetailsError.value = e
                }
            })
    }
}
