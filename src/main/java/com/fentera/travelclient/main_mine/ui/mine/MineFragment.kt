/*
 * Shows the signed-in user's profile screen, with a masked phone number, campus verification
 * status and VIP expiry, and with taps that open settings, personal info, messages, trips, VIP
 * details and invites. initData gets the UserViewModel and wires the click listeners. initViews
 * subscribes to the view model's userData and userError live data. loadData shows a loading dialog
 * and asks the view model to load, and whichever observer fires then hides the dialog. The last
 * UserData received is cached so the profile tap can pass its fields on, and onResume reloads once
 * whenever MineRefreshFlag has been set.
 */
package com.fentera.travelclient.main_mine.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.DateUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.common.base.BaseFragment
import com.fentera.travelclient.common.data.UserData
import com.fentera.travelclient.common.viewmodel.UserViewModel
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.ui.MyTripActivity
import com.fentera.travelclient.main_mine.ui.PersonalInfoActivity
import com.fentera.travelclient.main_mine.ui.SettingActivity
import com.fentera.travelclient.main_mine.ui.VIPDetailsActivity
import com.fentera.travelclient.main_travel.ui.MyMessageActivity
import com.fentera.travelclient.web.InviteFriendsWebViewActivity
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.intentFor

class MineFragment : BaseFragment() {

    /**
     * Assigned in initData; initViews and loadData both read it, so they must run after initData
     * or the lateinit access throws.
     */
    private lateinit var userViewModel: UserViewModel

    /**
     * Latest value from the userData observer; it stays null until the first load returns, so the
     * profile tap does nothing before then.
     */
    private var userData: UserData? = null

    override fun initData(bundle: Bundle?) {
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // Needs the fragment to be attached to an activity, since the non-null assertion throws
        // otherwise.
        initLoadingDialog(activity!!)

        requireView().findViewById<ImageView>(ResourceIds.Id.ivSetting).setOnClickListener {
            startActivity(activity?.intentFor<SettingActivity>())
        }

        requireView().findViewById<LinearLayout>(ResourceIds.Id.llUserInfo).setOnClickListener {
            // Taps are ignored until user data has arrived.
            if (userData != null) {
                startActivity(
                    activity?.intentFor<PersonalInfoActivity>(
                        "name" to userData?.userDO?.name,
                        "phone" to userData?.userDO?.phone,
                        "" to userData?.userDO?.idcard,
                        "campus" to userData?.campusDO?.name
                    )
                )
            }
        }

        requireView().findViewById<TextView>(ResourceIds.Id.tvMyMessage).setOnClickListener {
            startActivity(activity?.intentFor<MyMessageActivity>())
        }

        requireView().findViewById<TextView>(ResourceIds.Id.tvMyTrip).setOnClickListener {
            startActivity(activity?.intentFor<MyTripActivity>())
        }

        requireView().findViewById<TextView>(ResourceIds.Id.tvHandleVIP).setOnClickListener {
            startActivity(activity?.intentFor<VIPDetailsActivity>("vipType" to 1))
        }

        requireView().findViewById<TextView>(ResourceIds.Id.tvInviteFriends).setOnClickListener {
            startActivity(activity?.intentFor<InviteFriendsWebViewActivity>())
        }
    }

    override fun loadData() {
        showLoading()
        // The result comes back through the observers registered in initViews, and each of them
        // hides the loading dialog.
        userViewModel.loadUser()
    }

    override fun initViews() {

        //-----------------viewmodel  start----------------------
        userViewModel.userData.observe(this, {
            userData = it

            val cPhone = it?.userDO?.phone
            // Indices 3 to 6 become asterisks, so 12345678901 shows as 123****8901; a non-empty
            // number shorter than seven characters would make replaceRange throw.
            if (!cPhone.isNullOrEmpty()) {
                // Mask the middle digits of the phone number
                requireView().findViewById<TextView>(ResourceIds.Id.tvUserPhone).text =
                    cPhone.replaceRange(3, 7, "****")
            }

            if (isCampusAuthed(it)) {
                requireView().findViewById<TextView>(ResourceIds.Id.tvUserIsIdentification).text =
                    getString(R.string.mine_identification)
            } else {
                requireView().findViewById<TextView>(ResourceIds.Id.tvUserIsIdentification).text =
                    getString(R.string.mine_un_identification)
            }

            // Without VIP info the expiry text is hidden; with it, the end time is formatted and
            // shown.
            if (it?.appUserVipVO == null) {
                requireView().findViewById<TextView>(ResourceIds.Id.tvVIPEndTime).setShow(false)

                requireView().findViewById<TextView>(ResourceIds.Id.tvHandleVIP).text = ""
            } else {
                requireView().findViewById<TextView>(ResourceIds.Id.tvVIPEndTime).setShow(true)

                requireView().findViewById<TextView>(ResourceIds.Id.tvVIPEndTime).text =
                    DateUtils.formatTime(it.appUserVipVO.endTime) + ""

                requireView().findViewById<TextView>(ResourceIds.Id.tvHandleVIP).text = ""
            }

            // Pairs with showLoading in loadData once the data has been applied.
            hideLoading()
        })

        // Also hides the dialog on failure, and shows the error message as a toast only while an
        // activity is attached.
        userViewModel.userError.observe(this, {
            hideLoading()
            activity?.let { host -> ToastUtils.showShortToast(host, it?.message) }
        })
        //-----------------viewmodel  end----------------------
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }


    /**
     * True only if userDO exists, its campus is non-empty, authed is set, and either there is no
     * campusUserDO or it is deposited; for example, an authed user whose campusUserDO has
     * deposited false gives false.
     */
    private fun isCampusAuthed(data: UserData?) =
        data?.userDO != null && !data.userDO.campus.isNullOrEmpty() && data.userDO.authed && (data.campusUserDO == null || data.campusUserDO.deposited)

    //---------------------------Lifecycle----------------------------------------
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("MineFragment")
        // Clearing the flag before loading means that one request causes exactly one reload.
        if (MineRefreshFlag.isRefreshNeeded()) {
            MineRefreshFlag.setRefreshNeeded(false)
            loadData()
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("MineFragment")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Analytics are toggled only while resumed, so each page start stays paired with an end
        // from onPause or a hide.
        if (isResumed) {
            if (hidden) {
                MobclickAgent.onPageEnd("MineFragment")
            } else {
                MobclickAgent.onPageStart("MineFragment")
            }
        }
    }
    //---------------------------Lifecycle----------------------------------------

    companion object {
        fun newInstance(): MineFragment =
            MineFragment()
    }
}
