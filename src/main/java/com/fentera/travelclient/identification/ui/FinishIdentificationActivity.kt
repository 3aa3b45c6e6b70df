/*
 * Shows the screen laid out by activity_finish_identification and titles its toolbar with the
 * confirm_finish string through the base class's setToolBar. Since initViews is empty, all wiring
 * happens in initData.
 */
package com.fentera.travelclient.identification.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R

class FinishIdentificationActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_finish_identification

    override fun initViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolbar, tvToolbarTitle, getString(R.string.confirm_finish))


        val btFinish = findViewById<Button>(R.id.btFinish)
        // The button closes only this activity and sets no result beforehand.
        btFinish.setOnClickListener {
            finish()
        }
    }
}
