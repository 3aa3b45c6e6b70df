/*
 * Shows the user's coupons in a pull-to-refresh list that loads 20 more at a time. initData
 * creates the view model and adapter, sets up the refresh and load-more listeners, and requests
 * page 1 behind a loading dialog. initViews subscribes to the view model's first-page, later-page
 * and error streams. The page field is the shared cursor: refresh and the first-page stream reset
 * it to 1, each non-empty page moves it forward, and the observer reads it to choose between
 * replacing the list and appending to it. An empty first page or a first-page error swaps the list
 * for the empty view, which shows a message.
 */
package com.fentera.travelclient.main_wallet.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.CouponListData
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.fence.CouponViewModel
import com.fentera.travelclient.main_wallet.ui.adapter.CouponListAdapter
import kotlinx.android.synthetic.main.activity_coupon.*

/**
 * 优惠券
 */
class CouponActivity : BaseActivity() {
    // Created in initData and bound to rvCoupon there; the listeners and the observer reach the
    // adapter through this field.
    private var couponAdapter: CouponListAdapter ? = null
    private lateinit var viewModel: CouponViewModel
    // The next page to request, starting at 1. The observer adds one after each non-empty page, so
    // after a full first page it is 2 and the next load-more asks for page 2.
    private var page = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_coupon
    }

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(CouponViewModel::class.java)
        setToolBar(findViewById(R.id.toolbar), findViewById(R.id.tvToolbarTitle), "优惠劵")
        initLoadingDialog()

        couponAdapter = CouponListAdapter()
        rvCoupon.run {
            layoutManager = LinearLayoutManager(this@CouponActivity, RecyclerView.VERTICAL, false)
        }
        couponAdapter?.bindToRecyclerView(rvCoupon)

        // Pull-to-refresh starts again at page 1 and stops the spinner at once, without waiting
        // for the result.
        refreshLayout.setOnRefreshListener(object  : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                viewModel.loadCoupons(page, 20)
                if (refreshLayout.isRefreshing) {
                    refreshLayout.setRefreshing(false)
                }
            }
        })
        couponAdapter!!.disableLoadMoreIfNotFullPage()
        couponAdapter!!.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // Fewer than 20 items means the first page was not full, so the footer is ended
                // without sending a request.
                if (couponAdapter!!.itemCount < 20) {
                    couponAdapter!!.loadMoreEnd()
                    return
                }
                viewModel.loadCoupons(page, 20)
            }

        }, rvCoupon)
        // The dialog stays up until a result or a first-page error reaches an observer, which
        // hides it.
        showLoading()
        viewModel.loadCoupons(page, 20)
    }

    override fun initViews() {
        val couponObserver = object : Observer<CouponListData> {
            override fun onChanged(data: CouponListData?) {
                // Page 1 either replaces the adapter's data or shows the empty view. Later pages
                // are appended, and an empty later page marks the end of the list.
                if (page == 1) {
                    if (!data?.list.isNullOrEmpty()) {
                        couponAdapter?.setNewData(data?.list)
                        page++
                        rvCoupon.setShow(true)
                        llNoCoupon.setShow(false)
                    } else {
                        couponAdapter?.clearData()
                        rvCoupon.setShow(false)
                        llNoCoupon.setShow(true)
                        tvNoCoupon.text = "还没有优惠卡券哦~"
                    }
                } else if (page > 1) {
                    if (!data?.list.isNullOrEmpty()) {
                        couponAdapter?.addData(data?.list!!)
                        couponAdapter?.loadMoreComplete()
                        page++
                    } else {
                        couponAdapter?.loadMoreEnd()
                    }
                }
                hideLoading()
                if (refreshLayout.isRefreshing) {
                    refreshLayout.setRefreshing(false)
                }
            }
        }
        // A first page replaces the list even when a load-more asked for page 1 again after a refresh
        viewModel.couponLiveData.observe(this, Observer { page = 1; couponObserver.onChanged(it) })
        // load-more pages arrive on moreCouponLiveData; one that a refresh overtook (page back at 1) is dropped
        viewModel.moreCouponLiveData.observe(this, Observer { if (page > 1) couponObserver.onChanged(it) })
        // A failed later page only marks the footer as failed. The page number stays the same, so
        // the next load-more request asks for that page again.
        viewModel.moreCouponErrorLiveData.observe(this, Observer { couponAdapter?.loadMoreFail() })

        viewModel.couponErrorLiveData.observe(this, object : Observer<ApiException> {
            // A first-page failure hides the list and shows the message in the empty view; a
            // load-more failure only stops the load-more footer (above).
            override fun onChanged(error: ApiException) {
                if (refreshLayout.isRefreshing) {
                    refreshLayout.setRefreshing(false)
                }
                hideLoading()
                rvCoupon.setShow(false)
                llNoCoupon.setShow(true)
                tvNoCoupon.text = error.message
            }
        })

    }

}
