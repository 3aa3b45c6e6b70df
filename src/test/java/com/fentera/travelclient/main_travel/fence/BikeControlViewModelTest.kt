/*
 * Runs BikeControlViewModel.controlBike against RidingWorld's server state. A bike the rider is
 * not riding yields controlError with code -16 and the server's message. A ridden offline bike,
 * B0005, yields controlMessage as hex text.
 */
package com.fentera.travelclient.main_travel.fence

import android.app.Application
import com.fentera.travelclient.main_travel.ui.RidingWorld
import com.fentera.travelclient.main_travel.ui.RidingWorld.await
import com.fentera.travelclient.main_travel.ui.RidingWorld.st
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The control answers other than 200: a refusal carries the server's message, 201 its Bluetooth command. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BikeControlViewModelTest {
    @Before
    fun setUp() = RidingWorld.setUp()

    @Test
    fun refusalAndOfflineAnswers() {
        val vm = BikeControlViewModel()
        vm.controlBike("B0001", "LOCK")
        await { vm.controlError.value != null }
        assertEquals(-16, vm.controlError.value!!.code)
        assertEquals("您没有使用该车辆", vm.controlError.value!!.message)

        val offline = st.bike("B0005")
        // ride opens the rider's order on this bike, so the server answers the control with a
        // command rather than a refusal.
        RidingWorld.ride(offline)
        vm.controlBike("B0005", "LOCK")
        await { vm.controlMessage.value != null }
        // controlMessage holds two hex characters per byte, and decoding the pairs gives the plain
        // command text ACTION|deviceId|1.
        val command = vm.controlMessage.value!!.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        assertEquals("LOCK|${offline.deviceId}|1", String(command))
    }
}
