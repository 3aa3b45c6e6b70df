/*
 * Styles a tab's custom tvTab text. A selected tab is also selected in the TabLayout and gets the
 * title text size, while an unselected one gets the normal app text size. A null tab is ignored.
 */
package com.fentera.travelclient.main_travel.ui.main

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.fentera.baselibrary.util.AppContext
import com.fentera.travelclient.lemon.R
import com.google.android.material.tabs.TabLayout

internal object TabStyleAction {
    fun updateTabStyle(tab: TabLayout.Tab?, isSelect: Boolean) {
        if (tab != null) {
            val view = tab.customView
            // The tab must have a custom view containing tvTab, or this line throws.
            val tvTab = view!!.findViewById<View>(R.id.tvTab) as TextView

            if (isSelect) {
                tab.select()
                // getDimension returns pixels, so the size is applied in PX units to avoid scaling
                // it twice.
                tvTab.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    AppContext.resources.getDimension(R.dimen.app_title_text_size)
                )
            } else {
                tvTab.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    AppContext.resources.getDimension(R.dimen.app_text_size)
                )
            }
        }
    }
}
