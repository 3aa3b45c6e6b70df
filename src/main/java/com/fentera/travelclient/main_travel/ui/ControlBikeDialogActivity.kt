/*
 * Runs one unlock, lock or return request for a bike and shows a progress bar until it ends.
 * initData reads the action, device id and bike id from the intent, registers the Bluetooth
 * callbacks and starts the server request. The view model's LiveData then drives the screen: a
 * server answer closes it, while a Bluetooth command goes to controlByBluetooth. That path
 * connects to the lock when needed, writes the command and polls the server for the outcome.
 * Bluetooth callbacks feed device info and lock replies back into the view model, and every
 * outcome ends in setResult, which toasts a message and closes the screen.
 */
package com.fentera.travelclient.main_travel.ui

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.ble.BLEClient
import com.fentera.baselibrary.ble.BleCallbacks
import com.fentera.baselibrary.util.LogUtils
import com.fentera.baselibrary.util.PermissionUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.ResourceIds.Id
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.model.LockAction
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.fence.BikeControlViewModel
import com.fentera.travelclient.main_travel.ui.main.ToggleState
import com.fentera.travelclient.widget.ImageAlertDialog
import java.util.Timer
import java.util.TimerTask

/**
 *开、关、还车确认
 */
class ControlBikeDialogActivity : BaseActivity() {

    /**
     * Source of every LiveData observed in initViews and target of every server request made here.
     */
    private lateinit var viewModel: BikeControlViewModel

    /**
     * Drives the progress bar; startProgress replaces it and showProgress cancels it.
     */
    private var timer: Timer? = null

    /**
     * Null until the first Bluetooth attempt; onStart and onStop register and unregister it only
     * once it exists.
     */
    private var stateReceiver: BroadcastReceiver? = null

    private var dialog: ImageAlertDialog? = null

    private var bikeId: String? = null

    /**
     * Id of the lock used for every Bluetooth call; an id starting with "8" takes the bound-device
     * branch and the poll after writing in controlByBluetooth. It is read with !! there, so it
     * must be present once Bluetooth control starts.
     */
    private var deviceId: String? = null

    private var action: String? = null

    /**
     * Command from controlMessage, kept until the lock is reachable and then written by
     * controlByBluetooth.
     */
    private var lastData: String? = null

    /**
     * Set once a command has been written over Bluetooth; after that a new controlMessage closes
     * the screen as failed, and onDeviceInfo starts polling for locks whose id does not start with
     * "8".
     */
    private var connectSuccess = false

    //开、锁、还车成功提示信息
    private var successMsg: String = "操作成功"

    private var failureMsg: String = "操作失败"

    override fun getLayoutId(): Int {
        return R.layout.activity_control_bike
    }

    override fun initData(bundle: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(BikeControlViewModel::class.java)
        action = intent.getStringExtra("action")
        deviceId = intent.getStringExtra("deviceId")
        bikeId = intent.getStringExtra("bikeId")
        // Only the three LockAction names get their own icon, title and success text; any other
        // action keeps the default success message.
        if (action == LockAction.UNLOCK.name) {
            //开锁
            findViewById<ImageView>(Id.ivTitle).setImageResource(R.drawable.ic_control_open_lock)
            findViewById<TextView>(Id.tvTitle).text = "请在规定的还车区域内还车"
            findViewById<TextView>(Id.tvAction).text = "开锁中"
            successMsg = "开锁成功"
        } else if (action == LockAction.LOCK.name) {
            //关锁
            findViewById<ImageView>(Id.ivTitle).setImageResource(R.drawable.ic_control_lock)
            findViewById<TextView>(Id.tvTitle).text = "临时锁车:车辆仍在计费中"
            findViewById<TextView>(Id.tvAction).text = "锁车中"
            successMsg = "锁车成功"
        } else if (action == LockAction.RETURN.name) {
            //还车
            findViewById<ImageView>(Id.ivTitle).setImageResource(R.drawable.ic_control_return_bike)
            findViewById<TextView>(Id.tvTitle).text = "请带好随身物品"
            findViewById<TextView>(Id.tvAction).text = "还车中"
            successMsg = "还车成功"
        } else {
            findViewById<TextView>(Id.tvAction).text = "操作中"
        }
        //开锁失败弹窗
        dialog = ImageAlertDialog(
            this,
            "开锁失败，使用蓝牙重试",
            R.drawable.ic_common_error,
            getString(R.string.sure),
            getString(R.string.cancel)
        )
        //注册蓝牙回调(扫描蓝牙、连接蓝牙、断开蓝牙、接受数据)
        registerBleCallbacks()
        //绑定事件
        bindEvents()
        //请求开锁、锁车、还车
        requestBikeOperation()
    }

    //绑定事件
    private fun bindEvents() {
        //开锁失败弹窗 \确定 打开蓝牙
        dialog?.setSureListener(object : ImageAlertDialog.OnSureListener {
            override fun onSure(imageDialog: ImageAlertDialog) {
                imageDialog.cancel()
                // Asks the system to turn Bluetooth on; onActivityResult picks up the answer by
                // request code 0x11.
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0x11)
            }
        })
        //开锁失败弹窗 \取消
        dialog?.setCancelListener(object : ImageAlertDialog.OnCancelListener {
            override fun onCancel(imageDialog: ImageAlertDialog) {
                imageDialog.cancel()
                // Declining the Bluetooth retry closes the screen without any toast.
                finish()
            }
        })
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With back swallowed, the screen closes only through setResult, the dialog's cancel
            // or the progress timeout.
            return true//不响应返回键
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun initViews() {
        //开锁、锁车、还车成功
        viewModel.controlSuccess.observe(this, Observer {
            // Toasts the action's success text, for example the unlock text for UNLOCK, then
            // closes.
            setResult(true)
            if (action == LockAction.RETURN.name) {
                //还车成功后置位标记: the map reloads on its next resume
                ToggleState.orderChanged = true
            }
        })
        //开锁、锁车、还车,失败
        viewModel.controlError.observe(this, Observer {
            // The toast shows the server's message; an empty message closes the screen silently.
            setResult(false, it.message)
        })
        //蓝牙开关锁指令
        viewModel.controlMessage.observe(this, Observer { command ->
            if (Build.VERSION.SDK_INT >= 23 &&
                !PermissionUtils.hasPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            ) {
                // BLE scanning needs location permission on API 23 and above, so without it the
                // attempt fails at once.
                setResult(false, "操作失败，请授权并开启定位后重试")
            } else {
                // Bluetooth control goes ahead only once per screen; controlByBluetooth connects
                // first when the lock is not connected yet.
                if (!connectSuccess) {
                    lastData = command
                    controlByBluetooth()
                } else {
                    setResult(false)
                }
            }
        })
        //车辆状态
        viewModel.bleCommand.observe(this, Observer { data ->
            writeData(data)
        })
        //操作异常
        viewModel.orderError.observe(this, Observer {
            ToastUtils.showShortToast(this, it.message)
            setResult(false, it.message)
        })
        //服务端回复数据
        viewModel.authError.observe(this, Observer {
            // The reply's data is written to the lock as a string; a null reply or null data
            // writes nothing.
            writeData(it?.data?.toString())
        })
        //轮询检查结果为true
        viewModel.checkTrue.observe(this, Observer {
            // Drops the link so that controlByBluetooth runs its connect check again: a bound lock
            // whose id starts with "8" gets lastData written again, and any other lock reconnects.
            BLEClient.getInstance().disconnect(deviceId)//取消连接
            controlByBluetooth()
        })
        //轮询检查结果为false
        viewModel.checkFalse.observe(this, Observer {
            setResult(false)
        })
    }

    /**
     * The Bluetooth state receiver, once Bluetooth control has registered it, listens again after
     * each onStop.
     */
    override fun onStart() {
        super.onStart()
        stateReceiver?.let { registerReceiver(it, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)) }
    }

    override fun onStop() {
        super.onStop()
        stateReceiver?.let {
            try {
                // unregisterReceiver throws if the receiver is not registered; the exception is
                // printed and ignored.
                unregisterReceiver(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The client outlives this screen: it stops calling back into it.
        BLEClient.getInstance().setScanCallback(null)
        BLEClient.getInstance().setConnectionCallback(null)
        BLEClient.getInstance().setDataCallback(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any answer other than cancel restarts the progress timer; connecting is then left to the
        // state receiver's STATE_ON branch.
        if (requestCode == 0x11) {
            if (resultCode == Activity.RESULT_CANCELED) {
                setResult(false)
            } else {
                startProgress()
            }
        }
    }

    /**
     * Only toasts and closes; it sets no activity result. A non-empty message always wins;
     * otherwise successMsg is shown only when result is true, so setResult(false) and
     * setResult(null) close without a toast.
     */
    private fun setResult(result: Boolean? = null, message: String? = null) {
        val msg = when {
            message.isNullOrEmpty() -> if (result == true) successMsg else null
            else -> message
        }
        if (!msg.isNullOrEmpty()) {
            ToastUtils.showShortToast(this, msg)
        }
        // Stops the timer and fills the bar before finishing.
        showProgress(100)
        finish()
    }

    /**
     * 注册蓝牙回调
     */
    private fun registerBleCallbacks() {
        /**
         * 扫描蓝牙
         */
        BLEClient.getInstance().setScanCallback(object : BleCallbacks.ScanCallback {
            override fun onScanStart() {
                LogUtils.log("搜索蓝牙中...")
            }

            override fun onDeviceFound(name: String, mac: String) {
                LogUtils.log("找到蓝牙(name：$name，mac：$mac)，连接中...")
            }

            override fun onScanTimeout() {
                // A scan that finds no lock in time closes the screen without a message.
                setResult(null)
            }

            override fun onScanStop() {
            }
        })

        /**
         * 连接蓝牙
         */
        BLEClient.getInstance().setConnectionCallback(object : BleCallbacks.ConnectionCallback {
            override fun onConnected() {
                LogUtils.log("蓝牙连接成功！！！")
            }

            override fun onDisconnected() {
                LogUtils.log("蓝牙断开连接！！！")
                // Any disconnect closes the screen without a message.
                setResult(null)
            }
        })

        /**
         * 蓝牙回调
         */
        BLEClient.getInstance().setDataCallback(object : BleCallbacks.DataCallback {

            override fun onDeviceInfo(name: String, mac: String) {
                //根据车辆mac查询车辆信息
                viewModel.loadAuthStatus(mac, deviceId)
                if (connectSuccess) {
                    // Locks whose id starts with "8" start polling in controlByBluetooth instead;
                    // here only the others are polled, and only after a command has been written.
                    if (!deviceId!!.startsWith("8")) {//其它车
                        LogUtils.log("检查其它车辆状态")
                        viewModel.pollControlResult(bikeId, action!!)
                    }
                }
            }

            override fun onResult(result: String?) {
                result?.let {
                    // A reply starting with "8" resends the command; otherwise the Bluetooth public key
                    // is fetched and its observer writes it to the device.
                    if (result.startsWith("8")) {
                        controlByBluetooth()
                    } else {
                        viewModel.loadBlePublicKey(bikeId)
                    }
                }
            }
        })

    }

    private fun requestBikeOperation() {
        startProgress()
        when {
            // With no action the timer still runs and closes the screen after about 50 seconds
            // (101 ticks of 500 ms).
            action.isNullOrEmpty() -> return
            action == LockAction.RETURN.name -> viewModel.returnBike(bikeId)
            else -> viewModel.controlBike(bikeId, action!!)
        }
    }

    //开、锁、还车，请求网络后执行
    private fun controlByBluetooth() {
        //注册开关蓝牙监听
        registerBleStateReceiver()
        // With Bluetooth off, LOCK and UNLOCK show the retry dialog and reset the bar to 0; for
        // RETURN nothing is shown and the timer keeps running.
        if (!BLEClient.getInstance().isEnabled) {
            if (action == LockAction.LOCK.name) {
                dialog?.showText("锁车失败，使用蓝牙重试")
                showProgress(0)
            } else if (action == LockAction.UNLOCK.name) {
                dialog?.showText("开锁失败，使用蓝牙重试")
                showProgress(0)
            }
        } else {
            // Connects unless the lock is already connected or is a bound lock whose id starts
            // with "8". Such a bound lock is written to at once even when not connected; any other
            // lock that is not connected is connected first.
            if (!BLEClient.getInstance().isDeviceConnected(deviceId) &&
                (!deviceId!!.startsWith("8") || !BLEClient.getInstance().isDeviceBound(deviceId))
            ) {
                BLEClient.getInstance().connect(deviceId)
            } else {//已经连接蓝牙,直接发送数据
                // lastData may be null here, which writeData skips.
                writeData(lastData)
                connectSuccess = true
                if (deviceId!!.startsWith("8")) {//小安
                    LogUtils.log("检查小安车辆状态")
                    viewModel.pollControlResult(bikeId, action!!)
                }
            }
        }
    }

    private fun writeData(data: String?) {
        // Null data is skipped without any write.
        data?.let { data ->
            BLEClient.getInstance().write(deviceId, data, 100L)
        }
    }

    /**
     * 监听手机开关蓝牙
     */
    private fun registerBleStateReceiver() {
        // Registered at most once, even if controlByBluetooth runs again; onStart registers it
        // again after onStop.
        if (stateReceiver != null) return
        stateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        val state = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR
                        )
                        when (state) {
                            BluetoothAdapter.STATE_OFF -> LogUtils.log("蓝牙已经关闭")
                            BluetoothAdapter.STATE_TURNING_ON -> LogUtils.log("蓝牙打开中...")
                            // Once the user turns Bluetooth on, the lock is connected; the other
                            // states are only logged.
                            BluetoothAdapter.STATE_ON -> BLEClient.getInstance().connect(deviceId)
                        }
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(stateReceiver, filter)
    }

    private fun startProgress() {
        // Each call starts a new counter from 0, because the task captures this local.
        var progress = 0
        timer?.cancel()
        timer = null
        timer = Timer()
        // Ticks every 500 ms on a timer thread and switches to the UI thread. Passing 100 cancels
        // the timer and finishes, so an operation that stalls closes after about 50 seconds.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    if (++progress > 100) {
                        timer?.cancel()
                        finish()
                    }
                    findViewById<ProgressBar>(Id.progressBar).progress = progress
                    findViewById<TextView>(Id.tvProgress).text = progress.toString() + "%"
                }
            }
        }, 0, 500)
    }

    /**
     * Freezes the bar at the given value: 0 while the retry dialog waits, 100 when closing.
     */
    private fun showProgress(progress: Int) {
        timer?.cancel()
        findViewById<ProgressBar>(Id.progressBar).progress = progress
        findViewById<TextView>(Id.tvProgress).text = progress.toString() + "%"
    }
}
