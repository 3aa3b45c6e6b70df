package com.fentera.baselibrary.util

import android.os.Build
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.util.SparseLongArray

object ObjectUtils {

    /**
     * Return whether the object is null or empty.
     *
     * @param obj The object.
     * @return `true`: object is empty or null<br></br>`false`: object is not empty and not null
     */
    fun isEmpty(obj: Any?): Boolean {
        if (obj == null) {
            return true
        }
        if (obj is String && obj.toString().isEmpty()) {
            return true
        }
        // The reflective length check covers primitive arrays as well as object arrays.
        if (obj.javaClass.isArray && java.lang.reflect.Array.getLength(obj) == 0) {
            return true
        }
        if (obj is Collection<*> && obj.isEmpty()) {
            return true
        }
        if (obj is java.util.Map<*, *> && obj.isEmpty()) {
            return true
        }
        if (obj is SparseArray<*> && obj.size() == 0) {
            return true
        }
        if (obj is SparseBooleanArray && obj.size() == 0) {
            return true
        }
        if (obj is SparseIntArray && obj.size() == 0) {
            return true
        }
        // SparseLongArray only exists from API 18, so the type check is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
            (obj is SparseLongArray && obj.size() == 0)
        ) {
            return true
        }
        return false
    }
}
