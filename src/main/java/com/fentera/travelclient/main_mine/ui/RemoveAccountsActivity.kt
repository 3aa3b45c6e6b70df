/*
 * Runs the account removal screen, where the user enters a phone number, requests a confirmation
 * code through LoginViewModel and then confirms. isCounting blocks repeat code requests from the
 * moment a request is sent. It stays set until the request fails or the 60-second countdown
 * animator finishes. The confirm button checks the phone format and that the code field is
 * non-empty. It then clears the stored session, flags a login change on AccountManager and opens
 * MainActivity.
 */
package com.fentera.travelclient.main_mine.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.util.StringValidator
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.AccountManager
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.ResourceIds.Id
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.login.LoginViewModel
import org.jetbrains.anko.startActivity

/**
 * 功能：注销账号页
 */
class RemoveAccountsActivity : BaseActivity() {
    private lateinit var viewModel: LoginViewModel
    /**
     * True while a code request is in flight or the countdown runs. It is set before the request
     * is sent, so quick double taps send only one request.
     */
    private var isCounting = false
    private var countdownAnimator: ValueAnimator? = null

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        setToolBar(findViewById(Id.toolbar), findViewById(Id.tvToolbarTitle), "")
        findViewById<EditText>(Id.etPhoneNum).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
        bindClickListeners()
        setupCountdownAnimator()
        initLoadingDialog()
    }

    override fun initViews() {
        // 接收到“发送成功”信息
        viewModel.codeSent.observe(this, Observer {
            hideLoading()
            ToastUtils.showShortToast(this, R.string.login_success_get_code)
            startCountdown()
        })
        // 出错
        viewModel.requestError.observe(this, Observer {
            hideLoading()
            // Clearing the flag lets the user retry at once, since no countdown was started for a
            // failed request.
            isCounting = false
            ToastUtils.showLongToast(this, it?.message)
        })
    }

    override fun finish() {
        super.finish()
        // Cancelling a running animator also fires onAnimationEnd, so the button is reset and
        // isCounting is cleared.
        countdownAnimator?.cancel()
    }

    override fun getLayoutId() = R.layout.activity_remove_accounts


    private fun bindClickListeners() {
        // 获取验证码
        findViewById<Button>(Id.btRequestConfirmCode).setOnClickListener {
            // Taps during a pending request or a running countdown are ignored.
            if (isCounting) return@setOnClickListener

            if (validatePhone()) {
                isCounting = true
                viewModel.requestConfirmCode(findViewById<EditText>(Id.etPhoneNum).text.toString())
            }
        }
        // 注销账号
        findViewById<Button>(Id.btSure).setOnClickListener {
            if (!validatePhone()) {
                return@setOnClickListener
            }

            // Only the emptiness of the code field is checked before the session is cleared.
            if (findViewById<EditText>(Id.etConfirmCode).text.toString().isEmpty()) {
                ToastUtils.showShortToast(this, getString(R.string.login_error_confirm_code))
                return@setOnClickListener
            }

            // 清空登录状态
            AppSettings.clearSession()
            AccountManager.setLoginChanged(true)
            // 跳入主界面
            startActivity<MainActivity>()
        }
    }

    private fun setupCountdownAnimator() {
        // Counts from 59 down to 0 over 60000 ms. The null interpolator makes the count linear, so
        // the value drops by one roughly every second.
        countdownAnimator = ValueAnimator.ofInt(59, 0).setDuration(60000)
        countdownAnimator?.apply {
            interpolator = null
            addUpdateListener {
                // Each animation frame writes the remaining seconds as the button text.
                findViewById<Button>(Id.btRequestConfirmCode).text = "${it.animatedValue}"
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Ending restores the yellow style so the button looks active again and
                    // accepts a new code request.
                    isCounting = false
                    findViewById<Button>(Id.btRequestConfirmCode).text = ""
                    findViewById<Button>(Id.btRequestConfirmCode).setBackgroundResource(R.drawable.shape_radius_5_yellow)
                    findViewById<Button>(Id.btRequestConfirmCode).setTextColor(resources.getColor(R.color.colorAppText))
                    super.onAnimationEnd(animation)
                }
            })
        }
    }

    /**
     * Returns false and shows a toast when the field is empty or when StringValidator rejects the
     * number. Both buttons call it as their first check.
     */
    private fun validatePhone(): Boolean {
        if (findViewById<EditText>(Id.etPhoneNum).text.toString().isEmpty()) {
            ToastUtils.showShortToast(this, getString(R.string.login_error_phone_num_empty))
            return false
        }

        val phoneNum = findViewById<EditText>(Id.etPhoneNum).text

        return if (!StringValidator.isPhoneNumber(phoneNum)) {
            ToastUtils.showShortToast(this, getString(R.string.login_error_phone_num))
            false
        } else {
            true
        }
    }

    private fun startCountdown() {
        isCounting = true
        // Starts the single animator built in setupCountdownAnimator. The gray style marks the
        // button as waiting until onAnimationEnd restores the yellow one.
        countdownAnimator?.start()
        findViewById<Button>(Id.btRequestConfirmCode).setBackgroundResource(R.drawable.shape_radius_5_gray)
        findViewById<Button>(Id.btRequestConfirmCode).setTextColor(resources.getColor(android.R.color.white))
    }
}
