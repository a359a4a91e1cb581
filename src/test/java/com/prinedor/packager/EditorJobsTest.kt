/*
 * Robolectric tests for the editor screen's navigation drawer and its overflow menu. Each test
 * first stores a project named "Demo" through AppProjectRepository, then starts EditActivity with
 * that project's intent. The drawer test checks three things. Each listed drawer entry opens
 * PlaceholderActivity titled with the entry's menu title. Back in that screen finishes it, while
 * the drawer keeps app settings checked. On the editor, the first back closes an open drawer and
 * the second finishes the screen. The menu test checks that preview, iOS and cloud packing all end
 * in the "not available" toast; the cloud action shows a platform dialog first.
 */
package com.prinedor.packager

import android.content.DialogInterface
import android.os.*
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.navigation.NavigationView
import com.prinedor.packager.project.AppProjectRepository
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditorJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call stores another project and launches a fresh editor, so e2 edits a different
     * project from e.
     */
    private fun editor(): EditActivity {
        val id = AppProjectRepository(app).create("Demo").id
        return Robolectric.buildActivity(EditActivity::class.java, EditActivity.intent(app, id)).setup().get()
    }

    /** Runs the drawer's slide to its end, as drawn frames would. */
    private fun settle(d: DrawerLayout) = repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); d.computeScroll() }

    /** The drawer's row for a menu entry, as a user taps it. */
    private fun row(nav: NavigationView, id: Int): View {
        // Assumes the NavigationView's first child is the RecyclerView of menu rows. Only rows
        // that are laid out are children, which is why the test asks for a tall h800dp screen.
        val list = nav.getChildAt(0) as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }.first { (it as? NavigationMenuItemView)?.itemData?.itemId == id }
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough to show every drawer row
    fun drawerEntriesOpenPlaceholdersAndBackClosesDrawerFirst() {
        val e = editor()
        val drawer = e.findViewById<DrawerLayout>(R.id.drawerLayout)
        val nav = e.findViewById<NavigationView>(R.id.navigationView)
        val menu = nav.menu
        val open = e.findViewById<View>(R.id.btnDrawer)
        // For each entry the loop opens the drawer, taps the entry's row, then checks and closes
        // the screen that was started.
        for (item in listOf(R.id.nav_permissions, R.id.nav_theme_mgmt, R.id.nav_startup, R.id.nav_script,
                R.id.nav_tab_bar, R.id.nav_title_bar, R.id.nav_sidebar)) {
            open.performClick()
            // The drawer slides open over time, so isDrawerOpen would be false before the slide is
            // settled.
            settle(drawer)
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))
            row(nav, item).performClick()
            // Robolectric records started intents without launching them, so the placeholder
            // screen is built here from the recorded intent.
            val p = Robolectric.buildActivity(PlaceholderActivity::class.java, shadowOf(e).nextStartedActivity).setup().get()
            assertEquals(menu.findItem(item).title, p.findViewById<TextView>(R.id.titleText).text.toString())
            p.findViewById<View>(R.id.btnBack).performClick()
            assertTrue(p.isFinishing)
            // Tapping an entry does not leave it checked; app settings stays the checked item
            // after every entry.
            assertEquals(R.id.nav_app_settings, nav.checkedItem?.itemId)
        }
        // Lets any drawer motion left from the loop finish before the final open.
        settle(drawer)
        open.performClick()
        settle(drawer)
        // With the drawer open, the first back only closes it and leaves the editor running; the
        // second back finishes the editor.
        e.onBackPressedDispatcher.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(e.isFinishing)
        e.onBackPressedDispatcher.onBackPressed()
        assertTrue(e.isFinishing)

        val e2 = editor()
        // Runs the menu item's handler directly, without opening the drawer.
        e2.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_back_home, 0)
        assertTrue(e2.isFinishing)
    }

    @Test
    fun previewIosAndCloudAreNotAvailable() {
        val e = editor()
        for (item in listOf(R.id.action_preview, R.id.action_pack_ios, R.id.action_pack_cloud)) {
            // Cleared for every item, so the null check in the cloud branch cannot see a toast
            // from an earlier item.
            ShadowToast.reset()
            e.findViewById<View>(R.id.btnMore).performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            // The popup is not really shown under Robolectric, so its click listener is called
            // directly with the menu item.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
            if (item == R.id.action_pack_cloud) {
                val dialog = ShadowDialog.getLatestDialog() as AlertDialog
                assertNotNull(dialog.findViewById(R.id.platformGroup))
                // The cloud action shows no toast until the dialog is confirmed.
                assertNull(ShadowToast.getTextOfLatestToast())
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                // Runs posted main-thread work, so the toast sent after confirmation is there to
                // read.
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals(e.getString(R.string.not_available), ShadowToast.getTextOfLatestToast())
        }
    }
}
