/*
 * Shows the user's trips in a paged list with pull-to-refresh and load-more, and opens
 * MyTripDetailsActivity for a tapped trip. Pages of 20 are requested from TripViewModel using
 * currentPage. The myTrips observer uses currentPage to decide whether a result replaces or
 * extends the list, and it advances the page only when data arrives. Errors leave currentPage
 * unchanged, so the next attempt asks for the same page.
 */
package com.fentera.travelclient.main_mine.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.MyTripData
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.viewmodel.TripViewModel
import kotlinx.android.synthetic.main.activity_my_trip.*

class MyTripActivity : BaseActivity() {
    private lateinit var tripViewModel: TripViewModel
    private var tripAdapter: MyTripAdapter? = null
    // Number of the next page to request; 1 means the list is reloaded from the start.
    private var currentPage = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_my_trip
    }

    override fun initData(savedInstanceState: Bundle?) {
        tripViewModel = ViewModelProviders.of(this).get(TripViewModel::class.java)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolbar, toolbarTitle, getString(R.string.my_trip))
        //进度对话框,请求数据结束需要调用hideLoading方法隐藏
        initLoadingDialog()

        tripAdapter = MyTripAdapter()
        rvMyTrip.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        tripAdapter?.bindToRecyclerView(rvMyTrip)
        refreshLayout.setOnRefreshListener {
            currentPage = 1
            tripViewModel.loadMyTrips(currentPage, 20)

            // The spinner is cleared right away rather than on response; the observers also clear
            // it.
            if (refreshLayout.isRefreshing) refreshLayout.isRefreshing = false
        }

        tripAdapter!!.disableLoadMoreIfNotFullPage()
        tripAdapter!!.setOnLoadMoreListener({
            // Fewer than 20 items means the first page was not full, so the footer shows the end
            // without making a request.
            if (tripAdapter!!.itemCount < 20) {
                tripAdapter!!.loadMoreEnd()
            } else tripViewModel.loadMyTrips(currentPage, 20)
        }, rvMyTrip)

        tripAdapter?.setOnItemClickListener { adapter, view, position ->
            val trip = adapter.data[position] as MyTripData

            startActivity(Intent(this, MyTripDetailsActivity::class.java).putExtra("MyTripData", trip))
        }

        showLoading()
        tripViewModel.loadMyTrips(currentPage, 20)
    }

    override fun initViews() {
        // For example, a first call returning 20 trips replaces the list and moves currentPage to
        // 2. A load-more returning 5 trips appends them and moves it to 3, and a later empty page
        // ends loading. An empty first page clears the list instead.
        tripViewModel.myTrips.observe(this, Observer<List<MyTripData>?> {
            if (currentPage == 1) {
                if (!it.isNullOrEmpty()) {
                    tripAdapter?.setNewData(it)
                    currentPage++
                } else {
                    tripAdapter?.clearData()
                    ToastUtils.showShortToast(this, "没有找到结果！")
                }
            } else if (currentPage > 1) {
                if (!it.isNullOrEmpty()) {
                    tripAdapter?.addData(it)
                    tripAdapter?.loadMoreComplete()
                    currentPage++
                } else {
                    tripAdapter?.loadMoreEnd()
                }
            }
            hideLoading() // 关闭进度对话框

            if (refreshLayout.isRefreshing) refreshLayout.isRefreshing = false


        })

        tripViewModel.myTripsError.observe(this, Observer<ApiException> {
            if (refreshLayout.isRefreshing) refreshLayout.isRefreshing = false
            // Marks the load-more footer as failed; since currentPage was not advanced, a retry
            // requests the same page.
            tripAdapter?.loadMoreFail()
            hideLoading()
            ToastUtils.showShortToast(this, it.message)
        })
    }
}
