/*
 * Builds the wallet screen. It binds the balance and ride-card lists, sends clicks to the record,
 * deposit, coupon, ride-card, recharge and identification screens, and reacts to user and
 * ride-card results through LiveData observers. Each user result or user error, except error code
 * -1001, leads to a ride-card request, so the ride-card observers end the loading step. Returning
 * to the screen reloads the user only when WalletRefreshState.refreshNeeded is set. Page start and
 * end events are sent to MobclickAgent in onResume, onPause and onHiddenChanged.
 */
package com.fentera.travelclient.main_wallet.ui.wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.common.base.BaseFragment
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.CampusUserDO
import com.fentera.travelclient.common.model.UserRequirement
import com.fentera.travelclient.common.viewmodel.UserViewModel
import com.fentera.travelclient.identification.ui.IdentificationActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_wallet.ui.CouponActivity
import com.fentera.travelclient.main_wallet.ui.DepositListActivity
import com.fentera.travelclient.main_wallet.ui.RechargeActivity
import com.fentera.travelclient.main_wallet.ui.RideCardListActivity
import com.fentera.travelclient.main_wallet.ui.adapter.BalanceListAdapter
import com.fentera.travelclient.main_wallet.ui.adapter.UserRideCardListAdapter
import com.fentera.travelclient.main_wallet.ui.record.RecordActivity
import com.fentera.travelclient.main_wallet.viewmodel.RideCardViewModel
import com.fentera.travelclient.widget.ImageAlertDialog
import com.umeng.analytics.MobclickAgent

/**
 * Wallet tab: lists campus balances and ride cards. loadData loads the user first; ride cards
 * follow in initViews, and the loading dialog closes once the ride-card result or error
 * arrives.
 */
class WalletFragment : BaseFragment() {
    private lateinit var userViewModel: UserViewModel
    private lateinit var cardViewModel: RideCardViewModel
    private lateinit var errorDialog: ImageAlertDialog
    private lateinit var userCardAdapter: UserRideCardListAdapter
    private lateinit var balanceAdapter: BalanceListAdapter

    companion object {
        fun newInstance(): WalletFragment = WalletFragment()
    }

    /**
     * Needs the fragment's view to exist (requireView) and an attached activity (activity!!). The
     * view models come from ViewModelProviders.of(this), so they are scoped to this fragment. The
     * dialog and adapters created here must exist before the observers in initViews fire.
     */
    override fun initData(savedInstanceState: Bundle?) {
        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        cardViewModel = ViewModelProviders.of(this).get(RideCardViewModel::class.java)
        initLoadingDialog(activity!!)
        // The layout manager is set on the list first, and then bindToRecyclerView attaches the
        // new adapter to that same list.
        requireView().findViewById<RecyclerView>(ResourceIds.Id.rvRideCard).run {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            userCardAdapter = UserRideCardListAdapter()
            userCardAdapter.bindToRecyclerView(requireView().findViewById(ResourceIds.Id.rvRideCard))
        }
        requireView().findViewById<RecyclerView>(ResourceIds.Id.rvBalance).run {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            balanceAdapter = BalanceListAdapter()
            balanceAdapter.bindToRecyclerView(requireView().findViewById(ResourceIds.Id.rvBalance))
        }
        // One dialog instance is reused for every requirement message shown by the observers
        // below.
        errorDialog = ImageAlertDialog(
            activity!!,
            imageResId = R.drawable.ic_common_error,
            sureText = getString(R.string.sure),
            cancelText = getString(R.string.cancel)
        )
        requireView().findViewById<Button>(ResourceIds.Id.btLookCard).setOnClickListener {
            startActivity(Intent(activity!!, RideCardListActivity::class.java))
        }
        // Fires for clicks on child views inside balance rows. Every row opens RechargeActivity,
        // and position is not used.
        requireView().findViewById<RecyclerView>(ResourceIds.Id.rvBalance)
            .addOnItemTouchListener(object : OnItemChildClickListener() {
                override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    startActivity(activity?.let { Intent(it, RechargeActivity::class.java) })
                }
            })
        requireView().findViewById<LinearLayout>(ResourceIds.Id.llOrderRecord).setOnClickListener {
            startActivity(activity?.let { Intent(it, RecordActivity::class.java) })
        }
        requireView().findViewById<LinearLayout>(ResourceIds.Id.llDepositEntrance).setOnClickListener {
            startActivity(activity?.let { Intent(it, DepositListActivity::class.java) })
        }
        requireView().findViewById<LinearLayout>(ResourceIds.Id.llCouponEntrance).setOnClickListener {
            startActivity(activity?.let { Intent(it, CouponActivity::class.java) })
        }

        // Confirming always opens IdentificationActivity, whichever message the dialog showed.
        errorDialog.setSureListener(object : ImageAlertDialog.OnSureListener {
            override fun onSure(imageDialog: ImageAlertDialog) {
                imageDialog.cancel()
                startActivity(activity?.let { Intent(it, IdentificationActivity::class.java) })
            }
        })
        errorDialog.setCancelListener(CancelDialogListener())
    }

    /**
     * Only closes the dialog and starts no screen.
     */
    class CancelDialogListener : ImageAlertDialog.OnCancelListener {
        override fun onCancel(imageDialog: ImageAlertDialog) {
            imageDialog.cancel()
        }
    }

    /**
     * Shows the loading indicator before the user request. The observers in initViews hide it once
     * the request chain finishes.
     */
    override fun loadData() {
        showLoading()
        userViewModel.loadUser()
    }

    override fun initViews() {
        // Puts every campus entry that matches AppSettings.campusId at the front of the list and
        // keeps the others in order. For example, with campusId 2 and entries with campuses 1, 2
        // and 3, the order becomes 2, 1, 3. If several entries match, each later match is inserted
        // ahead of the earlier ones. A null or empty list clears the balances and shows the
        // dialog. In both cases the ride cards are requested next.
        userViewModel.userData.observe(this, Observer { userDO ->
            if (userDO?.campusUserList != null && userDO.campusUserList.isNotEmpty()) {
                // 当前校区排在最前
                val list = ArrayList<CampusUserDO>()
                for (cudo in userDO.campusUserList) {
                    if (cudo.campus == AppSettings.campusId) {
                        list.add(0, cudo)
                    } else {
                        list.add(cudo)
                    }
                }
                balanceAdapter.setNewData(list)
            } else {
                balanceAdapter.setNewData(null)
                errorDialog.showText("必须绑定区域")
            }
            cardViewModel.loadUserRideCards()
        })
        // Shows the error as a toast. For error code -1001 no ride-card request follows, so the
        // loading indicator is hidden here. Otherwise it stays open until a ride-card observer
        // closes it.
        userViewModel.userError.observe(this, Observer {
            activity?.let { act ->
                ToastUtils.showShortToast(act, it?.message)
            }
            if (it.code != -1001) {
                cardViewModel.loadUserRideCards()
            } else {
                hideLoading()
            }
        })

        // A null or empty result only hides the ride-card section and leaves the adapter's earlier
        // data in place.
        cardViewModel.userRideCards.observe(this, Observer { cardList ->
            if (cardList != null && cardList.isNotEmpty()) {
                userCardAdapter.setNewData(cardList)
                requireView().findViewById<View>(ResourceIds.Id.llRideCard).setShow(true)
            } else {
                requireView().findViewById<View>(ResourceIds.Id.llRideCard).setShow(false)
            }
            hideLoading()
        })
        // Any error hides the ride-card section. The four requirement codes show their message in
        // the shared dialog, where confirming leads to identification. Any other code shows only a
        // toast.
        cardViewModel.userRideCardsError.observe(this, Observer {
            requireView().findViewById<View>(ResourceIds.Id.llRideCard).setShow(false)
            when (it.code) {
                UserRequirement.USER_NEED_CAMPUS.code -> {
                    errorDialog.showText(it.message)
                }
                UserRequirement.USER_NEED_CERTIFICATE.code -> {
                    errorDialog.showText(it.message)
                }
                UserRequirement.USER_NEED_DEPOSIT.code -> {
                    errorDialog.showText(it.message)
                }
                UserRequirement.USER_NEED_PHONE.code -> {
                    errorDialog.showText(it.message)
                }
                else -> {
                    activity?.let { act ->
                        ToastUtils.showShortToast(act, it?.message)
                    }
                }
            }
            hideLoading()
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_wallet

    /**
     * The flag is cleared before the reload, so one set of the flag gives one reload. That reload
     * goes through the user observer, which then requests the ride cards again.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("WalletFragment")
        if (WalletRefreshState.refreshNeeded) {
            WalletRefreshState.refreshNeeded = false
            userViewModel.loadUser()
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("WalletFragment")
    }

    /**
     * Showing or hiding the fragment does not call onResume or onPause, so page events are sent
     * here. The isResumed check skips these events while the fragment is not resumed, and onResume
     * and onPause handle those events then.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) {
            if (hidden) {
                MobclickAgent.onPageEnd("WalletFragment")
            } else {
                MobclickAgent.onPageStart("WalletFragment")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
