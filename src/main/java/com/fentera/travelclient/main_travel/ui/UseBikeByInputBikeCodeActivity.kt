/*
 * Lets the user type a bike code, fetches that bike's details through BikeViewModel and shows them
 * in a UseBikeDialog. Confirming that dialog calls endRide with the bike's uuid and the current
 * coordinates. TripMapViewModel supplies those coordinates through location observers that keep
 * latitude, longitude and locationErrorMessage in step. A successful result sets ToggleState flags
 * and opens MainActivity. A failure shows either a recharge prompt or a plain alert. initViews
 * reads the lateinit view models, so initData must run before it.
 */
package com.fentera.travelclient.main_travel.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.viewmodel.BikeViewModel
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.ui.main.ToggleState
import com.fentera.travelclient.main_wallet.ui.RechargeActivity
import com.fentera.travelclient.map.TripMapViewModel
import com.fentera.travelclient.widget.CommDialog
import com.fentera.travelclient.widget.ImageAlertDialog
import com.fentera.travelclient.widget.UseBikeDialog
import com.fentera.travelclient.widget.code_input_view.VerifyCodeView
import kotlinx.android.synthetic.main.activity_use_bike_by_input_bike_code.*
import org.jetbrains.anko.intentFor

class UseBikeByInputBikeCodeActivity : BaseActivity() {

    private var latitude: Double? = null
    private var longitude: Double? = null
    /**
     * Starts non-null so that confirming before any location callback arrives shows this failure
     * text; null means a fix is held.
     */
    private var locationErrorMessage: String? = "定位失败，请检查定位后重试"

    override fun getLayoutId(): Int = R.layout.activity_use_bike_by_input_bike_code
    override fun initData(savedInstanceState: Bundle?) {
        bikeViewModel = ViewModelProvider(this).get(BikeViewModel::class.java)
        mapViewModel = ViewModelProvider(this).get(TripMapViewModel::class.java)
        // Location results arrive later through the locationLiveData and errorMessageLiveData
        // observers registered in initViews.
        mapViewModel.startLocation(this)
        setToolBar(toolbar, tvToolbarTitle, getString(R.string.use_bike))
        initLoadingDialog()
        bindEvents()
    }

    private fun bindEvents() {
        verifyCodeView.requestFocus()
        verifyCodeView.setInputCompleteListener(object : VerifyCodeView.InputCompleteCallback {
            override fun onInputCompleted() {
            }

            override fun onInputCleared() {
            }

        })
        btUseBike.setOnClickListener {
            // An empty or null code sends no request and only shows a toast.
            if (verifyCodeView.editContent.isNullOrEmpty()) {
                ToastUtils.showShortToast(this, "请输入车辆编号")
                return@setOnClickListener
            }

            // This loading indicator is hidden by either the useBikeDetails or the
            // useBikeDetailsError observer, whichever fires.
            showLoading()
            bikeViewModel.loadBikeDetails(verifyCodeView.editContent)
        }
        // Shows detail-load failures; its reset button only closes it.
        errorImageDialog = ImageAlertDialog(
            this,
            imageResId = R.drawable.ic_common_error,
            resetText = getString(R.string.sure)
        )
        errorImageDialog.setResetListener(object : ImageAlertDialog.OnResetListener {
            override fun onReset(imageDialog: ImageAlertDialog) {
                imageDialog.cancel()
            }
        })
        userBikeDialog = UseBikeDialog(this)
        userBikeDialog.setOnSureListener(object : UseBikeDialog.OnSureListener {
            override fun onSure(dialog: UseBikeDialog) {
                // Without a location fix the ride cannot be started
                if (locationErrorMessage != null) {
                    // The bike dialog stays open here, so the user can confirm again once a
                    // location fix arrives.
                    alertDialog.setNormalMessage(locationErrorMessage)
                    alertDialog.show()
                    return
                }
                dialog.cancel()
                showLoading()
                // The !! operators rely on bikeUuid having been set by the details observer before
                // the dialog was shown. Both location observers write all three location fields
                // together, so a null message means coordinates were stored.
                bikeViewModel.endRide(bikeUuid!!, latitude!!, longitude!!)
            }
        })
        userBikeDialog.setOnCancelListener(object : UseBikeDialog.OnCancelListener {
            override fun onCancel(dialog: UseBikeDialog) {
                dialog.cancel()
            }
        })
        alertDialog = CommDialog(this)
        alertDialog.setSingleButton("我知道了") {
            it.cancel()
        }
        // Used only for error code -3001. Its button opens RechargeActivity without closing this
        // dialog.
        intentRechargeDialog = CommDialog(this)
        intentRechargeDialog.setPositiveButton("去充值") {
            startActivity(intentFor<RechargeActivity>())
        }
    }

    override fun initViews() {
        mapViewModel.locationLiveData.observe(this, Observer {
            latitude = it.latitude
            longitude = it.longitude
            locationErrorMessage = null
        })

        // Clears the coordinates so that a stale fix cannot be sent after a location failure.
        mapViewModel.errorMessageLiveData.observe(this, Observer {
            latitude = null
            longitude = null
            locationErrorMessage = it
        })

        bikeViewModel.useBikeDetails.observe(this, Observer {

            // Kept for the later endRide call made from the dialog's sure listener.
            bikeUuid = it?.bikeUuid

            // For a null detail, or a null field, toString() on the nullable value yields the text
            // "null" rather than throwing.
            userBikeDialog.showBikeInfo(
                bikeCode = it?.bikeCode,
                costExplain = it?.funcOverview,
                power = it?.bikePower.toString(),
                distance = it?.bikeMileage.toString(),
                freeTime = it?.testTime.toString()
            )
            hideLoading()

        })

        bikeViewModel.useBikeDetailsError.observe(this, Observer {
                        errorImageDialog.showText(it?.message)
                        hideLoading()
        })
        bikeViewModel.endRideResult.observe(this, Observer {

            // The ToggleState flags are set before MainActivity is started.
            ToggleState.orderChanged = true
            ToggleState.showAllFences = true

            startActivity(intentFor<MainActivity>())
        })
        bikeViewModel.endRideError.observe(this, Observer {
            // For example, code -3001 shows the recharge dialog with the server message; any other
            // code, or a null error, shows the generic alert.
            when (it?.code) {
                -3001 -> {
                    intentRechargeDialog.setNormalMessage(it?.message)
                    intentRechargeDialog.show()
                }
                else -> {
                    alertDialog.setNormalMessage(it?.message)
                    alertDialog.show()
                }

            }
            hideLoading()
        })
    }

    /**
     * Stays null until the first successful details result arrives.
     */
    private var bikeUuid: String? = null
    private lateinit var bikeViewModel: BikeViewModel
    private lateinit var errorImageDialog: ImageAlertDialog
    private lateinit var userBikeDialog: UseBikeDialog
    private lateinit var alertDialog: CommDialog
    private lateinit var intentRechargeDialog: CommDialog
    private lateinit var mapViewModel: TripMapViewModel
}
