/*
 * Main screen with three bottom tabs (travel, wallet and mine), each backed by a fragment that is
 * added once and afterwards only hidden or shown. Wallet and mine open the login screen instead
 * while the user is logged out, and a login change seen in onResume sends the user back to travel.
 * initData checks for an app upgrade at most every eight hours, and initViews turns the result
 * into an upgrade dialog. Back must be pressed twice within two seconds to exit.
 */
package com.fentera.travelclient

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.ble.BLEClient
import com.fentera.baselibrary.util.AppUtils
import com.fentera.baselibrary.util.DateUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.cache.UpgradeManager
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.AppVersionData
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.login.LoginActivity
import com.fentera.travelclient.main_mine.ui.mine.MineFragment
import com.fentera.travelclient.main_mine.viewmodel.AppVersionViewModel
import com.fentera.travelclient.main_travel.ui.main.TravelFragment
import com.fentera.travelclient.main_wallet.ui.wallet.WalletFragment
import com.fentera.baselibrary.util.ActivityStackManager
import kotlinx.android.synthetic.main.activity_main.*
import java.util.Locale

class MainActivity : BaseActivity() {

    /**
     * Fragment that showFragment last made visible; it is hidden when another tab is picked.
     */
    private var currentFragment: Fragment? = null
    private lateinit var mainFragment: Fragment
    private lateinit var walletFragment: Fragment
    private lateinit var mineFragment: Fragment

    private lateinit var checkAppUpgradeViewModel: AppVersionViewModel
    /**
     * Zero at start, so the first back press always only shows the prompt.
     */
    private var lastBackPressTime: Long = 0L

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLanguage()

        // Only the "lemon" channel gets its own travel icon; "fentera" and any other channel use
        // the default one.
        when (AppUtils.getChannel(this)) {
            "fentera" -> {
                ivTabTravel.setImageResource(R.drawable.ic_tab_travel)
            }
            "lemon" -> {
                ivTabTravel.setImageResource(R.drawable.ic_tab_travel_lemon)
            }
            else -> {
                ivTabTravel.setImageResource(R.drawable.ic_tab_travel)
            }
        }
        mainFragment = TravelFragment.newInstance()
        walletFragment = WalletFragment.newInstance()
        mineFragment = MineFragment.newInstance()
        showFragment(mainFragment)
        updateTabColors(0)

        llSelectTabTravel.setOnClickListener {
            showFragment(mainFragment)
            updateTabColors(0)
        }
        llSelectTabWallet.setOnClickListener {
            if (!AppSettings.isLogin) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                showFragment(walletFragment)
                updateTabColors(1)
            }
        }
        llSelectTabMine.setOnClickListener {
            if (!AppSettings.isLogin) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                showFragment(mineFragment)
                updateTabColors(2)
            }
        }

        checkAppUpgradeViewModel = ViewModelProvider(this)[AppVersionViewModel::class.java]
        // Checks when no check time is stored yet, or when more than 8 * 3600 * 1000 = 28,800,000
        // ms (eight hours) have passed since it. No check is made if the version code cannot be
        // read.
        if (AppSettings.checkUpgradeTime == 0L ||
            DateUtils.getCurrentTimeMillis() - AppSettings.checkUpgradeTime > 8 * 3600 * 1000) {
            val appVersionCode: Long? = AppUtils.getAppVersionCode(this)
            if (appVersionCode != null) {
                checkAppUpgradeViewModel.loadAppVersion(appVersionCode)
            }
        }
    }

    /**
     * Needs initData to have run first, because the view model it observes is a lateinit assigned
     * there. Each new version value goes to the upgrade dialog.
     */
    override fun initViews() {
        checkAppUpgradeViewModel.appVersion.observe(this, object : Observer<AppVersionData> {
            override fun onChanged(t: AppVersionData?) {
                UpgradeManager.showUpgradeDialog(this@MainActivity, t)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared at once, so the reset to the travel tab happens once per login
        // change.
        if (AccountManager.isLoginChanged()) {
            AccountManager.setLoginChanged(false)
            showFragment(mainFragment)
            updateTabColors(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the BLE client singleton that App initialised.
        BLEClient.getInstance().release()
    }

    /**
     * Does not call super, so no view or fragment state is written to outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the first key-down of a back press is handled, so holding the key does not repeat
        // it. Returning true stops the default back action.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            handleBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Hides the current fragment, then adds the target on first use or shows it afterwards. For
     * example, going from wallet to travel hides wallet and shows the already added travel
     * fragment. An already visible fragment is left alone. The commit runs asynchronously, while
     * currentFragment is updated at once.
     */
    private fun showFragment(fragment: Fragment) {
        if (fragment.isVisible) {
            return
        }
        val mFragmentTransaction = supportFragmentManager.beginTransaction()
        if (null != currentFragment) {
            mFragmentTransaction.hide(currentFragment!!)
        }
        if (!fragment.isAdded) {
            mFragmentTransaction.add(R.id.flFragment, fragment)
        } else {
            mFragmentTransaction.show(fragment)
        }
        mFragmentTransaction.commit()
        currentFragment = fragment
    }

    /**
     * Index 0, 1 and 2 are travel, wallet and mine. The chosen tab's icon and label turn yellow
     * and the other two get the normal text colour; any other index changes nothing.
     */
    private fun updateTabColors(index: Int) {
        when (index) {
            0 -> {
                ivTabTravel.setColorFilter(resources.getColor(R.color.colorAppYellowText))
                tvTabTravel.setTextColor(resources.getColor(R.color.colorAppYellowText))
                ivTabWallet.setColorFilter(resources.getColor(R.color.colorAppText))
                tvTabWallet.setTextColor(resources.getColor(R.color.colorAppText))
                ivTabMine.setColorFilter(resources.getColor(R.color.colorAppText))
                tvTabMine.setTextColor(resources.getColor(R.color.colorAppText))
            }
            1 -> {
                ivTabTravel.setColorFilter(resources.getColor(R.color.colorAppText))
                tvTabTravel.setTextColor(resources.getColor(R.color.colorAppText))
                ivTabWallet.setColorFilter(resources.getColor(R.color.colorAppYellowText))
                tvTabWallet.setTextColor(resources.getColor(R.color.colorAppYellowText))
                ivTabMine.setColorFilter(resources.getColor(R.color.colorAppText))
                tvTabMine.setTextColor(resources.getColor(R.color.colorAppText))
            }
            2 -> {
                ivTabTravel.setColorFilter(resources.getColor(R.color.colorAppText))
                tvTabTravel.setTextColor(resources.getColor(R.color.colorAppText))
                ivTabWallet.setColorFilter(resources.getColor(R.color.colorAppText))
                tvTabWallet.setTextColor(resources.getColor(R.color.colorAppText))
                ivTabMine.setColorFilter(resources.getColor(R.color.colorAppYellowText))
                tvTabMine.setTextColor(resources.getColor(R.color.colorAppYellowText))
            }
        }
    }

    private fun applyLanguage() {
        val configuration = resources.configuration
        // 1 selects English and 0 Chinese; the configuration is then written back to this
        // activity's resources.
        when (AppSettings.language) {
            1 -> {
                configuration.setLocale(Locale.ENGLISH)
            }
            0 -> {
                configuration.setLocale(Locale.CHINESE)
            }
            else -> {
                Locale.CHINESE
            }
        }
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    private fun handleBackPress() {
        // A press more than 2000 ms after the last prompt shows the prompt and restarts the
        // window. For example, with a prompt at t=0, a press at 1500 ms exits, while a press at
        // 2500 ms prompts again.
        if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
            ToastUtils.showShortToast(this, "再按一次返回键退出")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            ActivityStackManager.getInstance().exitApp(this)
        }
    }

}
