package ab.mkb10

import android.content.Context
import android.preference.PreferenceManager

/**
 * Small values kept in the app's shared preferences, so that they outlast a restart.
 */
class TinyDB(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getInt(key: String): Int = preferences.getInt(key, 0)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getString(key: String): String = preferences.getString(key, "")!!

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
