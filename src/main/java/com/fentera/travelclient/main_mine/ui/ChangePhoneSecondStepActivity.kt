/*
 * Second step of changing the account's bound phone number: the user enters a new number, requests
 * a confirmation code for it, then submits the code and number for verification. Code requests go
 * through LoginViewModel and verification through ChangePhoneViewModel. Both are created in
 * initData and observed in initViews, so initData has to run first or the lateinit fields throw. A
 * 60-second ValueAnimator drives the countdown on the request button, and isCounting blocks new
 * requests until the animator's end listener resets it. On success the Mine screen is flagged for
 * refresh and MainActivity is started.
 */
package com.fentera.travelclient.main_mine.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.util.StringValidator
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.login.LoginViewModel
import com.fentera.travelclient.main_mine.viewmodel.ChangePhoneViewModel
import com.fentera.travelclient.main_mine.ui.mine.MineRefreshFlag
import kotlinx.android.synthetic.main.activity_change_phone_second_step.*

class ChangePhoneSecondStepActivity : BaseActivity() {

    private lateinit var changePhoneViewModel: ChangePhoneViewModel
    private lateinit var loginViewModel: LoginViewModel
    // True from the moment a code request is sent until the countdown animator ends or is
    // cancelled; while true, taps on the request button are ignored.
    private var isCounting = false
    private var countDownAnimator: ValueAnimator? = null


    override fun getLayoutId(): Int = R.layout.activity_change_phone_second_step
    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolbar, toolbarTitle, "")

        initLoadingDialog()
        setupCountdownAnimator()


        changePhoneViewModel = ViewModelProviders.of(this).get(ChangePhoneViewModel::class.java)
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        btRequestConfirmCode.setOnClickListener {
            // Ignores taps during the countdown, so a new code cannot be requested before the
            // previous countdown has run out.
            if (isCounting)
                return@setOnClickListener

            //验证手机号码
            if (!checkPhoneNum())
                return@setOnClickListener
            //访问服务端
            loginViewModel.requestConfirmCode(etPhoneNum.text.toString())

            // The countdown starts as soon as the request is sent, without waiting for codeSent or
            // requestError.
            isCounting = true
            countDownAnimator?.start()
            btRequestConfirmCode.setBackgroundResource(R.drawable.shape_radius_5_gray)
            btRequestConfirmCode.setTextColor(resources.getColor(android.R.color.white))
        }

        btSure.setOnClickListener {
            if (!checkPhoneNum())
                return@setOnClickListener
            // Only emptiness of the code is checked here; whether it is correct is decided through
            // verifyNewPhone.
            if (etConfirmCode.text.isNullOrEmpty()) {
                ToastUtils.showShortToast(this, "")
                return@setOnClickListener
            }
            // The dialog is hidden by either the newPhoneResult or the newPhoneError observer.
            showLoading()
            changePhoneViewModel.verifyNewPhone(etConfirmCode.text.toString(), etPhoneNum.text.toString())
        }
    }

    override fun initViews() {
        loginViewModel.codeSent.observe(this, Observer<String> {
            hideLoading()
            ToastUtils.showShortToast(this, R.string.login_success_get_code)

        })
        loginViewModel.requestError.observe(this, Observer<ApiException?> {
            hideLoading()
            ToastUtils.showLongToast(this, it?.message)
        })

        // Any emitted value, including null, is treated as success.
        changePhoneViewModel.newPhoneResult.observe(this, Observer<Any?> {
            hideLoading()
            MineRefreshFlag.setRefreshNeeded(true)
            ToastUtils.showLongToast(this, "改绑手机号成功")
            startActivity(Intent(this, MainActivity::class.java))
        })

        changePhoneViewModel.newPhoneError.observe(this, Observer<ApiException?> {
            hideLoading()
            ToastUtils.showShortToast(this, it?.message)
        })
    }

    private fun setupCountdownAnimator() {
        // Counts 59 down to 0 over 60000 ms, so each whole number shows for about a second. For
        // example, at 30 s the fraction is 0.5, giving 59 - 29.5 = 29.5, which is shown as 29
        // after int truncation.
        countDownAnimator = ValueAnimator.ofInt(59, 0).setDuration(60000).apply {
            // A null interpolator makes the animator interpolate linearly, so the values fall at
            // an even rate.
            interpolator = null // 可以通过更改interpolator，控制动画变化的速率，如加速，减速，加速减速等
            addUpdateListener { animation ->
                btRequestConfirmCode.text = animation.animatedValue.toString()
            }
            addListener(object : AnimatorListenerAdapter() {
                // Runs both on natural end and on cancel. It restores the button's label,
                // background and text colour and allows a new request.
                override fun onAnimationEnd(animation: Animator) {
                    isCounting = false
                    btRequestConfirmCode.text = ""
                    btRequestConfirmCode.setBackgroundResource(R.drawable.shape_radius_5_yellow)
                    btRequestConfirmCode.setTextColor(resources.getColor(R.color.colorAppText))
                    super.onAnimationEnd(animation)
                }
            })
        }
    }

    override fun finish() {
        super.finish()
        // Stops the countdown's frame updates once the activity is finishing; the end listener
        // still runs and resets the button state.
        countDownAnimator?.cancel()
    }

    // Shows a toast and returns false on the first rule that fails, so an empty number is reported
    // separately from one that StringValidator rejects.
    private fun checkPhoneNum(): Boolean {
        if (etPhoneNum.text.toString().isEmpty()) {
            ToastUtils.showShortToast(this, getString(R.string.login_error_phone_num_empty))
            return false
        }
        if (!StringValidator.isPhoneNumber(etPhoneNum.text)) {
            ToastUtils.showShortToast(this, getString(R.string.login_error_phone_num))
            return false
        }
        return true
    }

}
