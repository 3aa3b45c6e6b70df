/*
 * Shows notice images as banner pages, each a full-size ImageView built by createImageHolder with
 * the configured scale type. bindNotice loads the image through the server's notice image endpoint
 * and makes a tap open WebViewActivity with the notice's url. The context is captured when a
 * holder is created and reused by bindNotice, so a holder must exist before any bind.
 */
package com.fentera.travelclient.main_travel.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.util.ImageUtils
import com.fentera.travelclient.common.data.NoticeData
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import com.youth.banner.adapter.BannerAdapter
import org.jetbrains.anko.intentFor

/**
 * 广告图Adapter
 */
class NoticeBannerAdapter(
    private val scaleType: ImageView.ScaleType,
    dataList: List<NoticeData>
) : BannerAdapter<NoticeData, NoticeBannerAdapter.BannerViewHolder>(dataList) {

    /**
     * Set on each holder creation and null before that, while bindNotice dereferences it with !!.
     */
    private var context: Context? = null
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        return createImageHolder(parent, viewType)
    }

    fun createImageHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        context = parent?.context
        // The parent must be non-null here.
        val imageView = ImageView(parent!!.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = scaleType
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder?, data: NoticeData?, position: Int, size: Int) {
        bindNotice(holder, data, position, size)
    }

    fun bindNotice(holder: BannerViewHolder?, data: NoticeData?, position: Int, size: Int) {
        // If data is null, string concatenation appends the literal text "null" as the img
        // parameter.
        val picUrl = ApiConfig.baseUrl + "/wx/v1/notice/img?img=" + data?.imgUrl
        ImageUtils.loadImage(context!!, picUrl, holder?.imageView)

        // 设置点击事件
        holder?.imageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val url = (data as NoticeData).url
                // A null or empty url makes the tap do nothing.
                if (url.isNullOrEmpty().not()) {
                    context?.startActivity(context?.intentFor<WebViewActivity>(WebUrls.keyWebUrlNotice to url))
                }
            }
        })
    }

    class BannerViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
