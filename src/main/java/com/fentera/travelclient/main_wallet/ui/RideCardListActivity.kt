/*
 * Lists ride cards and lets the user choose one and pay for it by WeChat or Alipay. initData
 * builds the view model, adapter and dialog, wires the listeners, shows loading and requests the
 * cards. initViews observes the results: the first card becomes the default selection, while an
 * empty list or an error opens the dialog. The selection fields are written by the load observer
 * and by item clicks, and are read by the pay button as extras for PayActivity.
 */
package com.fentera.travelclient.main_wallet.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.RideCardData
import com.fentera.travelclient.common.model.PayChannel
import com.fentera.travelclient.common.model.RechargeType
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_wallet.ui.adapter.RideCardListAdapter
import com.fentera.travelclient.main_wallet.ui.wallet.WalletRefreshState
import com.fentera.travelclient.main_wallet.viewmodel.RideCardViewModel
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.widget.CardDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_ride_card_details.*
import org.jetbrains.anko.intentFor

class RideCardListActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_ride_card_details
    }

    private lateinit var viewModel: RideCardViewModel

    private lateinit var cardAdapter: RideCardListAdapter

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(RideCardViewModel::class.java)
        setToolBar(toolbar, tvToolbarTitle, "")
        cardAdapter = RideCardListAdapter()

        rvRideCard.layoutManager = LinearLayoutManager(this@RideCardListActivity, LinearLayoutManager.VERTICAL, false)
        cardAdapter.bindToRecyclerView(rvRideCard)
        // The dialog must exist before bindEvents runs, because bindEvents registers its close
        // listener on this lateinit field.
        dialog = CardDialog(this@RideCardListActivity)
        bindEvents()
        showLoading()
        // The reply arrives through rideCards or rideCardsError, and both observers hide the
        // loading indicator.
        viewModel.loadRideCards()
    }

    override fun onResume() {
        super.onResume()
        // This flag is only read here and is not reset, so the screen closes on every resume while
        // the flag stays set.
        if (WalletRefreshState.refreshNeeded) {
            finish()
        }
    }

    /**
     * These fields stay null until the list loads or a card is tapped, and are passed to
     * PayActivity as they are.
     */
    private var selectedUuid: String? = null
    private var cost: Double? = null

    private lateinit var dialog: CardDialog
    private fun bindEvents() {
        // The dialog only opens for an empty list or a load error, so closing it leaves the
        // screen.
        dialog.setCloseListener(object : CardDialog.OnCloseListener {
            override fun onClose() {
                finish()
            }
        })
        cardAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                // This cast assumes the adapter holds only RideCardData items.
                val data = adapter.data[position] as RideCardData
                selectedUuid = data.uuid
                cardAdapter.setSelectedUuid(selectedUuid)
                cost = data.cost.toDouble()
                // The text comes from Double.toString, so a cost of 30 shows as "30.0".
                tvMoney.text =cost.toString()
                showRemark(data.remark)
            }
        })
        btBuy.setOnClickListener {
            llSelectBuyWay.setShow(true)
        }
        llCancelService.setOnClickListener {
            llSelectBuyWay.setShow(false)
        }
        // Checking one box clears the other, but both boxes can still be unchecked at once.
        cbWeChatPay.setOnCheckedChangeListener { compoundButton, b ->
            if (b)
                cbAliPay.isChecked = false
        }
        cbAliPay.setOnCheckedChangeListener { compoundButton, b ->
            if (b)
                cbWeChatPay.isChecked = false
        }
        btPay.setOnClickListener {
            // If neither box is checked, tapping pay does nothing.
            if(cbWeChatPay.isChecked) {
                startActivity(intentFor<PayActivity>("payType" to RechargeType.MONTHLY_CARD, "payMethod" to PayChannel.WEIXIN, "money" to cost, "cardId" to selectedUuid))
            } else if(cbAliPay.isChecked) {
                startActivity(intentFor<PayActivity>("payType" to RechargeType.MONTHLY_CARD, "payMethod" to PayChannel.ZHIFUBAO, "money" to cost, "cardId" to selectedUuid))
            }
        }
    }

    override fun initViews() {
        viewModel.rideCards.observe(this, Observer {
            if (it != null && it.isNotEmpty()) {
                cardAdapter.setNewData(it)
                // The first card supplies the default price and card id, just as a tap would.
                cost = it[0].cost.toDouble()
                selectedUuid = it[0].uuid
                tvMoney.text = cost.toString()
                showRemark(it[0].remark)
            }else{
                // A null or empty list shows the dialog with no message.
                dialog.showContent("")
            }
            hideLoading()
        })
        viewModel.rideCardsError.observe(this, Observer {
            dialog.showContent(it?.message)
            hideLoading()
        })
    }

    private fun showRemark(remark:String?){
        // Clearing the text stops a previous card's remark from staying on screen when a card with
        // no remark is chosen.
        if(remark.isNullOrEmpty()) {
            tvContent.text = ""
            return
        }
        tvContent.text = remark
    }

}
