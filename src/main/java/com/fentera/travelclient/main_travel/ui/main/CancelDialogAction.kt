/*
 * Provides one action that cancels the given CommDialog.
 */
package com.fentera.travelclient.main_travel.ui.main

import com.fentera.travelclient.widget.CommDialog

internal object CancelDialogAction {
    fun cancelDialog(dlg: CommDialog) {
        dlg.cancel()
    }
}
