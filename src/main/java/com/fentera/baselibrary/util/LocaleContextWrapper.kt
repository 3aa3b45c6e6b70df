/*
 * Builds a Context whose resources use English for code 1 and Chinese for any other code. It edits
 * a copy of the configuration, so the original Context is left unchanged.
 */
package com.fentera.baselibrary.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * 按语种编码包装 Context（[LanguageCodes]）
 */
object LocaleContextWrapper {
    fun wrap(context: Context, language: Int): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(if (language == LanguageCodes.english()) Locale.ENGLISH else Locale.CHINESE)
        return context.createConfigurationContext(configuration)
    }
}
