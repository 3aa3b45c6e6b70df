/*
 * Language codes are 0 and 1; any system language other than English gives 0.
 */
package com.fentera.baselibrary.util

import java.util.Locale

/**
 * 语种编码：0 简体中文，1 English
 */
object LanguageCodes {
    fun chinese() = 0
    fun english() = 1

    /** 系统语言为英文时取 English，否则取中文 */
    fun getDefaultLanguage(): Int = if (Locale.getDefault().language == Locale.ENGLISH.language) english() else chinese()
}
