/*
 * First step of changing the bound phone number. The user types the current number, it is checked
 * locally, and then it is sent to ChangePhoneViewModel.verifyOldPhone. The answer comes back
 * through two LiveData fields observed in initViews: success hides the loading dialog and opens
 * the second step, and failure hides it and toasts the error message. initViews reads the lateinit
 * changePhoneViewModel, so it throws if it runs before initData assigns it.
 */
package com.fentera.travelclient.main_mine.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_mine.viewmodel.ChangePhoneViewModel
import kotlinx.android.synthetic.main.activity_change_phone_first_step.*
import org.jetbrains.anko.startActivity

class ChangePhoneFirstStepActivity : BaseActivity() {

    private lateinit var changePhoneViewModel: ChangePhoneViewModel

    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(toolbar, tvToolbarTitle, "")

        initLoadingDialog()

        // ViewModelProviders scopes the model to this activity, so the same instance survives
        // configuration changes.
        changePhoneViewModel = ViewModelProviders.of(this).get(ChangePhoneViewModel::class.java)

        btNext.setOnClickListener {
            // 判空和长度验证
            if (etCurrentPhoneNum.text.isNullOrEmpty() || etCurrentPhoneNum.text.length != 11) {
                ToastUtils.showShortToast(this, "")
                // Only exactly 11 characters pass, so a 10- or 12-character entry stops here.
                // Returning before showLoading means no dialog is left open for input that never
                // reaches the server.
                return@setOnClickListener
            }
            showLoading()
            changePhoneViewModel.verifyOldPhone(etCurrentPhoneNum.text.toString())
        }
    }

    override fun initViews() {
        // The payload is ignored: any value posted to oldPhoneResult, null included, counts as
        // success and starts the next step.
        changePhoneViewModel.oldPhoneResult.observe(this, Observer {
            hideLoading()
            // 验证成功 跳转二级页面
            startActivity<ChangePhoneSecondStepActivity>()
        })
        changePhoneViewModel.oldPhoneError.observe(this, Observer { e ->
            hideLoading()
            ToastUtils.showShortToast(this, e?.message)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_phone_first_step
    }
}
