/*
 * Shows local pictures, each with a delete button, backed by pictures. addPicture and
 * removePicture change that list and refresh every row. bindPicture loads each picture's localPath
 * and attaches a DeleteClickListener for that item, which removes it and reports the new count to
 * the listener set through setOnDeleteListener. The context comes from createPicHolder.
 */
package com.fentera.travelclient.main_travel.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.util.ImageUtils
import com.fentera.travelclient.common.data.UploadFailurePicData
import com.fentera.travelclient.lemon.R

class UploadFailurePicAdapter : RecyclerView.Adapter<UploadFailurePicAdapter.PicViewHolder>() {

    /**
     * Changing this list directly skips notifyDataSetChanged, so the view is not refreshed.
     */
    val pictures = mutableListOf<UploadFailurePicData>()

    /**
     * Assigned in createPicHolder. RecyclerView creates holders before binding them, so
     * bindPicture finds it set.
     */
    private lateinit var context: Context

    internal var deleteListener: OnDeleteListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicViewHolder {
        return createPicHolder(parent, viewType)
    }

    override fun getItemCount(): Int = pictures.count()

    override fun onBindViewHolder(holder: PicViewHolder, position: Int) {
        bindPicture(holder, position)
    }

    fun createPicHolder(parent: ViewGroup, viewType: Int): PicViewHolder {
        context = parent.context
        return PicViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_failure_pic, parent, false)
        )
    }

    fun bindPicture(viewHolder: PicViewHolder, position: Int) {
        val data = pictures[position]

        data.let {
            ImageUtils.loadImage(context, it.localPath, viewHolder.picView)
        }

        // The listener holds the data object rather than the position, so a later shift in the
        // list still removes the right picture.
        viewHolder.deleteView.setOnClickListener(DeleteClickListener(viewHolder, this, data))
    }

    fun addPicture(path: UploadFailurePicData) {
        pictures.add(path)
        notifyDataSetChanged()
    }

    fun removePicture(path: UploadFailurePicData) {
        // Removes the first equal element, or nothing if the picture is absent.
        pictures.remove(path)
        notifyDataSetChanged()
    }

    /**
     * Replaces any earlier listener. Without one, delete taps do nothing.
     */
    fun setOnDeleteListener(onDelete: OnDeleteListener) {
        this.deleteListener = onDelete
    }

    class PicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val picView: ImageView = itemView.findViewById(R.id.ivFailurePic)
        val deleteView: ImageView = itemView.findViewById(R.id.ivDelete)
    }

    interface OnDeleteListener {
        fun onPositionDeleted(itemCount: Int)
    }
}
