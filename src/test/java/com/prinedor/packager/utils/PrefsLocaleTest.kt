/*
 * Checks PrefsUtils defaults on a fresh Robolectric application and how LocaleUtils.toggle changes
 * the stored locale tag.
 */
package com.prinedor.packager.utils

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
    fun defaults() {
        // Defaults are dark theme off, logged out, locale zh and an empty last-shown note key.
        assertFalse(PrefsUtils.isDarkTheme(app))
        assertFalse(PrefsUtils.isLoggedIn(app))
        assertEquals("zh", PrefsUtils.getLocaleTag(app))
        assertEquals("", PrefsUtils.getLastShownNoteKey(app))
    }

    @Test
    fun toggleAlternatesZhAndEn() {
        LocaleUtils.toggle(app)
        assertEquals("en", PrefsUtils.getLocaleTag(app))
        LocaleUtils.toggle(app)
        assertEquals("zh", PrefsUtils.getLocaleTag(app))
        PrefsUtils.setLocaleTag(app, "ja")
        LocaleUtils.toggle(app)
        // Only zh toggles to en; any other tag, such as ja, toggles to zh.
        assertEquals("zh", PrefsUtils.getLocaleTag(app))
    }
}
