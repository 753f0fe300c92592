package ua.nordemex.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored under [name] in the app's one preferences file; [default] is returned until
 * a value is written. Its type picks the stored type: String or Boolean.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        @Suppress("UNCHECKED_CAST")
        return when (default) {
            is String -> prefs.getString(name, default)
            is Boolean -> prefs.getBoolean(name, default)
            else -> throw IllegalArgumentException("Type of $name can't be read from preferences")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(name, value)
            is Boolean -> editor.putBoolean(name, value)
            else -> throw IllegalArgumentException("Type of $name can't be saved into preferences")
        }
        editor.apply()
    }

    companion object {
        private const val FILE_NAME = "wah_preferences"

        private lateinit var prefs: SharedPreferences

        /**
         * Called once by WAHApplication before anything reads a preference.
         */
        fun init(context: Context) {
            prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        }

        /**
         * The map kept as JSON under [key]; empty when nothing is stored yet.
         */
        fun getMap(key: String): Map<String, String> {
            val json = prefs.getString(key, null) ?: return emptyMap()
            return Gson().fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
        }

        /**
         * Adds [item] to the map under [key], replacing an entry with the same key.
         */
        fun putItemToMap(key: String, item: Pair<String, String>) {
            val map = getMap(key) + item
            prefs.edit().putString(key, Gson().toJson(map)).apply()
        }
    }
}
