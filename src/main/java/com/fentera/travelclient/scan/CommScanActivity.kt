/*
 * Provides the concrete scan screen that callers open through startScan, which checks the camera
 * permission before launching. Each decoded result is returned to the caller, and the screen then
 * closes.
 */
package com.fentera.travelclient.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.fentera.baselibrary.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

class CommScanActivity : BaseScanActivity() {

    companion object {
        /**
         * @param requestCode 请求码
         */
        fun startScan(activity: FragmentActivity, requestCode: Int) {
            // Kept as a lambda so the permission path and the pre-Marshmallow path launch the
            // scanner in the same way.
            val startScan: () -> Unit = {
                val intent = Intent()
                intent.setClass(activity, CommScanActivity::class.java)
                activity.startActivityForResult(intent, requestCode)
            }

            // From API 23 on, the camera permission has to be granted at runtime; below that it is
            // granted at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both kinds of denial show the same toast and do not open the scanner.
                RxPermissions(activity).requestEach(Manifest.permission.CAMERA).subscribe {
                    if (it.granted) {
                        startScan()
                    } else if (it.shouldShowRequestPermissionRationale) {
                        ToastUtils.showLongToast(activity, "请授权相机权限后重试")
                    } else {
                        ToastUtils.showLongToast(activity, "请授权相机权限后重试")
                    }
                }
            } else {
                startScan()
            }
        }
    }

    /**
     * Returns the text under the "RESULT" key with RESULT_OK and then finishes, so each launch
     * yields exactly one scan.
     */
    override fun onScanResult(result: String) {
        val intent = Intent()
        intent.putExtra("RESULT",result)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }



}
