/*
 * Shared click listener whose onClick does nothing, for views needing a listener.
 */
package com.fentera.travelclient.main_travel.ui.main

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // no-op
    }
}
