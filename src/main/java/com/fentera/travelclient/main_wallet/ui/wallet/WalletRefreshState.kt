package com.fentera.travelclient.main_wallet.ui.wallet

/**
 * 钱包页面刷新状态（为 true 时 WalletFragment 在 onResume 中重新加载用户数据）
 */
object WalletRefreshState {
    /**
     * Read and reset to false by WalletFragment.onResume. It is process-wide, so it is shared by
     * every WalletFragment instance.
     */
    var refreshNeeded = false
}
