/*
 * Process-wide flag that other code sets so MineFragment reloads user data on its next resume.
 */
package com.fentera.travelclient.main_mine.ui.mine

object MineRefreshFlag {
    private var refreshNeeded = false

    fun setRefreshNeeded(refreshNeeded: Boolean) {
        MineRefreshFlag.refreshNeeded = refreshNeeded
    }

    fun isRefreshNeeded(): Boolean {
        return refreshNeeded
    }
}
