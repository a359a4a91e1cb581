package com.prinedor.packager

import android.app.Application
import com.prinedor.packager.utils.LocaleUtils
import com.prinedor.packager.utils.PrefsUtils

/**
 * Application entry. Applies the persisted theme (深色模式) and locale (语言)
 * preferences before any Activity is created so the UI starts in the right mode.
 */
class PackagerApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Both are applied here, before any Activity starts, so the first screen opens in the
        // stored mode.
        PrefsUtils.applyStoredTheme(this)   // 深色模式
        LocaleUtils.applyStoredLocale(this) // 语言
    }
}
