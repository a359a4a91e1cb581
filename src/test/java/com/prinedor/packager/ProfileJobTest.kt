/*
 * Walks the profile screen opened from the home avatar: the project count, a login toggle stored
 * through PrefsUtils, a permission chip, the navigation menu's placeholder pages and the way back
 * home. A single test runs these steps in order, because each login click flips the state that the
 * next click expects.
 */
package com.prinedor.packager

import android.app.Activity
import android.content.Intent
import android.view.*
import android.widget.*
import com.google.android.material.navigation.NavigationView
import com.prinedor.packager.project.AppProjectRepository
import com.prinedor.packager.utils.PrefsUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class ProfileJobTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun profileFromHomeAvatar() {
        // Two projects, so the count text can be checked against 2.
        AppProjectRepository(app).apply { create("a"); create("b") }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btnAvatar).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, intent.component!!.className)
        val p = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        assertEquals(p.getString(R.string.project_count, 2), text(p, R.id.projectCountText))
        val guest = p.getString(R.string.guest_user)
        assertEquals(guest, text(p, R.id.userNameText))

        // btnAuth toggles the login: the first click logs in and the second logs out, each with
        // its own toast.
        p.findViewById<View>(R.id.btnAuth).performClick()
        assertTrue(PrefsUtils.isLoggedIn(app))
        assertEquals("sampleuser", text(p, R.id.userNameText))
        assertEquals(p.getString(R.string.logged_in), toast())
        p.findViewById<View>(R.id.btnAuth).performClick()
        assertFalse(PrefsUtils.isLoggedIn(app))
        assertEquals(guest, text(p, R.id.userNameText))
        assertEquals(p.getString(R.string.logged_out), toast())

        // The fourth chip only reports that it is not available.
        p.findViewById<ViewGroup>(R.id.permissionChips).getChildAt(3).performClick()
        assertEquals(p.getString(R.string.not_available), toast())

        val menu = p.findViewById<NavigationView>(R.id.navigationView).menu
        for (item in listOf(R.id.nav_env, R.id.nav_tauri_apps)) {
            menu.performIdentifierAction(item, 0)
            // Each menu item opens a placeholder page that shows the item's own title.
            val holder = Robolectric.buildActivity(PlaceholderActivity::class.java, shadowOf(p).nextStartedActivity).setup().get()
            assertEquals(menu.findItem(item).title, text(holder, R.id.titleText))
        }

        p.findViewById<View>(R.id.btnHome).performClick()
        val back = shadowOf(p).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, back.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Both flags must be set; any other flags are allowed.
        assertEquals(flags, back.flags and flags)
        // The profile finishes after sending the user home.
        assertTrue(p.isFinishing)
    }
}
