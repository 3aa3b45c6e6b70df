/*
 * Shows one finished ride. The bike code, distance, billed duration and costs come straight from
 * the MyTripData passed in the intent, while the route is fetched and drawn on an AMap map.
 * initData fills the text views, shows the loading dialog and asks TripViewModel for the path
 * points by trip uuid. initViews observes the results and hands non-empty paths to
 * TripMapViewModel.drawTrack, and whichever observer fires first hides the loading dialog. The
 * MapView is kept running by forwarding the activity lifecycle calls to it.
 */
package com.fentera.travelclient.main_mine.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.fentera.baselibrary.util.DateUtils
import com.fentera.baselibrary.util.ImageUtils
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.ResourceIds.Id
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.MyTripData
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.viewmodel.TripViewModel
import com.fentera.travelclient.main_wallet.ui.OrderDetailsActivity
import com.fentera.travelclient.map.MapHelper
import com.fentera.travelclient.map.TripMapViewModel
import org.jetbrains.anko.startActivity

/**
 * 功能：我的行程详情页
 */
class MyTripDetailsActivity : BaseActivity() {

    private lateinit var mapViewModel: TripMapViewModel
    private lateinit var aMap: AMap
    private lateinit var viewModel: TripViewModel

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        // Runs before the view models are set up so that aMap is assigned before any observer can
        // call drawTrack with it.
        initMap(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(TripViewModel::class.java)
        mapViewModel = ViewModelProviders.of(this).get(TripMapViewModel::class.java)
        // The intent must carry a MyTripData under this key; a missing extra makes the cast to the
        // non-null type throw.
        val data = intent.getSerializableExtra("MyTripData") as MyTripData
        setToolBar(findViewById(Id.toolbar), findViewById(Id.tvToolbarTitle), getString(R.string.my_trip))

        initLoadingDialog()
        showLoading()

        findViewById<TextView>(Id.tvBikeCode).text = "${data.bikeCode}"
        // Under 1000 the raw mileage is shown; otherwise it is divided by 1000.0, so 2500 becomes
        // 2.5公里. The duration is returnTime minus startTime, and a null startTime makes the !!
        // throw.
        if (data.mileage < 1000) findViewById<TextView>(Id.tvRideDetails).text = "${data.mileage}${DateUtils.formatDuration(data.returnTime - data.startTime!!)}"
        else findViewById<TextView>(Id.tvRideDetails).text = "${data.mileage / 1000.0}公里   计费时长${DateUtils.formatDuration(data.returnTime - data.startTime!!)}"

        findViewById<TextView>(Id.tvUseBikeCost).text = "${NumberUtils.formatMoney(data.totalCost)}"
        findViewById<TextView>(Id.tvCouponCost).text = "${NumberUtils.formatMoney(data.couponCost)}"
        findViewById<TextView>(Id.tvPayCost).text = "${NumberUtils.formatMoney(data.payCost)}"

        findViewById<ImageButton>(Id.btOrderDetails).setOnClickListener {
            startActivity<OrderDetailsActivity>("orderId" to data.uuid)
        }
        // The result arrives later through the tripPaths or tripPathsError observers registered in
        // initViews.
        viewModel.loadTripPaths(data.uuid)
    }

    private fun initMap(savedInstanceState: Bundle?) {
        // MapView.onCreate has to receive the saved state before MapHelper.initMap obtains the map
        // from this view.
        findViewById<MapView>(Id.mapView).onCreate(savedInstanceState)
        aMap = MapHelper.initMap(this, findViewById(Id.mapView))
    }

    override fun initViews() {
        // Relies on viewModel already being assigned in initData when this registration runs.
        viewModel.tripPaths.observe(this, Observer {
            // With no points there is nothing to draw, so loading ends here instead of waiting for
            // the map view model's success or error.
            if (null == it || it.isEmpty()) {
                hideLoading()
                ToastUtils.showShortToast(this, "")
                return@Observer
            }

            // 绘制轨迹
            mapViewModel.drawTrack(this, aMap, it, ImageUtils.scaleBitmap(resources, R.drawable.ic_map_maker_start), ImageUtils.scaleBitmap(resources, R.drawable.ic_map_maker_end))
        })
        // 获取轨迹出错
        viewModel.tripPathsError.observe(this, Observer {
            hideLoading()
            ToastUtils.showShortToast(this, it?.message)
        })

        // 判断是否成功
        mapViewModel.successLiveData.observe(this, Observer {
            // A successful drawing only needs the loading dialog closed; the track itself is
            // already on the map.
            hideLoading()
        })
        // 判断是否出错
        mapViewModel.errorLiveData.observe(this, Observer {
            hideLoading()
            ToastUtils.showShortToast(this, it?.message)
        })
    }

    override fun getLayoutId() = R.layout.activity_trip_detail

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(Id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(Id.mapView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(Id.mapView).onDestroy()
    }
}
