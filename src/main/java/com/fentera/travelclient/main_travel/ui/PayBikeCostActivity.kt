/*
 * Shows the fare for a bike order and pays it from the account balance, WeChat or Alipay. The
 * values arrive as intent extras, which initData reads into fields. The chosen checkbox decides
 * the arguments given to PayViewModel.payForBike. Results come back through the view model's
 * LiveData observers and through CodeEvent messages on RxBus. The WeChat data stored by the
 * wxSuccess observer is what the CodeEvent handler later reads. On success the code sets
 * ToggleState.orderChanged, opens MainActivity and closes, and onResume also closes the screen
 * whenever that shared flag is set.
 */
package com.fentera.travelclient.main_travel.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.baselibrary.util.RxBus
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.common.event.CodeEvent
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.PayOrderData
import com.fentera.travelclient.common.data.WXSuccessData
import com.fentera.travelclient.common.model.PayChannel
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.ui.main.ToggleState
import com.fentera.travelclient.pay.PayViewModel
import com.fentera.travelclient.widget.TextAlertDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.intentFor
import java.util.Objects

class PayBikeCostActivity : BaseActivity() {

    /**
     * Read from the "orderId" extra. Every payForBike call unwraps it with !!, so a missing extra
     * throws on tapping pay.
     */
    private var orderId: String? = null

    /**
     * Amount due, shown as Double.toString, so 5 displays as "5.0".
     */
    private var finalCost = 0.0

    private var balance = 0.0

    private var virtualBalance = 0.0

    private var discountType: String? = null

    private var discountId: String? = null

    private lateinit var payViewModel: PayViewModel

    /**
     * Set by the wxSuccess observer and read by the CodeEvent handler. It is cleared after each
     * event, so one stored value serves one event only.
     */
    private var wxSuccessData: WXSuccessData? = null

    private lateinit var errorDialog: TextAlertDialog

    override fun getLayoutId(): Int = R.layout.activity_pay_bike_cost

    override fun initData(bundle: Bundle?) {
        payViewModel = ViewModelProviders.of(this).get(PayViewModel::class.java)

        val toolbar = findViewById<Toolbar>(ResourceIds.Id.toolbar)
        val toolbarTitle = findViewById<TextView>(ResourceIds.Id.tvToolbarTitle)
        setToolBar(toolbar,toolbarTitle,getString(R.string.pay))

        initLoadingDialog()
        errorDialog = TextAlertDialog(this, true)

        // Subscribes before the extras are read. The handler only uses wxSuccessData and
        // payViewModel, which are already in place or set later by an observer.
        bindEvents()

        orderId = intent.getStringExtra("orderId")
        finalCost = intent.getDoubleExtra("finalCost", 0.0)
        balance = intent.getDoubleExtra("balance", 0.0)
        virtualBalance = intent.getDoubleExtra("virtualBalance", 0.0)
        discountType = intent.getStringExtra("discountType")
        discountId = intent.getStringExtra("discountId")

        val tvCost = findViewById<TextView>(ResourceIds.Id.tvCost)
        tvCost.text = finalCost.toString()
        val tvBalanceExplain = findViewById<TextView>(ResourceIds.Id.tvBalanceExplain)
        // Both balances come from extras that default to 0.0 when absent.
        tvBalanceExplain.text = "充值余额" + balance + "元,赠送余额" + virtualBalance + "元"

        // Split the fare between the recharged balance and the remainder
        var cashAmount = 0.0
        var balanceAmount = 0.0
        if (balance + virtualBalance < finalCost) {
            balanceAmount = finalCost
        } else if (balance < finalCost) {
            balanceAmount = balance
            cashAmount = NumberUtils.subtractDouble(finalCost, balance)
        } else {
            balanceAmount = finalCost
        }

        val cbBalancePay = findViewById<AppCompatCheckBox>(ResourceIds.Id.cbBalancePay)
        // The three checkbox listeners keep at most one method checked. Checking one unchecks the
        // other two. Those boxes' listeners then get false and do nothing, so the calls do not
        // cascade. Unchecking a box leaves the others alone.
        cbBalancePay.setOnCheckedChangeListener { _, b ->
            if(b){
                findViewById<AppCompatCheckBox>(ResourceIds.Id.cbAliPay).isChecked = false
                findViewById<AppCompatCheckBox>(ResourceIds.Id.cbWeChatPay).isChecked = false
            }
        }
        val cbWeChatPay = findViewById<AppCompatCheckBox>(ResourceIds.Id.cbWeChatPay)
        cbWeChatPay.setOnCheckedChangeListener { _, b ->
            if(b){
                findViewById<AppCompatCheckBox>(ResourceIds.Id.cbAliPay).isChecked = false
                findViewById<AppCompatCheckBox>(ResourceIds.Id.cbBalancePay).isChecked = false
            }
        }
        val cbAliPay = findViewById<AppCompatCheckBox>(ResourceIds.Id.cbAliPay)
        cbAliPay.setOnCheckedChangeListener { _, b ->
            if(b){
                findViewById<AppCompatCheckBox>(ResourceIds.Id.cbWeChatPay).isChecked = false
                findViewById<AppCompatCheckBox>(ResourceIds.Id.cbBalancePay).isChecked = false
            }
        }

        errorDialog.setResetListener(object : TextAlertDialog.OnResetListener {
            // Dismissing the failure dialog flags the order for reloading and leaves this screen.
            override fun onReset(imageDialog: TextAlertDialog) {
                imageDialog.cancel()
                RideStatus.reloadOrder = true
                finish()
            }
        })

        // The 7th argument of payForBike carries discountId for a ride card and the 8th carries it
        // for a coupon. The other one stays null.
        findViewById<Button>(ResourceIds.Id.btGoToPay).setOnClickListener {
            // Balance pay sends the split worked out above, with no third amount and no channel.
            if (cbBalancePay.isChecked) {
                showLoading()
                if (!discountType.isNullOrEmpty()){
                    when(discountType){
                        "DISCOUNT_TYPE_RIDE_CARD" -> {
                            payViewModel.payForBike(this@PayBikeCostActivity,orderId!!,balanceAmount,cashAmount,null,null,discountId,null)
                        }
                        "DISCOUNT_TYPE_COUPON" -> {
                            payViewModel.payForBike(this@PayBikeCostActivity,orderId!!,balanceAmount,cashAmount,null,null,null,discountId)
                        }
                    }
                }else{
                    payViewModel.payForBike(this@PayBikeCostActivity,orderId!!,balanceAmount, cashAmount,null, null, null, null)
                }
            } else if(cbWeChatPay.isChecked){
                showLoading()
                when(discountType){
                    "DISCOUNT_TYPE_RIDE_CARD" -> {
                        payViewModel.payForBike(this@PayBikeCostActivity,orderId!!,0.0,0.0,finalCost,PayChannel.WEIXIN,discountId,null)
                    }
                    "DISCOUNT_TYPE_COUPON" -> {
                        payViewModel.payForBike(this@PayBikeCostActivity,orderId!!,0.0,0.0,finalCost,PayChannel.WEIXIN,null,discountId)
                    }
                    else -> {
                        payViewModel.payForBike(this@PayBikeCostActivity,orderId!!,0.0,0.0,finalCost,PayChannel.WEIXIN,null, null)
                    }
                }
            } else if(cbAliPay.isChecked){
                showLoading()
                when(discountType){
                    "DISCOUNT_TYPE_RIDE_CARD" -> {
                        payViewModel.payForBike(this@PayBikeCostActivity,orderId!!,0.0,0.0,finalCost,PayChannel.ZHIFUBAO,discountId,null)
                    }
                    "DISCOUNT_TYPE_COUPON" -> {
                        payViewModel.payForBike(this@PayBikeCostActivity,orderId!!,0.0,0.0,finalCost,PayChannel.ZHIFUBAO,null,discountId)
                    }
                    else -> {
                        payViewModel.payForBike(this@PayBikeCostActivity,orderId!!,0.0,0.0,finalCost,PayChannel.ZHIFUBAO,null, null)
                    }
                }
            }else{
                // Reached when no checkbox is checked. No request is made and no loading is shown.
                ToastUtils.showShortToast(this@PayBikeCostActivity,"请选择支付方式！！！")
            }
        }
    }

    override fun initViews() {
        // payOrder, emptyPayResult and queryResult are all handled as success. Each sets the flag
        // that onResume checks, opens MainActivity and closes this screen.
        payViewModel.payOrder.observe(this, Observer<PayOrderData?> {
            ToggleState.orderChanged = true
            hideLoading()
            startActivity(intentFor<MainActivity>())
            finish()
        })
        // Observed as Objects, the same type as queryResult, and handled exactly like payOrder.
        payViewModel.emptyPayResult.observe(this, Observer<Objects>{
            ToggleState.orderChanged = true
            hideLoading()
            startActivity(intentFor<MainActivity>())
            finish()
        })
        payViewModel.payError.observe(this, Observer {
            hideLoading()
            // The dialog's reset listener then sets RideStatus.reloadOrder and closes the screen.
            errorDialog.showTitleAndContent("支付失败",it?.message)
        })
        payViewModel.wxSuccess.observe(this,Observer {
            // Only stores the data. Polling or closing waits for a CodeEvent to arrive in
            // bindEvents.
            wxSuccessData = it
        })
        payViewModel.wxPayError.observe(this, Observer {
            hideLoading()
            // Code 200 on this error stream counts as success and follows the same path as
            // payOrder. Any other code shows the failure dialog.
            if (it.code == 200){
                ToggleState.orderChanged = true
                startActivity(intentFor<MainActivity>())
                finish()
            }else{
                errorDialog.showTitleAndContent("支付失败",it?.message)
            }
        })
        // The result of pollPayStatus, started from the code 0 branch of bindEvents.
        payViewModel.queryResult.observe(this, Observer<Objects>{
            ToggleState.orderChanged = true
            hideLoading()
            startActivity(intentFor<MainActivity>())
            finish()
        })
        payViewModel.queryError.observe(this, Observer {
            hideLoading()
            errorDialog.showTitleAndContent("支付失败",it?.message)
        })
    }

    override fun onResume() {
        super.onResume()

        // ToggleState.orderChanged is shared state that this class sets but never clears. So any
        // later resume with the flag still true closes the screen at once, whichever code set it.
        if(ToggleState.orderChanged){
            finish()
        }
    }

    override fun onPause() {
        super.onPause()

        // The loading dialog is dropped on every pause, for example when another app comes to the
        // front. An outcome that comes later is shown by the observers or the CodeEvent handler,
        // not by the loading dialog.
        hideLoading()
    }

    private fun bindEvents() {
        // The subscription is kept in eventDisposables and delivered on the main thread, so the
        // handler can touch views and call finish directly.
        eventDisposables.add(RxBus.toObservable(CodeEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    when (it.code) {
                        0 -> {
                            // Code 0 polls the pay status only when the stored WeChat data has a
                            // non-empty id and is a bike order. Otherwise it sets
                            // ToggleState.orderChanged and closes this screen.
                            if (wxSuccessData != null && !wxSuccessData!!.id.isNullOrEmpty() && wxSuccessData!!.isUserBikeOrder) {
                                payViewModel.pollPayStatus(wxSuccessData!!.id!!)
                            }else {
                                ToggleState.orderChanged = true
                                finish()
                            }
                        }
                        -1, -2 -> {
                            if (wxSuccessData != null && wxSuccessData!!.isUserBikeOrder) {
                                ToastUtils.showLongToast(this@PayBikeCostActivity, "支付失败[${it.code}]")
                                finish()
                            }
                        }
                    }

                    // Runs for every code, including ones not matched above. A second event
                    // therefore takes the code 0 else path or ignores -1 and -2.
                    wxSuccessData = null
                })
    }

}
