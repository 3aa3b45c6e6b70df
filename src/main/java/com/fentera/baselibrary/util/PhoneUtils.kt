/*
 * Opens the dialer with the number filled in; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
 * start it. A null number becomes the text "null".
 */
package com.fentera.baselibrary.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object PhoneUtils {
    /**
     * 打开拨号界面并填入号码
     */
    fun callPhone(context: Context, phoneNumber: String?) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
