/*
 * Serves as the base for fragments that load data lazily. Once the host activity exists it runs
 * initData and initViews, marks the view as created, and calls loadData. It calls loadData again
 * each time the fragment is shown after being hidden. loadDialog is lateinit, so initLoadingDialog
 * must run before showLoading, hideLoading or isLoading, or those calls throw.
 */
package com.fentera.travelclient.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.widget.LoadDialog

abstract class BaseFragment : Fragment() {

    protected abstract fun initData(savedInstanceState: Bundle?)

    protected abstract fun getLayoutId(): Int

    protected abstract fun loadData()

    protected abstract fun initViews()

    /**
     * Set once in onActivityCreated, so an unhide before that point does not trigger loadData.
     */
    private var viewCreated = false
    private lateinit var loadDialog: LoadDialog


    fun isViewCreated(): Boolean{
        return viewCreated
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initData(savedInstanceState)
        initViews()

        viewCreated = true

        lazyLoad()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Each time the fragment is shown through show and hide transactions it reloads, not
            // only the first time.
            lazyLoad()
        }
    }

    /**
     * 初始化加载框
     */
    protected fun initLoadingDialog(activity: Context, msg: String? = null) {
        loadDialog = LoadDialog(activity)
        // A null or empty msg falls back to the app's loading string resource.
        if (msg.isNullOrEmpty()) loadDialog.setMessage(activity.resources.getString(R.string.loading))
        else loadDialog.setMessage(msg)
    }

    /**
     * 加载框
     */
    protected fun showLoading() {
        activity?.let {
            if (!it.isFinishing) {
                if (!loadDialog.isShowing) loadDialog.show()
            }
        }
    }

    /**
     * 进度条隐藏
     */
    open protected fun hideLoading() {
        if (loadDialog.isShowing) loadDialog.cancel()
    }

    /**
     * 是否正在加载
     */
    protected fun isLoading(): Boolean{
        return loadDialog.isShowing
    }

    //---------------- 内部实现 --------------------

    private fun lazyLoad() {
        if (viewCreated) loadData()
    }
}
