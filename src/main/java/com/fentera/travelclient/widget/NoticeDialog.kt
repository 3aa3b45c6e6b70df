/*
 * Shows a notice dialog that the user cannot dismiss with back or an outside tap. It holds either
 * a scrolling text notice or an image banner of NoticeData items, and each show method makes one
 * of the two blocks visible and hides the other. Both show methods call show() before looking up
 * views, because on the first show that runs onCreate, which inflates the layout. Closing records
 * the current time in AppSettings.noticeTime, and stopping the dialog halts the banner's
 * auto-play.
 */
package com.fentera.travelclient.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fentera.baselibrary.util.DateUtils
import com.fentera.baselibrary.util.DisplayUtil
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.NoticeData
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.ui.adapter.NoticeBannerAdapter
import com.youth.banner.Banner

/**
 * 公告弹窗
 */
class NoticeDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    /**
     * Created on the first showNotices call and kept for the dialog's life, so later calls only
     * swap its data instead of attaching a new adapter.
     */
    private var bannerAdapter: NoticeBannerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 不可取消
        setCancelable(false)

        // Horizontal 30dp padding on the decor view, together with the MATCH_PARENT width below,
        // leaves a 30dp margin on each side of the screen.
        window?.decorView?.setPadding(DisplayUtil.dp2px(context, 30f), 0, DisplayUtil.dp2px(context, 30f), 0)
        // 屏幕等宽
        val display = window?.attributes
        display?.width = WindowManager.LayoutParams.MATCH_PARENT
        display?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The changed attributes only take effect once they are assigned back to the window.
        window?.attributes = display

        setContentView(R.layout.dialog_notice)

        // 设置滑动
        findViewById<TextView>(ResourceIds.Id.tvNoticeContent).run {
            movementMethod = ScrollingMovementMethod.getInstance()
        }
        // 设置关闭
        findViewById<ImageView>(ResourceIds.Id.ivClose).setOnClickListener {
            // 更新弹窗显示时间
            AppSettings.noticeTime = DateUtils.getCurrentTimeMillis()

            // With setCancelable(false) set above, this close button is the user's way out of the
            // dialog.
            cancel()
        }
    }

    override fun onStop() {
        super.onStop()

        // 停止banner自动轮播
        findViewById<Banner<*, *>>(ResourceIds.Id.bannerNotice).stop()
    }

    /**
     * 显示文字公告
     */
    fun showText(content: String) {
        // Must run before the lookups below, since the first show() triggers onCreate and
        // setContentView; without it findViewById would find nothing.
        show()

        findViewById<LinearLayout>(ResourceIds.Id.llText).visibility = View.VISIBLE
        findViewById<Banner<*, *>>(ResourceIds.Id.bannerNotice).visibility = View.GONE
        findViewById<TextView>(ResourceIds.Id.tvNoticeContent).text = content
    }

    /**
     * 显示轮播图公告
     */
    fun showNotices(noticeDataList: List<NoticeData>) {
        show()

        findViewById<LinearLayout>(ResourceIds.Id.llText).visibility = View.GONE
        findViewById<Banner<*, *>>(ResourceIds.Id.bannerNotice).visibility = View.VISIBLE

        // The first call creates and attaches the adapter; later calls pass the new list to the
        // existing adapter instead of replacing it.
        if (bannerAdapter == null) {
            createBannerAdapter(noticeDataList)
        } else {
            bannerAdapter!!.setDatas(noticeDataList)
        }
    }

    private fun createBannerAdapter(list: List<NoticeData>) {
        bannerAdapter = NoticeBannerAdapter(ImageView.ScaleType.FIT_CENTER, list.toMutableList())
        findViewById<Banner<NoticeData, NoticeBannerAdapter>>(ResourceIds.Id.bannerNotice).setAdapter(bannerAdapter)
    }
}
