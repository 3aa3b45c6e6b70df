/*
 * Screen for starting to use a bike: it sets up the toolbar, the dialogs, and the buttons for
 * scanning, manual code entry, billing details and return-area tips. Ending a ride takes two
 * steps. Confirming the UseBikeDialog shows loading and requests a location, and the next location
 * fix sends bikeCode and the coordinates to BikeViewModel.endRide. A successful result then raises
 * the ToggleState flags and opens MainActivity. initViews observes the view models that initData
 * creates, so initData has to run first or the lateinit access throws.
 */
package com.fentera.travelclient.main_travel.ui

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.network.RequestCodes
import com.fentera.travelclient.common.viewmodel.BikeViewModel
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.ui.main.ToggleState
import com.fentera.travelclient.main_wallet.ui.RechargeActivity
import com.fentera.travelclient.map.TripMapViewModel
import com.fentera.travelclient.scan.ScanToGetBikeDetailsActivity
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import com.fentera.travelclient.widget.CommDialog
import com.fentera.travelclient.widget.FenceTipsDialog
import com.fentera.travelclient.widget.UseBikeDialog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 使用单车
 */
class PreUseBikeActivity : BaseActivity() {

    private lateinit var bikeViewModel: BikeViewModel
    private lateinit var mapViewModel: TripMapViewModel
    /**
     * Code of the bike whose ride is ended; endRide is called only when it is non-null and
     * non-empty.
     */
    private var bikeCode: String? = null
    /**
     * True only between confirming the dialog and the next location fix, so a fix that arrives
     * without a confirmation never ends a ride.
     */
    private var pendingLocate = false

    private lateinit var userBikeDialog: UseBikeDialog
    private lateinit var fenceTipsDialog: FenceTipsDialog
    private lateinit var confirmDialog: CommDialog
    private lateinit var rechargeDialog: CommDialog

    override fun initViews() {
        // A successful end of ride sets both ToggleState flags before opening MainActivity.
        bikeViewModel.endRideResult.observe(this, Observer {
            ToggleState.orderChanged = true
            ToggleState.showAllFences = true
            startActivity<MainActivity>()
        })

        bikeViewModel.endRideError.observe(this, Observer {
            ToastUtils.showLongToast(this, it?.message)
        })

        mapViewModel.locationLiveData.observe(this, Observer {
            // Updates are stopped on every fix, whether or not a ride is pending.
            mapViewModel.stopLocation()
            if (pendingLocate) {
                // Cleared before endRide so that a second fix, delivered before updates stop,
                // cannot end the ride twice.
                pendingLocate = false
                if (!bikeCode.isNullOrEmpty()) {
                    bikeViewModel.endRide(bikeCode!!, it.latitude, it.longitude)
                }
            }
        })
        mapViewModel.errorMessageLiveData.observe(this, Observer {
            showLocationError(it)
        })

    }

    /**
     * Location failures end the loading state and show the message; pendingLocate stays set, so a
     * later fix still ends the ride.
     */
    private fun showLocationError(message: String?) {
        hideLoading()
        ToastUtils.showLongToast(this, message)
    }

    override fun initData(bundle: Bundle?) {
        val toolbar = findViewById<Toolbar>(ResourceIds.Id.toolbar)
        val toolbarTitle = findViewById<TextView>(ResourceIds.Id.tvToolbarTitle)
        setToolBar(toolbar, toolbarTitle, getString(R.string.use_bike))

        userBikeDialog = UseBikeDialog(this)

        fenceTipsDialog = FenceTipsDialog(this)

        confirmDialog = CommDialog(this)
        // The single button only cancels the dialog.
        confirmDialog.setSingleButton("") { dialog ->
            dialog.cancel()
        }

        rechargeDialog = CommDialog(this)
        // The positive button opens RechargeActivity.
        rechargeDialog.setPositiveButton(
            buttonName = "",
            listener = {
            val intent = Intent(this, RechargeActivity::class.java)
             startActivity(intent)
            })

        // Both view models are scoped to this activity, so they outlive configuration changes and
        // must exist before initViews observes them.
        bikeViewModel = ViewModelProviders.of(this).get(BikeViewModel::class.java)
        mapViewModel = ViewModelProviders.of(this).get(TripMapViewModel::class.java)

        findViewById<TextView>(ResourceIds.Id.tvReturnArea).setOnClickListener {
            fenceTipsDialog.show()
        }

        findViewById<TextView>(ResourceIds.Id.tvBillingDetails).setOnClickListener {
            startActivity<WebViewActivity>(WebUrls.keyWebUrl to WebUrls.detailUrl)
        }

        // 开始扫码
        findViewById<LinearLayout>(ResourceIds.Id.btScan).setOnClickListener {
            ScanToGetBikeDetailsActivity.start(this)
        }

        val btUseBikeCode = findViewById<TextView>(ResourceIds.Id.btUseBikeCode)
        btUseBikeCode.setOnClickListener {
            // Manual entry is started for a result under inputBikeCodeRequest; onActivityResult
            // only passes the result on to the superclass.
            startActivityForResult<UseBikeByInputBikeCodeActivity>(RequestCodes.RequestCode.inputBikeCodeRequest)
        }
        userBikeDialog.setOnSureListener(object  : UseBikeDialog.OnSureListener{
            // The order matters: pendingLocate is armed before locating starts, so the fix that
            // follows is the one that ends the ride.
            override fun onSure(dialog: UseBikeDialog) {
                dialog.cancel()
                showLoading()
                pendingLocate = true
                mapViewModel.startLocation(this@PreUseBikeActivity)
            }
        })
        // Cancelling the dialog only closes it, through UserBikeDismissCallback.
        userBikeDialog.setOnCancelListener(UserBikeDismissCallback())

    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pre_use_bike
    }
}
