/*
 * Walks the user through identification one panel at a time, driven by the step number that
 * UserViewModel reports. Each finished stage ends in loadStep: choosing a campus, verifying or
 * submitting an identity, or coming back from the payment screen. Its result reaches showStep,
 * which toggles the panels and moves the StepView, and step 4 closes this screen. Location feeds
 * the campus list, the picker result feeds PicUploadViewModel, and the uploaded paths wait in
 * picUrls until a passport submission. Each showLoading is ended by an observer, by showError or
 * by the next step result.
 */
package com.fentera.travelclient.identification.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.fentera.baselibrary.ImagePicker
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.ImageUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.CampusData
import com.fentera.travelclient.common.model.PayChannel
import com.fentera.travelclient.common.model.RechargeType
import com.fentera.travelclient.common.viewmodel.CampusViewModel
import com.fentera.travelclient.common.viewmodel.UserViewModel
import com.fentera.travelclient.identification.viewmodel.IdentificationViewModel
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.map.TripMapViewModel
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.upload.PicUploadViewModel
import com.fentera.travelclient.widget.StepView
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * 用户认证：选择校区（0）→ 身份证或护照认证（1）→ 缴纳押金（3）→ 完成（4）
 * 每步完成后重新读取用户的认证步骤
 */
class IdentificationActivity : BaseActivity() {
    private lateinit var stepViewModel: UserViewModel
    private lateinit var viewModel: IdentificationViewModel
    private lateinit var campusViewModel: CampusViewModel
    private lateinit var mapViewModel: TripMapViewModel
    private lateinit var picViewModel: PicUploadViewModel
    private val campusAdapter = SelectCampusAdapter()
    /**
     * Step currently shown. It is -1 until the first result, so the first step 0 that arrives
     * always starts location.
     */
    private var step = -1
    /**
     * Deposit from the last step result. It is shown in the deposit panel and passed to
     * PayActivity as money, and it may be null.
     */
    private var deposit: Double? = null
    private var selectedCampus: CampusData? = null
    //护照照片：正在选择的位置与已上传的地址
    private var picIndex = 0
    /**
     * File path that pickPicture builds for the picker. It is handed to processPicture along with
     * the picker result.
     */
    private var picPath: String? = null
    /**
     * Uploaded paths for the two slots. Both must be non-null before next() submits a passport.
     */
    private val picUrls = arrayOfNulls<String>(2)

    override fun getLayoutId() = R.layout.activity_identification

    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(findViewById(R.id.toolbar), findViewById(R.id.tvToolbarTitle), getString(R.string.id_title))
        initLoadingDialog()
        stepViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        viewModel = ViewModelProvider(this)[IdentificationViewModel::class.java]
        campusViewModel = ViewModelProvider(this)[CampusViewModel::class.java]
        mapViewModel = ViewModelProvider(this)[TripMapViewModel::class.java]
        picViewModel = ViewModelProvider(this)[PicUploadViewModel::class.java]
        findViewById<StepView>(R.id.stepView).setTitles(resources.getStringArray(R.array.id_steps))
        val rvCampus = findViewById<RecyclerView>(R.id.rvCampus)
        rvCampus.layoutManager = LinearLayoutManager(this)
        campusAdapter.bindToRecyclerView(rvCampus)
    }

    override fun initViews() {
        // Each step result ends the loading started by loadStep and redraws the panels.
        stepViewModel.stepData.observe(this, Observer {
            hideLoading()
            showStep(it.step, it.deposit)
        })
        stepViewModel.stepError.observe(this, Observer { showError(it.message) })
        // Fetching the user for a campus and a verification or submission result both lead to
        // reading the step again, so the server's step decides which panel comes next.
        viewModel.userInfo.observe(this, Observer { loadStep() })
        viewModel.result.observe(this, Observer { loadStep() })
        viewModel.errors.observe(this, Observer { showError(it.message) })
        campusViewModel.getCampusList().observe(this, Observer {
            hideLoading()
            campusAdapter.setNewData(it)
        })
        campusViewModel.getCampusListError().observe(this, Observer { showError(it.message) })
        // The first location fix stops location and loads the campuses near it. The campus list
        // observer above ends the loading that showStep started.
        mapViewModel.locationLiveData.observe(this, Observer {
            mapViewModel.stopLocation()
            campusViewModel.loadCampuses(it.latitude, it.longitude)
        })
        mapViewModel.errorMessageLiveData.observe(this, Observer { showError(it) })
        // Each emission stores its ossPath in whichever slot picIndex names at that moment and
        // previews its local file in the matching image view.
        picViewModel.uploadFailures.observe(this, Observer {
            hideLoading()
            picUrls[picIndex] = it.ossPath
            val iv = findViewById<ImageView>(if (picIndex == 0) R.id.ivAddIdPic1 else R.id.ivAddIdPic2)
            ImageUtils.loadImage(this, it.localPath, iv)
        })
        picViewModel.errors.observe(this, Observer { showError(it.message) })

        // Tapping a campus checkbox unticks the other rows. selectedCampus follows the tapped box,
        // so unticking it leaves no campus and next() refuses to go on.
        findViewById<RecyclerView>(R.id.rvCampus).addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                campusAdapter.uncheckOthers(position)
                selectedCampus = if ((view as AppCompatCheckBox).isChecked) campusAdapter.getItem(position) else null
            }
        })
        val cbIdCard = findViewById<CheckBox>(R.id.cbIdCard)
        val cbPassport = findViewById<CheckBox>(R.id.cbPassport)
        // The two boxes act as one choice, and selectWay shows the picture panel only for
        // passport.
        cbIdCard.setOnClickListener { selectWay(false) }
        cbPassport.setOnClickListener { selectWay(true) }
        findViewById<ImageView>(R.id.ivAddIdPic1).setOnClickListener { pickPicture(0) }
        findViewById<ImageView>(R.id.ivAddIdPic2).setOnClickListener { pickPicture(1) }
        findViewById<TextView>(R.id.tvNext).setOnClickListener { next() }
        val cbWeChatPay = findViewById<CheckBox>(R.id.cbWeChatPay)
        val cbAliPay = findViewById<CheckBox>(R.id.cbAliPay)
        // Each box unticks the other when ticked, so at most one channel is chosen. Both can still
        // be unticked, which the deposit button checks before paying.
        cbWeChatPay.setOnCheckedChangeListener { _, isChecked -> if (isChecked) cbAliPay.isChecked = false }
        cbAliPay.setOnCheckedChangeListener { _, isChecked -> if (isChecked) cbWeChatPay.isChecked = false }
        findViewById<TextView>(R.id.tvToDeposit).setOnClickListener {
            if (!cbWeChatPay.isChecked && !cbAliPay.isChecked) {
                ToastUtils.showShortToast(this, "请选择支付方式")
                return@setOnClickListener
            }
            // The deposit from the last step result is sent even when null. The new step is read
            // on return through onResume.
            startActivity<PayActivity>(
                "payType" to RechargeType.DEPOSIT,
                "payMethod" to if (cbWeChatPay.isChecked) PayChannel.WEIXIN else PayChannel.ZHIFUBAO,
                "money" to deposit,
                "cardId" to AppSettings.campusId
            )
        }
    }

    /**
     * This also runs when the screen is first shown, so it is where the first step is loaded.
     */
    override fun onResume() {
        super.onResume()
        //支付页面返回后刷新步骤
        loadStep()
    }

    private fun loadStep() {
        showLoading()
        stepViewModel.loadIdentificationStep()
    }

    private fun showStep(step: Int, deposit: Double?) {
        this.deposit = deposit
        // Step 4 means identification is complete: the finish screen replaces this one and no
        // panel is drawn.
        if (step == 4) {
            startActivity(Intent(this, FinishIdentificationActivity::class.java))
            finish()
            return
        }
        // Location starts only on entering step 0, not on each reload of the same step, for
        // example when onResume reads step 0 again after the picker closes.
        if (step == 0 && this.step != 0) {
            showLoading()
            mapViewModel.startLocation(this)
        }
        this.step = step
        // The server's step 3 is shown at StepView index 2, the third title. Steps 0 and 1 map as
        // they are.
        findViewById<StepView>(R.id.stepView).setCurrentStep(if (step == 3) 2 else step)
        findViewById<View>(R.id.llIdSelectCampus).setShow(step == 0)
        findViewById<View>(R.id.llIdSelectWay).setShow(step == 1)
        findViewById<View>(R.id.llIdInputUserInfo).setShow(step == 1)
        // The picture panel follows the passport box, so a reload of step 1 keeps the chosen way.
        findViewById<View>(R.id.llIdUploadPic).setShow(step == 1 && findViewById<CheckBox>(R.id.cbPassport).isChecked)
        findViewById<View>(R.id.llIdDeposit).setShow(step == 3)
        // On step 3 the deposit button takes the place of Next.
        findViewById<TextView>(R.id.tvNext).setShow(step != 3)
        // For example, a deposit of 99.0 shows "￥99.0", and null clears the text.
        findViewById<TextView>(R.id.tvDepositMoney).text = deposit?.let { "￥$it" } ?: ""
    }

    private fun selectWay(isPassport: Boolean) {
        findViewById<CheckBox>(R.id.cbIdCard).isChecked = !isPassport
        findViewById<CheckBox>(R.id.cbPassport).isChecked = isPassport
        findViewById<View>(R.id.llIdUploadPic).setShow(isPassport)
    }

    private fun pickPicture(index: Int) {
        picIndex = index
        // Each pick gets a new file in the app's DCIM folder under external files, named by the
        // current time in milliseconds, so a later pick does not reuse an earlier file name.
        picPath = "${getExternalFilesDir(Environment.DIRECTORY_DCIM)}${File.separator}${System.currentTimeMillis()}.jpg"
        ImagePicker.requestPickImage(this, REQUEST_PICK_PIC, true, picPath!!)
    }

    private fun next() {
        // Next does nothing on step 3, where its button is hidden.
        when (step) {
            0 -> {
                val campus = selectedCampus
                if (campus == null) {
                    ToastUtils.showShortToast(this, getString(R.string.id_need_campus))
                } else {
                    showLoading()
                    // Loading stays on until the step is read again (userInfo, then loadStep, then
                    // stepData) or an error arrives.
                    viewModel.fetchUserByCampus(campus.uuid)
                }
            }
            1 -> {
                // Name and number are trimmed, so input made only of spaces counts as empty.
                val name = findViewById<EditText>(R.id.etIdName).text.toString().trim()
                val num = findViewById<EditText>(R.id.etIdNum).text.toString().trim()
                if (name.isEmpty() || num.isEmpty()) {
                    ToastUtils.showShortToast(this, getString(R.string.id_need_info))
                } else if (!findViewById<CheckBox>(R.id.cbPassport).isChecked) {
                    showLoading()
                    viewModel.verifyIdCard(num, name)
                } else if (picUrls[0] == null || picUrls[1] == null) {
                    ToastUtils.showShortToast(this, getString(R.string.id_need_pic))
                } else {
                    showLoading()
                    viewModel.submitIdentification(picUrls[0]!!, picUrls[1]!!, num, name)
                }
            }
        }
    }

    private fun showError(message: String?) {
        hideLoading()
        ToastUtils.showShortToast(this, message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the pick started by pickPicture is handled, and a cancelled pick shows no loading.
        if (requestCode == REQUEST_PICK_PIC && resultCode == Activity.RESULT_OK) {
            showLoading()
            // The path is null when the result carries no data uri. picPath is passed as well
            // either way.
            val path = if (data?.data == null) null else ImagePicker.resolveDocumentPath(this, data)
            picViewModel.processPicture(this, path, picPath)
        }
    }

    override fun onDestroy() {
        // Location is stopped here too, in case no fix arrived before the screen closes.
        mapViewModel.stopLocation()
        super.onDestroy()
    }

    companion object {
        /**
         * Links pickPicture to onActivityResult.
         */
        private const val REQUEST_PICK_PIC = 3001
    }
}
