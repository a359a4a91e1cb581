/*
 * Robolectric tests for the home screen and the app-wide settings it changes. start saves the
 * given projects, checks that the launcher intent points at HomeActivity, and launches it through
 * that intent. The tests read the project grid card by card, and drive dialogs and popups through
 * Robolectric shadows. They cover the cards and their texts, creating a project from the add card,
 * and round-tripping an edit through EditActivity. They also cover long-press edit and delete,
 * dark theme and language toggles stored in PrefsUtils and reapplied by PackagerApp.onCreate, and
 * the grid's column count.
 */
package com.prinedor.packager

import android.app.LocaleManager
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.prinedor.packager.project.AppProject
import com.prinedor.packager.project.AppProjectRepository
import com.prinedor.packager.utils.PrefsUtils
import com.prinedor.packager.utils.UiUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Same order as the flags in AppProject, so index 0 is roundIcon, 1 is network, 9 is phone and
     * 10 is camera.
     */
    private val ids = intArrayOf(R.id.optRoundIcon, R.id.optNetwork, R.id.optDownload, R.id.optDebug,
        R.id.optLocation, R.id.optGallery, R.id.optKeepScreen, R.id.optMicrophone, R.id.optNoCache,
        R.id.optPhone, R.id.optCamera)

    /**
     * The default night mode is process-wide, so it is reset after every test to stop the
     * dark-theme test leaking into the others.
     */
    @After
    fun resetNight() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The projects are saved before launch so the grid shows them. The idle after setup lets
     * posted work, such as filling the grid, finish.
     */
    private fun start(vararg projects: AppProject): ActivityController<HomeActivity> {
        val repo = AppProjectRepository(app)
        projects.forEach { repo.save(it) }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(HomeActivity::class.java, launch).setup().also { idle() }
    }

    private fun grid(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.projectList)
    private fun card(home: HomeActivity, i: Int) = grid(home).getChildAt(i)
    /**
     * Returns null when the view has no child with that id. The add card, which has no name text,
     * reads as null this way.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id)?.text?.toString()

    /**
     * Depth-first search for the first view of the type; used to reach the dialog's EditText
     * without knowing its id.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The popup is not really shown, so the listener is called with the item that has the given
     * id.
     */
    private fun popupClick(id: Int) = ShadowPopupMenu.getLatestPopupMenu().let {
        shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(id))
    }

    @Test
    fun startShowsStoredProjectsAndAddCard() {
        // Positional arguments are id then name; Beta is stored without a description.
        val home = start(AppProject("a", "Alpha", description = "First"), AppProject("b", "Beta")).get()
        assertEquals(Lifecycle.State.RESUMED, home.lifecycle.currentState)
        // Two project cards plus the add card, which comes last.
        assertEquals(3, grid(home).childCount)
        assertEquals(listOf("Alpha", "Beta", null), (0..2).map { text(card(home, it), R.id.nameText) })
        assertEquals("First", text(card(home, 0), R.id.descText))
        // A project with an empty description shows the default disclaimer in place of a
        // description.
        assertEquals(app.getString(R.string.default_disclaimer), text(card(home, 1), R.id.descText))
        for (id in intArrayOf(R.id.btnTheme, R.id.btnLanguage, R.id.btnAvatar)) assertTrue(home.findViewById<View>(id).isShown)
    }

    @Test
    fun addCardCreatesNamedProjectOnly() {
        val home = start().get()
        // With no projects, the add card is the only child, at index 0.
        card(home, 0).performClick()
        // A name of only spaces is rejected with the name-required toast; nothing is stored and no
        // editor starts.
        find(latestDialog().window!!.decorView, EditText::class.java)!!.setText("  ")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(app.getString(R.string.name_required), ShadowToast.getTextOfLatestToast())
        assertEquals(0, AppProjectRepository(app).count())
        assertNull(shadowOf(home).nextStartedActivity)
        card(home, 0).performClick()
        // Surrounding spaces are trimmed, so the project is stored as "Shop" and the editor opens
        // with its id under "project_id".
        find(latestDialog().window!!.decorView, EditText::class.java)!!.setText(" Shop ")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val p = AppProjectRepository(app).list().single()
        assertEquals("Shop", p.name)
        val next = shadowOf(home).nextStartedActivity
        assertEquals(EditActivity::class.java.name, next.component!!.className)
        assertEquals(p.id, next.getStringExtra("project_id"))
    }

    @Test
    fun editAndSaveShowsOnHome() {
        // Positional values are id, name, url, packageId, version and description, with only
        // network and camera set.
        val stored = AppProject("a", "Alpha", "a.com", "com.a", "1.0", "First", network = true, camera = true)
        val ctl = start(stored)
        card(ctl.get(), 0).performClick()
        val edit = Robolectric.buildActivity(EditActivity::class.java, shadowOf(ctl.get()).nextStartedActivity).setup().get()
        fun input(id: Int) = edit.findViewById<EditText>(id)
        assertEquals(listOf("Alpha", "a.com", "com.a", "1.0", "First"),
            listOf(R.id.inputName, R.id.inputUrl, R.id.inputPackageId, R.id.inputVersion, R.id.inputDescription).map { input(it).text.toString() })
        val boxes = ids.map { edit.findViewById<CompoundButton>(it) }
        // Only network, at index 1, and camera, at index 10, start checked.
        assertEquals(listOf(false, true, false, false, false, false, false, false, false, false, true), boxes.map { it.isChecked })
        input(R.id.inputName).setText("Beta ")
        input(R.id.inputUrl).setText("b.org")
        input(R.id.inputDescription).setText("Second")
        // This turns on roundIcon, turns off network and turns on phone; camera stays on.
        boxes[0].isChecked = true; boxes[1].isChecked = false; boxes[9].isChecked = true
        edit.findViewById<View>(R.id.btnMore).performClick()
        popupClick(R.id.action_save)
        // The name "Beta " is expected back as "Beta", so saving trims the name as well.
        val saved = AppProject("a", "Beta", "b.org", "com.a", "1.0", "Second", roundIcon = true, phone = true, camera = true)
        assertEquals(saved, AppProjectRepository(app).get("a"))
        // Pausing and resuming is enough for home to show the edited card, so home reloads
        // projects when it resumes.
        ctl.pause().resume(); idle()
        assertEquals(listOf("Beta", "Second"), listOf(text(card(ctl.get(), 0), R.id.nameText), text(card(ctl.get(), 0), R.id.descText)))
    }

    @Test
    fun longPressEditsOrDeletes() {
        val home = start(AppProject("a", "Alpha"), AppProject("b", "Beta")).get()
        card(home, 0).performLongClick()
        // The long-press popup is driven by item ids 1 and 2: 1 opens the editor for the pressed
        // card, 2 deletes it after confirmation.
        popupClick(1)
        assertEquals("a", shadowOf(home).nextStartedActivity.getStringExtra("project_id"))
        // Uses the same popup again, still tied to project "a", without a second long press.
        popupClick(2)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("b"), AppProjectRepository(app).list().map { it.id })
        // After deleting, only Beta and the add card remain in the grid.
        assertEquals(listOf("Beta", null), (0 until grid(home).childCount).map { text(card(home, it), R.id.nameText) })
    }

    @Test
    fun darkThemeIsStoredAndRestoredAtStart() {
        val home = start().get()
        // One tap stores the dark preference and switches the default night mode to YES
        // immediately.
        home.findViewById<View>(R.id.btnTheme).performClick()
        assertTrue(PrefsUtils.isDarkTheme(app))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Night mode is reset to follow-system, so the YES that follows can only come from
        // onCreate reading the stored preference.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (app as PackagerApp).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val next = start().get()
        // A newly started home screen is configured in night mode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, next.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun languageTogglesHomeTexts() {
        // The test starts in Chinese, so the first language tap switches to English.
        RuntimeEnvironment.setQualifiers("+zh")
        val ctl = start(AppProject("a", "Alpha"))
        fun texts(h: HomeActivity = ctl.get()) =
            listOf(text(h.window.decorView, R.id.titleText), text(h.window.decorView, R.id.subtitleText), text(card(h, 0), R.id.descText))
        val zh = texts()
        assertEquals(listOf("我的应用", "把网址打包成安卓应用", "本应用由网页打包生成，内容由所打包的网站提供。"), zh)
        // Two taps: the first switches to "en" and the second back to "zh". Each tap stores the
        // tag in PrefsUtils and in the LocaleManager application locales. The test then sets the
        // qualifiers and delivers the configuration change itself before comparing the texts.
        for ((tag, expected) in listOf("en" to listOf("My apps", "Turn a web address into an Android app",
                "This app was packed from a website; its content comes from that site."), "zh" to zh)) {
            ctl.get().findViewById<View>(R.id.btnLanguage).performClick()
            assertEquals(tag, PrefsUtils.getLocaleTag(app))
            assertEquals(tag, app.getSystemService(LocaleManager::class.java).applicationLocales.toLanguageTags())
            RuntimeEnvironment.setQualifiers("+$tag")
            ctl.configurationChange(Configuration(app.resources.configuration)); idle()
            assertEquals(expected, texts())
        }
        // The stored tag is set directly and the app is re-created, so onCreate must restore the
        // application locales from the preference.
        PrefsUtils.setLocaleTag(app, "en")
        (app as PackagerApp).onCreate()
        assertEquals("en", app.getSystemService(LocaleManager::class.java).applicationLocales.toLanguageTags())
        RuntimeEnvironment.setQualifiers("+en")
        assertEquals("My apps", texts(start().get())[0])
    }

    @Test
    fun gridHasAtLeastTwoColumns() {
        // 320 / 180 is 1, so the minimum of 2 applies. For w800dp, 800 / 180 is 4.
        RuntimeEnvironment.setQualifiers("w320dp")
        assertEquals(2, UiUtils.gridSpanCount(app))
        RuntimeEnvironment.setQualifiers("w800dp")
        assertEquals(4, UiUtils.gridSpanCount(app))
    }
}
