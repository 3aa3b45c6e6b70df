// Stand-in for the app's server (which can't be had here): placeholder area, filled in next.
package com.fentera.travelclient.server

object MineArea {
    fun register(r: Router) {}
}
