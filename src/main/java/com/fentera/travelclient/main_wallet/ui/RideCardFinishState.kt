package com.fentera.travelclient.main_wallet.ui

object RideCardFinishState {
    private var finishRequested = false

    fun setFinishRequested(finishRequested: Boolean) {
        RideCardFinishState.finishRequested = finishRequested
    }

    fun isFinishRequested(): Boolean {
        return finishRequested
    }
}
