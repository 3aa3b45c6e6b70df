/*
 * Entry screen that, on first launch, shows a consent dialog. Once the dialog is confirmed, it
 * asks for location, storage and camera permissions before opening MainActivity. Later launches go
 * straight to MainActivity, and this activity finishes itself after starting the main screen.
 */
package com.fentera.travelclient

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.widget.FirstLoadDialog

class WelcomeActivity : AppCompatActivity() {

    private lateinit var dialog: FirstLoadDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No window background is drawn behind this screen.
        window.setBackgroundDrawable(null)

        dialog = FirstLoadDialog(this)
        dialog.setOnSure(object : FirstLoadDialog.SureListener {
            override fun onSure() {
                requestPermissions()
                // Cleared only on confirmation, so the dialog returns on each launch until the
                // user confirms it.
                AppSettings.isFirst = false
            }
        })
        if (AppSettings.isFirst) {
            dialog.show()
        } else {
            navigateToMain()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Request code 1 matches requestPermissions; the main screen opens whether or not the
        // permissions were granted.
        when (requestCode) {
            1 -> {
                navigateToMain()
            }
        }
    }

    private fun requestPermissions() {
        // Before Android 6.0, permissions are granted at install, so no runtime request is made.
        // All four must already be granted to skip the request; if any one is missing, all four
        // are asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            ) {
                navigateToMain()
            }else{
                val mPermissionList = arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
                ActivityCompat.requestPermissions(this, mPermissionList, 1)
            }
        }else{
            navigateToMain()
        }
    }

    private fun navigateToMain() {
        startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
        finish()
    }

}
