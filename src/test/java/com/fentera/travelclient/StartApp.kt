package com.fentera.travelclient

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.server.BackendServer
import com.fentera.travelclient.server.Seed
import com.fentera.travelclient.widget.FirstLoadDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start runner (README): the app as Android starts it, against the server stand-in on localhost.
 * Robolectric creates App from the manifest (App.onCreate sets its own host); the server's URL is put in
 * ApiConfig.baseUrl after that and before any request. Then the manifest's launcher activity; on the first
 * run the consent dialog (target/start-consent.png), agreed to and the permissions granted as a user would,
 * then the screen that follows with a location fix at the seeded campus (target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("START application ${app.javaClass.name} created, its host replaced by the stand-in:")
        AppRun.server()
        println("START server stand-in at ${ApiConfig.baseUrl}")
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        var screen = AppRun.launcher()
        println("START launcher ${screen.javaClass.name}")
        val consent = ShadowDialog.getLatestDialog() as? FirstLoadDialog
        if (consent != null && consent.isShowing) {
            shot(screen, consent, "start-consent.png")
            consent.findViewById<View>(R.id.tvSure).performClick()
            println("START consent dialog shown and agreed to")
            shadowOf(screen).lastRequestedPermission?.let { asked ->
                shadowOf(app).grantPermissions(*asked.requestedPermissions)
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
                println("START permissions granted: ${asked.requestedPermissions.joinToString()}")
            }
        }
        while (screen.isFinishing) screen = AppRun.next() ?: break
        // the phone's position: a GPS fix at the seeded campus, through Android's LocationManager
        shadowOf(screen.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = Seed.CENTER_LAT; longitude = Seed.CENTER_LNG })
        println("START location fix at ${Seed.CENTER_LAT},${Seed.CENTER_LNG}")
        AppRun.idleUntil("first requests") { true }
        Thread.sleep(500)
        AppRun.idleUntil("answers") { true }
        println("START showing ${screen.javaClass.name}")
        println("START the app asked the server: ${BackendServer.state.received.map { it.path }.distinct().joinToString()}")
        shot(screen, null, "start.png")
    }

    private fun shot(activity: Activity, dialog: Dialog?, name: String) {
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        root.draw(canvas)
        dialog?.window?.decorView?.let { d ->
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
        }
        File("target/$name").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("START wrote target/$name (${root.width}x${root.height})")
    }
}
