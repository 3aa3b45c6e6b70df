/*
 * Checks under Robolectric that AppSettings writes each property through to the "app_settings"
 * SharedPreferences file, and that clearSession resets the token and login flag while keeping
 * language, serviceUserId and isFirst.
 */
package com.fentera.travelclient.common.config

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.fentera.baselibrary.util.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppSettingsTest {

    @Test
    fun settingsPersistAndClearSessionKeepsTheLocalOnes() {
        val context = RuntimeEnvironment.getApplication()
        // AppContext is initialised before AppSettings is first read, and a fresh Robolectric
        // application starts with isFirst true.
        AppContext.init(context)
        assertEquals(true, AppSettings.isFirst)

        AppSettings.accessToken = "token"
        AppSettings.isLogin = true
        AppSettings.language = 1
        AppSettings.checkUpgradeTime = 1234L
        AppSettings.serviceUserId = "uid"
        AppSettings.isFirst = false

        // The file is read directly so stored keys and value types are checked, not just the
        // getters; each default differs from the expected value, so a missing key fails.
        val stored = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        assertEquals(listOf<Any?>("token", true, 1, 1234L, false),
            listOf(stored.getString("accessToken", null), stored.getBoolean("isLogin", false),
                stored.getInt("language", -1), stored.getLong("checkUpgradeTime", 0), stored.getBoolean("isFirst", true)))

        AppSettings.clearSession()
        assertEquals(listOf<Any?>("", false, 1, "uid", false),
            listOf(AppSettings.accessToken, AppSettings.isLogin, AppSettings.language, AppSettings.serviceUserId, AppSettings.isFirst))
    }
}
