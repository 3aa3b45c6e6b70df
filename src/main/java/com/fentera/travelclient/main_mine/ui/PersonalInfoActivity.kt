/*
 * Displays the user's profile fields handed in through intent extras, masks part of the phone and
 * ID numbers, and offers a button that starts the phone change flow. Each field is written only
 * when its extra is non-empty, so absent values leave the layout's default text in place.
 */
package com.fentera.travelclient.main_mine.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.fentera.travelclient.ResourceIds.Id
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R
import org.jetbrains.anko.startActivity

/**
 * 功能：个人信息页
 */
class PersonalInfoActivity : BaseActivity() {
    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(findViewById(Id.toolbar), findViewById(Id.tvToolbarTitle), getString(R.string.personal_info_title))

        // 姓名
        val name = intent.getStringExtra("name")
        // 手机号
        val phone = intent.getStringExtra("phone")
        // 证件号码
        val idNum = intent.getStringExtra("")
        // 所在学校
        val campus = intent.getStringExtra("campus")

        // 如果获取并判断姓名
        if (!name.isNullOrEmpty()) {
            findViewById<TextView>(Id.tvName).text = name
        }

        // 如果获取并判断手机号码
        if (!phone.isNullOrEmpty()) {
            // Characters 3 to 6 become four stars, so 13812345678 shows as 138****5678. A phone
            // shorter than 7 characters makes replaceRange throw.
            findViewById<TextView>(Id.tvPhoneNum).text = phone.replaceRange(3, 7, "****")
        }

        // 如果获取并判断证件号码
        if (!idNum.isNullOrEmpty() && idNum.length >= 14) {
            // The length check keeps replaceRange in bounds. Characters 6 to 13 are hidden, so an
            // 18-character number keeps only its first six and last four characters.
            findViewById<TextView>(Id.tvIdNum).text = idNum.replaceRange(6, 14, "********")
        }

        // 如果获取并判断学校
        if (!campus.isNullOrEmpty()) {
            findViewById<TextView>(Id.tvCampus).text = campus
        }

        // 设置“修改手机号”按钮的点击事件 => 跳转到“修改手机号”（第一步）界面
        findViewById<Button>(Id.btChangePhone).setOnClickListener { startActivity<ChangePhoneFirstStepActivity>() }
    }

    /**
     * Nothing is observed on this screen; all setup happens in initData.
     */
    override fun initViews() {
    }

    override fun getLayoutId() = R.layout.activity_personal_info
}
