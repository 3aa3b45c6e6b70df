/*
 * Loads what the travel home screen shows for the campus at the user's location, publishing each
 * part in its own LiveData. refreshNearby starts a chain: find the campus and save it in
 * AppSettings, then load banners, then the current order, then bike types. Each stage starts the
 * next only on success, except that a banner failure still goes on unless its code is
 * CAMPUS_CHANGED. Notices and nearby return points load separately and read the campus id saved by
 * that chain.
 */
package com.fentera.travelclient.main_travel.fence

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.util.AppContext
import com.fentera.baselibrary.util.DateUtils
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.api.apiService
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.BikeOrderData
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.common.data.CampusData
import com.fentera.travelclient.common.data.LocationData
import com.fentera.travelclient.common.data.NoticeData
import com.fentera.travelclient.common.oneStop
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.map.BikeMapOverlay
import com.fentera.travelclient.main_travel.map.UserOrderModel
import com.m7.imkfsdk.CustomerServiceChat

/**
 * 出行首页：定位处的校区、车型、当前订单、轮播和通知、就近还车点、客服未读消息数
 */
class TravelMapViewModel : BaseViewModel() {
    /** 车型，按 uuid，保持服务端顺序 */
    val bikeTypes = MutableLiveData<Map<String, BikeTypeData>>()
    /** 刷新出错；所在校区变了或不是绑定的校区时 code 为 CAMPUS_CHANGED，data 为所在校区 id 的列表 */
    val errorLiveData = MutableLiveData<ApiException>()
    /**
     * Holds an empty UserOrderModel when the user is logged out or toOrderModel finds no order.
     */
    val currentOrder = MutableLiveData<UserOrderModel>()
    /** null：校区没有通知 */
    val notices = MutableLiveData<List<NoticeData>?>()
    val banners = MutableLiveData<List<NoticeData>?>()
    /**
     * Unread message count reported by the customer service SDK.
     */
    val unreadCount = MutableLiveData<Int>()
    val nearbyLocations = MutableLiveData<List<LocationData>?>()
    /**
     * Errors from loadNearbyLocations only, kept apart from errorLiveData so a failed lookup does
     * not look like a failed refresh.
     */
    val requestError = MutableLiveData<ApiException>()

    /** 选了车型的地图；所在校区变了就清掉上一个校区画的内容 */
    private var boundMap: AMap? = null

    /**
     * Used only to clear overlays on a campus change. unbindMap drops it so no map is held after
     * the view goes.
     */
    fun bindMap(aMap: AMap) {
        boundMap = aMap
    }

    fun unbindMap() {
        boundMap = null
    }

    /**
     * 接入客服会话，取未读消息数；点消息通知回到这个页面
     */
    fun startServiceChat(activity: Activity) {
        // The intent points back to the calling activity's own class.
        CustomerServiceChat.with(activity, Intent(activity, activity.javaClass))
            .getUnReadCount(object : CustomerServiceChat.UnreadCountListener {
                override fun onUnreadCount(unreadCount: Int) {
                    this@TravelMapViewModel.unreadCount.value = unreadCount
                }
            })
    }

    /**
     * 定位处的校区：与保存的校区不同时记下新校区并报 CAMPUS_CHANGED（data 为新校区 id 的列表），
     * 否则取轮播，再取当前订单和车型（服务器答 -2020、所在校区不是绑定的校区时同样报 CAMPUS_CHANGED）
     */
    fun refreshNearby(lat: Double, lng: Double) {
        apiService.findNearbyCampus(lat, lng).oneStop().subscribe(object : ApiObserver<CampusData>() {
            override fun onSuccess(data: CampusData?) {
                // A success without a campus ends the chain with nothing published.
                val campus = data ?: return
                // A change is reported only when a campus was saved before. For example, with A
                // saved and B found: B is saved, the bound map is cleared, CAMPUS_CHANGED arrives
                // with data [B], and nothing more loads. If A is found again, banners load.
                val changed = AppSettings.campusId.isNotEmpty() && AppSettings.campusId != campus.uuid
                // The campus is saved before branching, so loadNotices and loadNearbyLocations
                // already use the new campus.
                AppSettings.campusId = campus.uuid
                AppSettings.campusName = campus.name
                AppSettings.isGeneralFence = campus.generalFence
                if (changed) {
                    boundMap?.let { BikeMapOverlay.clearMap(it) }
                    val message = AppContext.resources.getString(R.string.travel_campus_changed, campus.name)
                    errorLiveData.value = ApiException(CAMPUS_CHANGED, message, data = arrayListOf<String?>(campus.uuid))
                } else {
                    loadBanners(campus.uuid)
                }
            }

            override fun onError(exception: ApiException) {
                errorLiveData.value = exception
            }
        })
    }

    private fun loadBanners(campus: String) {
        apiService.getNoticeCarousel(campus).oneStop().subscribe(object : ApiObserver<List<NoticeData>>() {
            override fun onSuccess(data: List<NoticeData>?) {
                banners.value = data
                loadCurrentOrder(campus)
            }

            override fun onError(exception: ApiException) {
                banners.value = null
                // A banner failure leaves banners null but does not stop the chain, unless the
                // server reports CAMPUS_CHANGED. That code is re-sent with the campus id as data.
                if (exception.code != CAMPUS_CHANGED) loadCurrentOrder(campus)
                else errorLiveData.value = ApiException(CAMPUS_CHANGED, exception.message, data = arrayListOf<String?>(campus))
            }
        })
    }

    private fun loadCurrentOrder(campus: String) {
        if (!AppSettings.isLogin) {
            // When logged out, no order request is made, but bike types still load.
            currentOrder.value = UserOrderModel()
            loadBikeTypes(campus)
            return
        }
        apiService.getUnfinishedOrder().oneStop().subscribe(object : ApiObserver<BikeOrderData>() {
            override fun onSuccess(data: BikeOrderData?) {
                currentOrder.value = toOrderModel(data)
                loadBikeTypes(campus)
            }

            override fun onError(exception: ApiException) {
                // An order failure stops the chain before bike types.
                errorLiveData.value = exception
            }
        })
    }

    private fun loadBikeTypes(campus: String) {
        apiService.getBikeTypes(campus).oneStop().subscribe(object : ApiObserver<List<BikeTypeData>>() {
            override fun onSuccess(data: List<BikeTypeData>?) {
                // LinkedHashMap keeps the server order. A repeated uuid replaces the value but
                // keeps its first position, and null data gives an empty map.
                val types = LinkedHashMap<String, BikeTypeData>()
                data?.forEach { types[it.uuid] = it }
                bikeTypes.value = types
            }

            override fun onError(exception: ApiException) {
                errorLiveData.value = exception
            }
        })
    }

    fun loadNotices() {
        apiService.getNotices(AppSettings.campusId).oneStop().subscribe(object : ApiObserver<List<NoticeData>>() {
            override fun onSuccess(data: List<NoticeData>?) {
                // An empty list becomes null, the same value an error gives, so observers see "no
                // notices" either way.
                notices.value = if (data.isNullOrEmpty()) null else data
            }

            override fun onError(exception: ApiException) {
                notices.value = null
            }
        })
    }

    fun loadNearbyLocations(bikeTypeId: String, lat: Double, lng: Double) {
        apiService.getNearestFences(AppSettings.campusId, bikeTypeId, lat, lng).oneStop()
            .subscribe(object : ApiObserver<List<LocationData>>() {
                override fun onSuccess(data: List<LocationData>?) {
                    nearbyLocations.value = data
                }

                override fun onError(exception: ApiException) {
                    requestError.value = exception
                }
            })
    }

    /**
     * 订单状态 1 骑行中 2 已预约 3 待支付；没有订单时 orderStatus 为 null
     */
    private fun toOrderModel(order: BikeOrderData?): UserOrderModel {
        // Without an orderDTO the model is empty and orderStatus is null.
        val orderDTO = order?.orderDTO ?: return UserOrderModel()
        val bike = order.bikeDTO
        val gps = bike?.bikeGpsDO
        // bikeType prefers the bike's own type and falls back to the order's. latLng is set only
        // when a GPS record exists.
        return UserOrderModel(
            bikeId = bike?.bikeDO?.uuid,
            deviceId = bike?.bikeDO?.deviceId,
            bikeType = bike?.bikeDO?.bikeType ?: orderDTO.bikeType,
            orderStatus = orderDTO.wxOrderStatus,
            power = bike?.bikePowerDO?.power,
            mileage = bike?.bikePowerDO?.mileage?.toString(),
            rideTime = orderDTO.durationTime,
            latLng = if (gps == null) null else LatLng(gps.lat, gps.lng),
            orderId = orderDTO.uuid,
            orderTime = order.orderTime,
            bikeCodeNum = bike?.bikeDO?.bikeCode,
            returnBikeTime = DateUtils.formatTime(orderDTO.returnTime)
        )
    }


    /**
     * CAMPUS_CHANGED marks both a change found in refreshNearby and a server error with this code
     * in loadBanners. In both cases data is a list holding the campus id.
     */
    companion object {
        /** 所在校区与保存的校区不同 */
        const val CAMPUS_CHANGED = -2020
    }
}
