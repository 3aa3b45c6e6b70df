/*
 * Click handler for one picture's delete button: it removes that picture from the adapter and then
 * reports the new picture count to the adapter's delete listener.
 */
package com.fentera.travelclient.main_travel.ui.adapter

import android.view.View
import com.fentera.travelclient.common.data.UploadFailurePicData

internal class DeleteClickListener(
    private val holder: UploadFailurePicAdapter.PicViewHolder,
    private val adapter: UploadFailurePicAdapter,
    private val data: UploadFailurePicData
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Removal happens only when a delete listener is registered, so with none set a tap
        // changes nothing.
        adapter.deleteListener?.let {
            adapter.removePicture(data)
            // Reports the count after removal, so three pictures report 2.
            it.onPositionDeleted(adapter.itemCount)
        }
    }
}
