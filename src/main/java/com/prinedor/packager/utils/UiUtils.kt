package com.prinedor.packager.utils

import android.content.Context

object UiUtils {
    /** One column per 180dp of screen width, at least 2. */
    fun gridSpanCount(context: Context): Int =
        maxOf(2, context.resources.configuration.screenWidthDp / 180)
}
