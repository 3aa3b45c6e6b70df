/*
 * Builds notifications that open a given PendingIntent and keeps the NotificationManagerCompat
 * from the last build for cancelling them. createNotification must run before cancelNotification
 * or getNotificationManager can do anything, since the manager is only set there.
 */
package com.fentera.baselibrary.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.fentera.baselibrary.R

object NotificationUtils {

    private var notificationManager: NotificationManagerCompat? = null
    /**
     * 创建通知栏
     * [pendingIntent] 点击后的动作
     */
    fun createNotification(
        context: Context,
        pendingIntent: PendingIntent
    ): NotificationCompat.Builder {
        //获取NotificationManager实例
        notificationManager = NotificationManagerCompat.from(context)
        val notificationBuilder: NotificationCompat.Builder
        // From Android O a channel is required. Its id is the process name and its displayed name
        // is the app label, with high importance, lights and vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                AppUtils.getProcessName(context),
                AppUtils.getAppName(context), //显示在系统设置页面
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationManager?.createNotificationChannel(notificationChannel)
            notificationBuilder = NotificationCompat.Builder(context, AppUtils.getProcessName(context))
        } else {
            notificationBuilder = NotificationCompat.Builder(context)
        }
        //通知栏图标、主Intent
        notificationBuilder.setSmallIcon(R.drawable.ic_app_logo)
            .setContentTitle(AppUtils.getAppName(context)).setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        // The builder is returned without being posted, so callers add content and call notify
        // themselves.
        return notificationBuilder
    }

    /**
     * Does nothing if createNotification has never run.
     */
    fun cancelNotification(notificationId: Int) {
        notificationManager?.cancel(notificationId)
    }

    fun getNotificationManager() = notificationManager
}
