/*
 * Regex checks in which null input never matches and the pattern must match the whole input.
 */
package com.fentera.baselibrary.util

import com.fentera.baselibrary.util.regex.RegexPatterns

object StringValidator {
    fun isMatch(regex: String, input: CharSequence?): Boolean = input != null && Regex(regex).matches(input)

    /** 11 位手机号 */
    fun isPhoneNumber(input: CharSequence?): Boolean = isMatch(RegexPatterns.phone, input)

    fun isValidPhone(input: CharSequence?): Boolean = isPhoneNumber(input)
}
