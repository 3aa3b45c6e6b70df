/*
 * Process-wide mutable flags, both false at start, for showing all fences and for a changed order.
 */
package com.fentera.travelclient.main_travel.ui.main

object ToggleState {
    var showAllFences = false
    var orderChanged = false
}
