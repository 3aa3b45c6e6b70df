/*
 * Lets the user pick a recharge amount and a payment channel, then opens PayActivity with both.
 * The preset amount views and the custom amount dialog all route through setFinalAmount, which
 * keeps selectedAmount and the tvFinalMoney label in step, while updatePresetBackgrounds
 * highlights the chosen option. The two payment checkboxes uncheck each other, and the recharge
 * button reads selectedAmount and whichever box is checked. Each time the screen returns to the
 * foreground, a set WalletRefreshState.refreshNeeded flag closes it.
 */
package com.fentera.travelclient.main_wallet.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.model.PayChannel
import com.fentera.travelclient.common.model.RechargeType
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_wallet.ui.wallet.WalletRefreshState
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.widget.CustomChargeDialog
import kotlinx.android.synthetic.main.activity_recharge_old.*
import org.jetbrains.anko.intentFor

/**
 * 充值页面
 */
class OldRechargeActivity : BaseActivity() {

    // 当前选择的充值金额
    private var selectedAmount: Double? = null
    /**
     * Created in initData before bindEvents runs, because bindEvents registers the sure and cancel
     * listeners on it through safe calls that would silently do nothing while it is still null.
     */
    private var rechargeDialog: CustomChargeDialog? = null

    override fun getLayoutId() = R.layout.activity_recharge_old

    override fun initViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {

        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        val tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolBar, tvToolbarTitle, getString(R.string.recharge_balance))

        initLoadingDialog()

        rechargeDialog = CustomChargeDialog(this)

        bindEvents()

        // Preselects 5.0, so selectedAmount and the label already hold a valid amount before the
        // user taps anything.
        setFinalAmount("5.0")
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, not only at creation, so a flag set while another screen was on
        // top closes this one when the user comes back.
        if (WalletRefreshState.refreshNeeded) {
            ToastUtils.showShortToast(this, "")
            finish()
        }
    }

    private fun bindEvents() {
        // updatePresetBackgrounds already sets this amount through setFinalAmount, so the
        // assignment below stores the same value again.
        tv5yuan.setOnClickListener {
            updatePresetBackgrounds(0)
            selectedAmount = 5.0

        }
        tv10yuan.setOnClickListener {
            updatePresetBackgrounds(1)
            selectedAmount = 10.0

        }
        tv20yuan.setOnClickListener {
            updatePresetBackgrounds(2)
            selectedAmount = 20.0
        }
        // Only highlights the custom option and opens the dialog; selectedAmount keeps its
        // previous value until the user confirms an amount in the dialog.
        tvCustomYuan.setOnClickListener {
            updatePresetBackgrounds(3)
            rechargeDialog?.show()
        }

        rechargeDialog?.setOnSure(object : CustomChargeDialog.ChargeSureListener {
            override fun onSure(dialog: CustomChargeDialog, money: String) {
                // Amounts below 0.01 are refused with a toast and the dialog stays open. An
                // accepted value, for example "12.5", becomes both the custom label and
                // selectedAmount 12.5.
                if (money.toDouble() >= 0.01) {
                    tvCustomYuan.text = "$money"
                    setFinalAmount(money)
                    dialog.cancel()
                } else {
                    ToastUtils.showShortToast(
                        this@OldRechargeActivity,
                        "充值金额不能少于0.01"
                    )
                }
            }
        })
        rechargeDialog?.setOnCancel(object : CustomChargeDialog.ChargeCancelListener {
            override fun onCancel(dialog: CustomChargeDialog) {
                dialog.cancel()
                // Cancelling falls back to the first preset, which restores the custom label text
                // and resets the amount to 5.0.
                updatePresetBackgrounds(0)
            }
        })

        // 微信支付选择切换
        cbWeChatPay.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Unchecking the other box keeps at most one channel selected, but both boxes may
                // still be unchecked at the same time.
                cbAliPay.isChecked = false
            }
        }

        // 支付宝支付选择切换
        cbAliPay.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cbWeChatPay.isChecked = false
            }
        }

        btRecharge.setOnClickListener {
            val amount = selectedAmount
            // Copying the field into a local lets the null check smart-cast it, and the check also
            // rejects zero or negative amounts.
            if (amount != null && amount > 0) {
                // The checked channel becomes payMethod; the amount is passed as a Double under
                // "money", with RECHARGE as payType.
                if (cbWeChatPay.isChecked) {
                    startActivity(
                        intentFor<PayActivity>("payType" to RechargeType.RECHARGE, "payMethod" to PayChannel.WEIXIN, "money" to amount)
                    )
                } else if (cbAliPay.isChecked) {
                    startActivity(
                        intentFor<PayActivity>("payType" to RechargeType.RECHARGE, "payMethod" to PayChannel.ZHIFUBAO, "money" to amount)
                    )
                } else {
                    ToastUtils.showShortToast(this, "")
                }
            } else {
                ToastUtils.showShortToast(this, "充值金额需要大于0")
            }

        }
    }

    /**
     * Indexes 0 to 2 highlight one preset, reset the custom label and set that preset's fixed
     * amount. Index 3 only highlights the custom option and leaves the amount and label alone. Any
     * other index changes nothing.
     */
    private fun updatePresetBackgrounds(index: Int) {
        when (index) {
            0 -> {
                tv5yuan.setBackgroundResource(R.drawable.shape_radius_5_yellow)
                tv10yuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tv20yuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tvCustomYuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tvCustomYuan.text = getString(R.string.recharge_custom)
                setFinalAmount("5.0")
            }

            1 -> {
                tv5yuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tv10yuan.setBackgroundResource(R.drawable.shape_radius_5_yellow)
                tv20yuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tvCustomYuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tvCustomYuan.text = getString(R.string.recharge_custom)
                setFinalAmount("10.0")
            }

            2 -> {
                tv5yuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tv10yuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tv20yuan.setBackgroundResource(R.drawable.shape_radius_5_yellow)
                tvCustomYuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tvCustomYuan.text = getString(R.string.recharge_custom)
                setFinalAmount("20.0")
            }

            3 -> {
                tv5yuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tv10yuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tv20yuan.setBackgroundResource(R.drawable.shape_radius_5_light_gray)
                tvCustomYuan.setBackgroundResource(R.drawable.shape_radius_5_yellow)
            }
        }
    }

    private fun setFinalAmount(money: String) {
        selectedAmount = money.toDouble()
        tvFinalMoney.text = "$money"
    }

}
