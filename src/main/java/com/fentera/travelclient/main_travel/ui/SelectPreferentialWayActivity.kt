/*
 * Lets the user pick one discount for an order, either the wallet's ride card or a single coupon,
 * and hands that choice back to the calling screen. initData reads the current discount from the
 * intent, binds the two lists and asks BikeOrderViewModel to load the order. The orderLiveData
 * observer fills the ride card and coupon sections and re-marks the incoming selection. Each click
 * toggles the four discount fields, clears the other kind of discount and calls returnDiscount,
 * which sets the result and closes the screen.
 */
package com.fentera.travelclient.main_travel.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentera.baselibrary.setInvisible
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.CouponData
import com.fentera.travelclient.common.data.WalletVO
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.fence.BikeOrderViewModel
import com.fentera.travelclient.main_travel.ui.adapter.RidingCardDetailsListAdapter
import com.fentera.travelclient.main_wallet.ui.adapter.CouponListAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import kotlinx.android.synthetic.main.activity_select_preferential_way.*

class SelectPreferentialWayActivity : BaseActivity() {
    private lateinit var viewModel: BikeOrderViewModel
    private var ridingCardAdapter: RidingCardDetailsListAdapter? = null
    private var couponAdapter: CouponListAdapter? = null
    // Kept from the loaded order so the ride-card click handler can read its title, uuid and
    // discount amount.
    private var walletVO: WalletVO? = null
    // These four fields hold the current choice; empty strings and 0.0 mean no discount, and
    // returnDiscount sends all four back.
    private var discountName: String? = null
    private var discountId: String? = null
    private var discountType: String? = null
    private var discountAmount: Double? = null

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(BikeOrderViewModel::class.java)
        // Falls back to 0.0 when the extra is missing, which keeps the ride card unchecked in the
        // order observer.
        discountAmount = intent.getDoubleExtra("discountAmount",0.0)
        discountType = intent.getStringExtra("discountType")
        discountId = intent.getStringExtra("discountId")
        setupViews()
        showLoading()
        val orderId = intent.getStringExtra("orderId")
        // The !! throws if the caller started this screen without an "orderId" extra.
        viewModel.loadOrder(orderId!!)
    }

    override fun initViews() {
        viewModel.orderLiveData.observe(this, Observer {
            // With no wallet and no coupons, only the empty-state view is shown, and the return
            // skips the rest of the observer.
            if (it.walletVO == null && (it.couponVOList == null || it.couponVOList.isEmpty())) {
                llNoCoupon.setShow(true)
                svContent.setShow(false)
                hideLoading()
                return@Observer
            }
            llNoCoupon.setShow(false)
            svContent.setShow(true)
            //骑行卡信息
            if (it.walletVO != null) {
                llRideCard.setShow(true)
                walletVO = it.walletVO
                tvCouponCardName.text = walletVO?.title
                tvCouponCardDays.text = it.walletVO.remainDay
                ridingCardAdapter?.setNewData(it.walletVO.description)

                // Restores the check only when the incoming discount was the ride card with a
                // nonzero amount; a ride-card type with amount 0.0 stays unchecked.
                if (discountType == "DISCOUNT_TYPE_RIDE_CARD" && discountAmount != 0.0) {
                    ivCheckRidingCard.setInvisible(false)
                }
            } else {
                llRideCard.setShow(false)
            }

            //优惠券信息
            if (!it.couponVOList.isNullOrEmpty()) {
                llCoupon.setShow(true)
                couponAdapter?.setNewData(it.couponVOList)
                if (discountType == "DISCOUNT_TYPE_COUPON") {
                    // Highlights the coupon whose uuid matches the incoming discountId.
                    couponAdapter?.setSelectedUuid(discountId)
                }
            } else {
                llCoupon.setShow(false)
            }

            hideLoading()
        })
        // A failed load ends the spinner and shows the error message as a toast.
        viewModel.errorLiveData.observe(this, Observer {
            hideLoading()
            ToastUtils.showShortToast(this, it.message)
        })
    }

    private fun setupViews() {
        setToolBar(toolbar, tvToolbarTitle, "选择优惠方式")
        initLoadingDialog()
        ridingCardAdapter = RidingCardDetailsListAdapter()
        rvRidingCardDetails.run {
            layoutManager = LinearLayoutManager(this@SelectPreferentialWayActivity, LinearLayoutManager.VERTICAL, false)
            ridingCardAdapter?.bindToRecyclerView(rvRidingCardDetails)
        }
        couponAdapter = CouponListAdapter()
        rvCoupon.run {
            layoutManager = LinearLayoutManager(this@SelectPreferentialWayActivity, LinearLayoutManager.VERTICAL, false)
            couponAdapter?.bindToRecyclerView(rvCoupon)
        }

        // The check icon's visibility is the toggle state: invisible means the ride card is not
        // selected. The coupon highlight is cleared first so only one discount looks selected.
        rlRideCard.setOnClickListener {

            couponAdapter?.refreshCheckedCoupon(null)

            //选择骑行卡
            if (ivCheckRidingCard.visibility == View.INVISIBLE) {
                ivCheckRidingCard.setInvisible(false)
                discountName = walletVO?.title
                discountType = "DISCOUNT_TYPE_RIDE_CARD"
                discountId = walletVO?.uuid
                // If walletVO is null this yields null, and returnDiscount then finishes without
                // setting a result.
                discountAmount = walletVO?.discountAmount?.toDouble()
            } else {
                ivCheckRidingCard.setInvisible(true)
                discountName = ""
                discountType = ""
                discountId = ""
                discountAmount = 0.0
            }
            returnDiscount()
        }

        rvCoupon.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                ivCheckRidingCard.setInvisible(true)
                val data = adapter?.data as MutableList<CouponData>
                // The clicked coupon is highlighted before the select-or-clear decision below is
                // made.
                couponAdapter?.refreshCheckedCoupon(data[position].uuid)

                //选择优惠券
                if (discountId.isNullOrEmpty() || discountId != data[position].uuid) {
                    //选择新的优惠券
                    discountName = data[position].name
                    // A coupon whose uuid differs from discountId replaces the choice. Tapping the
                    // stored one again clears it: with discountId "c1", tapping c1 empties all
                    // four fields.
                    discountType = "DISCOUNT_TYPE_COUPON"
                    discountId = data[position].uuid
                    discountAmount = data[position].discountAmount.toDouble()
                } else if (discountId == data[position].uuid){
                    //重复选择优惠券，则清空
                    discountName = ""
                    discountType = ""
                    discountId = ""
                    discountAmount = 0.0
                }

                returnDiscount()

            }
        })
    }

    /**
     * 将选择的优惠方式返回给上一页
     */
    fun returnDiscount() {
        // A result is set only when discountAmount is non-null; the !! then requires the name,
        // type and id to be non-null too.
        if (discountAmount != null) {
            val intent = Intent()
            intent.putExtra("discountName", discountName!!)
            intent.putExtra("discountAmount", discountAmount!!)
            intent.putExtra("discountType", discountType!!)
            intent.putExtra("discountId", discountId!!)
            setResult(Activity.RESULT_OK, intent)
        }
        // Runs on both paths, so one click always closes the screen.
        finish()
    }

    // Layout that supplies the synthetic view references used above.
    override fun getLayoutId(): Int {
        return R.layout.activity_select_preferential_way
    }


}
