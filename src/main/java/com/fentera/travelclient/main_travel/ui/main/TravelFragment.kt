/*
 * Runs the main travel map screen. It sets up an AMap map and a location client, watches LiveData
 * from five view models, and switches the bottom panels between idle, reserved, riding and
 * awaiting-payment states, keyed by travelData.orderStatus. Location fixes write centerLocation
 * and userLocation. loadNearbyBikes then picks a query point from these and chooses one of four
 * FenceMapViewModel loads; every fence success or error LiveData ends in loadBikeFenceData, which
 * clears the isMapLoading guard. One shared Timer posts messages to TravelHandler, which updates
 * the countdown or ride-time text. initData creates the view models that initViews observes, so it
 * must run first.
 */
package com.fentera.travelclient.main_travel.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.fentera.baselibrary.ble.BLEClient
import com.fentera.baselibrary.ble.BleCallbacks
import com.fentera.baselibrary.isShow
import com.fentera.baselibrary.setInvisible
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.AppUtils
import com.fentera.baselibrary.util.DateUtils
import com.fentera.baselibrary.util.ImageUtils
import com.fentera.baselibrary.util.LogUtils
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseFragment
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.common.data.LocationData
import com.fentera.travelclient.common.data.NoticeData
import com.fentera.travelclient.common.data.data_request.ReqCheckPositionData
import com.fentera.travelclient.common.model.UserRequirement
import com.fentera.travelclient.common.model.FenceType
import com.fentera.travelclient.common.model.LockAction
import com.fentera.travelclient.common.viewmodel.BikeViewModel
import com.fentera.travelclient.common.viewmodel.CampusViewModel
import com.fentera.travelclient.common.viewmodel.UserViewModel
import com.fentera.travelclient.identification.ui.IdentificationActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.login.LoginActivity
import com.fentera.travelclient.main_travel.fence.FenceMapViewModel
import com.fentera.travelclient.main_travel.fence.TravelMapViewModel
import com.fentera.travelclient.main_travel.map.BikeMapOverlay
import com.fentera.travelclient.main_travel.map.UserOrderModel
import com.fentera.travelclient.main_travel.ui.BikeCostDetailsActivity
import com.fentera.travelclient.main_travel.ui.ControlBikeDialogActivity
import com.fentera.travelclient.main_travel.ui.SearchReturnFenceActivity
import com.fentera.travelclient.main_travel.ui.adapter.NoticeBannerAdapter
import com.fentera.travelclient.main_travel.ui.customer_service.FailureReportingActivity
import com.fentera.travelclient.main_travel.ui.customer_service.ServiceCenterActivity
import com.fentera.travelclient.main_travel.ui.customer_service.UseExplainActivity
import com.fentera.travelclient.map.CoordinateHelper
import com.fentera.travelclient.map.MapHelper
import com.fentera.travelclient.overlay.WalkRouteOverlay
import com.fentera.travelclient.scan.ScanToGetBikeDetailsActivity
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import com.fentera.travelclient.widget.CheckBikePositionDialog
import com.fentera.travelclient.widget.CommDialog
import com.fentera.travelclient.widget.CustomImageDialog
import com.fentera.travelclient.widget.FenceTipsDialog
import com.fentera.travelclient.widget.LoadDialog
import com.fentera.travelclient.widget.NoticeDialog
import com.google.android.material.tabs.TabLayout
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import java.util.Timer
import java.util.TimerTask

/**
 * 出行主页
 */
class TravelFragment : BaseFragment() {
    /**
     * Set only in onStop and never cleared. onResume uses it so that it restarts location only
     * after the fragment has really been stopped.
     */
    private var wasStopped = false
    /**
     * True until the first loadNearbyBikes call finishes. The refresh button, the error-dialog
     * retry and the logged-out campus error set it back to true. While true, location fixes can
     * recentre the camera, and updateBikeTypes may rebuild the tabs.
     */
    private var isAutoLocate = true
    /**
     * Starts true and is cleared by loadNearbyBikes. A location fix moves the camera only while
     * both this flag and isAutoLocate are true, or while isFirstLoad is true.
     */
    private var isMapCentered = true
    /**
     * 自行车类型
     */
    private var bikeTypeMap: Map<String, BikeTypeData> = HashMap()
    //车辆类型id
    private var selectedBikeTypeId: String? = null
    /**
     * 用户订单数据
     * 1用车中  2已预约未用车  3待支付
     */
    private var travelData: UserOrderModel? = null
    //当前选中车辆，用于预约
    private var selectedBikeUuid: String? = null
    /**
     * 选中当前车辆类型编号
     */
    private var selectedBikeTypeCode: String? = null
    /**
     * Formatted cost from the last bad_return position check. The retry dialog's negative button
     * reuses it to fill the fee dialog without asking the server again.
     */
    private var dispatchFee: String? = null
    //true 还车点模式
    private var isReturnMode = false
    /**
     * Guards loadNearbyBikes against running twice at once. It is set before a FenceMapViewModel
     * request and cleared in loadBikeFenceData. It is also cleared when no bike type is selected,
     * so that case can't leave it stuck.
     */
    private var isMapLoading = false
    /**
     * The list last used to build the tabs. updateBikeTypes compares it structurally to skip
     * rebuilding when the same types arrive again.
     */
    private var bikeTypeList: List<BikeTypeData>? = null
    //true 还车点坐标覆盖后，用户移动地图，不提示 改变还车点
    private var hasReturnFence = false
    /**
     * Nearby return points from nearbyLocations. While non-empty, loadNearbyBikes centres its
     * query on fenceList[fenceIndex] instead of a user position, and camera moves don't reload
     * bikes.
     */
    private var fenceList: List<LocationData>? = null
    /**
     * Index of the next return point to route to. searchWalkRoute advances it after each request
     * and wraps it back to 0 at the end of fenceList.
     */
    private var fenceIndex = 0
    /**
     * The walking-route overlay now drawn. It is removed before a new route is drawn and when the
     * return-route view is cancelled.
     */
    private var routeHelper: WalkRouteOverlay? = null
    /**
     * One Timer shared by the reserve countdown and the ride timer. Starting either cancels the
     * running one, and both stop functions clear the same field.
     */
    private var countdownTimer: Timer? = null
    /**
     * Kept so onDestroyView can remove this listener from the BLEClient singleton. Without that,
     * the singleton would keep calling into a destroyed fragment.
     */
    private var bleResultListener: BleCallbacks.ResultListener? = null
    /**
     * Holds the campus id for which notices were last loaded. showNoticeDialog uses it to reload
     * when the campus changes.
     */
    private var lastNoticeContent: String? = null

    /**
     * Assigned in onAttach, before initData, so the dialogs and view models built there can rely
     * on it.
     */
    private lateinit var mActivity: FragmentActivity
    private lateinit var travelViewModel: TravelMapViewModel
    private lateinit var campusViewModel: CampusViewModel
    private lateinit var bikeViewModel: BikeViewModel
    private lateinit var userViewModel: UserViewModel
    private lateinit var loadBikeFenceViewModel: FenceMapViewModel

    /**
     * 地图引擎
     */
    private lateinit var aMap: AMap
    private lateinit var aLocation: AMapLocationClient
    /**
     * A loading dialog separate from BaseFragment's showLoading/hideLoading. It is used around
     * camera-driven reloads, return-point searches, walking routes and position checks.
     */
    private lateinit var commLoadingDialog: LoadDialog

    /**
     * All of these dialogs are created in initDialogsAndListeners. Touching one before initData
     * has run throws UninitializedPropertyAccessException.
     */
    private lateinit var noticeDialog: NoticeDialog
    private lateinit var fenceTipsDialog: FenceTipsDialog
    private lateinit var bluetoothOffDialog: CommDialog
    private lateinit var retryCheckBikePositionDialog: CommDialog
    private lateinit var lockBikeAlertDialog: CommDialog
    private lateinit var checkBikePositionDialog: CheckBikePositionDialog
    private lateinit var loadDataErrorDialog: CommDialog
    private lateinit var switchCampusDialog: CommDialog
    private lateinit var alertDialog: CommDialog
    private lateinit var reserveAlertDialog: CommDialog
    private lateinit var returnNavDialog: CustomImageDialog
    //学校id
    private var campusIdValue: String? = null
    /**
     * Created the first time a non-empty banner list arrives. Later lists only replace its data.
     */
    private var bannerAdapter: NoticeBannerAdapter? = null
    /**
     * Point used for nearby-bike queries and as the centre passed to SearchReturnFenceActivity. A
     * latitude of 0.0 means unset. The first fix seeds it, and camera moves of 50 m or more
     * overwrite it.
     */
    private var userLocation = LocationData()
    /**
     * Latest device position from either location callback. Reservations, position checks,
     * walking-route starts and the locate button all use it.
     */
    private var centerLocation = LocationData()
    //首次加载数据
    private var isFirstLoad = true
    //计时消息处理
    private var handler: Handler = TravelHandler()
    /**
     * Decodes timer messages. 1000 carries the remaining reserve time, 1001 means the countdown
     * ran out and triggers loadData, and 2000 carries elapsed ride time. Views are looked up
     * through the nullable view, so messages that arrive after the view is gone do nothing.
     */
    private inner class TravelHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1000 -> {
                    val second = msg.obj as Long
                    val title = view?.findViewById<TextView>(R.id.tvReserveCountDown)
                    title?.text = "${DateUtils.formatMinutesSeconds(second)}"
                }
                1001 -> loadData()
                2000 -> {
                    val second = msg.obj as Long
                    view?.findViewById<TextView>(R.id.tvRideTime)?.text =
                        DateUtils.formatDuration(second)
                }
                else -> {
                }
            }
            super.handleMessage(msg)
        }
    }

    companion object {

        /**
         * Plain factory. It passes no arguments, so all state comes from the view models and
         * AppSettings.
         */
        fun newInstance(): TravelFragment {
            return TravelFragment()
        }
    }

    /**
     * 在Fragment与某个Activity发生关联的时候调用
     */
    override fun onAttach(context: Context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        super.onAttach(context)
        mActivity = context as FragmentActivity
    }

    /**
     * Creates the view models scoped to this fragment, then the map, then the dialogs and click
     * listeners. That order matters: the listeners set up in initDialogsAndListeners use the view
     * models and aMap.
     */
    override fun initData(savedInstanceState: Bundle?) {
        bikeViewModel = ViewModelProvider(this)[BikeViewModel::class.java]
        travelViewModel = ViewModelProvider(this)[TravelMapViewModel::class.java]
        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        loadBikeFenceViewModel = ViewModelProvider(this)[FenceMapViewModel::class.java]
        campusViewModel = ViewModelProvider(this)[CampusViewModel::class.java]
        //初始化地图
        initMap(savedInstanceState)
        //初始化弹窗和点击事件
        initDialogsAndListeners()
        travelViewModel.startServiceChat(mActivity)
    }

    /**
     * MapView.onCreate must get the saved state before MapHelper wraps the map. The MapView
     * lifecycle is then forwarded in onResume, onPause and onDestroyView.
     */
    private fun initMap(savedInstanceState: Bundle?) {
        requireView().findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        aMap = MapHelper.initMap(
            mActivity,
            requireView().findViewById(R.id.mapView),
            true,
            BitmapFactory.decodeResource(resources, R.drawable.ic_my_location_dot)
        )
        // Clears the overlays before the listeners are attached, so the map starts empty.
        BikeMapOverlay.clearMap(aMap)
        //选择车
        aMap.setOnMarkerClickListener { marker ->
            val bikeData = marker.getObject() as BikeData?
            if (travelData?.orderStatus == null) {
                // A marker's attached object is read as BikeData. The card opens only when there
                // is no active order and the marker carries bike data. Both uuid and type code are
                // kept so btReserveBike and the billing-rules link can use them.
                if (bikeData != null) {
                    requireView().findViewById<CardView>(R.id.cvReserveBikeInfo)?.setShow(true)
                    (requireView().findViewById<TextView>(R.id.tvReserveBikeCode))?.text =
                        "${bikeData.bikeDO?.bikeCode}"
                    (requireView().findViewById<TextView>(R.id.tvReservePowerAndDistance))?.text =
                        "${bikeData.bikePowerDO?.power}${bikeData.bikePowerDO?.mileage}"
                    requireView().findViewById<TextView>(R.id.btReserveBike)?.setShow(true)
                    requireView().findViewById<LinearLayout>(R.id.llReserving)?.setShow(false)
                    selectedBikeUuid = bikeData.bikeDO?.uuid
                    selectedBikeTypeCode = bikeData.bikeDO?.bikeType
                    // The fare text and image are filled only when the bike's type code is in
                    // bikeTypeMap. Otherwise the card keeps whatever the last bike set.
                    if (bikeData.bikeDO?.bikeType != null && bikeTypeMap[bikeData.bikeDO!!.bikeType] != null) {
                        requireView().findViewById<TextView>(R.id.tvUseBikeIntro)?.text =
                            bikeTypeMap[bikeData.bikeDO!!.bikeType]?.moneyRule
                        // With general fences the type's icon2 is loaded through ImageUtils.
                        // Otherwise a bundled logo is chosen by build channel, and any other
                        // channel leaves the image unchanged.
                        if (AppSettings.isGeneralFence) {
                            ImageUtils.loadImage(
                                activity!!,
                                bikeTypeMap[bikeData.bikeDO!!.bikeType]?.icon2,
                                requireView().findViewById<ImageView>(R.id.tvUseBikeImage)
                            )
                        } else {
                            when (AppUtils.getChannel(activity)) {
                                "lemon" -> {
                                    requireView().findViewById<ImageView>(R.id.tvUseBikeImage)
                                        ?.setImageResource(R.drawable.ic_logo_lemon)
                                }
                                "fentera" -> {
                                    requireView().findViewById<ImageView>(R.id.tvUseBikeImage)
                                        ?.setImageResource(R.drawable.ic_logo)
                                }
                            }
                        }
                    }
                }
            }
            // Returning true tells AMap that the click was handled, so its default marker
            // behaviour doesn't run.
            true
        }
        //定位触发
        aMap.setOnMyLocationChangeListener { location ->
            centerLocation.lat = location.latitude
            centerLocation.lng = location.longitude
            // Seeds userLocation from the first fix only, while latitude is still 0.0. After that,
            // only camera moves and the first fix change it.
            if (userLocation.lat == 0.0) {
                userLocation.lat = location.latitude
                userLocation.lng = location.longitude
            }
            val orderStatus = travelData?.orderStatus
            orderStatus?.let {
                // Only while riding (orderStatus 1): FenceMapViewModel.isNearPolyline decides
                // whether the danger-edge warning shows for the new position.
                if (it == 1) {
                    if (loadBikeFenceViewModel.isNearPolyline(
                        LatLng(
                            location.latitude,
                            location.longitude
                        )
                    )){
                        requireView().findViewById<LinearLayout>(R.id.llDangerousEdge).setShow(true)
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llDangerousEdge).setShow(false)
                    }
                }
            }
        }


        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener{

            override fun onCameraChange(cameraPosition: CameraPosition?) {
                // Polygon visibility follows the zoom level continuously during the gesture, not
                // only at its end.
                loadBikeFenceViewModel.updatePolygonVisibility(cameraPosition?.zoom)
            }

            // Skips the camera settle during the first load. For example, if userLocation is set
            // and the camera target is 30 m from it, the method returns. At 80 m it goes on and
            // may reload bikes.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                //不满足50米前，不做移动刷新
                if (!isFirstLoad && cameraPosition != null) {
                    if (userLocation.lat != 0.0) {
                        if (CoordinateHelper.calculateDistance(
                                LatLng(
                                    userLocation.lat,
                                    userLocation.lng
                                ),
                                LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude)
                            ) < 50
                        ) {
                            return
                        }
                    }
                    // Reloads only when no return-point list is active and either general fences
                    // are on or a bike type is chosen. userLocation becomes the camera target, so
                    // the next 50 m test and loadNearbyBikes both start from there.
                    if (fenceList.isNullOrEmpty() && (AppSettings.isGeneralFence || !selectedBikeTypeId.isNullOrEmpty())
                    ) {
                        userLocation.lat = cameraPosition.target.latitude
                        userLocation.lng = cameraPosition.target.longitude
                        commLoadingDialog.show()
                        loadNearbyBikes(true)
                    }
                    //设置过还车点的，不去拖动地图的提示
                    if (hasReturnFence) {
                        // hasReturnFence absorbs exactly one camera settle, the one caused by
                        // onActivityResult's move. The alert text is then kept only for that move.
                        hasReturnFence = false
                    } else {
                        requireView().findViewById<TextView>(R.id.tvCenterPointAlert)?.text = "搜索目的地能否还车?"
                    }
                }
            }

        })

        // Outside a reservation, a map tap closes the bike card and drops the chosen bike, so
        // btReserveBike can't act on a stale selection.
        aMap.setOnMapClickListener {
            //非预约中，隐藏车辆信息卡片
            if (!requireView().findViewById<LinearLayout>(R.id.llReserving).isShow()) {
                requireView().findViewById<CardView>(R.id.cvReserveBikeInfo)?.setShow(false)
                selectedBikeUuid = null
            }
        }

        // The location client is separate from the map's own my-location layer. loadData restarts
        // it, and its callback drives refreshNearby.
        aLocation = MapHelper.createLocationClient(mActivity)

        aLocation.setLocationListener(AMapLocationListener { location ->
            LogUtils.i("${location.errorCode},${location.errorInfo}")
            if (location.errorCode == 0) {
                // Reads as (isAutoLocate && isMapCentered) || isFirstLoad. The camera follows the
                // fix only on first load or before loadNearbyBikes has cleared the two flags.
                if (isAutoLocate && isMapCentered || isFirstLoad ) {
                    MapHelper.moveCameraTo(
                        aMap,
                        LatLng(
                            location.latitude,
                            location.longitude
                        )
                    )
                }

                centerLocation.lat = location.latitude
                centerLocation.lng = location.longitude
                // Each good fix asks TravelMapViewModel to refresh nearby data. Its bikeTypes
                // result then continues into loadNearbyBikes when a loading indicator is showing.
                travelViewModel.refreshNearby(location.latitude, location.longitude)
            } else {
                LogUtils.e("${location.errorCode},${location.errorInfo}")
                var info = ""
                // Only error code 12 gets a custom message. Every failure opens
                // loadDataErrorDialog, whose retry calls loadData again.
                if (location.errorCode == 12) {
                    info = "定位失败，请手动打开定位服务后重试"
                }
                loadDataErrorDialog.setErrorMessage(info)
                loadDataErrorDialog.show()
            }
        })
    }




    /**
     * Forwards the MapView lifecycle, then applies cross-screen flags from ToggleState before
     * maybe restarting location.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.i("onResume")
        requireView().findViewById<MapView>(R.id.mapView).onResume()
        MobclickAgent.onPageStart("TravelFragment")
            //未登录清除状态
            if (!AppSettings.isLogin) {
                resetReturnState()
            }
            // orderChanged is consumed once. It is reset before loadData so a single change
            // triggers a single reload.
            if (ToggleState.orderChanged) {
                ToggleState.orderChanged = false
                loadData()
            }
        // If showAllFences is set while in return mode, return mode is left and the map is
        // unbound. Otherwise the flag is cleared, so it never outlasts one resume.
        if (ToggleState.showAllFences && isReturnMode) {
            setReturnMode(false)
            travelViewModel.unbindMap()
        }
        else {
            ToggleState.showAllFences = false
        }
        // Location is restarted here only after onStop has stopped it and the first load is over.
        // While isAutoLocate is still true, loadData handles location instead.
        if (!isAutoLocate && isViewCreated()) {
            if (wasStopped) {
                if (!aLocation.isStarted()) {
                    aLocation.startLocation()
                }
            }
        }

    }
    override fun onPause() {
        super.onPause()
        // Hides the loading indicator so it can't stay up while the screen is off.
        hideLoading()
        requireView().findViewById<MapView>(R.id.mapView).onPause()
        MobclickAgent.onPageEnd("TravelFragment")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.i("onStop")
        // Stops location updates while the fragment is not visible. wasStopped lets onResume know
        // a restart is needed.
        aLocation.stopLocation()
        wasStopped = true
    }

    /**
     * Destroys the MapView and the location client, stops the shared timer, and removes the BLE
     * listener added in initDialogsAndListeners.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LogUtils.i("onDestroyView")
        requireView().findViewById<MapView>(R.id.mapView).onDestroy()
        aLocation.onDestroy()
        stopTimer()
        bleResultListener?.let { BLEClient.getInstance().removeListener(it) }
    }

    /**
     * Only acts while resumed. Becoming visible sets isFirstLoad, so the next fix recentres the
     * camera and loadNearbyBikes uses centerLocation instead of the stale userLocation.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        //判断Fragment是否可见
        if (isResumed) {
            if (hidden) { //隐藏
                MobclickAgent.onPageEnd("TravelFragment")
            } else { //可见
                isFirstLoad = true
                MobclickAgent.onPageStart("TravelFragment")
            }
        }

    }

    /**
     * Stops and restarts the location client, so a fresh fix always arrives. That fix leads to
     * refreshNearby and then to bike loading.
     */
    override fun loadData() {
        showLoading()
        if (aLocation.isStarted()) {
            aLocation.stopLocation()
        }
        aLocation.startLocation()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    /**
     * Registers every LiveData observer. Most of them only change view visibility, so the screen
     * state is the sum of the last value from each source.
     */
    override fun initViews() {
        travelViewModel.bikeTypes.observe(this, Observer { bikeTypes ->
            showNoticeDialog()
            // With general fences the first key of the map becomes the selected type. elementAt(0)
            // throws if the map is empty.
            bikeTypeMap = bikeTypes
            if (AppSettings.isGeneralFence) {
                requireView().findViewById<TabLayout>(R.id.tabLayout).setShow(false)
                requireView().findViewById<TextView>(R.id.tvTitle).setShow(true)
                selectedBikeTypeId = bikeTypes.keys.elementAt(0)
            } else {
                val list = ArrayList<BikeTypeData>()
                for (t in bikeTypes.values) {
                    list.add(t)
                }
                updateBikeTypes(list)
            }
            // Bikes load only if a loading indicator is showing. The first automatic load passes
            // refreshOnly=false to get full fence details; later loads pass true.
            if (isLoading()) {
                loadNearbyBikes(!(isFirstLoad && isAutoLocate))
            } else {
                hideLoading()
            }
        })
        travelViewModel.errorLiveData.observe(this, Observer { error ->
            if (error.code == -2020) {
                if (AppSettings.isLogin) {
                    if (error.data is ArrayList<*>) {
                        val data = error.data as ArrayList<String?>
                        campusIdValue = data[0]
                    }
                    switchCampusDialog.setNormalMessage(error.message)
                    switchCampusDialog.show()
                    hideLoading()
                } else {
                    //未登录状态，用户切换城市，数据自动切换
                    isAutoLocate = true

                    loadData()
                }
            } else {
                if (isLoading()) {
                    // Errors only interrupt an active load, and code -1001 is ignored. Any other
                    // code stops location and opens the retry dialog.
                    if (error.code != -1001) {
                        aLocation.stopLocation()
                        loadDataErrorDialog.setErrorMessage(error.message)
                        loadDataErrorDialog.show()
                        hideLoading()
                    }
                }
            }
        })
        // All four fence results, success or error, go to loadBikeFenceData. Without that,
        // isMapLoading would stay true after a failure and block every later loadNearbyBikes call.
        loadBikeFenceViewModel.successLiveData.observe(this, Observer {
            loadBikeFenceData()
        })
        loadBikeFenceViewModel.errorLiveData.observe(this, Observer {
            loadBikeFenceData()
        })

        loadBikeFenceViewModel.detailSuccessLiveData.observe(this, Observer {
            loadBikeFenceData()
        })
        loadBikeFenceViewModel.detailErrorLiveData.observe(this, Observer {
            loadBikeFenceData()
        })
        // The panel shown follows orderStatus. No status resets to the idle layout, and each known
        // status hides the other panels and starts or stops the shared timer as it needs.
        travelViewModel.currentOrder.observe(this, Observer { userOrderModel ->
            travelData = userOrderModel
            if (userOrderModel.orderStatus == null) {
                resetReturnState()
            } else {
                showNoticeDialog()
                when (userOrderModel.orderStatus) {
                    // Riding: the countdown is stopped, then the ride timer starts from rideTime
                    // and counts up.
                    1 -> {
                        stopCountdownTimer()
                        requireView().findViewById<Button>(R.id.btUseBike)?.setShow(false)
                        requireView().findViewById<CardView>(R.id.cvReserveBikeInfo)?.setShow(false)
                        requireView().findViewById<RelativeLayout>(R.id.rlHandleBike)?.setShow(true)
                        requireView().findViewById<CardView>(R.id.llPay)?.setShow(false)
                        requireView().findViewById<TextView>(R.id.tvBikeCode)?.text =
                            "${userOrderModel.bikeCodeNum}"
                        requireView().findViewById<TextView>(R.id.tvPower)?.text =
                            userOrderModel.power.toString()
                        requireView().findViewById<TextView>(R.id.tvRideDistance)?.text = userOrderModel.mileage
                        if (userOrderModel.rideTime != null) {
                            requireView().findViewById<TextView>(R.id.tvRideTime)?.text =
                                DateUtils.formatDuration(userOrderModel.rideTime!!)
                            startRideTimer(userOrderModel.rideTime!!)
                        }
                    }
                    // Reserved: the ride timer is stopped and the reserve countdown starts from
                    // orderTime. orderTime!! throws if the server sends none. performClick tears
                    // down any return-route view.
                    2 -> {
                        stopTimer()
                        requireView().findViewById<TextView>(R.id.btReserveBike)?.setShow(false)
                        requireView().findViewById<CardView>(R.id.cvReserveBikeInfo)?.setShow(true)
                        requireView().findViewById<RelativeLayout>(R.id.rlHandleBike)?.setShow(false)
                        requireView().findViewById<CardView>(R.id.llPay)?.setShow(false)
                        requireView().findViewById<TextView>(R.id.tvReserveBikeCode)?.text =
                            "${userOrderModel.bikeCodeNum}"
                        requireView().findViewById<TextView>(R.id.tvReservePowerAndDistance)?.text =
                            "${userOrderModel.power}${userOrderModel.mileage}"
                        requireView().findViewById<LinearLayout>(R.id.llReserving)?.setShow(true)
                        startReserveCountdown(userOrderModel.orderTime!!)
                        requireView().findViewById<TextView>(R.id.tvCancelReturnFenceNai)?.performClick()
                    }
                    // Awaiting payment: both timers are stopped, and only the pay card stays
                    // visible.
                    3 -> {
                        stopCountdownTimer()
                        stopTimer()
                        requireView().findViewById<Button>(R.id.btUseBike)?.setShow(false)
                        requireView().findViewById<CardView>(R.id.cvReserveBikeInfo)?.setShow(false)
                        requireView().findViewById<RelativeLayout>(R.id.rlHandleBike)?.setShow(false)
                        requireView().findViewById<CardView>(R.id.llPay)?.setShow(true)
                        requireView().findViewById<TextView>(R.id.tvPayBikeCode)?.text =
                            userOrderModel.bikeCodeNum.toString()
                        requireView().findViewById<TextView>(R.id.tvPayReturnBikeExplain)?.text =
                            "${userOrderModel.returnBikeTime}"
                        requireView().findViewById<TextView>(R.id.tvCancelReturnFenceNai)?.performClick()
                    }
                }
            }
        })

        // Second step of a reservation. btReserveBike calls loadReserveTimes, and its success
        // reserves the chosen bike at centerLocation. bikeOrder then reports the result.
        bikeViewModel.reserveTimes.observe(this, Observer {
            if (!selectedBikeUuid.isNullOrEmpty()) {
                bikeViewModel.reserveBike(selectedBikeUuid, centerLocation.lat, centerLocation.lng)
            }
        })
        bikeViewModel.reserveTimesError.observe(this, Observer { error ->
            when (error.code) {
                // These requirement codes mean the user is missing a prerequisite, so
                // IdentificationActivity opens. Other errors go to reserveAlertDialog, whose
                // positive button reserves anyway.
                UserRequirement.USER_NEED_CAMPUS.code,
                UserRequirement.USER_NEED_CERTIFICATE.code,
                UserRequirement.USER_NEED_DEPOSIT.code,
                UserRequirement.USER_NEED_PHONE.code -> startActivity(Intent(mActivity, IdentificationActivity::class.java))
                else -> {
                    reserveAlertDialog.setNormalMessage(error.message)
                    reserveAlertDialog.show()
                }
            }
            hideLoading()
        })
        // A created order shows the reserving state at once from its orderTime. loadData then
        // refreshes so currentOrder replaces this provisional UI.
        bikeViewModel.bikeOrder.observe(this, Observer { bikeOrder ->
            if (bikeOrder != null) {
                requireView().findViewById<LinearLayout>(R.id.llReserving)?.setShow(true)
                requireView().findViewById<TextView>(R.id.btReserveBike)?.setShow(false)
                startReserveCountdown(bikeOrder.orderTime)
                loadData()
            }
        })
        bikeViewModel.bikeOrderError.observe(this, Observer { error ->
            ToastUtils.showLongToast(mActivity, error.message)
            hideLoading()
        })
        // Fires after llCancelReserve. The card goes back to its bookable state and the screen
        // reloads.
        bikeViewModel.unlockResult.observe(this, Observer {
            stopCountdownTimer()
            requireView().findViewById<LinearLayout>(R.id.llReserving)?.setShow(false)
            requireView().findViewById<TextView>(R.id.btReserveBike)?.setShow(true)
            loadData()
        })
        // On bad_return the first result opens retryCheckBikePositionDialog. If that dialog is
        // still showing when a result arrives, it is closed and the fee texts are set directly.
        // dispatchFee is reset on each result so an old fee can't leak into another fence type.
        bikeViewModel.checkPosition.observe(this, Observer { checkPositionData ->
            dispatchFee = null
            if (checkPositionData?.type == FenceType.bad_return.name) {
                dispatchFee = NumberUtils.formatMoney(checkPositionData.cost)
                if (retryCheckBikePositionDialog.isShowing()) {
                    retryCheckBikePositionDialog.cancel()
                    checkBikePositionDialog.setTexts(
                        "您在收费还车区域内",
                        "",
                        "${NumberUtils.formatMoney(checkPositionData.cost)}",
                        ""
                    )
                } else {
                    retryCheckBikePositionDialog.show()
                }
            } else if (checkPositionData?.type == FenceType.good_return.name) {
                checkBikePositionDialog.setTexts(
                    "您在推荐还车区域内",
                    "",
                    "${NumberUtils.formatMoney(checkPositionData.cost)}",
                    ""
                )
            } else {
                checkBikePositionDialog.setTexts("您已到达还车区域内", "撑起双撑带好随身物品", "", "")
            }
            // The check's loading dialog is closed on every result, whatever the fence type.
            commLoadingDialog.cancel()
        })
        bikeViewModel.checkPositionError.observe(this, Observer { error ->
            commLoadingDialog.cancel()
            // Code -21 opens alertDialog, and code -3 sets the text of returnNavDialog. Any other
            // code becomes a short toast.
            when (error?.code) {
                -21 -> {
                    alertDialog.setNormalMessage(error?.message)
                    alertDialog.show()
                }
                -3 -> {
                    returnNavDialog.setAlertText(error?.message)
                }
                else -> {
                    ToastUtils.showShortToast(mActivity, error?.message)
                }
            }
        })
        // Reached from btUseBike. Every other step value sends the user to IdentificationActivity.
        userViewModel.stepData.observe(this, Observer { identificationStepData ->
            hideLoading()
            if (identificationStepData != null) {
                val step: Int = identificationStepData.step
                //认证已完成，直接进入扫码用车页面，否则进入认证
                if (step == 4) {
                    ScanToGetBikeDetailsActivity.start(mActivity)
                } else {
                    startActivity(Intent(mActivity, IdentificationActivity::class.java))
                }
            }
        })
        userViewModel.stepError.observe(this, Observer { error ->
            hideLoading()
            ToastUtils.showShortToast(mActivity, error.message)
        })
        // A null list opens the fence-tips dialog unless it is already open. Otherwise the first
        // notice decides the mode: an image URL shows the whole list, else its text is shown.
        // notices[0] throws on an empty list.
        travelViewModel.notices.observe(this, Observer { notices ->
            if (notices == null) {
                if (!fenceTipsDialog.isShowing()) {
                    fenceTipsDialog.show()
                }
            } else if (!notices[0].imgUrl.isNullOrEmpty()) {
                noticeDialog.showNotices(notices)
            } else {
                if (!notices[0].content.isNullOrEmpty()) {
                    noticeDialog.showText(notices[0].content!!)
                }
            }
        })
        // An empty or null list hides the banner. The adapter is built once and then only gets new
        // data.
        travelViewModel.banners.observe(this, Observer { notices ->
            if (notices == null || notices.isEmpty()) {
                requireView().findViewById<Banner<*, *>>(R.id.bannerTop)?.setShow(false)
            } else {
                requireView().findViewById<Banner<*, *>>(R.id.bannerTop)?.setShow(true)
                if (bannerAdapter == null) {
                    setupBanner(notices)
                } else {
                    bannerAdapter!!.setDatas(notices)
                }
            }
        })

        // Campus binding success and failure both reload, so the screen refreshes either way.
        campusViewModel.bindResult.observe(this, Observer {
            loadData()
        })
        campusViewModel.bindError.observe(this, Observer {
            loadData()
        })


        // Both badge views mirror the same count. setInvisible keeps their layout space when
        // hidden.
        travelViewModel.unreadCount.observe(this, Observer { count ->
            if (count > 0) {
                view?.findViewById<TextView>(R.id.tvServiceMsgNum1)?.let {
                    it.setInvisible(false)
                    it.text = count.toString()
                }
                view?.findViewById<TextView>(R.id.tvServiceMsgNum2)?.let {
                    it.setInvisible(false)
                    it.text = count.toString()
                }
            } else {
                view?.findViewById<TextView>(R.id.tvServiceMsgNum1)?.setInvisible(true)
                view?.findViewById<TextView>(R.id.tvServiceMsgNum2)?.setInvisible(true)
            }
        })
        // Result of returnNavDialog's nearby-return-points button. A non-empty list replaces
        // fenceList, leaves return mode, loads around fenceList[fenceIndex], draws a walking route
        // to it, and shows only the change and cancel controls.
        travelViewModel.nearbyLocations.observe(this, Observer { locations ->
            if (locations.isNullOrEmpty()) {
                activity?.let {
                    ToastUtils.showShortToast(it, "附近没有还车区")
                }
                commLoadingDialog.cancel()
            } else {
                showLoading()
                fenceList = locations
                if (isReturnMode) {
                    leaveReturnMode()
                }
                loadNearbyBikes(true)
                searchWalkRoute()
                requireView().findViewById<LinearLayout>(R.id.llLeftBt)?.setShow(false)
                requireView().findViewById<LinearLayout>(R.id.llSwitch)?.setShow(false)
                requireView().findViewById<LinearLayout>(R.id.llRightBt)?.setShow(false)
                requireView().findViewById<TextView>(R.id.tvChangeReturnFence)?.setShow(true)
                requireView().findViewById<LinearLayout>(R.id.llCancelReturnFenceNai)?.setShow(true)
            }
        })
        // On failure the return-point list and index are cleared, so later loads go back to user
        // positions.
        travelViewModel.requestError.observe(this, Observer { error ->
            activity?.let {
                ToastUtils.showShortToast(it, error.message)
            }
            commLoadingDialog.cancel()
            fenceList = null
            fenceIndex = 0
        })

    }

    /**
     * 规划当前位置到下一个还车点的步行路线
     */
    private fun searchWalkRoute() {
        val routeSearch = RouteSearch(activity)
        if (fenceList.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llLeftBt)?.setShow(true)
            requireView().findViewById<LinearLayout>(R.id.llRightBt)?.setShow(true)
            requireView().findViewById<TextView>(R.id.tvChangeReturnFence)?.setShow(false)
            requireView().findViewById<LinearLayout>(R.id.llCancelReturnFenceNai)?.setShow(false)
            hideLoading()
            commLoadingDialog.cancel()
            activity?.let {
                ToastUtils.showShortToast(it, "附近没有还车区")
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llLeftBt)?.setShow(false)
            requireView().findViewById<LinearLayout>(R.id.llRightBt)?.setShow(false)
            requireView().findViewById<TextView>(R.id.tvChangeReturnFence)?.setShow(true)
            requireView().findViewById<LinearLayout>(R.id.llCancelReturnFenceNai)?.setShow(true)
            routeHelper?.removeFromMap()
            val start = LatLonPoint(centerLocation.lat, centerLocation.lng)
            val end = LatLonPoint(fenceList!![fenceIndex].lat, fenceList!![fenceIndex].lng)
            val fromAndTo = RouteSearch.FromAndTo(start, end)
            routeSearch.calculateWalkRouteAsyn(RouteSearch.WalkRouteQuery(fromAndTo))
            // Advanced right after the request, so loadNearbyBikes called before this method and
            // the route both use the same point.
            fenceIndex++
            if (fenceIndex > fenceList!!.size - 1) {
                fenceIndex = 0
            }
            routeSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
                    // For code 1000 with a non-empty path list, the first path is drawn. The
                    // camera is then fitted to its start, its target and all its points.
                    if (errorCode == 1000) {
                        if (result?.paths != null) {
                            if (result.paths.size > 0) {
                                val path = result.paths[0] ?: return
                                routeHelper = WalkRouteOverlay(activity, aMap, path, result.startPos, result.targetPos)
                                val points = ArrayList<LatLng>()
                                points.add(LatLng(result.startPos.latitude, result.startPos.longitude))
                                points.add(LatLng(result.targetPos.latitude, result.targetPos.longitude))
                                routeHelper?.getLatLngs()?.let {
                                    points.addAll(it)
                                }
                                if (points.isNotEmpty()) {
                                    MapHelper.zoomToFit(aMap, points)
                                }
                            } else {
                                activity?.let {
                                    ToastUtils.showShortToast(it, "")
                                }
                            }
                        } else {
                            activity?.let {
                                ToastUtils.showShortToast(it, "")
                            }
                        }
                    } else {
                        activity?.let {
                            ToastUtils.showShortToast(it, "$errorCode]")
                        }
                    }
                    // Both loading indicators close on every walk result, whether it succeeded or
                    // failed.
                    hideLoading()
                    commLoadingDialog.cancel()
                }

                override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {}

                override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {}

                override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {}
            })
        }
    }

    //倒计时
    private fun startReserveCountdown(second: Long) {
        // Counts down from second in 1000-unit steps, with the first tick at once. For example,
        // 3000 sends 1000-messages for 3000, 2000, 1000 and 0. At -1000 it sends 1001, which calls
        // loadData, and cancels the task.
        var second = second
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
        }
        countdownTimer = Timer()
        countdownTimer!!.schedule(object : TimerTask() {
            override fun run() {
                val message = Message()
                if (second < 0) {
                    message.what = 1001
                    message.obj = second
                    handler.sendMessage(message)
                    cancel()
                } else {
                    message.what = 1000
                    message.obj = second
                    handler.sendMessage(message)
                    second -= 1000L
                }
            }
        }, 0, 1000)
    }

    /**
     * Cancels whichever timer is running, because the reserve countdown and the ride timer share
     * countdownTimer.
     */
    private fun stopCountdownTimer() {
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
            countdownTimer = null
        }
    }

    /**
     * 骑行中计时
     */
    private fun startRideTimer(second: Long) {
        // Counts up from the server's rideTime by 1000 each second and posts 2000 messages for
        // tvRideTime. It only ends when the shared timer is cancelled.
        var second = second
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
        }
        countdownTimer = Timer()
        countdownTimer!!.schedule(object : TimerTask() {
            override fun run() {
                val message = Message()
                message.what = 2000
                message.obj = second
                handler.sendMessage(message)
                second += 1000
            }
        }, 0, 1000)
    }

    /**
     * Same effect as stopCountdownTimer. Both clear the single shared timer.
     */
    private fun stopTimer() {
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
            countdownTimer = null
        }
    }


    /**
     * TabLayout's first child is the LinearLayout that holds the tab views. Making each one
     * unclickable blocks type changes while an order is active.
     */
    private fun disableBikeTypeTabs() {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        val layout = tabLayout.getChildAt(0) as LinearLayout
        for (i in 0 until layout.childCount) {
            layout.getChildAt(i)?.isClickable = false
        }
    }

    private fun enableBikeTypeTabs() {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        val layout = tabLayout.getChildAt(0) as LinearLayout
        for (i in 0 until layout.childCount) {
            layout.getChildAt(i)?.isClickable = true
        }
    }

    /**
     * 展示通知
     */
    private fun showNoticeDialog() {
        if (AppSettings.campusId.length > 0 && !isHidden) {
            if (!noticeDialog.isShowing &&
                (AppSettings.campusId != lastNoticeContent || AppSettings.noticeTime == 0L ||
                        (DateUtils.getCurrentTimeMillis() - AppSettings.noticeTime > 10 * 60 * 1000))
            ) {
                travelViewModel.loadNotices()
                lastNoticeContent = AppSettings.campusId
                AppSettings.noticeTime = DateUtils.getCurrentTimeMillis()
            }
        }
    }

    /**
     * Only swaps the switch styling and isReturnMode. Callers decide whether to reload the map.
     */
    private fun setReturnMode(isReturn: Boolean) {
        if (isReturn) {
            requireView().findViewById<TextView>(R.id.tvSwitchPark)?.isFocusable = false
            requireView().findViewById<TextView>(R.id.tvSwitchBike)?.isFocusable = true
            requireView().findViewById<TextView>(R.id.tvSwitchBike)
                .setBackgroundResource(R.drawable.shape_radius_13_yellow)
            requireView().findViewById<TextView>(R.id.tvSwitchPark)
                .setBackgroundColor(mActivity.resources.getColor(android.R.color.transparent))
            requireView().findViewById<TextView>(R.id.tvSwitchBike)
                ?.setTextColor(mActivity.resources.getColor(R.color.colorAppText))
            requireView().findViewById<TextView>(R.id.tvSwitchPark)
                ?.setTextColor(mActivity.resources.getColor(R.color.darkGray))
        } else {
            requireView().findViewById<TextView>(R.id.tvSwitchBike)?.isFocusable = false
            requireView().findViewById<TextView>(R.id.tvSwitchPark)?.isFocusable = true
            requireView().findViewById<TextView>(R.id.tvSwitchBike)
                ?.setBackgroundColor(mActivity.resources.getColor(android.R.color.transparent))
            requireView().findViewById<TextView>(R.id.tvSwitchPark)
                .setBackgroundResource(R.drawable.shape_radius_13_yellow)
            requireView().findViewById<TextView>(R.id.tvSwitchBike)
                ?.setTextColor(mActivity.resources.getColor(R.color.darkGray))
            requireView().findViewById<TextView>(R.id.tvSwitchPark)
                ?.setTextColor(mActivity.resources.getColor(R.color.colorAppText))
        }
        isReturnMode = isReturn
    }

    /**
     * Returns the panels to the idle layout. Clearing orderStatus here makes the marker click and
     * tab listeners treat the user as having no order. performClick removes the return route only
     * if its controls are showing.
     */
    private fun resetReturnState() {
        travelData?.orderStatus = null
        stopCountdownTimer()
        requireView().findViewById<Button>(R.id.btUseBike)?.setShow(true)
        val cvReserveBikeInfo= requireView().findViewById<CardView>(R.id.cvReserveBikeInfo)
        if (cvReserveBikeInfo.isShow()) {
            requireView().findViewById<TextView>(R.id.btReserveBike)?.setShow(true)
            requireView().findViewById<LinearLayout>(R.id.llReserving)?.setShow(false)
        }
        requireView().findViewById<RelativeLayout>(R.id.rlHandleBike)?.setShow(false)
        requireView().findViewById<CardView>(R.id.llPay)?.setShow(false)
        requireView().findViewById<TextView>(R.id.tvCancelReturnFenceNai)?.performClick()
    }

    /**
     * Handles the result of SearchReturnFenceActivity, started with request code 1. hasReturnFence
     * stops the camera settle caused by this move from resetting the alert text. Missing
     * coordinates default to 0.0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                hasReturnFence = true
                data.getBooleanExtra("isHaveFence", false)
                val lat = data.getDoubleExtra("lat", 0.0)
                val lng = data.getDoubleExtra("lng", 0.0)
                MapHelper.moveCameraTo(aMap, LatLng(lat, lng))
            }
        }

    }

    /**
     * Rebuilds the bike-type tabs while isAutoLocate is true and the list differs from the last
     * one. It then marks the order's type as selected and locks the tabs while any order is
     * active.
     */
    private fun updateBikeTypes(bikeTypeList: List<BikeTypeData>) {
        fun updateTabStyle(tab: TabLayout.Tab?, isSelected: Boolean) {
            val title = tab?.customView?.findViewById<TextView>(R.id.tvTab) ?: return
            title.isSelected = isSelected
        }

        //防止调用多次
        if (isAutoLocate && this@TravelFragment.bikeTypeList != bikeTypeList) {
            val tableLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
            tableLayout.clearOnTabSelectedListeners()
            tableLayout.removeAllTabs()
            for (bikeTypeData in bikeTypeList) {
                val tab = tableLayout.newTab()
                tab.setCustomView(R.layout.view_tab)
                val customView = tab.getCustomView()
                val show = customView!!.findViewById<TextView>(R.id.tvTab)
                show.text = bikeTypeData.title
                tableLayout.addTab(tab)
            }
            // With several types the first is selected and highlighted, and a listener is
            // attached. With one type no listener is added, so the selection can't change.
            // bikeTypeList[0] throws on an empty list.
            if (bikeTypeList.size > 1) {
                for (i in bikeTypeList.indices) {
                    selectedBikeTypeId = bikeTypeList[0].uuid
                    if (i == 0) {
                        updateTabStyle(tableLayout.getTabAt(i), true)
                    } else {
                        updateTabStyle(tableLayout.getTabAt(i), false)
                    }
                }
                tableLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    // Choosing a tab closes the card when there is no order, switches
                    // selectedBikeTypeId, rebinds the map and loads full fence details for the new
                    // type.
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        if (travelData?.orderStatus == null) {
                            requireView().findViewById<CardView>(R.id.cvReserveBikeInfo)?.setShow(false)
                            selectedBikeUuid = null
                        }
                        updateTabStyle(tab, true)
                        selectedBikeTypeId = bikeTypeList[tab!!.position].uuid
                        showLoading()
                        travelViewModel.bindMap(aMap)
                        loadNearbyBikes(false)
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        updateTabStyle(tab, false)
                    }
                })
            } else {
                updateTabStyle(tableLayout.getTabAt(0), true)
                selectedBikeTypeId = bikeTypeList[0].uuid
            }
            // Marks the next load as a first load, so the new type's data centres on
            // centerLocation.
            isFirstLoad = true
            this@TravelFragment.bikeTypeList = bikeTypeList
        }

        // An order's bike type overrides the default selection and the highlight. The tab listener
        // is not called, so no reload happens here.
        if (!travelData?.bikeType.isNullOrEmpty()) {
            this.selectedBikeTypeId = travelData?.bikeType
            if (bikeTypeList.size > 1) {
                for (i in bikeTypeList.indices) {
                    val uuid = bikeTypeList[i].uuid
                    if (uuid == travelData?.bikeType) {
                        updateTabStyle(requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i), true)
                    } else {
                        updateTabStyle(requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i), false)
                    }
                }
            }
        }


        //有订单时禁止切换车型
        if (travelData?.orderStatus == null) {
            enableBikeTypeTabs()
        } else {
            disableBikeTypeTabs()
        }
        requireView().findViewById<TabLayout>(R.id.tabLayout)?.setShow(true)
        requireView().findViewById<TextView>(R.id.tvTitle).setShow(false)
    }

    /**
     * The banner's lifecycle observer ties its auto-play to this fragment's lifecycle.
     */
    private fun setupBanner(notices: List<NoticeData>) {
        bannerAdapter = NoticeBannerAdapter(ImageView.ScaleType.CENTER_CROP, notices)
        requireView().findViewById<Banner<NoticeData, NoticeBannerAdapter>>(R.id.bannerTop)
            .addBannerLifecycleObserver(this) //添加生命周期观察者
            .setAdapter(bannerAdapter)
    }



    /**
     * 初始化弹窗
     */
    private fun initDialogsAndListeners() {
        initLoadingDialog(mActivity)
        commLoadingDialog = LoadDialog(mActivity)

        loadDataErrorDialog = CommDialog(mActivity)
        // Its retry turns auto-locate back on before reloading, so the camera recentres on the
        // next fix.
        loadDataErrorDialog.apply {
            setAlertType(false)
            setPositiveListener {
                it.cancel()
                isAutoLocate = true
                loadData()
            }
        }

        switchCampusDialog = CommDialog(mActivity)
        switchCampusDialog.apply {
            // Binds the campus id taken from a -2020 error. Both outcomes of bindCampus reload the
            // screen.
            setSingleButton("") {
                it.cancel()
                if (!campusIdValue.isNullOrEmpty()) {
                    showLoading()
                    campusViewModel.bindCampus(campusIdValue!!)
                }
            }
        }
        reserveAlertDialog = CommDialog(mActivity)
        reserveAlertDialog.apply {
            // Lets the user reserve after a reserve-times warning. It reuses the selected bike and
            // centerLocation.
            setPositiveListener {
                it.cancel()
                bikeViewModel.reserveBike(selectedBikeUuid, centerLocation.lat, centerLocation.lng)
            }
        }

        alertDialog = CommDialog(mActivity)
        alertDialog.apply {
            setSingleButton("") { it.cancel() }
        }

        bluetoothOffDialog = CommDialog(mActivity)
        // Continues the return without Bluetooth: it checks position using coordinates only.
        // bikeId!! throws if there is no order.
        bluetoothOffDialog.apply {
            setNormalMessage("请您打开蓝牙以提高还车效率")
            setSingleButton("") {
                it.cancel()
                commLoadingDialog.show()
                bikeViewModel.checkPosition(
                    ReqCheckPositionData(travelData?.bikeId!!, centerLocation.lat, centerLocation.lng)
                )
            }
        }
        retryCheckBikePositionDialog = CommDialog(mActivity)
        // The negative button accepts the fee and shows it with the stored dispatchFee. The
        // positive button runs the Bluetooth position check again.
        retryCheckBikePositionDialog.apply {
            setNormalMessage("您在收费还车区需要收取调度费\n是否重新定位")
            setNegativeButton("") {
                it.cancel()
                checkBikePositionDialog.setTexts("您在收费还车区域内", "", "$dispatchFee", "")
            }
            setPositiveButton("") {
                it.cancel()
                checkBluetoothAndLock()
            }
        }
        checkBikePositionDialog = CheckBikePositionDialog(mActivity)
        checkBikePositionDialog.apply {
            // Confirming opens ControlBikeDialogActivity with the RETURN action for the order's
            // bike.
            setOnSure {
                it.cancel()
                startActivity(
                    Intent(mActivity, ControlBikeDialogActivity::class.java)
                        .putExtra("action", LockAction.RETURN.name)
                        .putExtra("bikeId", travelData?.bikeId)
                )
            }
        }
        lockBikeAlertDialog = CommDialog(mActivity)
        // Warns that locking keeps the order billing before it starts the LOCK action. It passes
        // the device id as well.
        lockBikeAlertDialog.apply {
            setTitle("")
            setNormalMessage("锁车不等于还车，锁车期间仍在计费中")
            setPositiveListener {
                startActivity(
                    Intent(mActivity, ControlBikeDialogActivity::class.java)
                        .putExtra("action", LockAction.LOCK.name)
                        .putExtra("bikeId", travelData?.bikeId)
                        .putExtra("deviceId", travelData?.deviceId)
                )
                it.cancel()
            }
        }
        noticeDialog = NoticeDialog(mActivity)
        fenceTipsDialog = FenceTipsDialog(mActivity)

        returnNavDialog = CustomImageDialog(activity!!)
        // The left button searches for return points near centerLocation for the selected type.
        // selectedBikeTypeId!! throws if no type is selected. The right button goes on with the
        // position check.
        returnNavDialog.apply {
            setAlertImage(R.drawable.ic_dialog_location)
            setLeftButton("查看就近还车点") {
                commLoadingDialog.show()
                it.cancel()
                travelViewModel.loadNearbyLocations(
                    selectedBikeTypeId!!,
                    centerLocation.lat,
                    centerLocation.lng
                )
            }
            setRightButton("") {
                it.cancel()
                checkBluetoothAndLock()
            }
        }

        // With a known position the camera just recentres. Otherwise a full reload starts as a
        // first load, and any card left open without an order closes.
        requireView().findViewById<ImageButton>(R.id.btLocation)?.setOnClickListener { v ->
            if (centerLocation.lat != 0.0) {
                MapHelper.moveCameraTo(
                    aMap,
                    LatLng(
                        centerLocation.lat,
                        centerLocation.lng
                    )
                )
            } else {
                showLoading()
                loadData()
                isFirstLoad = true
                if (travelData?.orderStatus == null) {
                    requireView().findViewById<CardView>(R.id.cvReserveBikeInfo)?.setShow(false)
                    selectedBikeUuid= null
                }
            }
        }

        // A manual refresh turns auto-locate back on, so the next fix recentres and
        // loadNearbyBikes takes the first-load path.
        requireView().findViewById<ImageButton>(R.id.btRefresh)?.setOnClickListener {
            showLoading()
            isAutoLocate = true
            loadData()
            if (travelData?.orderStatus == null) {
                requireView().findViewById<CardView>(R.id.cvReserveBikeInfo)?.setShow(false)
                selectedBikeUuid = null
            }
        }
        // Enters return mode and reloads with refreshOnly=true. It does nothing if already in
        // return mode.
        requireView().findViewById<TextView>(R.id.tvSwitchBike)?.setOnClickListener { v ->
            if (isReturnMode) return@setOnClickListener
            setReturnMode(true)
            showLoading()
            travelViewModel.unbindMap()
            loadNearbyBikes(true)
        }
        requireView().findViewById<TextView>(R.id.tvSwitchPark)?.setOnClickListener { v ->
            leaveReturnMode()
        }

        //拦截卡片点击
        requireView().findViewById<CardView>(R.id.cvReserveBikeInfo)?.setOnClickListener { }
        // Step one of a reservation: it asks for reserve times. The reserveTimes observer then
        // sends the actual reservation.
        requireView().findViewById<TextView>(R.id.btReserveBike)?.setOnClickListener {
            if (!AppSettings.isLogin) {
                startActivity(Intent(mActivity, LoginActivity::class.java))
            } else {
                if (!selectedBikeUuid.isNullOrEmpty()) {
                    showLoading()
                    bikeViewModel.loadReserveTimes(selectedBikeUuid!!)
                }
            }
        }

        // Sends reportFault for the order's bike. It does nothing without a bike id.
        requireView().findViewById<LinearLayout>(R.id.tvFindBike)?.setOnClickListener {
            if (!travelData?.bikeId.isNullOrEmpty()) {
                bikeViewModel.reportFault(travelData?.bikeId)
            }
        }
        // Sends unlockBike for the reserved bike. The unlockResult observer then resets the
        // reserving UI.
        requireView().findViewById<LinearLayout>(R.id.llCancelReserve)?.setOnClickListener{
            if (!travelData?.bikeId.isNullOrEmpty()) {
                bikeViewModel.unlockBike(travelData?.bikeId)
            }
        }

        // The billing page URL is the detail base URL with the selected type code appended.
        requireView().findViewById<LinearLayout>(R.id.llBillingRules)?.setOnClickListener {
            startActivity(
                activity?.let {
                    Intent(it, WebViewActivity::class.java)
                        .putExtra(WebUrls.keyWebUrl, WebUrls.detailBikeTypeUrl + selectedBikeTypeCode)
                }
            )
        }

        // Logged-in users are checked for identification. The stepData observer then routes them
        // to scanning or to identification.
        requireView().findViewById<Button>(R.id.btUseBike)?.setOnClickListener {
            if (AppSettings.isLogin) {
                showLoading()
                userViewModel.loadIdentificationStep()
            } else {
                startActivity(Intent(mActivity, LoginActivity::class.java))
            }
        }

        requireView().findViewById<Button>(R.id.btGoToPay)?.setOnClickListener {
            if (travelData?.orderId.isNullOrEmpty()) {
                ToastUtils.showShortToast(mActivity, "")
            } else {
                startActivity(
                    Intent(mActivity, BikeCostDetailsActivity::class.java)
                        .putExtra("orderId", travelData!!.orderId)
                )
            }
        }

        requireView().findViewById<Button>(R.id.btReturnBike)?.setOnClickListener { checkBluetoothAndLock() }

        // The BLE scan result drives the position check. A non-empty brand list is sent with the
        // coordinates; otherwise only coordinates are sent. An order bike id is required, and
        // bikeId!! relies on that early return.
        BLEClient.getInstance().addListener(BleCallbacks.ResultListener { brands ->
            if (travelData?.bikeId.isNullOrEmpty()) {
                Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show()
                return@ResultListener
            }
            if (brands.size > 0) {

                bikeViewModel.checkPosition(
                    ReqCheckPositionData(
                        travelData?.bikeId!!,
                        centerLocation.lat,
                        centerLocation.lng,
                        brands
                    )
                )
            } else {
                bikeViewModel.checkPosition(
                    ReqCheckPositionData(
                        travelData?.bikeId!!,
                        centerLocation.lat,
                        centerLocation.lng
                    )
                )
            }
        }.also { bleResultListener = it })

        // Opens ControlBikeDialogActivity with the UNLOCK action, the order's bike and its device
        // id.
        requireView().findViewById<Button>(R.id.btOpenLock)?.setOnClickListener {
            if (travelData?.bikeId.isNullOrEmpty()) {
                Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startActivity(
                Intent(mActivity, ControlBikeDialogActivity::class.java)
                    .putExtra("action", LockAction.UNLOCK.name)
                    .putExtra("bikeId", travelData?.bikeId)
                    .putExtra("deviceId", travelData?.deviceId)
            )
        }
        // Locking goes through lockBikeAlertDialog first, so the user sees the billing warning.
        requireView().findViewById<Button>(R.id.btLockBike)?.setOnClickListener { lockBikeAlertDialog.show() }

        requireView().findViewById<ImageButton>(R.id.btExplain)?.setOnClickListener {
            startActivity(Intent(mActivity, WebViewActivity::class.java).putExtra(WebUrls.keyWebUrl, WebUrls.detailUrl))
        }
        // The service panel is shown here, and llCancelService hides it again.
        requireView().findViewById<ImageButton>(R.id.btCustomerService)?.setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.llService)?.setShow(true)
        }

        requireView().findViewById<LinearLayout>(R.id.llCancelService)?.setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.llService)?.setShow(false)
            }
            requireView().findViewById<LinearLayout>(R.id.llUswExplain)?.setOnClickListener {
                    startActivity(Intent(mActivity, UseExplainActivity::class.java))
                }

                requireView().findViewById<LinearLayout>(R.id.llReportFailure)?.setOnClickListener {
                    if (AppSettings.isLogin) {
                        startActivity(Intent(mActivity, FailureReportingActivity::class.java))
                    } else {
                        startActivity(Intent(mActivity, LoginActivity::class.java))
                    }
                }

                requireView().findViewById<LinearLayout>(R.id.llServiceCenter)?.setOnClickListener {
                    startActivity(Intent(mActivity, ServiceCenterActivity::class.java))
                }

        // Opens the return-point search around userLocation for the selected type. It needs login,
        // a selected type and a non-zero position. The result comes back in onActivityResult with
        // request code 1.
        requireView().findViewById<TextView>(R.id.tvCenterPointAlert)?.setOnClickListener {
            if (!AppSettings.isLogin) {
                startActivity(Intent(mActivity, LoginActivity::class.java))
                return@setOnClickListener
            }
            if (selectedBikeTypeId.isNullOrEmpty() || (userLocation.lat == 0.0 || userLocation.lng == 0.0)) {
                activity?.let {
                    ToastUtils.showShortToast(it, "")
                }
                return@setOnClickListener
            }
            val intent = Intent(activity, SearchReturnFenceActivity::class.java)
            intent.putExtra("bikeTypeId", selectedBikeTypeId)
            intent.putExtra("centerLat", userLocation.lat)
            intent.putExtra("centerLng", userLocation.lng)
            startActivityForResult(intent, 1)
        }

        // Leaves the return-route view. Programmatic performClick calls return early when its
        // controls are hidden. Otherwise the normal buttons come back, the list and index reset,
        // the route is removed and the camera recentres.
        requireView().findViewById<TextView>(R.id.tvCancelReturnFenceNai)?.setOnClickListener {
            if (!requireView().findViewById<LinearLayout>(R.id.llCancelReturnFenceNai).isShow()) {
                return@setOnClickListener
            }
            requireView().findViewById<LinearLayout>(R.id.llLeftBt)?.setShow(true)
            requireView().findViewById<LinearLayout>(R.id.llRightBt)?.setShow(true)
            requireView().findViewById<TextView>(R.id.tvChangeReturnFence)?.setShow(false)
            requireView().findViewById<LinearLayout>(R.id.llCancelReturnFenceNai)?.setShow(false)
            requireView().findViewById<LinearLayout>(R.id.llSwitch)?.setShow(true)

            fenceList = null
            fenceIndex = 0
            routeHelper?.removeFromMap()
            MapHelper.moveCameraTo(
                aMap,
                LatLng(
                    centerLocation.lat,
                    centerLocation.lng
                )
            )
        }

        // Cycles to the next return point. The loads centre on fenceList[fenceIndex] before
        // searchWalkRoute advances the index.
        requireView().findViewById<TextView>(R.id.tvChangeReturnFence)?.setOnClickListener {
            commLoadingDialog.show()
            loadNearbyBikes(true)
            searchWalkRoute()
        }
    }

    /**
     * Shows the normal fence view again, unbinds the map, and loads full details with
     * refreshOnly=false.
     */
    private fun leaveReturnMode() {

        setReturnMode(false)
        showLoading()
        travelViewModel.unbindMap()
        loadNearbyBikes(false)
    }

    /**
     * Needs an order bike id. If Bluetooth is enabled, the loading dialog is shown, and if that
     * dialog reports showing, enableBluetooth is called; otherwise coordinates are checked
     * directly. If Bluetooth is disabled, bluetoothOffDialog offers a coordinates-only check.
     */
    private fun checkBluetoothAndLock() {
        if (travelData?.bikeId.isNullOrEmpty()) {
            Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show()
            return
        }
        if (BLEClient.getInstance().isEnabled) {
            commLoadingDialog.show()
            if (commLoadingDialog.isShowing()) {

                BLEClient.getInstance().enableBluetooth(mActivity)
            } else {
                bikeViewModel.checkPosition(
                    ReqCheckPositionData(
                        travelData?.bikeId!!,
                        centerLocation.lat,
                        centerLocation.lng
                    )
                )

            }
        } else {

            bluetoothOffDialog.show()

        }
    }

    private fun showOrderBikeMarker() {
        // Delegates drawing the order's bike marker to FenceMapViewModel, using the current order
        // and type map.
        loadBikeFenceViewModel.showBikeAtLocation(mActivity, aMap, travelData, bikeTypeMap)
    }

    /**
     * Shared end point of every fence request. It redraws the order marker, releases the
     * isMapLoading guard, applies the polygon visibility for the current zoom and closes both
     * loading indicators.
     */
    private fun loadBikeFenceData() {
        showOrderBikeMarker()
        isMapLoading = false
        loadBikeFenceViewModel.updatePolygonVisibility(aMap.cameraPosition.zoom)
        hideLoading()
        commLoadingDialog.cancel()
    }
    /**
     * 加载地图中心附近的车辆或围栏
     * @param refreshOnly
     */
    private fun loadNearbyBikes(refreshOnly: Boolean) {
        // A second call while a request is pending only hides the spinner. The guard is released
        // in loadBikeFenceData.
        if (isMapLoading) {
            hideLoading()
            return
        }
        isMapLoading = true
        val lat: Double
        val lon: Double
        // Query point priority: the current return point, then userLocation after the first load,
        // then centerLocation, then 0.0/0.0. For example, on first load with centerLocation set,
        // the device position is used even if userLocation is set.
        if (!fenceList.isNullOrEmpty()) {
            lat = fenceList!![fenceIndex].lat
            lon = fenceList!![fenceIndex].lng
        } else if (!isFirstLoad && userLocation.lat != 0.0) {
            lat = userLocation.lat
            lon = userLocation.lng
        } else if (centerLocation.lat != 0.0) {
            lat = centerLocation.lat
            lon = centerLocation.lng
        } else {
            lat = 0.0
            lon = 0.0
        }


        if (isReturnMode && !ToggleState.showAllFences) {
            val isUsedBike = travelData?.orderStatus != null
            var bikeTypeId: String? = selectedBikeTypeId

            // General fences query without a bike type, so every type's bikes and fences come
            // back.
            if (AppSettings.isGeneralFence) {
                bikeTypeId = null
            }

            // The view model gets both the query point and centerLocation, plus whether an order
            // is active.
            if (refreshOnly) {
                loadBikeFenceViewModel.refreshBikes(
                    mActivity,
                    aMap,
                    bikeTypeId,
                    lat,
                    lon,
                    centerLocation.lat,
                    centerLocation.lng,
                    bikeTypeMap,
                    isUsedBike
                )
            } else {
                loadBikeFenceViewModel.loadFencesAndBikes(
                    mActivity,
                    aMap,
                    bikeTypeId,
                    lat,
                    lon,
                    centerLocation.lat,
                    centerLocation.lng,
                    bikeTypeMap,
                    isUsedBike
                )
            }
        } else {
            if (selectedBikeTypeId != null) {
                // showAllFences forces full details even when only a refresh was asked for.
                if (refreshOnly && !ToggleState.showAllFences) {
                    loadBikeFenceViewModel.loadNearbyFences(
                        mActivity,
                        aMap,
                        selectedBikeTypeId!!,
                        lat,
                        lon
                    )
                } else {
                    loadBikeFenceViewModel.loadFenceDetails(
                        mActivity,
                        aMap,
                        selectedBikeTypeId!!,
                        lat,
                        lon
                    )
                }
            } else {
                // With no type selected there is nothing to request, so the guard is released
                // here.
                isMapLoading = false
                hideLoading()
            }
        }

        // Reset after every dispatch, even when no request was sent. Later fixes no longer move
        // the camera, updateBikeTypes stops rebuilding tabs, and showAllFences applies to one load
        // only.
        isFirstLoad = false
        isAutoLocate = false
        isMapCentered = false
        ToggleState.showAllFences = false
    }



}
