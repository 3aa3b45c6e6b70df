/*
 * Runs a customer-service screen that lists built-in FAQ links, looks up a hotline number and
 * opens an online chat. initData wires the views and listeners through bindEvents, builds the
 * intent the chat SDK reopens this screen with, and splits the embedded question JSON into two
 * lists by type. Tapping a row opens its URL in WebViewActivity. The call button asks
 * TravelStatusViewModel for the number, and the observers set in initViews pass it to the image
 * dialog, whose confirm button dials it. The isInitChat flag carries a chat relaunch from initData
 * to onResume, where it skips one unread-count query.
 */
package com.fentera.travelclient.main_travel.ui.customer_service

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fentera.baselibrary.util.AppUtils
import com.fentera.baselibrary.util.PhoneUtils
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.ServiceQuestionData
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.fence.TravelStatusViewModel
import com.fentera.travelclient.main_travel.ui.adapter.ServiceQuestionAdapter
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import com.fentera.travelclient.widget.ImageAlertDialog
import com.google.gson.Gson
import com.m7.imkfsdk.CustomerServiceChat
import kotlinx.android.synthetic.main.activity_service_center.*
import org.jetbrains.anko.intentFor
import java.util.UUID

/**
 * Holds the adapters, dialog, view model and the flag and number that the click handlers,
 * observers and onResume share.
 */
class ServiceCenterActivity : BaseActivity() {
    /**
     * Adapter for the riding questions (questionType 2). It is created in bindEvents, so it is
     * null before that runs, and the safe calls then do nothing.
     */
    private var rideProblemAdapter: ServiceQuestionAdapter? = null
    /**
     * Adapter for the registration questions (questionType 1), bound to rvRegisterProblem.
     */
    private var registerProblemAdapter: ServiceQuestionAdapter? = null
    /**
     * Dialog that shows the hotline number; its confirm and cancel listeners are attached at the
     * end of bindEvents.
     */
    private var imageDialog: ImageAlertDialog? = null
    /**
     * Assigned first in initData, so the call-button lambda and the observers in initViews can use
     * it.
     */
    private lateinit var viewModel: TravelStatusViewModel
    // Intent handed to the chat SDK; reopening through it starts the online chat directly
    private lateinit var notifyIntent: Intent
    /**
     * True only when this screen was launched through notifyIntent; onResume reads it once and
     * then resets it.
     */
    private var isInitChat = false

    override fun getLayoutId(): Int = R.layout.activity_service_center

    /**
     * The order matters: the listeners from bindEvents and the notifyIntent built here must both
     * exist before performClick runs. The click handler reads the lateinit notifyIntent and would
     * throw if it were still unset.
     */
    override fun initData(bundle: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(TravelStatusViewModel::class.java)
        bindEvents()
        notifyIntent = Intent(this, ServiceCenterActivity::class.java)
        notifyIntent.putExtra("isInitChat", true)
        // A launch that carries the extra, such as one from the chat SDK, goes straight back into
        // the chat by simulating a tap on the online-service button.
        isInitChat = intent.getBooleanExtra("isInitChat", false)
        if (isInitChat) {
            btOnlineService.performClick()
        }
        loadQuestions()

    }

    /**
     * Sets up the toolbar, loading dialog, hotline dialog, both question lists and every click
     * handler. Nothing here loads data.
     */
    private fun bindEvents() {
        setToolBar(toolbar, tvToolbarTitle, "")

        initLoadingDialog()
        imageDialog = ImageAlertDialog(this, null, R.drawable.ic_service_center,
                getString(R.string.call), getString(R.string.cancel))

        rideProblemAdapter = ServiceQuestionAdapter()
        rvRideProblem.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rideProblemAdapter?.bindToRecyclerView(rvRideProblem)

        registerProblemAdapter = ServiceQuestionAdapter()
        rvRegisterProblem.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        registerProblemAdapter?.bindToRecyclerView(rvRegisterProblem)

        // Both lists share the same handler shape. The tapped row is cast to ServiceQuestionData,
        // and its url is passed to WebViewActivity under WebUrls.keyWebUrl.
        rideProblemAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val serviceQuestionData = adapter.data[position] as ServiceQuestionData
                startActivity(intentFor<WebViewActivity>(WebUrls.keyWebUrl to serviceQuestionData.url))
            }
        }

        registerProblemAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val serviceQuestionData = adapter.data[position] as ServiceQuestionData
                startActivity(intentFor<WebViewActivity>(WebUrls.keyWebUrl to serviceQuestionData.url))
            }
        }

        // Only starts the lookup; the loading indicator is hidden again by whichever observer in
        // initViews fires.
        fbCallCustomerService.setOnClickListener {
            showLoading()
            viewModel.loadCustomerPhone()
        }

        // Picks the chat user id. A logged-in user with a known phone number uses that phone
        // number, and serviceUserId is overwritten to match. Anyone else gets a random UUID the
        // first time serviceUserId is empty, and the id becomes that string's hashCode in decimal,
        // which can be negative.
        btOnlineService.setOnClickListener {
            val uid: String
            var nickName = ""
            if (AppSettings.isLogin && AppSettings.serviceUserPhone.isNotEmpty()) {
                AppSettings.serviceUserId = AppSettings.serviceUserPhone
                uid = AppSettings.serviceUserPhone
            } else {
                if (AppSettings.serviceUserId.isEmpty()) {
                    AppSettings.serviceUserId = UUID.randomUUID().toString()
                }
                uid = AppSettings.serviceUserId.hashCode().toString()
            }
            when (AppUtils.getChannel(this)) {
                "fentera" -> nickName = ""
                "lemon" -> nickName = ""
            }
            // The SDK receives notifyIntent, so a reopen from it lands back here with isInitChat
            // set.
            CustomerServiceChat.with(this, notifyIntent).startChat(nickName, uid, AppSettings.serviceUserId)
        }
        // Confirm closes the dialog, then dials whatever phoneNumber the last non-empty lookup
        // stored.
        imageDialog?.setSureListener(object : ImageAlertDialog.OnSureListener {
            override fun onSure(imageDialog: ImageAlertDialog) {
                imageDialog.cancel()
                PhoneUtils.callPhone(this@ServiceCenterActivity, phoneNumber)
            }
        })

        imageDialog?.setCancelListener(CancelImageDialogListener())
    }

    /**
     * A nested class rather than an inner one, so it holds no reference to the activity; it only
     * closes the dialog it is given.
     */
    class CancelImageDialogListener : ImageAlertDialog.OnCancelListener {
        override fun onCancel(imageDialog: ImageAlertDialog) {
            imageDialog.cancel()
        }
    }

    /**
     * Empty until the first successful lookup. An empty result later leaves the previous number in
     * place, because the observer only writes it in the non-empty branch.
     */
    private var phoneNumber = ""

    /**
     * Subscribes to the view model's result and error streams for the hotline lookup. Both paths
     * hide the loading indicator that the call button showed.
     */
    override fun initViews() {

        viewModel.getResultData().observe(this, Observer {
            // A null or empty result shows a short toast and does not touch the dialog; any other
            // value is shown in the dialog and saved for dialing.
            if (it.isNullOrEmpty()) {
                ToastUtils.showShortToast(this@ServiceCenterActivity, "未能获取到客服电话")
            } else {
                imageDialog?.showText("$it")
                phoneNumber = it.toString()
            }
            hideLoading()
        })
        // The error path shows the error's message as a toast and does not change phoneNumber.
        viewModel.getErrorData().observe(this, Observer { error -> ToastUtils.showShortToast(this@ServiceCenterActivity, error.message)
            hideLoading()
        })
    }

    /**
     * Parses questionJson with Gson into an array and sorts each entry by questionType: 1 goes to
     * the registration list, 2 to the riding list, and any other type is dropped. The relative
     * order in the JSON is kept. With the current data, 8 entries are type 1 and 13 are type 2,
     * out of 21.
     */
    private fun loadQuestions() {
        showLoading()
        var list =  Gson().fromJson<Array<ServiceQuestionData>>(questionJson, Array<ServiceQuestionData>::class.java).asList()
        val registerObjectList: ArrayList<ServiceQuestionData> = ArrayList()
        val rideObjectList: ArrayList<ServiceQuestionData> = ArrayList()

        for (i in list) {
            when (i.questionType) {
                1 -> registerObjectList.add(i)
                2 -> rideObjectList.add(i)

            }
        }

        // setNewData replaces each adapter's contents, so calling this again does not duplicate
        // rows.
        registerProblemAdapter?.setNewData(registerObjectList)
        rideProblemAdapter?.setNewData(rideObjectList)
        hideLoading()
    }

    /**
     * Refreshes the unread-message count on the online-service button on every resume, except the
     * first one after a chat relaunch.
     */
    override fun onResume() {
        super.onResume()

        if (!isInitChat) {

            CustomerServiceChat.with(this, notifyIntent).getUnReadCount(object : CustomerServiceChat.UnreadCountListener {
                override fun onUnreadCount(unreadCount: Int) {
                    // Counts from 1 to 99 are shown as the number itself; counts above 99 and
                    // counts of zero or below take the other two branches.
                    if (1 <= unreadCount && 99 >= unreadCount) {
                        btOnlineService.text = ("" + unreadCount + "")
                    } else if (unreadCount > 99) {
                        btOnlineService.text = ("")
                    } else {
                        btOnlineService.text = ("")
                    }

                }

            })
        } else {
            // Resetting the flag here means later resumes query the unread count again.
            isInitChat = false
        }
    }

    // Built-in FAQ entries: questionType 1 = registration questions, 2 = riding questions
    private val questionJson = "[\n" +
            "  {\n" +
            "    \"uuid\": \"203c1c77-db9a-4958-aa51-025107550932\",\n" +
            "    \"questionOrder\": -1440404761,\n" +
            "    \"createTime\": 1506093116000,\n" +
            "    \"content\": \"如何进行实名认证\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=identityConfirm\",\n" +
            "    \"questionType\": 1\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440436682,\n" +
            "    \"createTime\": 1506093084000,\n" +
            "    \"content\": \"如何预约\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=orderMethod\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440439889,\n" +
            "    \"createTime\": 1506093081000,\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=finishIdentityConfirm\",\n" +
            "    \"questionType\": 1\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440463384,\n" +
            "    \"createTime\": 1506093058000,\n" +
            "    \"content\": \"预约后找不到车\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=cannotFindOrderedBike\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440480756,\n" +
            "    \"createTime\": 1506093040000,\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=meterialIdentityConfirm\",\n" +
            "    \"questionType\": 1\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440491062,\n" +
            "    \"createTime\": 1506093030000,\n" +
            "    \"content\": \"预约时间过了还显示在预约\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=orderTimeOut\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440523857,\n" +
            "    \"createTime\": 1506092997000,\n" +
            "    \"content\": \"开锁后无法使用车辆\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=cannotUseBikeAfterUnlock\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440561766,\n" +
            "    \"createTime\": 1506092959000,\n" +
            "    \"url\": \"${ApiConfig.baseUrl}\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440561877,\n" +
            "    \"createTime\": 1506092959000,\n" +
            "    \"content\": \"如何更换手机号\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=changePhoneNumber\",\n" +
            "    \"questionType\": 1\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440590147,\n" +
            "    \"createTime\": 1506092931000,\n" +
            "    \"content\": \"验证手机号时发送验证码失败\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=cannotGetConfirmMessage\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440602900,\n" +
            "    \"createTime\": 1506092918000,\n" +
            "    \"content\": \"押金和余额分别是什么\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=depositAndBalance\",\n" +
            "    \"questionType\": 1\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440622034,\n" +
            "    \"createTime\": 1506092899000,\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=rentFailure\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440643314,\n" +
            "    \"createTime\": 1506092878000,\n" +
            "    \"content\": \"如何充值\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=chargeMethod\",\n" +
            "    \"questionType\": 1\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440655301,\n" +
            "    \"createTime\": 1506092866000,\n" +
            "    \"url\": \"${ApiConfig.baseUrl}\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440687575,\n" +
            "    \"createTime\": 1506092833000,\n" +
            "    \"content\": \"扫描二维码显示“车辆信息同步中”\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=bikeSynning\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440701208,\n" +
            "    \"createTime\": 1506092820000,\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=depositBack\",\n" +
            "    \"questionType\": 1\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440717745,\n" +
            "    \"createTime\": 1506092803000,\n" +
            "    \"content\": \"解锁车辆，但双撑没有起来\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=bisupportUsage\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440747166,\n" +
            "    \"createTime\": 1506092774000,\n" +
            "    \"content\": \"车辆一直在发出“滴滴”声\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=whyIsBikeDididi\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440782833,\n" +
            "    \"createTime\": 1506092738000,\n" +
            "    \"content\": \"在哪还车，如何还车\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=returnBike\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440825378,\n" +
            "    \"createTime\": 1506092696000,\n" +
            "    \"content\": \"无法还车怎么办\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}/wx/v1/faq?doc=returnFailed\",\n" +
            "    \"questionType\": 2\n" +
            "  },\n" +
            "  {\n" +
            "    \"questionOrder\": -1440855149,\n" +
            "    \"createTime\": 1506092666000,\n" +
            "    \"content\": \"充值后账户里没有余额\",\n" +
            "    \"url\": \"${ApiConfig.baseUrl}\",\n" +
            "    \"questionType\": 1\n" +
            "  }\n" +
            "]"

}
