package com.prinedor.packager.common

import android.content.res.Configuration
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

/** Base of every screen: short toasts, and a hook for a locale change while the screen stays. */
open class BaseActivity : AppCompatActivity() {

    fun toast(@StringRes resId: Int) = toast(getString(resId))

    fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /** Re-reads the screen's texts; only screens that declare locale config changes get it. */
    open fun onLocaleChanged() {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The manifest hands only locale (and layout direction) changes to these screens.
        onLocaleChanged()
    }
}
