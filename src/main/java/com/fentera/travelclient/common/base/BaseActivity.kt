/*
 * Serves as the base for the app's screens. It wraps the context with the stored language and
 * registers the activity in the activity stack. It then inflates the subclass layout and calls
 * initData, bindEvents and initViews in that order. After that it asks for location permissions on
 * every creation and sets up the back key for the loading dialog and the tip dialog. RxBus
 * subscriptions react to LoginEvent by opening the login screen and to TipEvent by showing the tip
 * dialog, and onDestroy disposes them all. The loading helpers do nothing until a subclass calls
 * initLoadingDialog.
 */
package com.fentera.travelclient.common.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fentera.baselibrary.util.LocaleContextWrapper
import com.fentera.baselibrary.util.RxBus
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.event.LoginEvent
import com.fentera.travelclient.common.event.TipEvent
import com.fentera.travelclient.login.LoginActivity
import com.fentera.travelclient.widget.LoadDialog
import com.fentera.travelclient.widget.TextAlertDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.intentFor

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Stays null until initLoadingDialog runs, so showLoading and hideLoading are no-ops before
     * that call.
     */
    private var loadDialog: LoadDialog? = null

    /**
     * RxBus 订阅，页面销毁时取消
     */
    protected val eventDisposables = CompositeDisposable()

    /**
     * 温馨提示框
     */
    private var tipDialog: TextAlertDialog? = null

    override fun attachBaseContext(newBase: Context?) {
        if (newBase == null) return
        // The language is read only when the activity attaches its context, so screens already
        // open keep the old language until they are created again.
        val wrappedContext =
            LocaleContextWrapper.wrap(newBase, AppSettings.language)

        super.attachBaseContext(wrappedContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The matching removeActivity call in onDestroy keeps the stack in step with the
        // activity's lifetime.
        com.fentera.baselibrary.util.ActivityStackManager.getInstance().addActivity(this)

        // The layout is set before the subclass hooks so that initData and initViews can look up
        // views.
        setContentView(getLayoutId())

        initData(savedInstanceState)
        bindEvents()
        initViews()

        /** 获取权限，每次进入都检测
         * 赋予权限的过程本身没有返回值，
         * 想要单独处理某个权限的授予结果
         * 或某个权限异常的拒绝还需要单独处理
         */
        @Suppress("CheckResult")
        RxPermissions(this)
            .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe {
                // requestEach emits one result per permission, so this runs once for each location
                // permission and asks for storage and camera after each grant.
                if (it.granted) {
                    //已经授予过了
                    RxPermissions(this).requestEach(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                        .subscribe { }
                } else if (it.shouldShowRequestPermissionRationale) {
                    ToastUtils.showLongToast(this,"请授权定位权限，否则部分功能无法使用")
                    //有用户勾选了,但是拒绝了
                } else {
                    // 拒绝了且勾选了不再提示
                    ToastUtils.showLongToast(this,"请授权定位权限，否则部分功能无法使用")
                }
            }

        // 加载框
        loadDialog?.let { dialog ->
            dialog.setOnKeyListener { dialogInterface, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // While the dialog exists, the back key is always consumed, even when the
                    // dialog is not showing, so it never reaches the activity.
                    if (dialog.isShowing) {
                        dialogInterface.dismiss()
                    }
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }

        // 温馨提示
        tipDialog = TextAlertDialog(this, true)
        // tipDialog is created after bindEvents has subscribed, so the TipEvent handler reads it
        // through a null-safe local copy.
        tipDialog?.setResetListener(object : TextAlertDialog.OnResetListener {
            override fun onReset(dialog: TextAlertDialog) {
                dialog.cancel()
            }
        })
    }

    protected abstract fun initData(savedInstanceState: Bundle?)

    protected abstract fun initViews()

    protected abstract fun getLayoutId(): Int

    override fun onDestroy() {
        super.onDestroy()
        // After dispose the composite cannot hold new subscriptions, so nothing should be added to
        // eventDisposables after this point.
        eventDisposables.dispose()
        com.fentera.baselibrary.util.ActivityStackManager.getInstance().removeActivity(this)
    }

    /**
     * 为这个页面，默认设置一个 Toolbar
     *
     * @param mToolbar Toolbar
     * @param textView 标题文字控件
     * @param title    左上角加的文字，若不赋值表示不修改标题
     */
    protected fun setToolBar(mToolbar: Toolbar, textView: TextView, title: String? = null, isShowHomeAsUpEnable: Boolean = true) {
        // A null or empty title leaves whatever text the view already has.
        if (!title.isNullOrEmpty()) textView.text = title
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(isShowHomeAsUpEnable)
        supportActionBar?.setHomeButtonEnabled(isShowHomeAsUpEnable)
        // The title is shown in the given TextView rather than in the action bar's own title.
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * 初始化加载框
     * @param msg 提示信息
     */
    protected fun initLoadingDialog(msg: String? = null) {
        // Only the first call creates the dialog, so a message passed on a later call is ignored;
        // use showLoading(msg) to change it.
        if (loadDialog == null) {
            loadDialog = LoadDialog(this)
            if (!msg.isNullOrEmpty()) loadDialog?.setMessage(msg)
        }
    }

    /**
     * 进度条显示
     * @param msg 提示信息
     */
    protected fun showLoading(msg: String? = null) {
        // Once the activity is finishing, no dialog is shown.
        if (!this.isFinishing) {
            loadDialog?.let { dialog ->
                if (msg != null) dialog.setMessage(msg)
                if (!dialog.isShowing) dialog.show()
            }
        }
    }

    /**
     * 进度条隐藏
     */
    protected fun hideLoading() {
        loadDialog?.let { dialog ->
            if (dialog.isShowing) dialog.cancel()
        }
    }

    /**
     * 绑定事件(订阅)
     */
    @SuppressLint("CheckResult")
    private fun bindEvents() {
        //监听rxbus事件, 登录
        eventDisposables.add(RxBus.toObservable(LoginEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each open BaseActivity holds its own subscription until onDestroy, so every open
                // instance reacts to the same LoginEvent.
                startActivity(intentFor<LoginActivity>())
            })

        //监听rxbus事件, 温馨提示
        eventDisposables.add(RxBus.toObservable(TipEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Tips that arrive while the activity is finishing are dropped.
                if (!isFinishing) {
                    val noticeDialog = tipDialog
                    noticeDialog?.showTitleAndContent("温馨提示",it.msg)
                }
            })


    }
}
