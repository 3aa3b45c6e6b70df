/*
 * Runs one payment behind a loading layout. initData reads the payment details from the intent and
 * starts an Alipay or WeChat payment through PayViewModel. initViews observes the view model's
 * LiveData: a success result marks which screens need refreshing through setPaidFlags and then
 * closes the page, and any error shows a toast and closes it. For WeChat, a CodeEvent from RxBus
 * decides what happens next, using the WXSuccessData kept in payData; a code of 0 may start
 * pollPayStatus, whose queryResult or queryError then ends the activity.
 */
package com.fentera.travelclient.pay

import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.util.RxBus
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.event.CodeEvent
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.WXSuccessData
import com.fentera.travelclient.common.model.PayChannel
import com.fentera.travelclient.common.model.RechargeType
import com.fentera.travelclient.identification.ui.IdentificationGuard
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.ui.mine.MineRefreshFlag
import com.fentera.travelclient.main_travel.ui.main.ToggleState
import com.fentera.travelclient.main_wallet.ui.wallet.WalletRefreshState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class PayActivity : BaseActivity() {
    private lateinit var payViewModel: PayViewModel
    private var payType: RechargeType? = null
    private var vipType: Int = 0
    private var payData: WXSuccessData? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun initData(savedInstanceState: Bundle?) {
        payViewModel = ViewModelProviders.of(this).get(PayViewModel::class.java)
        // The intent must carry payType and payMethod, because these non-null casts throw if
        // either extra is absent.
        payType = intent.getSerializableExtra("payType") as RechargeType
        vipType = intent.getIntExtra("vipType",0)
        val payMethod = intent.getSerializableExtra("payMethod") as PayChannel
        // If the intent has no money extra, the payment starts with an amount of 0.0.
        val money = intent.getDoubleExtra("money", 0.00)
        val cardId = intent.getStringExtra("cardId")
        when (payMethod) {
            PayChannel.ZHIFUBAO -> {
                payViewModel.payAlipay(this, payType!!, money, cardId)
            }
            PayChannel.WEIXIN -> {
                // The CodeEvent subscription is set up before payWechat runs, so it already exists
                // when the WeChat result comes back.
                bindEvents()
                payViewModel.payWechat(this, payType!!, money, cardId)
            }
            else -> {
                ToastUtils.showShortToast(this, "请选择支付方式")
                finish()
            }
        }
    }

    override fun initViews() {
        // An empty-order result counts as paid, just like a successful status query.
        payViewModel.orderEmptyResult.observe(this, { _ ->
            setPaidFlags()
            finish()
        })
        payViewModel.alipayError.observe(this, Observer { e ->
            ToastUtils.showLongToast(this, e?.message)
            finish()
        })
        // The WeChat success data is only stored here; the page stays open until a CodeEvent
        // arrives.
        payViewModel.wxSuccess.observe(this, Observer { data ->
            payData = data
        })
        payViewModel.wxPayError.observe(this, Observer { e ->
            ToastUtils.showLongToast(this, e?.message)
            finish()
        })
        payViewModel.queryResult.observe(this, Observer {
            setPaidFlags()
            finish()
        })
        payViewModel.queryError.observe(this, Observer { e ->
            ToastUtils.showLongToast(this, e?.message)
            finish()
        })
    }

    private fun bindEvents() {
        eventDisposables.add(RxBus.toObservable(CodeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CodeEvent> {
                override fun accept(event: CodeEvent) {
                        // Only the codes 0, -1 and -2 are handled. Any other code leaves the page
                        // open but still clears payData below.
                        when (event.code) {
                            0 -> {
                                if (payData != null) {
                                    val orderId = payData!!.id
                                    if(!orderId.isNullOrEmpty()){
                                        // A rental deposit order closes the page without polling,
                                        // so setPaidFlags is not called for it.
                                        if (!payData!!.isUserBikeOrder) {
                                            //非租赁押金订单的就请求后台
                                            payViewModel.pollPayStatus(orderId)
                                        } else {
                                            //租赁押金订单的就直接关闭界面
                                            finish()
                                        }
                                    }else{
                                        finish()
                                    }
                                } else {
                                    finish()
                                }
                            }
                            -1,-2 -> {
                                // A failure code closes the page; for a rental deposit order, or
                                // with no payData, it does not toast.
                                if (payData != null) {
                                    val isUserBikeOrder = payData!!.isUserBikeOrder
                                    if (!isUserBikeOrder) {
                                        ToastUtils.showLongToast(
                                            this@PayActivity,
                                            "支付失败[" + event.code + "]"
                                        )
                                    }
                                }
                                finish()
                            }
                        }

                    // payData is cleared after every event. A second event without a new wxSuccess
                    // value therefore finds it null and closes the page without polling.
                    payData = null
                }
            }))
    }

    /**
     * A null payType sets no flags. With VIP, a vipType of 0 sets the deposit flag and any other
     * value refreshes the mine screen. RECHARGE and MONTHLY_CARD both mark the wallet for refresh,
     * and any other type sets nothing.
     */
    private fun setPaidFlags() {
        if (payType != null) {
            when (payType!!) {
                RechargeType.DEPOSIT -> IdentificationGuard.setRequirePayDepositFlag(true)
                RechargeType.RECHARGE -> WalletRefreshState.refreshNeeded = true
                RechargeType.PAYMENT_ORDER -> ToggleState.orderChanged = true
                RechargeType.MONTHLY_CARD -> WalletRefreshState.refreshNeeded = true
                RechargeType.VIP -> {
                    if(vipType==0){
                        IdentificationGuard.setRequirePayDepositFlag(true)
                    }else{
                        MineRefreshFlag.setRefreshNeeded(true)
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        //拦截手机返回按键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back on key-up stops the default back handling from running after
            // onKeyDown has already closed the page.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the page directly on key-down without calling super.
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
