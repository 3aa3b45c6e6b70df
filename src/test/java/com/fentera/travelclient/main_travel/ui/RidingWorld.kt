package com.fentera.travelclient.main_travel.ui

import android.os.Looper
import com.fentera.baselibrary.util.AppContext
import com.fentera.travelclient.common.api.TestServer
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.main_travel.ui.main.ToggleState
import com.fentera.travelclient.server.BackendServer
import com.fentera.travelclient.server.Bike
import com.fentera.travelclient.server.RideOrder
import com.fentera.travelclient.server.ServerState
import com.fentera.travelclient.server.User
import com.fentera.travelclient.server.money
import okhttp3.mockwebserver.Dispatcher
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The riding tests' world: the server stand-in, freshly seeded, answering the app (through the
 * tests' shared local server, whose URL the app's Retrofit keeps), and a rider ready to ride (campus,
 * certificate, deposit, 20 yuan) logged in.
 */
object RidingWorld {
    lateinit var st: ServerState
    lateinit var rider: User

    private val router by lazy {
        BackendServer::class.java.getDeclaredMethod("routes").apply { isAccessible = true }.invoke(BackendServer) as Dispatcher
    }

    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        TestServer.start()
        TestServer.handler = { router.dispatch(it) }
        st = BackendServer.reset()
        rider = st.newUser("13900000001").apply { campus = "C001"; authed = true }
        st.wallet(rider, st.campus("C001")).apply { deposited = true; balance = money(20) }
        val (access, refresh) = st.issueTokens(rider, false)
        AppSettings.accessToken = access
        AppSettings.refreshToken = refresh
        AppSettings.isLogin = true
        AppSettings.campusId = "C001"
        ToggleState.orderChanged = false
        ToggleState.showAllFences = false
        RideStatus.reloadOrder = false
    }

    /** The rider on [bike] since [minutes] ago, its lock open. */
    fun ride(bike: Bike, minutes: Int = 1): RideOrder =
        RideOrder(st.id("O"), rider, bike, st.now()).also {
            it.status = RideOrder.RIDING
            it.startTime = st.now() - minutes * 60_000L
            st.orders[it.uuid] = it
            bike.bikeStatus = 1
            bike.lockStatus = 1
        }

    /** Runs the main looper (its clock kept with the wall clock) until [done], for at most 20 s. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out after ${st.received.takeLast(3).map { it.path }}" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
}
