/*
 * A process-wide singleton holding one mutable flag, initially false.
 */
package com.fentera.travelclient.main_wallet.ui

object RideCardFinishState {
    var isFinishRequested = false
}
