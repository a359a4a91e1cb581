/*
 * Prints the visible text of the app's first screen. The screen is found the way a launcher finds
 * it, through the package manager's launch intent. Nothing is asserted.
 */
package com.prinedor.packager

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host as Android would: the manifest's launcher activity, then prints what
 * the first screen shows. Run: mvn -B -ntp -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Null here would mean the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        // Runs work that the activity posted during setup, so the printed screen is its settled
        // state.
        shadowOf(Looper.getMainLooper()).idle()
        println("Started ${type.simpleName}:")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        // A hidden view hides its whole subtree.
        if (!view.isShown) return
        // TextView is tested first, so buttons print their text and image buttons print their
        // content description; other leaf views print nothing.
        when (view) {
            is TextView -> if (view.text.isNotBlank()) println("  ${view.text}")
            is ImageButton -> println("  [${view.contentDescription}]")
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i))
        }
    }
}
