// Stand-in for the 7moor customer-service SDK's chat helper: a plain stand-in written from this
// app's callers. There is no chat service here: starting a chat keeps the visitor it was started
// for, and the unread count is the number of agent messages received, which stays 0.
package com.m7.imkfsdk

import android.app.Activity
import android.content.Intent

class CustomerServiceChat private constructor(private val activity: Activity, val notifyIntent: Intent) {

    interface UnreadCountListener {
        fun onUnreadCount(unreadCount: Int)
    }

    /** Opens a chat for the visitor [name] with the ids the service knows them by. */
    fun startChat(name: String, uid: String, userId: String) {
        visitor = Visitor(name, uid, userId)
    }

    fun getUnReadCount(listener: UnreadCountListener) {
        activity.runOnUiThread { listener.onUnreadCount(receivedUnread) }
    }

    class Visitor(val name: String, val uid: String, val userId: String)

    companion object {
        /** The visitor of the chat started last, or null. */
        @Volatile
        var visitor: Visitor? = null
            private set
        private const val receivedUnread = 0

        @JvmStatic
        fun with(activity: Activity, notifyIntent: Intent) = CustomerServiceChat(activity, notifyIntent)
    }
}
