/*
 * A process-wide singleton holding one mutable Boolean flag, initially false.
 */
package com.fentera.travelclient.main_travel.ui

object RideStatus {
    var reloadOrder: Boolean = false
}
