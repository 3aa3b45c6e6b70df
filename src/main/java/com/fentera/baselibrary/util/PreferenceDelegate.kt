/*
 * Backs a Kotlin property with the app_settings SharedPreferences file. Reads choose the typed
 * getter from the runtime type of the default, and writes choose the setter from the runtime type
 * of the value.
 */
package com.fentera.baselibrary.util

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SharedPreferences 属性委托：按 [key] 存取，未存时取 [default]
 */
class PreferenceDelegate<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * Fetched from AppContext on each access, so creating the delegate does not touch that
     * context.
     */
    private val prefs get() = AppContext.context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // Only String, Boolean, Int, Long and Float are supported; a null default or any other
        // type throws IllegalArgumentException.
        when (default) {
            is String -> getString(key, default)
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Float -> getFloat(key, default)
            else -> throw IllegalArgumentException("unsupported type for $key")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // apply saves in the background, but later reads see the new value at once.
        with(prefs.edit()) {
            when (value) {
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                else -> throw IllegalArgumentException("unsupported type for $key")
            }
        }.apply()
    }
}
