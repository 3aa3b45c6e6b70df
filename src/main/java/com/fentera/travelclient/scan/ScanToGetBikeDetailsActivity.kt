/*
 * Scans a code and, with the latest location fix, asks BikeViewModel for that bike's details,
 * shows them in a confirm dialog, and on confirmation calls endRide with the bike's uuid and the
 * coordinates. Location observers keep latitude, longitude and errorMessage in step; the scan and
 * confirm paths read them. Each scan pauses the scanner. The error, cancel and single-button
 * dialogs resume it. A successful endRide sets ToggleState flags and opens MainActivity, while an
 * error code of -3001 offers the recharge screen instead.
 */
package com.fentera.travelclient.scan

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.common.viewmodel.BikeViewModel
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.ui.main.ToggleState
import com.fentera.travelclient.main_wallet.ui.RechargeActivity
import com.fentera.travelclient.map.TripMapViewModel
import com.fentera.travelclient.widget.CommDialog
import com.fentera.travelclient.widget.FenceTipsDialog
import com.fentera.travelclient.widget.ImageAlertDialog
import com.fentera.travelclient.widget.LoadDialog
import com.fentera.travelclient.widget.UseBikeDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.startActivity

class ScanToGetBikeDetailsActivity : BaseScanActivity() {

    private lateinit var bikeViewModel: BikeViewModel
    private lateinit var mapViewModel: TripMapViewModel

    private lateinit var loadDialog: LoadDialog
    private lateinit var errorImageDialog: ImageAlertDialog
    private lateinit var userBikeDialog: UseBikeDialog
    private lateinit var toastDialog: FenceTipsDialog
    private lateinit var alertDialog: CommDialog
    private lateinit var intentRechargeDialog: CommDialog

    private var bikeUuid: String? = null

    private var latitude: Double? = null
    private var longitude: Double? = null
    /**
     * Serves as the "no usable fix" flag: non-null means coordinates must not be used. It starts
     * non-null, so a scan before the first fix shows this message instead of reaching the
     * latitude!!/longitude!! calls.
     */
    private var errorMessage: String? = "定位失败，请检查定位后重试"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bikeViewModel = ViewModelProvider(this).get(BikeViewModel::class.java)
        mapViewModel = ViewModelProvider(this).get(TripMapViewModel::class.java)

        // Dialogs are created before the observers are registered because every observer callback
        // uses these lateinit dialogs.
        initDialogs()
        setupListeners()
        mapViewModel.startLocation(this)
    }

    /**
     * Only one result is handled at a time: the scanner stays paused until a dialog button calls
     * resumeScan.
     */
    override fun onScanResult(result: String) {
        showLoading()
        pauseScan()
        if (errorMessage == null) {
            // The !! assertions rely on errorMessage becoming null only in the location observer,
            // which sets both coordinates in the same callback.
            bikeViewModel.loadUseBikeDetails(latitude!!, longitude!!, result)
        } else {
            alertDialog.setNormalMessage(errorMessage)
            alertDialog.show()
            dismissLoading()
        }
    }

    private fun setupListeners() {
        // A fix clears errorMessage, and a later location error nulls both coordinates again, so a
        // stale fix is never sent after a failure.
        mapViewModel.locationLiveData.observe(this, Observer {
            latitude = it.latitude
            longitude = it.longitude
            errorMessage = null
        })

        mapViewModel.errorMessageLiveData.observe(this, Observer {
            latitude = null
            longitude = null
            errorMessage = it
        })

        // The uuid is kept for the confirm button. Nullable values passed through toString() show
        // the text "null" when the response or the field is null.
        bikeViewModel.useBikeDetails.observe(this, Observer {
            bikeUuid = it?.bikeUuid
            userBikeDialog.showBikeInfo(
                it?.bikeCode,
                it?.funcOverview,
                it?.bikePower.toString(),
                it?.bikeMileage.toString(),
                it?.testTime.toString(),
            )
            dismissLoading()
        })

        // The error dialog's reset button cancels it and resumes scanning.
        bikeViewModel.useBikeDetailsError.observe(this, Observer {
            dismissLoading()
            errorImageDialog.showText(it?.message)
        })

        bikeViewModel.endRideResult.observe(this, Observer {
            // 还原状态  到主页
            ToggleState.orderChanged = true
            ToggleState.showAllFences = true
            startActivity<MainActivity>()
        })

        bikeViewModel.endRideError.observe(this, Observer {
            // 返回 -3001 时提示去充值
            val code = it?.code
            // Only -3001 routes to the recharge dialog. Any other code, or a null error, falls
            // through to the generic alert, whose button resumes scanning.
            if (code != null && code == -3001) {
                intentRechargeDialog.setNormalMessage(it?.message)
                intentRechargeDialog.show()
            } else {
                alertDialog.setNormalMessage(it?.message)
                alertDialog.show()
            }
            dismissLoading()
        })
    }

    private fun initDialogs() {
        loadDialog = LoadDialog(this).also {
            it.setMessage("加载中...")
        }
        errorImageDialog = ImageAlertDialog(this, imageResId = R.drawable.ic_common_error, resetText = getString(R.string.sure))
        errorImageDialog.setResetListener(object : ImageAlertDialog.OnResetListener {
            override fun onReset(imageDialog: ImageAlertDialog) {
                imageDialog.cancel()
                resumeScan()
            }
        })

        userBikeDialog = UseBikeDialog(this).also {
            it.setOnSureListener(object : UseBikeDialog.OnSureListener {
                override fun onSure(dialog: UseBikeDialog) {
                    // 检查需要获取经纬度
                    if (errorMessage != null) {
                        alertDialog.setNormalMessage(errorMessage)
                        alertDialog.show()
                    } else {
                        dialog.cancel()
                        showLoading()
                        // bikeUuid comes from the most recent details response that this dialog is
                        // showing.
                        bikeViewModel.endRide(bikeUuid!!, latitude!!, longitude!!)
                    }
                }
            })
            it.setOnCancelListener(object : UseBikeDialog.OnCancelListener {
                override fun onCancel(dialog: UseBikeDialog) {
                    dialog.cancel()
                    resumeScan()
                }
            })
        }

        toastDialog = FenceTipsDialog(this)

        alertDialog = CommDialog(this).also {
            it.setSingleButton("我知道了") { dialog ->
                dialog.cancel()
                resumeScan()
            }
        }

        intentRechargeDialog = CommDialog(this).also {
            it.setPositiveButton("去充值") { startActivity<RechargeActivity>() }
        }
    }

    /**
     * Nothing is shown once the activity is finishing, and an already visible dialog is not shown
     * again. Passing null keeps the previous message.
     */
    private fun showLoading(message: String? = null) {
        if (!isFinishing) {
            message?.let { loadDialog.setMessage(it) }
            if (!loadDialog.isShowing) {
                loadDialog.show()
            }
        }
    }

    private fun dismissLoading() {
        loadDialog.dismiss()
    }

    override fun onRestart() {
        super.onRestart()
        mapViewModel.startLocation(this)
    }

    override fun onStop() {
        super.onStop()
        // Location updates stop whenever the activity is no longer visible, and start again in
        // onRestart.
        mapViewModel.locationClient?.stopLocation()
    }

    companion object {
        /**
         * On API 23 and above, camera permission is requested first. requestEach emits one result
         * for CAMERA, and the activity opens only when it is granted. A denial shows the same
         * toast whether or not a rationale is expected. Below API 23 the activity is launched
         * directly, with no runtime request.
         */
        fun start(activity: FragmentActivity) {
            val launchScanActivity = {
                val intent = Intent().apply {
                    setClass(activity, ScanToGetBikeDetailsActivity::class.java)
                }
                activity.startActivity(intent)
            }
            if (Build.VERSION.SDK_INT >= 23) {
                RxPermissions(activity)
                    .requestEach(Manifest.permission.CAMERA)
                    .subscribe { permission ->
                        if (permission.granted) {
                            launchScanActivity()
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            ToastUtils.showLongToast(activity, "请授权相机权限后重试")
                        } else {
                            // Never ask again selected , 或者设备策略禁止访问该权限组
                            ToastUtils.showLongToast(activity, "请授权相机权限后重试")
                        }
                    }
            } else {
                launchScanActivity()
            }
        }
    }
}
