/*
 * Shows an app-upgrade dialog and, once the user confirms, downloads and installs the new APK.
 * showUpgradeDialog connects the dialog's buttons to downloadApk and keeps a weak reference to the
 * dialog, so download progress posted through the handler can update it. downloadApk reuses an APK
 * already on disk when isApkValid accepts it. Otherwise it deletes that file and starts a download
 * whose callbacks set and clear UpgradeState.isUpdating. Validity means the file's length and MD5
 * match the values in UpgradeState, so those values must be set before a downloaded file can be
 * installed.
 */
package com.fentera.travelclient.cache

import android.content.Context
import android.os.Environment
import android.os.Handler
import com.fentera.baselibrary.util.AppUtils
import com.fentera.baselibrary.util.DateUtils
import com.fentera.baselibrary.util.FileUtils
import com.fentera.baselibrary.util.LogUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.App
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.AppVersionData
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.widget.UpgradeAlertDialog
import com.ralterix.download.DownloadListener
import com.ralterix.download.UpdateDownloader
import java.io.File
import java.lang.ref.WeakReference

object UpgradeManager {
    // Held weakly, so the dialog and its activity can go once the activity is destroyed.
    private var currentDialog: WeakReference<UpgradeAlertDialog>? = null
    /**
     * Handler with only a callback binds to the looper of the thread that first touches this
     * object, so that thread must have a looper, such as the main thread. Messages with what 16
     * carry the progress in arg1, matching what onProgress posts.
     */
    private val handler = Handler {
        if (it.what == 16) {
            currentDialog?.get()?.updateProgress(it.arg1)
        }
        true
    }

    fun showUpgradeDialog(context: Context, data: AppVersionData?) {
        // Falls back to 1000 when no notification id comes back, and the channel id builds on it,
        // e.g. 1000 gives upgrade1000.
        val notifyId = AppUtils.getNotifyId(context) ?: 1000
        val channelId = "upgrade$notifyId"
        // A null data shows nothing.
        data?.apply {
            val alert = UpgradeAlertDialog(context)
            alert.setCancelListener(object : UpgradeAlertDialog.OnCancelListener {
                override fun onCancel(dialog: UpgradeAlertDialog) {
                    dialog.cancel()
                }

            })
            alert.setSureListener(object : UpgradeAlertDialog.OnSureListener {
                override fun onSure(dialog: UpgradeAlertDialog) {
                    dialog.cancel()
                    // this@apply is the non-null AppVersionData from data?.apply, handed on to the
                    // download.
                    downloadApk(context, this@apply, notifyId, channelId, App.APP_NAME)
                }

            })
            // Records the moment of cancelling in AppSettings.checkUpgradeTime.
            alert.setCancelListener(object : UpgradeAlertDialog.OnCancelListener {
                override fun onCancel(dialog: UpgradeAlertDialog) {
                    AppSettings.checkUpgradeTime = DateUtils.getCurrentTimeMillis()
                }

            })
            // Unlike onSure, the dialog is not cancelled here, and progress messages reach it
            // through currentDialog.
            alert.setMustSureListener(object : UpgradeAlertDialog.OnMustSureListener {
                override fun onMustSure(dialog: UpgradeAlertDialog) {
                    downloadApk(context, this@apply, notifyId, channelId, App.APP_NAME)
                }
            })
            // Stored before showing, so progress from a later download finds this dialog; each
            // call replaces the previous reference.
            currentDialog = WeakReference(alert)
            alert.showUpgrade(versionStr, content, force)
        }
    }

    private fun downloadApk(context: Context, data: AppVersionData, notifyId: Int, channelId: String, channelName: String) {
        // Skips the request while a download is marked as running.
        if (!UpgradeState.isUpdating) {
            val savePath = "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}${File.separator}"
            // The name is keyed by version, e.g. versionStr 2.1 gives APP_NAME_2.1.apk, so an
            // earlier download of the same version is found again.
            val fileName = "${App.APP_NAME}_${data.versionStr}.apk"

            val apkFile = File(savePath, fileName)
            //判断文件是否存在，如果已存在，判断是否可以安装，可以就直接安装，不然删除文件
            if (apkFile.exists() && isApkValid(apkFile)) {
                AppUtils.installApk(context, apkFile)
            } else {
                // delete() on a missing file just returns false, so this line also clears an
                // invalid leftover before the new download.
                apkFile.delete()

                UpdateDownloader.download(context, ApiConfig.baseUrl, data.dataSize, data.downloadUrl, savePath, fileName, notifyId, channelId, channelName, object : DownloadListener {
                    override fun onStart() {
                        UpgradeState.isUpdating = true
                    }

                    override fun onProgress(progress: Int) {
                        // Posted through the handler rather than touching the dialog, so the
                        // update runs on the handler's thread whichever thread the downloader
                        // calls from.
                        handler.sendMessage(handler.obtainMessage(16, progress, 0))
                    }

                    override fun onSuccess(file: File) {
                        // The fresh file is checked exactly like a cached one; a size or MD5
                        // mismatch shows a toast instead of installing.
                        if (isApkValid(file)) {
                            LogUtils.i("开始安装apk")
                            AppUtils.installApk(context, file)
                        } else {
                            ToastUtils.showLongToast(context, "应用安装失败")
                        }
                        // Cleared after either branch, so a later confirm can start a new
                        // download.
                        UpgradeState.isUpdating = false
                    }

                    override fun onError(msg: String) {
                        UpgradeState.isUpdating = false
                        ToastUtils.showLongToast(context, msg)
                    }

                })
            }

        }
    }

    /**
     * True only when both length and MD5 match UpgradeState; the cheap length check runs first, so
     * the MD5 is only computed for a file of the expected size.
     */
    private fun isApkValid(file: File): Boolean {
        if (file.length() != UpgradeState.fileSize) {
            return false
        }
        if (FileUtils.getMd5(file) != UpgradeState.fileMd5) {
            return false
        }
        return true
    }
}
