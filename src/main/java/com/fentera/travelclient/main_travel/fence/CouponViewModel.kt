package com.fentera.travelclient.main_travel.fence

import androidx.lifecycle.r

import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.ServiceProvider
import com.fentera.travelclient.common.data.CouponListData
import com.fentera.travelclient.common.oneStop

/**
 * Results for page 1 or lower go to couponLiveData and couponErrorLiveData. Any later page goes to
 * the more* fields, so a refresh and a load-more are kept apart.
 */
class CouponViewModel : BaseViewModel() {
    val couponLiveData = r<CouponListData>()
    val couponErrorLiveData = r<ApiException>()
    val moreCouponLiveData = r<CouponListData>()
    val moreCouponErrorLiveData = r<ApiException>()

    fun loadCoupons(page: Int, pageSize: Int) {
        val observable = oneStop(ServiceProvider.getApiService2().getCouponList(page, pageSize))
        observable?.subscribe(object : ApiObserver<CouponListData>() {
            override fun onSuccess(data: CouponListData) {
                // A page of 0 or below is also treated as a first page.
                if (page > 1) {
                    moreCouponLiveData.a(data)
                } else {
                    couponLiveData.a(data)
                }

            }

            override fun onFailure(t: ApiException) {
                if (page > 1) {
                    moreCouponErrorLiveData.a(t)
                } else {
                    couponErrorLiveData.a(t)
                }
            }
        })
    }
}
