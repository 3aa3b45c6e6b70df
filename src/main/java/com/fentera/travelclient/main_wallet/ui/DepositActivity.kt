/*
 * Shows the deposit screen for one campus and drives the single action button through a small
 * state machine. The intent supplies the campus id, the amount and whether a deposit is paid. When
 * unpaid, the button is set to pay at once; when paid, details come from DepositViewModel, and the
 * depositDetails observer picks between returning the deposit and cancelling a pending return. The
 * `action` field is the shared state: a button tap reads it to choose which confirmation to show,
 * and the confirm listener reads it again to call applyReturn or cancelReturn. A successful apply
 * or cancel reloads the details, so the screen re-renders from the returned status.
 */
package com.fentera.travelclient.main_wallet.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.setInvisible
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.DepositDetailsData
import com.fentera.travelclient.identification.ui.IdentificationActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_wallet.viewmodel.DepositViewModel
import com.fentera.travelclient.widget.ImageAlertDialog
import com.fentera.travelclient.widget.TextAlertDialog
import kotlinx.android.synthetic.main.activity_deposit.*
import org.jetbrains.anko.intentFor

/**
 * <p>
 * Describe:押金详情
 */
class DepositActivity : BaseActivity() {

    private lateinit var viewModel: DepositViewModel
    /**
     * Read both on the button tap and on the confirmation's sure button, so a change between those
     * two steps would send the other request.
     */
    private var action : Int = 0//操作状态
    /**
     * Equal to the initial value of `action`, so until a state is chosen a button tap matches no
     * branch in bindEvents and does nothing.
     */
    private val actionIdle : Int = 0
    private val actionPay : Int = 1
    private val actionReturn : Int = 2
    private val actionCancelReturn : Int = 3
    private var campusId: String? = null
    /**
     * Only ever filled from the intent; both the unpaid view and the paid view show this value,
     * not an amount from the loaded details.
     */
    private var depositAmount :String? = ""//押金金额
    private lateinit var errorDialog: ImageAlertDialog
    private lateinit var otherCampusDialog : TextAlertDialog
    private lateinit var unableToPayDialog : TextAlertDialog//无法缴纳提示
    private lateinit var depositDialog : TextAlertDialog//声明（申请退押金，取消申请）
    private lateinit var depositAlertDialog : TextAlertDialog//警告提示（申请退押金，取消申请失败）

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(DepositViewModel::class.java)

        // Compared with AppSettings.campusId before paying and with the loaded details' campus,
        // and passed as non-null to applyReturn.
        campusId = intent.getStringExtra("campusId")
        //押金金额：兼容已缴押金处理，未缴押金处理
        depositAmount = intent.getStringExtra("deposit")
        val deposited = intent.getBooleanExtra("deposited",false)//是否已缴押金


        setToolBar(toolbar,tvToolbarTitle,"押金")
        //通常加载框
        initLoadingDialog()
        //加载失败
        errorDialog = ImageAlertDialog(
            context = this,
            imageResId = R.drawable.ic_common_error,
            sureText = getString(R.string.sure),
            cancelText = getString(R.string.retry)
        )
        //提示无法缴纳
        otherCampusDialog = TextAlertDialog(context = this,mustClick = true)
        unableToPayDialog = TextAlertDialog(context = this, mustClick = true)
        //操作提示（取消、确定）
        depositDialog = TextAlertDialog(context = this)
        //申请退押金提示
        depositAlertDialog = TextAlertDialog(context = this)

        bindEvents()


        // The unpaid path makes no network call and sets the pay state directly.
        if (!deposited){//未缴押金
            tvDepositStatus.text = getString(R.string.deposit_un)
            action = actionPay
            llDeposit.setShow(true)
            llReturningDeposit.setShow(false)
            tvDepositStatus.text = getString(R.string.deposit_un)
            tvDeposit.text = depositAmount
            btHandleDeposit.text = getString(R.string.pay)
        }else{//已缴押金
            // The loading dialog stays up until the details observer or the details error observer
            // hides it.
            showLoading()
            viewModel.loadDepositDetails()
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the screen closes once the flag is set while it is in the
        // background.
        if (RideCardFinishState.isFinishRequested) {
            finish()
        }
    }

    override fun initViews() {
        // Status 0 is handled as a return request already in progress; any other status, including
        // a null payload, falls into the paid branch that offers a return.
        viewModel.depositDetails.observe(this, Observer<DepositDetailsData> { data ->
            if (data?.status == 0){

                // Both sides are nullable strings, so a missing campusId extra and a null campus
                // count as equal here.
                if (campusId == data?.campus){//在当前区域，进行操作

                    action = actionCancelReturn
                    llDeposit.setShow(false)
                    llReturningDeposit.setShow(true)

                    btHandleDeposit.text = getString(R.string.deposit_cancel_return)

                }else{//在其他区域，不进行操作
                    // otherCampusDialog is must-click, and its reset listener finishes the
                    // activity, so this dead-end state cannot be left open.
                    otherCampusDialog.showTitleAndContent(
                        "温馨提示",
                        "您有其他区域正在退押金，无法操作此区域"
                    )
                    // Hiding both the amount row and the button leaves no action reachable in this
                    // state.
                    llDeposit.setInvisible(true)
                    btHandleDeposit.setInvisible(true)
                }

            }else {//已缴押金
                action = actionReturn
                llDeposit.setShow(true)
                llReturningDeposit.setShow(false)

                tvDepositStatus.text = getString(R.string.deposit_my)
                tvDeposit.text = depositAmount
                btHandleDeposit.text = getString(R.string.deposit_return)

            }
            // Hides the loading shown by initData, by a retry, or by a confirmed apply or cancel
            // whose reload ended here.
            hideLoading()
        })

        // Resetting to actionIdle is what makes errorDialog's buttons retry or finish; in any
        // other state they only close the dialog.
        viewModel.depositDetailsError.observe(this, Observer<ApiException> { t ->
            action = actionIdle
            hideLoading()
            errorDialog.showText(t?.message)
        })

        // Success is not rendered directly; the reload keeps the loading up, and the next
        // depositDetails value sets `action` again and hides it.
        viewModel.applyReturnData.observe(this, Observer<Any> {
            viewModel.loadDepositDetails()
        })
        // A failure leaves `action` unchanged, so the same button can be tapped again.
        viewModel.applyReturnError.observe(this, Observer<ApiException> { t ->
            hideLoading()
            depositAlertDialog.showTitleAndContent(
                "申请退押金失败",
                t?.message
            )
        })

        viewModel.cancelReturnData.observe(this, Observer<Any> {
            viewModel.loadDepositDetails()
        })
        viewModel.cancelReturnError.observe(this, Observer<ApiException> { t ->
            hideLoading()
            depositAlertDialog.showTitleAndContent(
                "取消申请退押金失败",
                t?.message
            )
        })
    }

    private fun bindEvents() {
        btHandleDeposit.setOnClickListener {
            when(action){
                actionPay -> {
                    // Paying is allowed only when the campus stored in AppSettings equals the
                    // campus passed to this screen; any other value, null included, shows the
                    // refusal dialog.
                    if (AppSettings.campusId == campusId){//在当前区域，可以缴纳
                        startActivity(intentFor<IdentificationActivity>())
                    }else{//其他区域不能续费
                        unableToPayDialog.showTitleAndContent(
                            "无法缴纳",
                            "只能给当前区域缴纳押金"
                        )
                    }
                }

                actionReturn -> {
                    depositDialog.showTitleAndContent(
                        "退押金",
                        "申请退押金后账户将冻结\n不能租用车辆"
                    )
                }
                actionCancelReturn -> {
                    depositDialog.showTitleAndContent(
                        "取消申请",
                        "确定取消申请退押金吗？"
                    )
                }
            }
        }

        //确定（申请退押金，取消申请 dialog）
        depositDialog.setSureListener(object : TextAlertDialog.OnSureListener {
            override fun onSure(imageDialog: TextAlertDialog) {
                imageDialog.cancel()
                // Hidden later by one of the two error observers or by the details observer after
                // the reload.
                showLoading()
                when(action){
                    actionReturn -> {
                        // The `!!` throws if the screen was opened without a campusId extra.
                        viewModel.applyReturn(campusId!!)
                    }
                    actionCancelReturn -> {
                        viewModel.cancelReturn()
                    }
                }
            }
        })
        //取消（申请退押金，取消申请 dialog）
        depositDialog.setCancelListener(object : TextAlertDialog.OnCancelListener {
            override fun onCancel(imageDialog: TextAlertDialog) {
                imageDialog.cancel()
            }
        })

        //确定（申请退押金失败，取消申请dialog）
        depositAlertDialog.setSureListener(object : TextAlertDialog.OnSureListener {
            override fun onSure(imageDialog: TextAlertDialog) {
                imageDialog.cancel()
            }

        })


        errorDialog.setSureListener(object : ImageAlertDialog.OnSureListener {
            override fun onSure(imageDialog: ImageAlertDialog) {
                imageDialog.cancel()
                // Retries only after a failed details load, since only that error observer sets
                // actionIdle.
                if (action == actionIdle){
                    showLoading()
                    viewModel.loadDepositDetails()
                }
            }
        })
        errorDialog.setCancelListener(object : ImageAlertDialog.OnCancelListener {
            override fun onCancel(imageDialog: ImageAlertDialog) {
                imageDialog.cancel()
                if (action == actionIdle)
                    finish()
            }
        })
        otherCampusDialog.setResetListener(object : TextAlertDialog.OnResetListener {
            override fun onReset(imageDialog: TextAlertDialog) {
                imageDialog.cancel()
                finish()
            }
        })
        // Only closes the dialog; the screen stays in the pay state.
        unableToPayDialog.setResetListener(object : TextAlertDialog.OnResetListener {
            override fun onReset(imageDialog: TextAlertDialog) {
                imageDialog.cancel()
            }
        })
    }

    /**
     * The synthetic view references used above resolve against this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_deposit
    }
}
