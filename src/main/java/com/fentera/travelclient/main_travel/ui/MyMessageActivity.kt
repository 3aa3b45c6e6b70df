/*
 * Sets up the "我的消息" screen: it gets a FenceBaseViewModel scoped to this activity, fills the
 * toolbar and its title through BaseActivity's setToolBar and prepares the loading dialog;
 * initViews adds nothing.
 */
package com.fentera.travelclient.main_travel.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.fentera.travelclient.ResourceIds.Id
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.fence.FenceBaseViewModel

/**
 *我的消息
 */
class MyMessageActivity : BaseActivity() {

    private lateinit var viewModel: FenceBaseViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_my_message
    }

    override fun initData(bundle: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(FenceBaseViewModel::class.java)

        setToolBar(findViewById(Id.toolbar), findViewById(Id.tvToolbarTitle), "我的消息")
        initLoadingDialog()
    }

    override fun initViews() {

    }

}
