/*
 * Closes the UseBikeDialog whenever it reports a cancel.
 */
package com.fentera.travelclient.main_travel.ui

import com.fentera.travelclient.widget.UseBikeDialog

class UserBikeDismissCallback : UseBikeDialog.OnCancelListener{
    override fun onCancel(dialog: UseBikeDialog) {
        dialog.cancel()
    }

}
