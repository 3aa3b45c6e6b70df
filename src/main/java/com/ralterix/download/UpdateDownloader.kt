/*
 * Downloads an update file and writes it to disk while showing a progress notification and
 * reporting start, progress and errors to a DownloadListener. download stores the notification id
 * and channel in shared object state, posts the notification, then streams the body on an io
 * thread through DownloadMapper. DownloadMapper writes the file, and its result goes to
 * DownloadObserver on the main thread. Progress is computed against the caller-supplied totalBytes
 * rather than the response's own length. Because the state lives in the object, a second download
 * replaces the notification settings of one still running.
 */
package com.ralterix.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object UpdateDownloader {
    private var channelId: String? = null
    private var channelName: String? = null
    private var notificationManager: NotificationManager? = null
    private var notificationBuilder: Notification.Builder? = null
    /**
     * The !! uses in notify and cancel require download to have stored this first.
     */
    private var notifyId: Int? = null
    /**
     * Set true when a download starts and cleared only when a chunk brings progress to 100.
     */
    private var downloading: Boolean = false

    fun download(context: Context, baseUrl: String, totalBytes: Long, downloadUrl: String, downloadDir: String, fileName: String, notificationId: Int, notifyChannelId: String, notifyName: String, downloadListener: DownloadListener) {
        this.notifyId = notificationId
        this.channelId = notifyChannelId
        this.channelName = notifyName
        // Order matters: notifyId, channelId and channelName must be stored before this call,
        // which uses them to create the channel and post the first notification.
        notificationBuilder = createNotificationBuilder(context)
        downloading = true

        // onStart runs on the calling thread before the request is made; the chain below runs
        // asynchronously.
        downloadListener.onStart()

        // map runs on the io thread chosen by subscribeOn, so the file writing, onProgress and
        // onError calls in writeFile all happen off the main thread.
        DownloadServiceProvider.getService(baseUrl)
                .download(downloadUrl)
                .subscribeOn(Schedulers.io())
                .map(DownloadMapper(context, totalBytes, downloadDir, fileName, downloadListener))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DownloadObserver(downloadListener))
    }

    private fun writeFile(stream: InputStream, totalBytes: Long, downloadDir: String, fileName: String, downloadListener: DownloadListener): File {
        val dir = File(downloadDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    
        val downloadFile = File(downloadDir, fileName)
        // An existing file with the same name is deleted so the write starts from an empty file.
        if (downloadFile.exists()) {
            downloadFile.delete()
        }
    
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(downloadFile)
            // Reads in 1 KB chunks until read returns -1 at the end of the stream.
            val buf = ByteArray(1024)
            var currentBytes = 0
            var len: Int = stream.read(buf)
            while (len != -1) {
                fos.write(buf, 0, len)
                currentBytes += len
                // Multiplying by 100L keeps the math in Long: 512000 of 1024000 bytes gives
                // 51200000 / 1024000 = 50. A totalBytes of 0 throws ArithmeticException, which is
                // not caught here.
                val progress: Int = (currentBytes * 100L / totalBytes).toInt()
                notificationBuilder?.setProgress(100, progress, false)
                // The notification is re-posted for every chunk read.
                notificationManager?.notify(notifyId!!, notificationBuilder?.build())
                downloadListener.onProgress(progress)

                // Only an exact 100 removes the notification, for example once the bytes read
                // equal totalBytes.
                if (progress == 100) {
                    cancelNotification()
                    downloading = false
                }

                len = stream.read(buf)
            }
        } catch (e: FileNotFoundException) {
            downloadListener.onError("未找到文件！")
            cancelNotification()
            e.printStackTrace()
        } catch (e: IOException) {
            downloadListener.onError("下载失败！")
            cancelNotification()
            e.printStackTrace()
        } finally {
            // Both streams are closed whether the copy finished or failed.
            stream.close()
            fos?.close()
        }
    
        // Returned even after a caught write error, so downstream receives a possibly partial file
        // as a normal result rather than an error.
        return downloadFile
    }

    private fun createNotificationBuilder(context: Context): Notification.Builder {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder: Notification.Builder
        // Android O and above need a channel; IMPORTANCE_LOW keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            /* 关闭指示灯 */
            channel.enableLights(false)
            /* 关闭震动 */
            channel.enableVibration(false)
            /* 关闭桌面Launch Icon上的小红点 */
            channel.setShowBadge(false)
            notificationManager?.createNotificationChannel(channel)
            builder = Notification.Builder(context, channelId)
        } else {
            builder = Notification.Builder(context)
        }
        // setOngoing stops the user from swiping the notification away, so it stays until
        // cancelNotification removes it.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(channelName)
                .setContentText("正在升级，请稍后...")
                .setOngoing(true)
                .setProgress(100, 0, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.resources.getColor(android.R.color.white))
        }
        // Posts the 0% notification straight away, before any bytes arrive.
        notificationManager?.notify(notifyId!!, builder.build())
        return builder
    }

    private fun cancelNotification() {
        notificationManager?.cancel(notifyId!!)
    }

    /**
     * 把响应体写进下载目录，边写边报进度
     */
    class DownloadMapper(private val context: Context, private val totalBytes: Long, private val downloadDir: String,
                         private val fileName: String, private val downloadListener: DownloadListener) : Function<ResponseBody, File> {
        /**
         * Exceptions that writeFile does not catch, such as division by zero, pass down the chain
         * to the subscriber as an error.
         */
        override fun apply(body: ResponseBody): File = writeFile(body.byteStream(), totalBytes, downloadDir, fileName, downloadListener)
    }
}
