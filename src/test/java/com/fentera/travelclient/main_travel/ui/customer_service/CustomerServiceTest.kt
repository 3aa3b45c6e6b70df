/*
 * Robolectric tests for the service guide, the service centre and the fault report screen, run
 * against RidingWorld's server state st. Page links are checked by clicking a view and reading the
 * URL in the WebViewActivity intent it starts. Pictures are added by answering the screen's pick
 * request with a file Uri. Reports are checked in st.feedback and st.uploads once the submission
 * has reached the server.
 */
package com.fentera.travelclient.main_travel.ui.customer_service

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.ui.RidingWorld
import com.fentera.travelclient.scan.CommScanActivity
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import com.fentera.travelclient.widget.ImageAlertDialog
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

/** The service screens and the fault report, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomerServiceTest {
    /**
     * A getter rather than a stored value, since RidingWorld.setUp replaces st before each test.
     */
    private val st get() = RidingWorld.st

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        RidingWorld.setUp()
        // FileProvider caches the roots it read statically, while each Robolectric test has its own files dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun waitFor(done: () -> Boolean) = RidingWorld.await(done)

    /**
     * Clicks view, asserts that it started WebViewActivity, and returns the URL under
     * WebUrls.keyWebUrl. nextStartedActivity removes the intent, so each call reads a new one.
     */
    private fun pageOpenedBy(a: Activity, view: View): String? {
        view.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        return next.getStringExtra(WebUrls.keyWebUrl)
    }

    @Test
    fun serviceScreensShowTheirPagesAndTheServersPhone() {
        val guide = Robolectric.buildActivity(UseExplainActivity::class.java).setup().get()
        // The five rows open the five guide pages, in this order.
        assertEquals(listOf(WebUrls.newComerUrl, WebUrls.beforeUsingUrl, WebUrls.bikeSafeUrl, WebUrls.damageCompensationUrl, WebUrls.userUrl),
            listOf(R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4, R.id.ll5).map { pageOpenedBy(guide, guide.findViewById(it)) })

        val a = Robolectric.buildActivity(ServiceCenterActivity::class.java).setup().get()
        // Idling lets the problem lists fill.
        shadowOf(Looper.getMainLooper()).idle()
        val register = a.findViewById<RecyclerView>(R.id.rvRegisterProblem)
        val ride = a.findViewById<RecyclerView>(R.id.rvRideProblem)
        // 8 registration problems and 13 riding problems.
        assertEquals(8 to 13, register.adapter!!.itemCount to ride.adapter!!.itemCount)
        // Row 11 of the riding list opens the server's FAQ page on returning a bike.
        assertEquals("${ApiConfig.baseUrl}/wx/v1/faq?doc=returnBike",
            pageOpenedBy(a, ride.findViewHolderForAdapterPosition(11)!!.itemView))

        a.findViewById<View>(R.id.fbCallCustomerService).performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? ImageAlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as ImageAlertDialog
        // The phone number shown is the one the server supplies.
        assertEquals("02700000001", dialog.findViewById<TextView>(ResourceIds.Id.tvAlertText).text.toString())
        dialog.findViewById<View>(ResourceIds.Id.tvAlertSure).performClick()
        // Confirming dials that number through a tel: Uri.
        assertEquals(Uri.parse("tel:02700000001"), shadowOf(a).nextStartedActivity.data)
    }

    /**
     * Bytes decoded from base64, written out as the file for each picked picture.
     */
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGOYN2/efxBmgDEAZFALZeo0b1cAAAAASUVORK5CYII=")

    private fun openReport(): FailureReportingActivity {
        val a = Robolectric.buildActivity(FailureReportingActivity::class.java).setup().get()
        // The screen is ready once one tag per feedback type in st has been laid out.
        waitFor { a.findViewById<TagFlowLayout>(R.id.flowFailureType).childCount == st.feedbackTypes.size }
        return a
    }

    private fun addPicture(a: FailureReportingActivity) {
        val pictures = a.findViewById<RecyclerView>(R.id.rvUploadPic).adapter!!
        val count = pictures.itemCount
        // A separate file per picture, named by the count so far, so repeated calls don't
        // overwrite each other.
        val file = File(a.cacheDir, "picked$count.png").apply { writeBytes(png) }
        a.findViewById<View>(R.id.ivAddFailurePic).performClick()
        // Answers the pick request with a file Uri, as a gallery app would.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Waits until the picture list has grown by one.
        waitFor { pictures.itemCount == count + 1 }
    }

    @Test
    fun faultReportWithTypesScannedCodeAndPictureReachesTheServer() {
        val a = openReport()
        val types = a.findViewById<TagFlowLayout>(R.id.flowFailureType)
        // The tags at positions 0 and 2 are picked, and the server records them as types 1 and 3.
        types.getChildAt(0).performClick()
        types.getChildAt(2).performClick()
        a.findViewById<View>(R.id.ivScanBikeCode).performClick()
        val scan = shadowOf(a).nextStartedActivityForResult
        assertEquals(CommScanActivity::class.java.name, scan.intent.component!!.className)
        // The scanner's code comes back under the RESULT extra.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("RESULT", "100001"))
        a.findViewById<EditText>(R.id.etContent).setText("刹车不灵")
        addPicture(a)

        a.findViewById<View>(R.id.btSubmitFailure).performClick()
        waitFor { st.feedback.isNotEmpty() }
        val report = st.feedback.single()
        assertEquals(listOf<Any>("100001", listOf(1, 3), "刹车不灵"), listOf(report.bike, report.types, report.content))
        // The report's images are exactly the uploads st holds, one in this case.
        assertEquals(st.uploads.keys.toList(), report.images)
        assertEquals(1, report.images.size)
    }

    @Test
    fun aDownloadsDocumentWithoutANumericIdIsNoPicture() {
        val a = openReport()
        val downloads = "com.android.providers.downloads.documents"
        // Registers a documents provider under the downloads authority, so the Uri below counts as
        // a downloads document.
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = downloads } })
        a.findViewById<View>(R.id.ivAddFailurePic).performClick()
        // The document id msf:12 is not numeric, so the screen cannot turn it into a picture.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(DocumentsContract.buildDocumentUri(downloads, "msf:12")))
        assertEquals(a.getString(R.string.pic_get_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun atMostThreePicturesAndNoSubmitWithoutAType() {
        val a = openReport()
        val add = a.findViewById<View>(R.id.ivAddFailurePic)
        repeat(3) { addPicture(a) }
        // The add button hides once three pictures are present.
        assertEquals(View.GONE, add.visibility)
        a.findViewById<RecyclerView>(R.id.rvUploadPic).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.ivDelete).performClick()
        // Deleting one picture shows the button again and leaves two.
        assertEquals(View.VISIBLE to 2, add.visibility to a.findViewById<RecyclerView>(R.id.rvUploadPic).adapter!!.itemCount)

        a.findViewById<EditText>(R.id.etBikeCode).setText("100001")
        a.findViewById<EditText>(R.id.etContent).setText("刹车不灵")
        a.findViewById<View>(R.id.btSubmitFailure).performClick()
        // Idling lets any pending work run, so an empty feedback list really means nothing was
        // sent.
        shadowOf(Looper.getMainLooper()).idle()
        // Bike code, text and pictures are all present, but with no type the screen refuses with a
        // toast.
        assertEquals("请选择一个故障类型", ShadowToast.getTextOfLatestToast())
        assertTrue(st.feedback.isEmpty())
    }
}
