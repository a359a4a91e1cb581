/*
 * Persists the theme flag, locale tag, login flag and last shown note key in one private
 * SharedPreferences file. setDarkTheme saves the theme and applies the night mode at once, while
 * applyStoredTheme reapplies the saved value. Locale tags are only stored here; LocaleUtils
 * applies them. Writes use apply(), so they reach disk asynchronously but are visible to later
 * reads in the same process.
 */
package com.prinedor.packager.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate

object PrefsUtils {

    private const val PREFS = "packager_prefs"
    private const val KEY_DARK = "dark_theme"
    private const val KEY_LOCALE = "locale"
    private const val KEY_LOGGED_IN = "logged_in"
    private const val KEY_LAST_NOTE = "last_shown_note_key"

    /**
     * Going through applicationContext means any Context passed in, including an Activity, reaches
     * the same preferences file.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isDarkTheme(context: Context): Boolean =
        prefs(context).getBoolean(KEY_DARK, false)

    fun setDarkTheme(context: Context, dark: Boolean) {
        prefs(context).edit().putBoolean(KEY_DARK, dark).apply()
        // Applied right after saving so the running app switches mode without a separate
        // applyStoredTheme call.
        AppCompatDelegate.setDefaultNightMode(
            if (dark) {
                AppCompatDelegate.MODE_NIGHT_YES
            } else {
                AppCompatDelegate.MODE_NIGHT_NO
            },
        )
    }

    fun applyStoredTheme(context: Context) {
        val mode = if (isDarkTheme(context)) {
            AppCompatDelegate.MODE_NIGHT_YES
        } else {
            AppCompatDelegate.MODE_NIGHT_NO
        }
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    /**
     * Defaults to "zh" when unset; the elvis operator covers getString's nullable return type.
     */
    fun getLocaleTag(context: Context): String =
        prefs(context).getString(KEY_LOCALE, "zh") ?: "zh"

    fun setLocaleTag(context: Context, tag: String) {
        prefs(context).edit().putString(KEY_LOCALE, tag).apply()
    }

    fun isLoggedIn(context: Context): Boolean =
        prefs(context).getBoolean(KEY_LOGGED_IN, false)

    fun setLoggedIn(context: Context, loggedIn: Boolean) {
        prefs(context).edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply()
    }

    fun getLastShownNoteKey(context: Context): String =
        prefs(context).getString(KEY_LAST_NOTE, "") ?: ""

    fun setLastShownNoteKey(context: Context, key: String) {
        prefs(context).edit().putString(KEY_LAST_NOTE, key).apply()
    }
}
