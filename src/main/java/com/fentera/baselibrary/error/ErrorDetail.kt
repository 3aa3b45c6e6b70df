/*
 * Nullable message nested in ErrorResult; as a val set to null, only reflection-based parsing can
 * fill it.
 */
package com.fentera.baselibrary.error

class ErrorDetail {
    val message: String? = null
}
