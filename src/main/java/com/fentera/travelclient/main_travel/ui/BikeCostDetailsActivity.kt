/*
 * Shows the cost breakdown of a finished bike rental order and lets the user pick a discount
 * before paying. On start it loads the order through BikeOrderViewModel, and the order observer
 * fills the ride fields, item list and original cost, then derives the final cost by subtracting
 * any discount already held. Picking a discount opens SelectPreferentialWayActivity and returns
 * through onActivityResult, which stores the discount fields and recomputes the final cost. The
 * settle button first loads the user, and the pay screen opens only when that user data arrives.
 * The discount fields are shared by all these paths and are kept across order reloads.
 */
package com.fentera.travelclient.main_travel.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.DateUtils
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.network.RequestCodes
import com.fentera.travelclient.common.data.BikeOrderData
import com.fentera.travelclient.common.data.UserData
import com.fentera.travelclient.common.viewmodel.UserViewModel
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.fence.BikeOrderViewModel
import com.fentera.travelclient.main_travel.ui.adapter.CastDetailsListAdapter
import kotlinx.android.synthetic.main.activity_bike_order.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 费用明细
 */
class BikeCostDetailsActivity : BaseActivity() {

    /**
     * Stays null until a discount result comes back; both null and 0.0 are treated as no discount.
     */
    private var discountAmount: Double? = null
    private var discountType: String? = null
    private var discountId: String? = null
    private var originalCost: Double? = null
    /**
     * Equals originalCost minus discountAmount, for example 5.0 minus 1.5 gives 3.5, or
     * originalCost itself when there is no discount.
     */
    private var finalCost: Double? = null
    private var adapter: CastDetailsListAdapter? = null

    private lateinit var viewModel: BikeOrderViewModel
    private lateinit var userViewModel: UserViewModel
    private var orderId: String? = null

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(BikeOrderViewModel::class.java)
        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        orderId = intent.getStringExtra("orderId")
        bindEvents()
        showLoading()
        // Throws if the intent carries no "orderId" extra.
        viewModel.loadOrder(orderId!!)
    }

    override fun onResume() {
        super.onResume()
        //标记被置位时重新加载订单
        if (RideStatus.reloadOrder) {
            // The flag is cleared before reloading, so each time it is set causes only one reload.
            RideStatus.reloadOrder = false
            showLoading()
            viewModel.loadOrder(orderId!!)
        }
    }

    private fun bindEvents() {
        setToolBar(toolbar, tvToolbarTitle, "")
        adapter = CastDetailsListAdapter()
        rvCostDetails.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter?.bindToRecyclerView(rvCostDetails)
        tvSaleWay.setOnClickListener {
            // The current selection is passed along, with a null amount sent as 0.0 so the extra
            // is always a Double.
            startActivityForResult<SelectPreferentialWayActivity>(RequestCodes.SELECT_DISCOUNT, "orderId" to orderId, "discountAmount" to (discountAmount ?: 0.0), "discountType" to discountType, "discountId" to discountId)

        }
        btSettlement.setOnClickListener {
            showLoading()
            // The pay screen is not opened here; the userData observer in initViews opens it once
            // the user arrives.
            userViewModel.loadUser()
        }

    }


    override fun getLayoutId(): Int =
        R.layout.activity_bike_order

    override fun initViews() {
        viewModel.orderLiveData.observe(this, Observer<BikeOrderData> {
            tvBikeCode.text = ("" + it.bikeDTO?.bikeDO?.bikeCode)
            //订单里程
            val rideDistance = it.orderDetailsDTO.orderRecordDO.mileage.toFloat()
            // Values below 1000 are shown as they are; larger ones are divided by 1000 and
            // truncated, so 2750 shows as 2.
            if (rideDistance < 1000) {
                tvRideDistance.text = (rideDistance).toString()
            } else {
                tvRideDistance.text = (rideDistance / 1000).toInt().toString()
            }
            //骑行时长
            tvRideTime.text = DateUtils.formatDuration(it.orderDetailsDTO.orderRecordDO.returnTime - it.orderDetailsDTO.orderRecordDO.startTime)
            adapter?.setNewData(it.orderDetailsDTO.orderItemDTOS)
            tvRideCost.text = it.orderDetailsDTO.rentalOrderDO.totalCost.toDouble().toString()

            hideLoading()
            originalCost = it.orderDetailsDTO.rentalOrderDO.totalCost.toDouble()
            // Reapplying the held discount here keeps a discount chosen earlier in force after an
            // onResume reload.
            finalCost = if (originalCost != null && discountAmount != null) {
                NumberUtils.subtractDouble(originalCost!!,
                        discountAmount!!
                )
            } else {
                originalCost
            }
            tvFinalCost.text = "" + finalCost
            // The discount option appears only after an order has loaded, and the error observer
            // hides it again.
            tvSaleWay.setShow(true)

        })
        viewModel.errorLiveData.observe(this, Observer<ApiException> {
            tvSaleWay.setShow(false)
            hideLoading()
            ToastUtils.showLongToast(this@BikeCostDetailsActivity, it.message)
        })

        userViewModel.userData.observe(this, Observer<UserData> {
            val balance = it?.campusUserDO?.balance?.toDouble()
            val virtualBalance = it?.campusUserDO?.virtualBalance?.toDouble()
            hideLoading()
            // finalCost and the balances can still be null here, for example if the order never
            // loaded.
            startActivity<PayBikeCostActivity>("orderId" to orderId, "finalCost" to finalCost, "balance" to balance, "virtualBalance" to virtualBalance, "discountType" to discountType, "discountId" to discountId)
        })

        userViewModel.userError.observe(this, Observer<ApiException> {
            ToastUtils.showShortToast(this@BikeCostDetailsActivity, it?.message)
            hideLoading()
        })

    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.SELECT_DISCOUNT) {
            val discountName = data?.getStringExtra("discountName")
            tvSaleWay.text = data?.getStringExtra("discountName")
            // getDoubleExtra falls back to 0.0 when the extra is absent, so the amount becomes
            // null only when no result intent was returned.
            discountAmount = data?.getDoubleExtra("discountAmount", 0.0)
            discountType = data?.getStringExtra("discountType")
            discountId = data?.getStringExtra("discountId")
            //如果有选择使用的优惠，则抵消费用
            if (discountName == null || discountName.isEmpty()) {
                tvSaleWay.text = "选择优惠方式"
                tvSaleWay.setTextColor(resources.getColor(R.color.colorAppText))
            } else {
                tvSaleWay.text = discountName
                tvSaleWay.setTextColor(resources.getColor(R.color.colorAppYellowText))

            }
            // With no usable discount, the final cost falls back to the original and the discount
            // field shows 0.
            if (discountAmount == 0.0 || discountAmount == null) {
                finalCost = originalCost
                tvFinalCost.text = "" + finalCost
                tvSale.text = "0"
            } else {
                tvSale.text = discountAmount.toString()
                //获取点击优惠后确认按钮后的扣取了优惠的金额  即未选择则默认应支付金额，否则为实际支付金额
                finalCost = NumberUtils.subtractDouble(originalCost!!, discountAmount!!)
                tvFinalCost.text = "" + finalCost

            }
        }
    }

}
