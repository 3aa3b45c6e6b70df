/*
 * Shows the user's bill records, paged by a cursor token returned with each result instead of by
 * page numbers. initData creates the view model and adapter, wires refresh and load-more, and
 * requests with an empty token, while initViews observes results and errors, reading the viewModel
 * that initData must already have set. nextPageToken links the two: when it is empty the next
 * result replaces the list, otherwise the result is appended.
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
import com.fentera.travelclient.main_wallet.ui.record.adapter.OrderRecordAdapter
import kotlinx.android.synthetic.main.activity_order_record.*

class OrderRecordActivity : BaseActivity() {

    private lateinit var viewModel: WalletRecordViewModel
    private lateinit var adapter: OrderRecordAdapter
    // Cursor for the next request; an empty value stands for the first page, and it is overwritten
    // only by a non-empty token from a result.
    private var nextPageToken = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_order_record
    }

    override fun initViews() {
        viewModel.orderRecord.observe(this, Observer { data ->
            val token:String? = data?.nextPageToken
            // An empty cursor means this result is the first page, so it replaces any existing
            // list.
            if (nextPageToken.isEmpty()) {
                adapter.setNewData(data.data)
                // no cursor back: this first page is the only one
                if (token.isNullOrEmpty()) adapter.loadMoreEnd()
            } else if (nextPageToken.isNotEmpty()) {
                // A token in the result means more pages remain, so the footer resets for another
                // load; without one the list ends here.
                if (!token.isNullOrEmpty()) {
                    adapter.addData(data.data)
                    adapter.loadMoreComplete()
                } else {
                    adapter.addData(data.data)
                    adapter.loadMoreEnd()
                }
            }
            // A missing token leaves the old cursor in place, so the list stays in append mode
            // until a refresh clears it.
            if (!token.isNullOrEmpty()) {
                nextPageToken = token
            }
            hideLoading()
            if (rvFresh.isRefreshing) {
                rvFresh.setRefreshing(false)
            }
        })
        // Same split as the result observer: first-page errors show a toast, later ones mark the
        // footer as failed.
        viewModel.orderRecordError.observe(this, Observer { error ->
            if (nextPageToken.isEmpty()) {
                hideLoading()
                ToastUtils.showShortToast(this, error?.message)
            } else {
                adapter.loadMoreFail()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        //ViewModel
        viewModel = ViewModelProviders.of(this@OrderRecordActivity).get(WalletRecordViewModel::class.java)
        //标题
        setToolBar(toolbar, tvToolbarTitle, "账单明细")
        //加载弹窗
        initLoadingDialog()
        //列表初始化
        adapter = OrderRecordAdapter()
        val layoutManager = LinearLayoutManager(this@OrderRecordActivity, RecyclerView.VERTICAL, false)
        rvOrderRecord.layoutManager = layoutManager
        adapter.bindToRecyclerView(rvOrderRecord)
        // 刷新
        rvFresh.setOnRefreshListener {
            // Clearing the cursor makes the next result replace the list.
            nextPageToken = ""
            viewModel.loadOrderRecords(nextPageToken)
            if (rvFresh.isRefreshing) {
                rvFresh.setRefreshing(false)
            }
        }
        // 加载
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener({
            if (adapter.itemCount < 20) {
                adapter.loadMoreEnd()
            } else {
                viewModel.loadOrderRecords(nextPageToken)
            }
        }, rvOrderRecord)
        //加载
        showLoading()
        viewModel.loadOrderRecords(nextPageToken)
    }

}
