/*
 * Lists the user's campus deposit entries, taken from the loaded user data, with the current
 * campus moved to the top. Tapping a child view of an item opens DepositActivity for that campus,
 * and the apply-record card opens DepositApplyRecordActivity. When the user has no campus entries,
 * an error dialog is shown whose confirm button leads to IdentificationActivity. The list loads on
 * creation, and again on resume only while RideCardFinishState carries a finish request.
 */
package com.fentera.travelclient.main_wallet.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.CampusUserDO
import com.fentera.travelclient.common.viewmodel.UserViewModel
import com.fentera.travelclient.identification.ui.IdentificationActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_wallet.ui.adapter.DepositListAdapter
import com.fentera.travelclient.widget.ImageAlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import kotlinx.android.synthetic.main.activity_deposit_list.*

class DepositListActivity : BaseActivity() {

    private lateinit var userViewModel: UserViewModel
    private lateinit var errorDialog: ImageAlertDialog
    private lateinit var adapter: DepositListAdapter

    override fun getLayoutId() = R.layout.activity_deposit_list

    override fun initData(savedInstanceState: Bundle?) {
        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        setToolBar(toolbar, tvToolbarTitle, "")
        initLoadingDialog()

        rvCampus.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = DepositListAdapter()
        adapter.bindToRecyclerView(rvCampus)
        // Created before bindEvents, which attaches its listeners; the lateinit field would throw
        // if it were accessed earlier.
        errorDialog =
            ImageAlertDialog(this, imageResId = R.drawable.ic_common_error, sureText = getString(R.string.sure), cancelText = getString(R.string.cancel))

        bindEvents()
        showLoading()
        userViewModel.loadUser()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so later resumes do not reload again unless
        // another request is set.
        if (RideCardFinishState.isFinishRequested) {
            RideCardFinishState.isFinishRequested = false
            showLoading()
            userViewModel.loadUser()
        }
    }

    override fun initViews() {
        userViewModel.userData.observe(this, Observer {
            // Null user data and a null or empty campus list both lead to the error dialog.
            if (!it?.campusUserList.isNullOrEmpty()) {
                val campusList = arrayListOf<CampusUserDO>()
                // The current campus is listed first
                it!!.campusUserList.forEach { cudo ->
                    if (cudo.campus == AppSettings.campusId) {
                        // Each match is inserted at index 0, so for entries A, B, C with B as the
                        // current campus the list becomes B, A, C; if several entries matched, the
                        // last one would end up first.
                        campusList.add(0, cudo)
                    } else {
                        campusList.add(cudo)
                    }
                }
                adapter.setNewData(campusList)
            } else {
                // The dialog opens with empty text, and its sure button sends the user to
                // identification.
                errorDialog.showText("")
            }
            hideLoading()
        })

        userViewModel.userError.observe(this, Observer { error ->
            ToastUtils.showShortToast(this, error?.message)
            hideLoading()
        })
    }

    private fun bindEvents() {
        // Fires for clicks on child views inside an item rather than on the whole row; the
        // callback's adapter parameter shadows the field.
        rvCampus.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                if (adapter == null) return
                // The entry at the clicked position is cast to CampusUserDO, which matches what
                // setNewData received in the user observer.
                val cudo = adapter.data[position] as CampusUserDO

                // The deposit is passed already formatted by NumberUtils.formatMoney, while
                // campusId and deposited are passed as stored.
                startActivity(Intent(this@DepositListActivity, DepositActivity::class.java)
                    .putExtra("campusId", cudo.campus).putExtra("deposited", cudo.deposited)
                    .putExtra("deposit", NumberUtils.formatMoney(cudo.deposit)))
            }
        })

        cdApplyRecord.setOnClickListener {
            startActivity(Intent(this@DepositListActivity, DepositApplyRecordActivity::class.java))
        }

        errorDialog.setSureListener(object : ImageAlertDialog.OnSureListener {
            override fun onSure(imageDialog: ImageAlertDialog) {
                imageDialog.cancel()
                startActivity(Intent(this@DepositListActivity, IdentificationActivity::class.java))
            }
        })

        errorDialog.setCancelListener(CancelDialogListener())
    }

    // Declared without inner, so it holds no reference to the activity and only cancels the dialog
    // it is handed.
    internal class CancelDialogListener : ImageAlertDialog.OnCancelListener {
        override fun onCancel(imageDialog: ImageAlertDialog) {
            imageDialog.cancel()
        }
    }
}
