/*
 * Shows the user's deposit apply records in a paged list with pull-to-refresh and load-more. The
 * page field is shared by the listeners and the observers. It is reset to 1 before a fresh load,
 * and the records observer reads it to decide whether a response replaces the list or is appended,
 * then advances it. Requests go through DepositViewModel, and results or errors come back through
 * its depositRecords and recordsError LiveData, whose observers also close the loading dialog and
 * the refresh spinner.
 */
package com.fentera.travelclient.main_wallet.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_wallet.ui.adapter.DepositApplyAdapter
import com.fentera.travelclient.main_wallet.viewmodel.DepositViewModel
import kotlinx.android.synthetic.main.activity_deposit_apply_record.*

class DepositApplyRecordActivity : BaseActivity() {

    private lateinit var viewModel: DepositViewModel
    private lateinit var adapter: DepositApplyAdapter
    // Number of the next page to request, where 1 means the next response replaces the list; after
    // the first page arrives it becomes 2, so the first load-more asks for page 2.
    private var page = 1

    override fun getLayoutId() = R.layout.activity_deposit_apply_record

    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(toolbar, tvToolbarTitle, "")
        initLoadingDialog()

        rvApplyRecord.layoutManager = LinearLayoutManager(this)
        adapter = DepositApplyAdapter()
        adapter.bindToRecyclerView(rvApplyRecord)

        viewModel = ViewModelProviders.of(this).get(DepositViewModel::class.java)

        showLoading()
        viewModel.loadDepositRecords()

        refreshLayout.setOnRefreshListener {
            page = 1
            viewModel.loadDepositRecords()
            // The spinner is stopped as soon as the request is issued, and the observers stop it
            // again when a result or error arrives.
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }
        }

        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener({
            // Fewer than 20 items means the first page was not full, so no further page is
            // requested; for example, with 15 items load-more simply ends.
            if (adapter.itemCount < 20) {
                adapter.loadMoreEnd()
            } else {
                viewModel.loadDepositRecords(page)
            }
        }, rvApplyRecord)
    }

    override fun initViews() {
        viewModel.depositRecords.observe(this, Observer { data ->
            if (page == 1) {
                if (!data.isNullOrEmpty()) {
                    adapter.setNewData(data)
                    page++
                    rvApplyRecord.setShow(true)
                    layoutNoList.setShow(false)
                } else {
                    adapter.clearData()
                    rvApplyRecord.setShow(false)
                    layoutNoList.setShow(true)
                    tvNoList.text = "没有找到结果！"
                }
            } else if (page > 1) {
                // An empty later page marks the end of the list and leaves page unchanged.
                if (!data.isNullOrEmpty()) {
                    adapter.addData(data)
                    adapter.loadMoreComplete()
                    page += 1
                } else {
                    adapter.loadMoreEnd()
                }
            }
            hideLoading()
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }
        })

        viewModel.recordsError.observe(this, Observer { error ->
            if (page == 1) {
                // A first-page failure replaces the list with the error text, while a later-page
                // failure keeps the loaded items, marks load-more as failed and leaves page
                // unchanged, so the same page is requested again.
                rvApplyRecord.setShow(false)
                layoutNoList.setShow(true)
                tvNoList.text = error.message
            } else {
                ToastUtils.showShortToast(this, error.message)
                adapter.loadMoreFail()
            }
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }
            hideLoading()
        })
    }
}
