/*
 * Lets the user pick or type a recharge amount, then starts PayActivity with a chosen payment
 * channel. initData builds the view model and, through bindEvents, the adapter, dialogs and click
 * handlers, then asks for the recharge config. initViews observes the config and error LiveData to
 * fill the amount grid or show an error dialog. Every amount change goes through updateAmounts,
 * which fills the money field and the pay button text. onResume closes the screen once
 * WalletRefreshState.refreshNeeded is set.
 */
package com.fentera.travelclient.main_wallet.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.RechargeConfigData
import com.fentera.travelclient.common.model.PayChannel
import com.fentera.travelclient.common.model.RechargeType
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.fence.RechargeViewModel
import com.fentera.travelclient.main_wallet.ui.adapter.RechargeCostAdapter
import com.fentera.travelclient.main_wallet.ui.wallet.WalletRefreshState
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.widget.CommDialog
import com.fentera.travelclient.widget.CustomChargeDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import org.jetbrains.anko.startActivity
import java.math.BigDecimal

class RechargeActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_recharge

    private lateinit var customChargeMoneyDialog: CustomChargeDialog
    private lateinit var alertDialog: CommDialog
    private lateinit var viewModel: RechargeViewModel
    private lateinit var costAdapter: RechargeCostAdapter
    /**
     * Formatted amount currently chosen, written only by updateAmounts; while it is null the
     * recharge button refuses to open the channel panel.
     */
    private var money: String? = null

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(RechargeViewModel::class.java)
        setToolBar(
            findViewById<Toolbar>(ResourceIds.Id.toolbar),
            findViewById<TextView>(ResourceIds.Id.tvToolbarTitle),
            getString(R.string.recharge_balance)
        )
        initLoadingDialog()
        // Creates costAdapter, customChargeMoneyDialog and alertDialog; the observers registered
        // in initViews use these lateinit fields, so this must run before any config or error is
        // delivered.
        bindEvents()
        showLoading()
        // The loading dialog shown above is hidden by whichever observer, config or error,
        // receives the result.
        viewModel.loadRechargeConfig()
    }

    override fun initViews() {
        viewModel.rechargeConfigLiveData.observe(this, Observer {
            it?.also { data ->
                // a copy: the custom tile added below stays out of the list the LiveData keeps
                costAdapter.setNewData(data.rechargeConfig.toMutableList())
                if (data.anyAmount)
                    // A tile with both amounts null is the custom-amount entry; the click listener
                    // in bindEvents recognises it by exactly that pair of nulls.
                    costAdapter.addData(RechargeConfigData(null, null))
                // Prices the pay button from the first preset so money is set before any tap.
                updateAmounts(
                    data.rechargeConfig[0].rechargeAmount,
                    data.rechargeConfig[0].giftAmount
                )
                findViewById<TextView>(ResourceIds.Id.tvExplain).text = data.remark
                findViewById<LinearLayout>(ResourceIds.Id.llRoot).setShow(true)
            } ?: run { findViewById<LinearLayout>(ResourceIds.Id.llRoot).setShow(false) }
            hideLoading()
        })
        // A load error hides the whole content and reports the message through alertDialog.
        viewModel.rechargeErrorLiveData.observe(this, Observer {
            findViewById<LinearLayout>(ResourceIds.Id.llRoot).setShow(false)
            alertDialog.setNormalMessage(it?.message)
            alertDialog.show()
            hideLoading()
        })
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, including the return from PayActivity; when set, the screen
        // shows a toast and closes instead of keeping the old selection.
        if (WalletRefreshState.refreshNeeded) {
            ToastUtils.showShortToast(this, "充值成功")
            finish()
        }
    }

    private fun bindEvents() {
        costAdapter = RechargeCostAdapter()
        costAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val data = adapter.getItem(position) as RechargeConfigData
                // The custom tile only opens the dialog here; the amount changes only after the
                // dialog confirms.
                if (data.rechargeAmount == null && data.giftAmount == null) {
                    customChargeMoneyDialog.show()
                } else {
                    costAdapter.setSelectedPosition(position)
                    updateAmounts(data.rechargeAmount, data.giftAmount)
                }
            }
        }
        findViewById<RecyclerView>(ResourceIds.Id.rvRechargeCost).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(ResourceIds.Id.rvRechargeCost).adapter = costAdapter
        customChargeMoneyDialog = CustomChargeDialog(this)
        customChargeMoneyDialog.setOnSure(object : CustomChargeDialog.ChargeSureListener {
            override fun onSure(dialog: CustomChargeDialog, money: String) {
                // The lambda parameter money shadows the field, which changes only through
                // updateAmounts; an entry of 0.005 fails the 0.01 floor, while 0.01 passes.
                if (money.isNotEmpty() && money.toDouble() >= 0.01) {
                    costAdapter.setCustomAmount(money)
                    updateAmounts(null, null, BigDecimal(money))
                    dialog.cancel()
                } else {
                    ToastUtils.showShortToast(this@RechargeActivity, "充值金额不能少于0.01")
                }
            }
        })
        customChargeMoneyDialog.setOnCancel(CancelDialogListener())

        alertDialog = CommDialog(this)
        // The single button both closes the dialog and finishes the activity, so any load error
        // ends the recharge screen.
        alertDialog.setSingleButton("我知道了") { it.cancel(); finish() }

        findViewById<Button>(ResourceIds.Id.btRecharge).setOnClickListener {
            // The payment-channel panel llSelectBuyWay opens only for a chosen amount above zero,
            // and it shows that amount.
            if (money != null && money?.toDouble()!! > 0) {
                findViewById<TextView>(ResourceIds.Id.tvMoney).text = "￥$money"
                findViewById<LinearLayout>(ResourceIds.Id.llSelectBuyWay).setShow(true)
            } else {
                ToastUtils.showShortToast(this, "充值金额需要大于0")
            }
        }
        // The two channel boxes act like radio buttons: checking one unchecks the other, though
        // both can still be unchecked, which btPay rejects.
        findViewById<AppCompatCheckBox>(ResourceIds.Id.cbWeChatPay)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) findViewById<AppCompatCheckBox>(ResourceIds.Id.cbAliPay).isChecked = false
            }
        findViewById<AppCompatCheckBox>(ResourceIds.Id.cbAliPay)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) findViewById<AppCompatCheckBox>(ResourceIds.Id.cbWeChatPay).isChecked = false
            }
        findViewById<LinearLayout>(ResourceIds.Id.llCancelService).setOnClickListener {
            findViewById<LinearLayout>(ResourceIds.Id.llSelectBuyWay).setShow(false)
        }
        findViewById<Button>(ResourceIds.Id.btPay).setOnClickListener {
            if (!findViewById<AppCompatCheckBox>(ResourceIds.Id.cbWeChatPay).isChecked
                && !findViewById<AppCompatCheckBox>(ResourceIds.Id.cbAliPay).isChecked
            ) {
                ToastUtils.showShortToast(this, "请选择支付方式")
                return@setOnClickListener
            }
            // The panel is hidden before PayActivity starts; both branches send the same extras
            // except payMethod, with money parsed to a Double from the formatted string.
            findViewById<LinearLayout>(ResourceIds.Id.llSelectBuyWay).setShow(false)
            if (findViewById<AppCompatCheckBox>(ResourceIds.Id.cbWeChatPay).isChecked) {
                startActivity<PayActivity>(
                    "payType" to RechargeType.RECHARGE,
                    "payMethod" to PayChannel.WEIXIN,
                    "money" to money?.toDouble()
                )
            } else if (findViewById<AppCompatCheckBox>(ResourceIds.Id.cbAliPay).isChecked) {
                startActivity<PayActivity>(
                    "payType" to RechargeType.RECHARGE,
                    "payMethod" to PayChannel.ZHIFUBAO,
                    "money" to money?.toDouble()
                )
            }
        }
    }

    /**
     * Presets pass their own amounts with customAmount null; the custom dialog passes nulls plus
     * customAmount, which then decides the button text and money.
     */
    private fun updateAmounts(rechargeAmount: BigDecimal?, giftAmount: BigDecimal?, customAmount: BigDecimal? = null) {
        fun updateGift(recharge: BigDecimal?, gift: BigDecimal?) {
            // The gift row appears only for a nonzero gift: recharge 100 with gift 20 shows the
            // formatted 120 as the total and 20 as the gift, while a gift of 0 hides the row.
            if (recharge != null && gift != null && gift.signum() != 0) {
                findViewById<LinearLayout>(ResourceIds.Id.llGiftExplain).setShow(true)
                findViewById<TextView>(ResourceIds.Id.tvChargeCost).text = NumberUtils.formatMoney(recharge.add(gift)) + "元"
                findViewById<TextView>(ResourceIds.Id.tvGiftCost).text = "元含赠送金额${NumberUtils.formatMoney(gift)}元"
            } else {
                findViewById<LinearLayout>(ResourceIds.Id.llGiftExplain).setShow(false)
            }
        }
        if (customAmount == null) {
            findViewById<Button>(ResourceIds.Id.btRecharge).text =
                "支付￥${NumberUtils.formatMoney(rechargeAmount)}"
            money = NumberUtils.formatMoney(rechargeAmount)
            updateGift(rechargeAmount, giftAmount)
        } else {
            // Hides the gift row first, so it stays hidden unless the loop below finds a matching
            // preset.
            updateGift(customAmount, null)
            // a custom amount equal to a preset one gets that preset's gift
            for (item in costAdapter.data) {
                // compareTo ignores scale, so a custom 100.0 matches a preset 100, where
                // BigDecimal.equals would not; the custom tile's null amount yields null and is
                // skipped.
                if (item.rechargeAmount?.compareTo(customAmount) == 0) {
                    updateGift(item.rechargeAmount, item.giftAmount); break
                }
            }
            findViewById<Button>(ResourceIds.Id.btRecharge).text = "支付￥${NumberUtils
                .formatMoney(customAmount)}"
            money = NumberUtils.formatMoney(customAmount)
        }
    }

    /**
     * A nested class holding no reference to the activity; cancelling the custom dialog only
     * closes it and leaves the current amount unchanged.
     */
    class CancelDialogListener : CustomChargeDialog.ChargeCancelListener {
        override fun onCancel(dialog: CustomChargeDialog) {
            dialog.cancel()
        }
    }
}
