/*
 * Asks for storage permission, plus camera permission when a camera option is wanted, then opens a
 * system chooser for gallery images with an optional capture entry that writes to a file the
 * caller names. The caller receives the pick in onActivityResult under its requestCode and turns
 * the returned Intent into a filesystem path with resolveDataPath or resolveDocumentPath. Both of
 * those end in queryDataColumn, which reads the MediaStore DATA column of the first matching row.
 * A camera shot is not resolved here; it lands at cameraPath.
 */
package com.fentera.baselibrary

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.fentera.baselibrary.util.ToastUtils
import androidx.core.content.FileProvider
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

/**
 * 图片选择工具
 */
object ImagePicker {

    /**
     * 请求图片选择（权限检测 + ACTION_PICK + 拍照）
     *
     * @param activity      FragmentActivity
     * @param requestCode   RequestCode
     * @param showCamera    是否显示拍照选项
     * @param cameraPath    拍照保存的文件绝对路径
     */
    fun requestPickImage(activity: FragmentActivity, requestCode: Int, showCamera: Boolean, cameraPath: String) {
        // Runtime permissions exist from Android 6.0; below that version the else branch opens the
        // picker at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var writeOk = false
            var cameraOk = false
            // Both answers arrive before the picker is launched (or a toast shown) in onComplete
            RxPermissions(activity)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe({ perm ->
                    val ok = when {
                        perm.granted -> true
                        perm.shouldShowRequestPermissionRationale -> false
                        else -> false
                    }
                    // Any result not named CAMERA is taken as the storage answer, since only two
                    // permissions are requested.
                    if (perm.name == Manifest.permission.CAMERA) cameraOk = ok else writeOk = ok
                }, {}, {
                    // With the camera shown, both grants are needed and storage is checked first;
                    // without it, only storage matters and a denied camera is ignored.
                    if (showCamera) {
                        if (!writeOk) {
                            ToastUtils.showLongToast(activity, "请授权读写本地文件权限")
                            return@subscribe
                        }
                        if (!cameraOk) {
                            ToastUtils.showLongToast(activity, "")
                            return@subscribe
                        }
                    } else if (!writeOk) {
                        ToastUtils.showLongToast(activity, "请授权读写本地文件权限")
                        return@subscribe
                    }
                    launchPicker(activity, requestCode, showCamera, cameraPath)
                })
        } else {
            launchPicker(activity, requestCode, showCamera, cameraPath)
        }
    }

    /**
     * 解析选取结果 - 读取 MediaStore._data 路径
     */
    fun resolveDataPath(context: Context, data: Intent?): String? {
        // Queries the returned Uri directly, so a path comes back only when that provider exposes
        // a DATA column; a null Intent or null data gives null.
        return queryDataColumn(context, data?.data, null)
    }

    /**
     * 解析选取结果 - 兼容 Documents Provider
     */
    fun resolveDocumentPath(context: Context, data: Intent?): String? {
        val uri = data?.data ?: return null
        var path: String? = null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri.authority) {
                // A media document id has the form type:number, e.g. image:42, so the part after
                // the colon, 42, is matched against _ID in the external images table.
                val id = docId.split(":")[1]
                val selection = MediaStore.Images.Media._ID + "=?"
                path = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, arrayOf(id))
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                val contentUri = Uri.parse("content://downloads/public_downloads")
                // Only a numeric id names a row of public_downloads; another id gives no path.
                path = queryDataColumn(context, docId.toLongOrNull()?.let { ContentUris.withAppendedId(contentUri, it) }, null)
            }
        } else if ("content" == uri.scheme) {
            path = queryDataColumn(context, uri, null)
        } else if ("file" == uri.scheme) {
            // A file Uri already carries the path, so no query is needed; any other scheme leaves
            // path null.
            path = uri.path
        }
        return path
    }

    // ─── private ───

    private fun launchPicker(activity: FragmentActivity, requestCode: Int, showCamera: Boolean, cameraPath: String) {
        val pickIntent = Intent(Intent.ACTION_PICK).setType("image/*")
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // FileProvider requires a provider declared with authority packageName plus .fileprovider
        // that covers cameraPath; the grant flag lets the camera app write through the content
        // Uri.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(cameraPath)))
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        val chooser = Intent.createChooser(pickIntent, "")
        if (showCamera) {
            // EXTRA_INITIAL_INTENTS puts the capture intent in the chooser as an extra choice
            // beside the pick targets.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent))
        }
        activity.startActivityForResult(chooser, requestCode)
    }

    private fun queryDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>? = null): String? {
        if (uri == null) return null
        var path: String? = null
        val cursor = context.contentResolver.query(uri, null, selection, selectionArgs, null)
        // use closes the cursor; a null Uri, a null cursor or an empty result each give null.
        cursor?.use {
            if (it.moveToFirst()) path = it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA))
        }
        return path
    }
}
