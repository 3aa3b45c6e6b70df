/*
 * Loads one page of coupons and routes the result by page number. Page 1 or lower goes to
 * couponLiveData or couponErrorLiveData, and later pages go to the "more" pair. A list screen can
 * then replace its content on a first load and append when paging.
 */
package com.fentera.travelclient.main_travel.fence

import androidx.lifecycle.MutableLiveData

import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.data.CouponListData
import com.fentera.travelclient.common.oneStop

class CouponViewModel : BaseViewModel() {
    val couponLiveData = MutableLiveData<CouponListData>()
    val couponErrorLiveData = MutableLiveData<ApiException>()
    val moreCouponLiveData = MutableLiveData<CouponListData>()
    val moreCouponErrorLiveData = MutableLiveData<ApiException>()

    fun loadCoupons(page: Int, pageSize: Int) {
        // When oneStop yields null, nothing is subscribed and no LiveData changes.
        val observable = apiService.getCoupons(page, pageSize).oneStop()
        observable?.subscribe(object : ApiObserver<CouponListData>() {
            override fun onSuccess(data: CouponListData) {
                // Example: loadCoupons(1, 20) posts to couponLiveData, while loadCoupons(2, 20)
                // posts to moreCouponLiveData. Page 0 counts as a first page.
                if (page > 1) {
                    moreCouponLiveData.value = data
                } else {
                    couponLiveData.value = data
                }

            }

            override fun onError(t: ApiException) {
                if (page > 1) {
                    moreCouponErrorLiveData.value = t
                } else {
                    couponErrorLiveData.value = t
                }
            }
        })
    }
}
