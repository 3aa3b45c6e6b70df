/*
 * Provides a barcode scanning screen for subclasses to extend. A successful scan plays a beep and
 * posts the decoded text through a Handler, which then calls onScanResult. The camera runs only
 * between onResume and onPause. onDestroy tears down the view, clears the shared result delegate
 * and frees the sound pool.
 */
package com.fentera.szxing_library

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_common_scan.*
import me.devilsen.czxing.code.BarcodeFormat
import me.devilsen.czxing.util.SoundPoolUtil
import me.devilsen.czxing.view.ScanActivityDelegate
import me.devilsen.czxing.view.ScanListener
import me.devilsen.czxing.view.ScanView

open class CommonScanActivity : AppCompatActivity() {

    private val messageWhat = 1

    /**
     * Built without a Looper, so it binds to the main thread that constructs the activity, and
     * onScanResult therefore always runs on that thread.
     */
    private val handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == messageWhat) {
                onScanResult(msg.obj.toString())
            }
            // Every message counts as handled, including ones with another what value.
            return true
        }
    })

    private var soundPoolUtil: SoundPoolUtil? = null

    // Subclasses override this to handle the decoded text
    open fun onScanResult(result: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_scan)
        setSupportActionBar(findViewById(R.id.toolbarView))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        //提示音
        soundPoolUtil = SoundPoolUtil()
        // Loaded once here, played on each successful scan and released in onDestroy.
        soundPoolUtil?.load(this, R.raw.beep)

        val scanView = findViewById<ScanView>(R.id.scanView)
        scanView.setScanListener(object : ScanListener {
            override fun onScanSuccess(result: String, format: BarcodeFormat) {    //扫码结果回调  format是条码类型
                //播放提示音
                soundPoolUtil?.play()
                val msg = Message.obtain()
                msg.obj = result
                msg.what = messageWhat
                handler.sendMessage(msg)
            }

            override fun onOpenCameraError() {
                //打开相机出错
            }
        })
    }

    override fun onResume() {
        super.onResume()
        scanView.openCamera()
        scanView.startScan()
    }

    override fun onPause() {
        super.onPause()
        scanView.stopScan()
        scanView.closeCamera()
    }

    override fun onDestroy() {
        scanView.stopScan()
        scanView.closeCamera()
        scanView.onDestroy()

        super.onDestroy()
        // Clears the process-wide delegate's result hook so it does not outlive this activity.
        ScanActivityDelegate.getInstance().scanResultDelegate = null

        soundPoolUtil?.release()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * For subclasses to restart scanning after handling a result, with the zoom reset first.
     */
    open fun resumeScan() {
        scanView.resetZoom()
        scanView.startScan()
    }

}
