package com.fentera.travelclient.identification.ui

/**
 * Process-wide "deposit paid" flag: PayActivity sets it after a deposit (or first VIP) payment,
 * screens waiting on that payment read it through check().
 */
object IdentificationGuard {
    private var requirePayDepositFlag = false

    fun setRequirePayDepositFlag(requirePayDepositFlag: Boolean) {
        IdentificationGuard.requirePayDepositFlag = requirePayDepositFlag
    }

    fun check(): Boolean {
        return requirePayDepositFlag
    }
}
