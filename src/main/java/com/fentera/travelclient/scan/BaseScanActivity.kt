/*
 * Embeds the scan kit's RemoteView camera preview in a full-size frame layout, with a centered
 * square recognition area, and hands each decoded text to the subclass through onScanResult. Every
 * activity lifecycle callback is forwarded to the RemoteView, which initView assigns in onCreate
 * before any of them run. Subclasses can call pauseScan and resumeScan to stop and restart
 * continuous scanning, and a torch button toggles the light and keeps its label in step.
 */
package com.fentera.travelclient.scan

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.common.network.RequestCodes
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.ui.UseBikeByInputBikeCodeActivity
import com.huawei.hms.hmsscankit.OnResultCallback
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import org.jetbrains.anko.startActivityForResult

abstract class BaseScanActivity : AppCompatActivity() {

    private var dialog: AlertDialog? = null
    private lateinit var remoteView: RemoteView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        initView(savedInstanceState)
        // setupListeners has to follow initView because it uses remoteView, which initView
        // assigns; calling it first would throw UninitializedPropertyAccessException.
        setupListeners()
    }

    override fun onStart() {
        super.onStart()
        // Each lifecycle callback passes straight through to the RemoteView so the camera preview
        // starts and stops with the activity.
        remoteView.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView.onResume()
    }

    override fun onPause() {
        super.onPause()
        remoteView.onPause()
    }

    override fun onStop() {
        super.onStop()
        remoteView.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initView(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_comm)
        toolbar.title = "扫码用车"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val density = resources.displayMetrics.density
        val mScreenWidth = resources.displayMetrics.widthPixels
        val mScreenHeight = resources.displayMetrics.heightPixels
        // 300 dp converted to pixels; at density 3.0 this gives 900 px.
        val scanFrameSize = (300 * density).toInt()//扫描framesize
        val rect = Rect()
        // Centers the square on the screen: on a 1080x2340 screen with a 900 px frame, left is 90,
        // right 990, top 720 and bottom 1620.
        rect.left = mScreenWidth / 2 - scanFrameSize / 2
        rect.right = mScreenWidth / 2 + scanFrameSize / 2
        rect.top = mScreenHeight / 2 - scanFrameSize / 2
        rect.bottom = mScreenHeight / 2 + scanFrameSize / 2

        // The bounding box limits recognition to that centered square.
        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(rect).build()
        remoteView.onCreate(savedInstanceState)
        val params = FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        val frameLayout: FrameLayout = findViewById(ResourceIds.Id.frameLayout)
        // Added at full size, so the preview fills the frame layout.
        frameLayout.addView(remoteView, params)

        dialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("扫码结果")
                .setPositiveButton("确定") { dialog, _ ->
                    dialog.cancel()
                    remoteView.resumeContinuouslyScan()
                }
                .setNegativeButton("退出扫码") { _: DialogInterface, _: Int -> finish() }
                .create()
        // Sets the torch label and background from the current light state when the screen first
        // appears.
        updateLightButton()
    }

    private fun setupListeners() {
        remoteView.setOnResultCallback(OnResultCallback { result: Array<HmsScan?> ->
            var resultStr = ""
            // Only the first result is used; an empty array sends an empty string on, and a null
            // first element throws at the !! below.
            if (result.isNotEmpty()) {
                resultStr = result[0]!!.showResult
            }
            onScanResult(resultStr)
        })

        findViewById<ImageView>(ResourceIds.Id.ivInputBikeCode).setOnClickListener {
            // Opens manual entry of the bike code under the inputBikeCodeRequest request code.
            startActivityForResult<UseBikeByInputBikeCodeActivity>(RequestCodes.RequestCode.inputBikeCodeRequest)

        }
        findViewById<ImageView>(ResourceIds.Id.ivSwitchLight).setOnClickListener {
            remoteView.switchLight()
            // Reads lightStatus back after toggling, so the label reflects the state the
            // RemoteView reports.
            updateLightButton()
        }
    }

    private fun updateLightButton() {
        // True means the torch is on, so the label offers turning it off and the button turns
        // yellow.
        if (remoteView.lightStatus) {
            findViewById<TextView>(ResourceIds.Id.tvLight).text = "关闭手电筒"
            findViewById<ImageView>(ResourceIds.Id.ivSwitchLight).setBackgroundResource(R.drawable.shape_circle_yellow)
        } else if (!remoteView.lightStatus) {
            findViewById<TextView>(ResourceIds.Id.tvLight).text = "打开手电筒"
            findViewById<ImageView>(ResourceIds.Id.ivSwitchLight).setBackgroundResource(R.drawable.shape_circle_white)
        }
    }

    /**
     * Receives the decoded text, or an empty string when the result array was empty.
     */
    protected abstract fun onScanResult(result:String)

    protected fun resumeScan(){
        remoteView.resumeContinuouslyScan()
    }

    protected fun pauseScan(){
        remoteView.pauseContinuouslyScan()
    }
}
