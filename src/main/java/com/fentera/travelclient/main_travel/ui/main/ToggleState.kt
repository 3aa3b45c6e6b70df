package com.fentera.travelclient.main_travel.ui.main

object ToggleState {
    var visibleFlag = false
    var enabledFlag = false
}
