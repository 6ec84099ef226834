/*
 * Wraps one private SharedPreferences file, opened once in init, behind typed getters and setters.
 * Every setter writes through the one shared editor and commits with apply(), so the write is
 * saved asynchronously.
 */
package com.milevia.network

import android.content.Context
import android.content.SharedPreferences

class PrefManager(private val _context: Context) {

    private var pref: SharedPreferences
    private var editor: SharedPreferences.Editor

    private var PRIVATE_MODE = Context.MODE_PRIVATE

    /**
     * Reads the same flag that setLogin writes, and gives false until it has been set.
     */
    val isLogin: Boolean
        get() = pref.getBoolean(IS_FIRST_TIME_LAUNCH, false)

    init {
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
    }

    fun setLogin(isFirstTime: Boolean) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime)
        editor.apply()
    }

    /**
     * Returns the key it was given, not the stored value.
     */
    fun setString(key: String, value: String):String {
        editor.putString(key, value)
        editor.apply()
        return key
    }

    fun getString(key: String): String? {
        return pref.getString(key,"")
    }


    fun setInt(key: String, value: Int):String {
        editor.putInt(key, value)
        editor.apply()
        return key
    }

    fun getInt(key: String): Int? {
        return pref.getInt(key,0)
    }


    companion object {

        // Shared preferences file name
        private var PREF_NAME = "biryani"

        private var IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch"
    }
}
