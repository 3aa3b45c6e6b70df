/*
 * Shows one order's ride details, fetched by id through TripViewModel. initData creates the view
 * model, toolbar and cost list adapter, shows the loading indicator and requests the order named
 * by the "orderId" extra. initViews observes the view model's result and error LiveData. It either
 * fills the text views and the cost item list or shows the error message, hiding the loading
 * indicator in both cases. Because viewModel is a lateinit assigned in initData, initViews must
 * run after initData.
 */
package com.fentera.travelclient.main_wallet.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.viewmodel.TripViewModel
import com.fentera.travelclient.main_travel.ui.adapter.CastDetailsListAdapter
import kotlinx.android.synthetic.main.activity_order_details.*

/**
 * 工单详情*/
class OrderDetailsActivity : BaseActivity() {

    private lateinit var viewModel: TripViewModel
    private lateinit var castDetailsAdapter: CastDetailsListAdapter

    override fun getLayoutId(): Int = R.layout.activity_order_details

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(TripViewModel::class.java)

        var toolBar = findViewById<Toolbar>(R.id.toolbar)
        var tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolBar, tvToolbarTitle, "")

        castDetailsAdapter = CastDetailsListAdapter()
        rvCostDetails.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        castDetailsAdapter.bindToRecyclerView(rvCostDetails)

        showLoading()
        // A missing extra becomes an empty id instead of null, and the request is still made.
        val orderId = intent.getStringExtra("orderId") ?: ""
        viewModel.loadOrderDetails(orderId)
    }

    override fun initViews() {
        viewModel.orderDetails.observe(this, Observer { orderDetail ->
            if (orderDetail == null) {
                // A null emission leaves the views unchanged and the loading indicator still
                // showing.
                return@Observer
            }
            tvBikeCode.text = orderDetail.bikeCode + ""
            //骑行里程 单位：m

            //里程显示小于1000米用米，超过1000米用公里
            val distance = orderDetail.milage.toFloat()
            // milage is in metres, so 500 shows "500.0" and 2500 shows "2.5" in kilometres. Zero
            // also takes the kilometre branch and shows "0.0".
            if (distance > 0 && distance < 1000) {
                tvRideDistance.text = "$distance"
            } else {
                tvRideDistance.text = "${distance / 1000}"
            }

            //骑行时长  单位 秒
            tvRideTime.text = formatRideTime(orderDetail.time)
            //骑行费用
            tvRideCost.text = "${NumberUtils.formatMoney(orderDetail.totalCost)}"

            // Replaces the RecyclerView's cost items with this order's item list.
            castDetailsAdapter.setNewData(orderDetail.orderItemList)
            //卡券抵扣金额
            tvCardCost.text = "${NumberUtils.formatMoney(orderDetail.cardCost)}"
            //优惠券抵扣金额
            tvCouponCost.text = "${NumberUtils.formatMoney(orderDetail.couponCost)}"
            //合计优惠
            tvSale.text = "${NumberUtils.formatMoney(orderDetail.totalCouponCost)}"
            //最终收取费用
            tvFinalCost.text = "${NumberUtils.formatMoney(orderDetail.payCost)}"

            hideLoading()

        })

        // Any error emission hides the loading indicator and toasts the error's message, which may
        // be null.
        viewModel.orderDetailsError.observe(this, Observer {
            hideLoading()
            ToastUtils.showShortToast(this, it?.message)
        })
    }

    /**
     * 格式化骑行时间,从服务器没那边获取时间是秒
     * @param duration int 骑行时间,单位:秒
     */
    private fun formatRideTime(duration: Int): String {
        // Under 60 seconds the raw second count is returned. Longer durations are split into days,
        // hours, minutes and seconds, and leading zero units are left out. For example, 3725 gives
        // 0 days, 1 hour, 2 minutes and 5 seconds.
        return if (duration < 60) "$duration" else {
            val day = duration / (24 * 60 * 60)
            val hour = (duration % (24 * 60 * 60)) / 3600
            // Taking the remainder by 3600 first drops whole hours, so 3725 % 3600 = 125, which
            // gives 2 minutes.
            val min = (duration % 3600) / 60
            val sec = duration % 60
            if (day == 0) {
                if (hour == 0) "$min$sec" else "$hour$min$sec"
            } else {
                "$day$hour$min$sec"
            }
        }
    }

}
