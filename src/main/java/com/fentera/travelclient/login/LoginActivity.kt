/*
 * Runs phone and SMS-code login. The activity checks the phone input and sends code and login
 * requests to LoginViewModel. It then reacts to the view model's four LiveData results by hiding
 * the loading dialog, showing toasts, starting a 60-second resend countdown or finishing. The
 * counting flag is shared by the click handler, the request-error observer and the animator's end
 * callback, and it gates the code button.
 */
package com.fentera.travelclient.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.util.RxBus
import com.fentera.baselibrary.util.StringValidator
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.App
import com.fentera.travelclient.AccountManager
import com.fentera.travelclient.MainActivity
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.common.event.LogoutEvent
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R

class LoginActivity : BaseActivity() {

    private lateinit var viewModel: LoginViewModel

    /**
     * True from the code request until the countdown ends or the request fails; while true, taps
     * on the code button are ignored.
     */
    private var counting = false
    /**
     * Created once in initData and reused for every countdown, so each new code request restarts
     * the same animator.
     */
    private var countdownAnimator: ValueAnimator? = null

    override fun initData(savedInstanceState: Bundle?) {
        // The view model is scoped to this activity, so its LiveData outlives configuration
        // changes.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        findViewById<Toolbar>(ResourceIds.Id.toolbar).setBackgroundColor(resources.getColor(R.color.colorBackground))

        val toolbar = findViewById<Toolbar>(ResourceIds.Id.toolbar)
        val tvTitle = findViewById<TextView>(ResourceIds.Id.tvToolbarTitle)
        setToolBar(toolbar, tvTitle)

        val etPhone = findViewById<EditText>(ResourceIds.Id.etPhone)
        etPhone.isFocusable = true
        etPhone.isFocusableInTouchMode = true
        // Focus goes to the phone field so the user can type at once.
        etPhone.requestFocus()

        bindEvents()

        setupCountdownAnimator()

        initLoadingDialog("登录中...")

        findViewById<TextView>(ResourceIds.Id.tvTitle).text = App.APP_NAME

    }

    override fun initViews() {
        // On success, marks the login change for MainActivity, posts a LogoutEvent on RxBus and closes this screen.
        viewModel.loginSuccess.observe(this) {
            hideLoading()
            AccountManager.setLoginChanged(true)
            RxBus.post(LogoutEvent())
            finish()
        }
        viewModel.loginError.observe(this) {
            hideLoading()
            ToastUtils.showLongToast(this@LoginActivity, it?.message)
        }
        // The countdown starts only when the server reports that the code was sent. After a failed
        // request the button is usable again.
        viewModel.codeSent.observe(this) {
            hideLoading()
            ToastUtils.showShortToast(this@LoginActivity, R.string.login_success_get_code)
            runCountdown()
        }
        // A failed code request clears counting without starting the countdown, so the next tap
        // sends a new request.
        viewModel.requestError.observe(this) {
            hideLoading()
            counting = false
            ToastUtils.showLongToast(this@LoginActivity, it?.message)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Animator.cancel also calls onAnimationEnd, so the button is reset and counting is cleared
     * when the screen closes.
     */
    override fun finish() {
        super.finish()
        if (countdownAnimator != null) {
            countdownAnimator!!.cancel()
        }
    }

    /**
     * Leaving by back still sets the login-changed flag and starts MainActivity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AccountManager.setLoginChanged(true)
        this@LoginActivity.startActivity( Intent(this@LoginActivity, MainActivity::class.java) )
    }

    private fun bindEvents() {
        findViewById<Button>(ResourceIds.Id.btRequestConfirmCode).setOnClickListener {

            // Taps are ignored from the request on and while the countdown runs, so only one code
            // request is allowed per 60 s window.
            if (counting) {
                return@setOnClickListener
            }

            // validatePhone shows its own toast, so a failed check just returns.
            if (!validatePhone()) {
                return@setOnClickListener
            }

            val phone: String = findViewById<EditText>(ResourceIds.Id.etPhone).text.toString()
            // counting is set before the request goes out, so a second tap during the request is
            // dropped.
            counting = true
            viewModel.requestConfirmCode(phone)
        }

        findViewById<Button>(ResourceIds.Id.btLogin).setOnClickListener {
            if (!validatePhone()) {
                return@setOnClickListener
            }

            // Only emptiness of the code is checked here; the server decides whether it is
            // correct.
            if (findViewById<EditText>(ResourceIds.Id.etConfirmCode).text.toString().isEmpty()) {
                ToastUtils.showShortToast(this@LoginActivity, getString(R.string.login_error_confirm_code))
                return@setOnClickListener
            }

            // The loading dialog stays up until loginSuccess or loginError fires.
            showLoading()

            val phone: String = findViewById<EditText>(ResourceIds.Id.etPhone).text.toString()
            val confirmCode: String = findViewById<EditText>(ResourceIds.Id.etConfirmCode).text.toString()
            viewModel.login(phone, confirmCode)
        }

    }

    private fun setupCountdownAnimator() {
        // The count runs from 59 down to 0 over 60000 ms, about one step a second.
        countdownAnimator = ValueAnimator.ofInt(59, 0).setDuration(60000)
        countdownAnimator?.apply {
            // A null interpolator gives linear timing, so the shown number falls evenly; at 30 s
            // elapsed the value is (int)(59 − 29.5) = 29.
            interpolator = null
            // Each frame writes the current number followed by the seconds unit into the button
            // label.
            addUpdateListener {
                findViewById<Button>(ResourceIds.Id.btRequestConfirmCode).text =
                    "${it.animatedValue}秒"
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(
                    animation: Animator
                ) {
                    // When the count reaches zero, or the animator is cancelled, the button's
                    // label, yellow background and text colour are restored and taps are accepted
                    // again.
                    counting = false
                    findViewById<Button>(ResourceIds.Id.btRequestConfirmCode).text =
                        "获取验证码"
                    findViewById<Button>(ResourceIds.Id.btRequestConfirmCode).setBackgroundResource(R.drawable.shape_radius_5_yellow)
                    findViewById<Button>(ResourceIds.Id.btRequestConfirmCode).setTextColor(resources.getColor(R.color.colorAppText))
                    super.onAnimationEnd(animation)
                }
            })
        }
    }

    /**
     * Returns false with a toast for empty or badly formatted input, true otherwise.
     */
    private fun validatePhone(): Boolean {
        val editText = findViewById<EditText>(ResourceIds.Id.etPhone)
        val phone = editText.text.toString()
        //判空
        if (phone.isEmpty()) {
            ToastUtils.showShortToast(this@LoginActivity, getString(R.string.login_error_phone_num_empty))
            return false
        }
        //判断格式
        if (!StringValidator.isValidPhone(editText.text)) {
            ToastUtils.showShortToast(this@LoginActivity, getString(R.string.login_error_phone_num))
            return false
        }
        return true
    }

    /**
     * Called only from the codeSent observer. It starts the animator and greys out the button
     * until onAnimationEnd restores it.
     */
    private fun runCountdown() {
        counting = true
        countdownAnimator?.start()
        findViewById<Button>(ResourceIds.Id.btRequestConfirmCode).setBackgroundResource(R.drawable.shape_radius_5_gray)
        findViewById<Button>(ResourceIds.Id.btRequestConfirmCode).setTextColor(resources.getColor(android.R.color.white))
    }

}
