/*
 * Collects a bike fault report: the rider types or scans a bike code, picks one or more fault
 * types from a tag list loaded by FaultReportViewModel, writes a description and attaches up to
 * maxPicCount photos, which PicUploadViewModel processes and returns as upload results. initData
 * gets both view models, builds views and listeners, then starts loading fault types. initViews
 * registers observers that build the tag adapter, append uploaded pictures, toggle the add-picture
 * button and close the loading dialog. Scan and image results come back through onActivityResult.
 * A successful submit shows a dialog whose confirm action closes the screen.
 */
package com.fentera.travelclient.main_travel.ui.customer_service

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentera.baselibrary.ImagePicker
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.network.RequestCodes
import com.fentera.travelclient.common.data.FailureTypeData
import com.fentera.travelclient.common.data.UploadFailurePicData
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.fence.FaultReportViewModel
import com.fentera.travelclient.main_travel.ui.adapter.UploadFailurePicAdapter
import com.fentera.travelclient.scan.CommScanActivity
import com.fentera.travelclient.upload.PicUploadViewModel
import com.fentera.travelclient.widget.TextAlertDialog
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_failure_reporting.*
import java.io.File
import java.util.Objects

class FailureReportingActivity : BaseActivity() {


    /**
     * Rebuilt on each fault-type emission; the submit handler maps selected positions back to
     * items through it.
     */
    private var flowAdapter: TagAdapter<FailureTypeData>? = null

    private lateinit var uploadPicViewModel: PicUploadViewModel

    private lateinit var failurePicListAdapter: UploadFailurePicAdapter

    /**
     * 最多可以上传的图片数量
     */
    private var maxPicCount = 3

    /**
     * Camera target path, set just before the picker opens; onActivityResult uses it when the
     * result intent carries no URI.
     */
    private var picPath: String? = null

    private lateinit var viewModel: FaultReportViewModel

    /**
     * Shown only after a successful submit; its reset action cancels it and finishes the activity.
     */
    private lateinit var successDialog: TextAlertDialog

    override fun getLayoutId(): Int {
        return R.layout.activity_failure_reporting
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Both view models are scoped to this activity, so they outlive configuration changes.
        viewModel = ViewModelProviders.of(this).get(FaultReportViewModel::class.java)
        uploadPicViewModel = ViewModelProviders.of(this).get(PicUploadViewModel::class.java)
        // setupViews must run first: setupListeners attaches to failurePicListAdapter and
        // successDialog, which setupViews creates.
        setupViews()
        setupListeners()
        // The loading dialog stays up until either the fault-type list or a load error is
        // observed.
        showLoading()
        viewModel.loadFailureTypes()
    }

    /**
     * Reads viewModel and the adapters, which are lateinit and assigned in initData, so this must
     * be called after initData.
     */
    override fun initViews() {

        viewModel.getFailureTypes().observe(this, Observer<List<FailureTypeData>> {
            flowAdapter = object : TagAdapter<FailureTypeData>(it) {
                override fun getView(parent: FlowLayout, position: Int, t: FailureTypeData?): View? {
                    val view = LayoutInflater.from(this@FailureReportingActivity)
                        .inflate(R.layout.item_flow_layout, null) as Button
                    // Each tag is an inflated Button showing the type's title; a null item leaves
                    // the label empty.
                    view.text = t?.title
                    return view
                }
            }
            flowFailureType.adapter = flowAdapter
            hideLoading()
        })
        viewModel.getLoadErrorData().observe(this, Observer<ApiException> {
            hideLoading()
            ToastUtils.showShortToast(this, it?.message)
        })
        // Each uploaded picture is appended, then the add button is hidden once the count equals
        // maxPicCount. For example, with a limit of 3, the third upload hides it, while one or two
        // keep it visible.
        uploadPicViewModel.uploadFailures.observe(this, Observer<UploadFailurePicData> { t ->
            failurePicListAdapter.addPicture(t)
            if (maxPicCount == failurePicListAdapter.itemCount) {
                ivAddFailurePic.setShow(false)
            } else {
                ivAddFailurePic.setShow(true)
            }
            hideLoading()
        })
        uploadPicViewModel.errors.observe(this, Observer {
            ToastUtils.showShortToast(this, it?.message)
            hideLoading()
        })
        // Any emitted submit result counts as success; its payload is not read.
        viewModel.getSubmitResultData().observe(this, Observer<Objects> {
            successDialog.showTitleAndContent("", "故障上报成功，请等待通知")
            hideLoading()
        })
        viewModel.getSubmitErrorData().observe(this, Observer {
            hideLoading()
            ToastUtils.showLongToast(this, "${it.message}!!!")
        })
    }

    private fun setupViews() {
        setToolBar(toolbar, tvToolbarTitle, "")
        initLoadingDialog()

        failurePicListAdapter = UploadFailurePicAdapter()
        // Attached pictures are laid out as a single horizontal row.
        rvUploadPic.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvUploadPic.adapter = failurePicListAdapter

        successDialog = TextAlertDialog(this, true)
    }

    private fun setupListeners() {
        ivScanBikeCode.setOnClickListener {
            // The scanned code comes back in onActivityResult under the scan request code.
            CommScanActivity.startScan(this, RequestCodes.scanRequestCode())
        }
        ivAddFailurePic.setOnClickListener {
            // Each tap builds a new timestamped .jpg path in the app's external DCIM folder, so a
            // new capture does not overwrite an earlier one.
            picPath = "${getExternalFilesDir(Environment.DIRECTORY_DCIM).toString()}${File.separator}${System.currentTimeMillis()}.jpg"
            ImagePicker.requestPickImage(this, RequestCodes.imageRequestCode(), true, picPath!!)
        }
        failurePicListAdapter.setOnDeleteListener(object : UploadFailurePicAdapter.OnDeleteListener {
            // Receives the count left after a deletion and shows the add button again whenever it
            // is below the limit.
            override fun onPositionDeleted(itemCount: Int) {
                if (itemCount == maxPicCount) {
                    ivAddFailurePic.setShow(false)
                } else {
                    ivAddFailurePic.setShow(true)
                }
            }

        })
        // Checks run in order (bike code, at least one fault type, description); the first failure
        // shows a toast and aborts.
        btSubmitFailure.setOnClickListener {
            val bikeCode = etBikeCode.text
            if (bikeCode.isNullOrEmpty()) {
                ToastUtils.showShortToast(this, "")
                return@setOnClickListener
            }
            val selectedList = flowFailureType.selectedList
            if (selectedList.isEmpty()) {
                ToastUtils.showShortToast(this, "请选择一个故障类型")
                return@setOnClickListener
            }

            val content = etContent.text
            if (content.isNullOrEmpty()) {
                ToastUtils.showShortToast(this, "")
                return@setOnClickListener
            }
            // Selected positions are mapped to each item's index field. For example, selecting
            // positions 0 and 2 sends the index values of those two types.
            val types = ArrayList<Int>()
            flowFailureType.selectedList.forEach {
                types.add(flowAdapter?.getItem(it)!!.index)
            }
            val picData = failurePicListAdapter.pictures
            // Stays null when no pictures are attached, so the request gets null rather than an
            // empty list.
            var picList: ArrayList<String>? = null
            if (!picData.isNullOrEmpty()) {
                picList = arrayListOf()
                failurePicListAdapter.pictures.forEach {
                    picList.add(it.ossPath)
                }
            }
            showLoading()
            viewModel.submitReport(etBikeCode.text.toString(), etContent.text.toString(), types, picList)
        }
        successDialog.setResetListener(object : TextAlertDialog.OnResetListener {
            override fun onReset(imageDialog: TextAlertDialog) {
                imageDialog.cancel()
                finish()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; cancelled scans or picks change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCodes.scanRequestCode()) {
                // The scanner returns the code under the "RESULT" extra; the cursor is moved to
                // the end of the inserted text.
                val bikeCode = data?.getStringExtra("RESULT")
                etBikeCode.setText(bikeCode)
                if (!bikeCode.isNullOrEmpty()) etBikeCode.setSelection(bikeCode.length)
            } else if (requestCode == RequestCodes.imageRequestCode()) {
                showLoading()
                // No returned URI is treated as a camera capture, and the file at picPath is
                // processed; with no path set, an error toast is shown instead.
                if (data == null || data.data == null) {
                    if (picPath.isNullOrEmpty()) {
                        hideLoading()
                        ToastUtils.showLongToast(this, R.string.pic_get_error)
                    } else uploadPicViewModel.processPicture(this, null, picPath)
                } else {
                    // From KitKat on, the document-based resolver is used, otherwise the
                    // data-based one; an empty result ends in the error toast.
                    val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ImagePicker.resolveDocumentPath(this, data)
                    } else {
                        ImagePicker.resolveDataPath(this, data)
                    }
                    if (path.isNullOrEmpty()) {
                        hideLoading()
                        ToastUtils.showLongToast(this, R.string.pic_get_error)
                    } else uploadPicViewModel.processPicture(this, path, null)
                }
            }
        }
    }
}
