/*
 * Reads facts about the running app from Android system services: the process name, version name
 * and code, manifest meta-data values and the app label. It also launches the package installer
 * for an APK file. Each method takes a Context and queries ActivityManager or PackageManager on
 * demand, with no shared state. Version and meta-data lookups that fail with NameNotFoundException
 * print the stack trace and return null instead of throwing.
 */
package com.fentera.baselibrary.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import androidx.core.content.FileProvider
import java.io.File

object AppUtils {

    /**
     * 获取进程名
     */
    fun getProcessName(context: Context): String {
        //获取当前进程Id
        val pid = Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches the current pid against each running process entry; if none matches, the method
        // falls through to the empty string below.
        for (info in am.runningAppProcesses) {
            if (info.pid == pid) return info.processName
        }
        return ""
    }

    fun getAppVersionName(context: Context): String? {
        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    fun getAppVersionCode(context: Context): Long? {
        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 (P) the long version code is read; older releases only have the int
            // versionCode, which is widened to Long here.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    fun getNotifyId(context: Context?): Int? {
        context ?: return null
        var id: Int? = null
        try {
            val packageManager = context.packageManager
            packageManager?.let {
                // GET_META_DATA is needed for info.metaData to hold the manifest's application
                // meta-data; without it metaData is null and the result stays null.
                val info =
                    packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                val metaData = info.metaData
                metaData?.let {
                    metaData.get("NOTIFY_ID").let {
                        // The NOTIFY_ID value is cast to Int?, so a missing key gives null.
                        id = it as Int?
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return id
    }

    fun getChannel(context: Context?): String? {
        context ?: return null
        var channel: String? = null
        try {
            val packageManager = context.packageManager
            packageManager?.let {
                val info =
                    packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                info.metaData?.let {
                    // Any value type is turned into text with toString, so a numeric CHANNEL value
                    // in the manifest comes back as its decimal string.
                    it.get("CHANNEL")?.let {
                        channel = it.toString()
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return channel
    }

    fun getClientBrand(context: Context?): String? {
        context ?: return null
        var channel: String? = null
        try {
            val packageManager = context.packageManager
            packageManager?.let {
                val info =
                    packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                info.metaData?.let {
                    // Same lookup as getChannel but for the CLIENT_BRAND key; the local still
                    // carries the name channel.
                    it.get("CLIENT_BRAND")?.let {
                        channel = it.toString()
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return channel
    }

    /**
     * 安装APK
     */
    fun installApk(context: Context, apkFile: File) {
        val intent = Intent()
        val apkUri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            apkUri = FileProvider.getUriForFile(
                context,
                context.packageName.toString() + ".fileprovider",
                apkFile
            )
        } else {
            apkUri = Uri.fromFile(apkFile)
        }
        // NEW_TASK lets this start from a non-Activity Context such as the application Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(
            apkUri,
            "application/vnd.android.package-archive"
        )
        context.startActivity(intent)
    }

    /**
     * 当前应用名称
     */
    fun getAppName(context: Context): String? {
        return try {
            // The label is cast to String; any failure, including that cast, is caught and becomes
            // null.
            context.packageManager.getApplicationLabel(context.applicationInfo) as String
        } catch (throwable: Throwable) {
            null
        }
    }
}
