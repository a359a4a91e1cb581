package com.prinedor.packager.utils

import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsLocaleTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun defaultsAndStoredValues() {
        assertFalse(PrefsUtils.isDarkTheme(app))
        assertFalse(PrefsUtils.isLoggedIn(app))
        assertEquals("zh", PrefsUtils.getLocaleTag(app))
        assertEquals("", PrefsUtils.getLastShownNoteKey(app))
        PrefsUtils.setDarkTheme(app, true)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        PrefsUtils.applyStoredTheme(app)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        PrefsUtils.setDarkTheme(app, false)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun toggleAlternatesZhAndEn() {
        LocaleUtils.toggle(app)
        assertEquals("en", PrefsUtils.getLocaleTag(app))
        LocaleUtils.toggle(app)
        assertEquals("zh", PrefsUtils.getLocaleTag(app))
        PrefsUtils.setLocaleTag(app, "ja")
        LocaleUtils.toggle(app)
        assertEquals("zh", PrefsUtils.getLocaleTag(app))
    }
}
