package com.fentera.travelclient.main_wallet

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.util.AppContext
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.server.BackendServer
import com.fentera.travelclient.server.ServerState
import com.fentera.travelclient.server.User
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The server stand-in with one logged-in user on campus C001. Requests run on the calling thread;
 * timers (the payment polling) run on [clock].
 */
class WalletWorld {
    val st: ServerState
    val user: User
    val clock = TestScheduler()

    init {
        AppContext.init(RuntimeEnvironment.getApplication())
        ApiConfig.baseUrl = BackendServer.start()
        st = BackendServer.reset()
        user = st.newUser("13900000001").apply { campus = "C001"; authed = true }
        st.wallet(user, st.campus("C001"))
        val (access, refresh) = st.issueTokens(user, true)
        AppSettings.accessToken = access
        AppSettings.refreshToken = refresh
        AppSettings.isLogin = true
        AppSettings.campusId = "C001"
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    /** Runs what the main thread has queued, layout passes included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun close() = RxJavaPlugins.reset()

    /** The activity the app started last, created and shown. */
    fun <T : Activity> next(cls: Class<T>): T {
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(intent.component?.className == cls.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** The text of view [id] in each row of the list. */
    fun texts(rv: RecyclerView, id: Int): List<String> = (0 until rv.adapter!!.itemCount).map { i ->
        rv.scrollToPosition(i)
        idle()
        rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<android.widget.TextView>(id).text.toString()
    }

    fun click(v: View) { v.performClick(); idle() }

    fun paths(path: String) = st.received.filter { it.path == path }
}
