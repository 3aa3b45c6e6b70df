package com.fentera.travelclient.upload

import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import com.fentera.travelclient.common.api.TestServer
import com.fentera.travelclient.server.UploadTls
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress

/** Pictures: compressed into DCIM, then the signature, then the multipart POST to its https host. */
@RunWith(RobolectricTestRunner::class)
class PicUploadViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val oss = MockWebServer()
    private lateinit var dcim: File

    @Before fun start() {
        // The upload host is reached over https, so the mock server presents TLS through
        // UploadTls's socket factory.
        oss.useHttps(UploadTls.socketFactory, false)
        // Port 0 lets the system choose a free port, which the signature answer then reports
        // through oss.port.
        oss.start(InetAddress.getByName("127.0.0.1"), 0)
        TestServer.start()
        TestServer.handler = {
            TestServer.json("""{"status":true,"code":200,"msg":"","data":{"host":"127.0.0.1:${oss.port}",
                "path":"fault/1.jpg","policy":"pol","accessId":"acc","signature":"sig"}}""")
        }
        // DCIM is emptied first so that the file-list check sees only files this test creates.
        dcim = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.apply { deleteRecursively(); mkdirs() }
    }

    @After fun stop() = oss.shutdown()

    private fun upload(vm: PicUploadViewModel) {
        val pick = File(context.cacheDir, "pick.png")
        // A 64×48 bitmap saved as PNG gives the view model a real image to decode and compress.
        pick.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        vm.processPicture(context, pick.path, null)
        // Waits up to 15 s of wall-clock time, idling the main looper every 20 ms, until one of
        // the two LiveData values is set.
        val end = System.currentTimeMillis() + 15000
        while (vm.uploadFailures.value == null && vm.errors.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun compressesThenPostsTheSignedForm() {
        oss.enqueue(MockResponse())
        val vm = PicUploadViewModel()
        upload(vm)
        // On success, the result arrives through uploadFailures and carries both the server path
        // and the local compressed file.
        val done = vm.uploadFailures.value!!
        assertEquals("fault/1.jpg", done.ossPath)
        assertEquals(dcim.path, File(done.localPath).parent)
        val post = oss.takeRequest()
        assertEquals("POST", post.method)
        val body = post.body.readUtf8()
        for ((name, value) in listOf("key" to "fault/1.jpg", "policy" to "pol", "OSSAccessKeyId" to "acc",
                "signature" to "sig", "success_action_status" to "200")) {
            // Each form field part consists of a name header, any further header lines, a blank
            // line, and then the value.
            assertTrue(name, Regex("name=\"$name\"\r\n(?:[^\r\n]+\r\n)*\r\n$value\r\n").containsMatchIn(body))
        }
        // The file part uses the full local path as its filename and is labelled image/jpeg, even
        // though the picked input was a PNG.
        assertTrue(body.contains("name=\"file\"; filename=\"${done.localPath}\"\r\nContent-Type: image/jpeg"))
    }

    @Test
    fun aRefusedUploadDeletesOnlyThatPicture() {
        oss.enqueue(MockResponse().setResponseCode(403))
        // An earlier picture already in DCIM must survive the failed upload.
        val kept = File(dcim, "kept.jpg").apply { writeText("earlier picture") }
        val vm = PicUploadViewModel()
        upload(vm)
        assertEquals(null, vm.uploadFailures.value)
        assertFalse(vm.errors.value!!.message.isNullOrEmpty())
        // Only the earlier picture remains, so the compressed copy from this attempt was deleted.
        assertEquals(listOf(kept.name), dcim.list()!!.toList())
    }
}
