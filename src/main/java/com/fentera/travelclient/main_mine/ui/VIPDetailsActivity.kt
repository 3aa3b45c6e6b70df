/*
 * Shows the VIP packages and passes the chosen package and payment channel on to PayActivity.
 * initData reads vipType, builds the header grid (4 columns) and the package grid (3 columns), the
 * alert dialog and the click handlers, then starts the load. initViews observes vipDetails and
 * vipError, which fill or hide the content and end the loading state. initViews reads viewModel,
 * which initData assigns, so initData must run first or the lateinit access throws. selectedVip is
 * shared state: a package tap or newly loaded data sets it, and the open and pay buttons read it.
 */
package com.fentera.travelclient.main_mine.ui

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.AppVipItemVO
import com.fentera.travelclient.common.data.VipDetailsData
import com.fentera.travelclient.common.model.PayChannel
import com.fentera.travelclient.common.model.RechargeType
import com.fentera.travelclient.identification.ui.IdentificationGuard
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.ui.mine.MineRefreshFlag
import com.fentera.travelclient.main_mine.viewmodel.VipViewModel
import com.fentera.travelclient.main_mine.ui.adapter.VipDetailsAdapter
import com.fentera.travelclient.main_mine.ui.adapter.VipDetailsHeadAdapter
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.widget.TextAlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import kotlinx.android.synthetic.main.activity_vip_details.*
import org.jetbrains.anko.startActivity

class VIPDetailsActivity : BaseActivity() {

    private lateinit var viewModel: VipViewModel
    private lateinit var headAdapter: VipDetailsHeadAdapter
    private lateinit var vipAdapter: VipDetailsAdapter

    private var vipType = 0

    //会员充值参数
    private lateinit var alertDialog: TextAlertDialog
    /**
     * Taken from the loaded data and joined to the package's vipPricePackage, with a comma between
     * them, to build the cardId extra.
     */
    private var vipClass: String? = null
    /**
     * Stays null until a tap or a successful load picks a package, and the open button does
     * nothing else while it is null.
     */
    private var selectedVip: AppVipItemVO? = null



    /**
     * Runs every time the screen comes back to the foreground, including the return from
     * PayActivity, so both conditions are checked again at that point.
     */
    override fun onResume() {
        super.onResume()
        //任一条件成立则关闭当前界面
        if (IdentificationGuard.check() || MineRefreshFlag.isRefreshNeeded()) {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

        // Passed on unchanged to PayActivity: MineFragment passes 1 (a purchase refreshes Mine);
        // a missing extra falls back to 0 (the deposit flag).
        vipType = intent.getIntExtra("vipType", 0)

        setToolBar(toolbar, tvToolbarTitle, "会员")
        initLoadingDialog()
        viewModel = ViewModelProviders.of(this).get(VipViewModel::class.java)

        rvHead.layoutManager = GridLayoutManager(this, 4)
        headAdapter = VipDetailsHeadAdapter()
        headAdapter.bindToRecyclerView(rvHead)

        rvVip.layoutManager = GridLayoutManager(this, 3)
        vipAdapter = VipDetailsAdapter()
        vipAdapter.bindToRecyclerView(rvVip)

        // The reset listener closes the whole screen, so dismissing the unavailable or error
        // message also leaves this page.
        alertDialog = TextAlertDialog(this, true).apply {
            setResetListener(object : TextAlertDialog.OnResetListener {
                override fun onReset(dialog: TextAlertDialog) {
                    dialog.cancel()
                    finish()
                }
            })
        }
        // Stores the tapped package and moves the highlight to it; the cast expects the adapter's
        // items to be AppVipItemVO.
        rvVip.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                selectedVip = adapter?.getItem(position) as AppVipItemVO

                vipAdapter.setSelectedPosition(position)
            }
        })

        // Both observers call hideLoading, so the indicator closes on success and on failure.
        showLoading()
        viewModel.loadVipDetails()

        btOpenVip.setOnClickListener {

            val vip = selectedVip
            if (vip == null) {
                ToastUtils.showShortToast(this, "请选择充值金额")
                return@setOnClickListener
            }
            // The payment panel only opens once a package is chosen, and it shows that package's
            // price.
            tvMoney.text = vip.price.toString()
            llSelectBuyWay.setShow(true)
        }

        // Checking one channel clears the other, so at most one is checked, though both may be
        // unchecked.
        cbWeChatPay.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cbAliPay.isChecked = false
            }
        }

        cbAliPay.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cbWeChatPay.isChecked = false
            }
        }

        llCancelService.setOnClickListener {

            llSelectBuyWay.setShow(false)
        }

        btPay.setOnClickListener {
            if (!cbWeChatPay.isChecked && !cbAliPay.isChecked) {
                ToastUtils.showShortToast(this, "请选择支付方式")
                return@setOnClickListener
            }
            llSelectBuyWay.setShow(false)

            if (cbWeChatPay.isChecked) {
                // For example, vipClass "A" and vipPricePackage "3" give cardId "A,3". The price
                // is sent as a Double.
                startActivity<PayActivity>(
                        "payType" to RechargeType.VIP,
                        "vipType" to vipType,
                        "payMethod" to PayChannel.WEIXIN,
                        "money" to selectedVip?.price?.toDouble(),
                        "cardId" to "$vipClass," + selectedVip?.vipPricePackage
                )
            } else {
                if (cbAliPay.isChecked) {
                    startActivity<PayActivity>(
                            "payType" to RechargeType.VIP,
                            "vipType" to vipType,
                            "payMethod" to PayChannel.ZHIFUBAO,
                            "money" to selectedVip?.price?.toDouble(),
                            "cardId" to "$vipClass," + selectedVip?.vipPricePackage
                    )
                }
            }
        }

    }

    override fun initViews() {
        viewModel.vipDetails.observe(this, Observer {data: VipDetailsData? ->
            if (data == null) {
                flVipDetails.setShow(false)
                alertDialog.showTitleAndContent("温馨提示", "所在区域暂时无法使用")
            } else {
                flVipDetails.setShow(true)
            }
            vipClass = data?.vipClass
            headAdapter.setNewData(data?.vipHeader)
            vipAdapter.setNewData(data?.vipData)
            tvContent.text = data?.content
            // The first package is preselected, so the open button works without a tap. With three
            // packages, position 0 is highlighted and stored.
            if (!data?.vipData.isNullOrEmpty()) {
                vipAdapter.setSelectedPosition(0)
                selectedVip = vipAdapter.getItem(0) as AppVipItemVO?
            }
            hideLoading()
        })
        viewModel.vipError.observe(this, Observer { error: ApiException? ->
            flVipDetails.setShow(false)
            alertDialog.showTitleAndContent("温馨提示", error?.message) //获取会员信息失败
            hideLoading()
        })

    }

    override fun getLayoutId(): Int = R.layout.activity_vip_details
}
