/*
 * Wraps one SharedPreferences file named "preferences", taken from the application instance. Every
 * accessor calls getInstance first, so the file is opened by whichever read or write comes first.
 */
package app.preferences

import android.content.Context
import android.content.SharedPreferences
import ralvarel.webasto.WebastoApplication

/**
 * The app's settings store. getInstance() opens it on first use; a missing key reads as "", 0 or false.
 */
object AppPreferences {
    lateinit var sharedPreferences: SharedPreferences

    @JvmStatic
    fun getInstance(): AppPreferences {
        if (!::sharedPreferences.isInitialized) {
            sharedPreferences = WebastoApplication.instance.getSharedPreferences("preferences", Context.MODE_PRIVATE)
        }
        return this
    }

    @JvmStatic
    fun getString(key: String): String = getInstance().sharedPreferences.getString(key, "") ?: ""

    @JvmStatic
    fun putString(key: String, value: String) = getInstance().sharedPreferences.edit().putString(key, value).apply()

    /**
     * Lets Kotlin callers write AppPreferences[key] = value, which does the same as putString.
     */
    operator fun set(key: String, value: String) = putString(key, value)

    @JvmStatic
    fun contains(key: String): Boolean = getInstance().sharedPreferences.contains(key)

    @JvmStatic
    fun getBoolean(key: String): Boolean = getInstance().sharedPreferences.getBoolean(key, false)

    @JvmStatic
    fun getInt(key: String): Int = getInstance().sharedPreferences.getInt(key, 0)

    @JvmStatic
    fun putInt(key: String, value: Int) = getInstance().sharedPreferences.edit().putInt(key, value).apply()
}
