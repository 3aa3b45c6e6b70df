/*
 * Shows the user's deposit records as a paged list, requesting twenty per page through
 * WalletRecordViewModel. initData builds the view model and adapter, wires pull-to-refresh and
 * load-more, and sends the first request, while initViews observes the results and errors.
 * initViews reads viewModel, so initData must have run first. pageIndex decides whether a result
 * replaces the list (page 1) or is appended to it.
 */
package com.fentera.travelclient.main_wallet.ui.record

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_wallet.viewmodel.WalletRecordViewModel
import com.fentera.travelclient.main_wallet.ui.record.adapter.DepositRecordAdapter
import kotlinx.android.synthetic.main.activity_deposit_record.*

class DepositRecordActivity : BaseActivity() {

    private lateinit var viewModel: WalletRecordViewModel
    private lateinit var adapter: DepositRecordAdapter
    // 1-based number of the next page to request; it moves forward only when a non-empty page
    // arrives, so an empty or failed page is asked for again with the same number.
    private var pageIndex = 1


    override fun getLayoutId(): Int {
        return R.layout.activity_deposit_record
    }

    override fun initViews() {
        viewModel.depositRecords.observe(this, Observer { list ->
            if (pageIndex == 1) {
                if (list.isNullOrEmpty()) {
                    adapter.clearData()
                    ToastUtils.showShortToast(this, "没有找到结果！")
                } else {
                    adapter.setNewData(list)
                    // Now 2, so the next result is appended instead of replacing the list.
                    pageIndex++
                }
            } else if (pageIndex > 1) {
                if (list.isNullOrEmpty()) {
                    // An empty later page means there are no more records, so the footer switches
                    // to its end state.
                    adapter.loadMoreEnd()
                } else {
                    adapter.addData(list)
                    adapter.loadMoreComplete()
                    pageIndex++
                }
            }
            hideLoading()
            if (rvFresh.isRefreshing) {
                rvFresh.setRefreshing(false)
            }
        })
        // A first-page error shows as a toast, while a later-page error only marks the load-more
        // footer as failed.
        viewModel.depositRecordsError.observe(this, Observer { error ->
            if (pageIndex == 1) {
                hideLoading()
                ToastUtils.showShortToast(this, error?.message)
            } else if (pageIndex > 1) {
                adapter.loadMoreFail()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        //ViewModel
        viewModel = ViewModelProviders.of(this@DepositRecordActivity).get(WalletRecordViewModel::class.java)
        //标题
        setToolBar(toolbar, tvToolbarTitle, "押金明细")
        //加载弹窗
        initLoadingDialog()
        //列表初始化
        adapter = DepositRecordAdapter()
        val layoutManager = LinearLayoutManager(this@DepositRecordActivity, RecyclerView.VERTICAL, false)
        rvDepositRecord.layoutManager = layoutManager
        adapter.bindToRecyclerView(rvDepositRecord)
        // 刷新
        rvFresh.setOnRefreshListener {
            // Back to page 1 so the observer replaces the list rather than appending to it.
            pageIndex = 1
            viewModel.loadDepositRecords(pageIndex, 20)
            if (rvFresh.isRefreshing) {
                rvFresh.setRefreshing(false)
            }
        }
        // 加载
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener({
            // Fewer than 20 items means the first page was already short, e.g. 13 records, so
            // there is no further page to fetch.
            if (adapter.itemCount < 20) {
                adapter.loadMoreEnd()
            } else {
                viewModel.loadDepositRecords(pageIndex, 20)
            }
        }, rvDepositRecord)
        //加载
        showLoading()
        viewModel.loadDepositRecords(pageIndex, 20)
    }

}
