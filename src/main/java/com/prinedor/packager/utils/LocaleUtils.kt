/*
 * Switches the app language via AppCompatDelegate, with the tag read and written through
 * PrefsUtils. applyStoredLocale reapplies the saved tag, and toggle flips it and saves it.
 */
package com.prinedor.packager.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/** App language via [AppCompatDelegate]. */
object LocaleUtils {

    fun applyStoredLocale(context: Context) {
        val tag = PrefsUtils.getLocaleTag(context)
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
    }

    fun toggle(context: Context) {
        val current = PrefsUtils.getLocaleTag(context)
        // Any stored tag other than "zh", including "en", becomes "zh"; only "zh" becomes "en".
        val next = if (current == "zh") "en" else "zh"
        PrefsUtils.setLocaleTag(context, next)
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(next))
    }
}
