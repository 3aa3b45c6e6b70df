/*
 * Builds the settings screen: initData binds the toolbar, shows the current language and version
 * name, creates two view models and wires click handlers for language, about, update check,
 * account removal, logout and cache clearing. Update checks and cache clears run through the view
 * models, and the observers that initViews registers hide the loading dialog and report each
 * outcome. initViews reads the lateinit view models, so it has to run after initData. The
 * clearingCache flag is shared between the click handler that sets it and the observer that resets
 * it.
 */
package com.fentera.travelclient.main_mine.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.util.AppUtils
import com.fentera.baselibrary.util.LanguageCodes
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.AccountManager
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.AppVersionData
import com.fentera.travelclient.common.viewmodel.CacheClearViewModel
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.viewmodel.AppVersionViewModel
import com.fentera.travelclient.cache.UpgradeManager
import com.fentera.travelclient.cache.UpgradeState
import com.fentera.travelclient.widget.TextAlertDialog

class SettingActivity : BaseActivity() {
    
    /**
     * Set when a clear starts and reset only by the clear-result observer, so taps during a
     * running clear are ignored.
     */
    private var clearingCache = false
    
    private lateinit var removeAccountsDialog: TextAlertDialog
    
    private lateinit var appUpgradeViewModel: AppVersionViewModel
    private lateinit var clearCacheViewModel: CacheClearViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val textView: TextView = findViewById(R.id.tvToolbarTitle)
        setToolBar(toolbar, textView, getString(R.string.setting))
        
        removeAccountsDialog = TextAlertDialog(this)
        
        initLoadingDialog()

        // Both are obtained with this activity as owner, so the observers attached in initViews
        // watch the same instances these click handlers call.
        appUpgradeViewModel = ViewModelProvider(this).get(AppVersionViewModel::class.java)
        clearCacheViewModel = ViewModelProvider(this).get(CacheClearViewModel::class.java)

        val language = AppSettings.language
        // Only the two known codes change the label; any other stored value leaves the layout's
        // default text.
        if (language == LanguageCodes.chinese()) {
            val textView: TextView = findViewById(R.id.tvLanguage)
            textView.text = getString(R.string.setting_select_language_cn)
        } else if (language == LanguageCodes.english()) {
            val textView: TextView = findViewById(R.id.tvLanguage)
            textView.text = getString(R.string.setting_select_language_en)
        }
        val appVersion: TextView = findViewById(R.id.tvAppVersion)
        // Joins the localized word and the version name with one space, so a version name of 1.2.3
        // shows as that word followed by " 1.2.3".
        appVersion.text = getString(R.string.version) + " " + AppUtils.getAppVersionName(this)

        val llSelectLanguage: LinearLayout = findViewById(R.id.llSelectLanguage)
        llSelectLanguage.setOnClickListener {
            // The stored language value is used as the checked index and the tapped index is
            // stored back, so the order of the two labels must match the values
            // AppSettings.language holds.
            AlertDialog.Builder(this)
                    .setSingleChoiceItems(arrayOf("简体中文", "English"), AppSettings.language) { dialogInterface: DialogInterface, i: Int ->
                        AppSettings.language = i
                        // The new language is saved before MainActivity is started, so the screens
                        // it opens read the updated setting.
                        val intent = Intent(this, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }
                    .create()
                    .show()
        }

        val llAboutUs: LinearLayout = findViewById(R.id.llAboutUs)
        llAboutUs.setOnClickListener {
            startActivity(Intent(this, AboutUsActivity::class.java))
        }

        val llCheckForUpdate: LinearLayout = findViewById(R.id.llCheckForUpdate)
        llCheckForUpdate.setOnClickListener {
            // A null code means the version could not be read; the check stops with a toast before
            // any loading dialog appears.
            val appVersionCode: Long? = AppUtils.getAppVersionCode(this)
            if (appVersionCode == null) {
                ToastUtils.showShortToast(this, "获取应用信息失败")
                return@setOnClickListener
            }
            if (UpgradeState.isUpdating) {
                ToastUtils.showShortToast(this, "正在下载...")
                return@setOnClickListener
            }
            if (!UpgradeState.isUpdating) {
                // The loading dialog stays up until either the appVersion or the error observer
                // fires, and both hide it.
                showLoading()
                appUpgradeViewModel.loadAppVersion(appVersionCode)
            }
        }

        val llRemoveAccounts: LinearLayout = findViewById(R.id.llRemoveAccounts)
        llRemoveAccounts.setOnClickListener {
            removeAccountsDialog.showTitleAndContent("注销账号", "注销账号需要3~5个工作日，确定注销吗？")
        }

        // Confirming account removal closes the dialog and clears the local session, the same
        // steps as logout; no request is sent from this code.
        removeAccountsDialog.setSureListener(object : TextAlertDialog.OnSureListener {
            override fun onSure(dialog: TextAlertDialog) {
                dialog.cancel()
                AppSettings.clearSession()
                AccountManager.setLoginChanged(true)
                startActivity(Intent(this@SettingActivity, MainActivity::class.java))
            }
        })

        val btLoginOut: Button = findViewById(R.id.btLoginOut)
        btLoginOut.setOnClickListener {
            AppSettings.clearSession()
            AccountManager.setLoginChanged(true)
            startActivity(Intent(this, MainActivity::class.java))
        }

        val llClearCache: LinearLayout = findViewById(R.id.llClearCache)
        llClearCache.setOnClickListener {
            if (!clearingCache) {
                clearingCache = true
                showLoading()
                clearCacheViewModel.clearCache(this)
            }
        }
    }

    override fun initViews() {
        appUpgradeViewModel.appVersion.observe(this, Observer { appVersionData: AppVersionData? ->
            hideLoading()
            // A null payload is treated as already being on the newest version, so no upgrade
            // dialog is shown.
            if (appVersionData == null) {
                ToastUtils.showShortToast(this, "已经是最新版本")
                return@Observer
            }
            UpgradeManager.showUpgradeDialog(this, appVersionData)
        })
        
        appUpgradeViewModel.error.observe(this, Observer { error: ApiException? ->
            hideLoading()
            // The error may be null, in which case the toast is given a null message.
            ToastUtils.showShortToast(this, error?.message)
        })
        
        clearCacheViewModel.getClearCacheResult().observe(this, Observer {
            // Only an explicit true counts as success; false or null both show the failure text.
            ToastUtils.showShortToast(this, if (it == true) "清除完成" else "清除失败")
            hideLoading()
            // Reset after every result, success or failure, so the next tap can start another
            // clear.
            clearingCache = false
        })
    }
}
