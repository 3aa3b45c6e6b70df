package com.fentera.travelclient

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.core.content.FileProvider
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.server.BackendServer
import com.fentera.travelclient.server.ServerState
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app run as Android runs it, under Robolectric: screens started by the screens before them. */
object AppRun {
    /** A fresh seeded server stand-in, ApiConfig.baseUrl pointed at it (App.onCreate has set its own by now). */
    fun server(): ServerState {
        forgetFileRoots()
        ApiConfig.baseUrl = BackendServer.start()
        return BackendServer.reset()
    }

    /** FileProvider keeps the storage roots it read in a static cache, while each test has new directories. */
    fun forgetFileRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    /** Runs the main looper (and lets the io threads answer) until [done] holds. */
    fun idleUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** The launcher activity the manifest names, started. */
    fun launcher(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return startIntent(intent)
    }

    /** The next activity the app asked to start, started; null if none. */
    fun next(): Activity? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { startIntent(it) }

    @Suppress("UNCHECKED_CAST")
    private fun startIntent(intent: Intent): Activity =
        start(Class.forName(intent.component!!.className) as Class<Activity>, intent)

    /** Logs in on the login screen with the code the stand-in sent. */
    fun logIn(login: Activity, st: ServerState, phone: String = "13800000001") {
        st.smsCodes.remove(phone)
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        login.findViewById<android.view.View>(R.id.btRequestConfirmCode).performClick()
        idleUntil("SMS code") { st.smsCodes[phone] != null }
        login.findViewById<EditText>(R.id.etConfirmCode).setText(st.smsCodes[phone])
        login.findViewById<android.view.View>(R.id.btLogin).performClick()
        idleUntil("login") { login.isFinishing }
    }
}
