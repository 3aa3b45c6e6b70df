/*
 * Open error shape pairing a nullable description with a nullable nested ErrorDetail.
 */
package com.fentera.baselibrary.error

open class ErrorResult {
    val description: String? = null
    val error: ErrorDetail? = null
}
