/*
 * Edits one stored app project, loaded by the id in the launching intent, and drives
 * PackagerController while serving as its Host. Form fields are copied into the project only by
 * collectForm, which runs just before a save or an Android pack. The controller reports back
 * through onPackProgress, onPackSuccess and onPackError, and it delivers a chosen icon through
 * setIconPreview. Icon picking checks image permissions first, then opens IconGalleryActivity, and
 * passes the returned URI to the controller together with the repository's icons directory. The
 * shared state is the project, iconBitmap and pendingOpenGallery; the project must be loaded
 * before any listener or callback can use it.
 */
package com.prinedor.packager

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.PopupMenu
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import com.prinedor.packager.common.BaseActivity
import com.prinedor.packager.databinding.ActivityEditBinding
import com.prinedor.packager.databinding.DialogCloudPackBinding
import com.prinedor.packager.project.AppProject
import com.prinedor.packager.project.AppProjectRepository
import com.prinedor.packager.project.BuildHistoryRepository

/**
 * Screen for one project, which also supplies the controller with URL, name and icon and receives
 * its pack results.
 */
class EditActivity : BaseActivity(), PackagerController.Host {

    private lateinit var binding: ActivityEditBinding
    private lateinit var projectRepo: AppProjectRepository
    private lateinit var historyRepo: BuildHistoryRepository
    private lateinit var controller: PackagerController

    /**
     * Assigned in onCreate only after a successful lookup. If the lookup fails, onCreate returns
     * before any listener is installed, so no handler can reach it uninitialised.
     */
    private lateinit var project: AppProject
    /**
     * Decoded icon kept alongside project.iconPath; null means the placeholder is shown, and
     * getIconBitmap hands exactly this value to the controller.
     */
    private var iconBitmap: Bitmap? = null
    private var lastApkUri: String? = null
    /**
     * Separates a permission request started by requestPickIcon from the one launched at startup;
     * both share the same launcher and callback.
     */
    private var pendingOpenGallery: Boolean = false

    private val pickFromGallery = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val uri = result.data?.data
        // A cancelled pick or a result without a data URI is ignored, so the current icon stays.
        if (result.resultCode == RESULT_OK && uri != null) {
            controller.onIconPicked(uri, projectRepo.iconsDir())
        }
    }

    private val requestPermission = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // The grant map is not read; permissions are checked again instead. For the startup
        // request the flag is false, so nothing happens beyond the system updating the grant
        // state.
        if (pendingOpenGallery) {
            // Cleared before the check so a denied request cannot reopen the gallery on some later
            // result.
            pendingOpenGallery = false
            if (hasImagePermission()) {
                openIconGallery()
            } else {
                toast(R.string.gallery_permission_required)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        projectRepo = AppProjectRepository(this)
        historyRepo = BuildHistoryRepository(this)
        controller = PackagerController(this, this)

        val id = intent.getStringExtra(EXTRA_PROJECT_ID)
        val loaded = id?.let { projectRepo.get(it) }
        // A missing extra or an unknown id both end here: the screen shows a toast and closes
        // without binding anything.
        if (loaded == null) {
            toast(R.string.not_available)
            finish()
            return
        }
        project = loaded

        ensureInstallPermission()
        // Launched without setting pendingOpenGallery, so its result never opens the gallery.
        requestStoragePermission()
        bindProject()
        setupSpinners()
        // Pressing Back first closes the drawer if it is open; otherwise this callback disables
        // itself and re-dispatches so the next handler, usually the default finish, runs. If it
        // stayed enabled, the re-dispatch would land back here.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    // Back is ignored while the pack overlay is shown
                    binding.packOverlay.isVisible -> Unit
                    binding.drawerLayout.isDrawerOpen(GravityCompat.START) -> {
                        binding.drawerLayout.closeDrawer(GravityCompat.START)
                    }
                    else -> {
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        })
        binding.btnDrawer.setOnClickListener {
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }
        binding.btnMore.setOnClickListener { showOverflow(it) }

        binding.iconPreview.setOnClickListener { requestPickIcon() }
        // Changes only the in-memory project; the cleared path is stored at the next save or pack.
        binding.btnClearIcon.setOnClickListener {
            project.iconPath = null
            iconBitmap = null
            binding.iconPreview.setImageResource(R.drawable.ic_app_placeholder)
            binding.btnClearIcon.isVisible = false
        }

        // The drawer closes for every item. Items that open a PlaceholderActivity restore the
        // check mark to app settings, because this screen is still the settings page when the user
        // returns.
        binding.navigationView.setNavigationItemSelectedListener { item ->
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            when (item.itemId) {
                R.id.nav_app_settings -> true
                R.id.nav_permissions -> {
                    binding.navigationView.setCheckedItem(R.id.nav_app_settings)
                    PlaceholderActivity.start(this, getString(R.string.menu_permissions))
                    true
                }
                R.id.nav_theme_mgmt -> {
                    binding.navigationView.setCheckedItem(R.id.nav_app_settings)
                    PlaceholderActivity.start(this, getString(R.string.menu_theme_mgmt))
                    true
                }
                R.id.nav_startup -> {
                    binding.navigationView.setCheckedItem(R.id.nav_app_settings)
                    PlaceholderActivity.start(this, getString(R.string.menu_startup))
                    true
                }
                R.id.nav_script -> {
                    binding.navigationView.setCheckedItem(R.id.nav_app_settings)
                    PlaceholderActivity.start(this, getString(R.string.menu_script))
                    true
                }
                R.id.nav_tab_bar -> {
                    binding.navigationView.setCheckedItem(R.id.nav_app_settings)
                    PlaceholderActivity.start(this, getString(R.string.menu_tab_bar))
                    true
                }
                R.id.nav_title_bar -> {
                    binding.navigationView.setCheckedItem(R.id.nav_app_settings)
                    PlaceholderActivity.start(this, getString(R.string.menu_title_bar))
                    true
                }
                R.id.nav_sidebar -> {
                    binding.navigationView.setCheckedItem(R.id.nav_app_settings)
                    PlaceholderActivity.start(this, getString(R.string.menu_sidebar))
                    true
                }
                R.id.nav_back_home -> {
                    finish()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Each spinner holds a single option, and collectForm reads neither of them.
     */
    private fun setupSpinners() {
        binding.spinnerSafeArea.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            listOf(getString(R.string.safe_area_all))
        )
        binding.spinnerOrientation.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            listOf(getString(R.string.orientation_all))
        )
    }

    /**
     * Copies the project into the form. The opposite direction is collectForm, so the two must
     * list the same fields.
     */
    private fun bindProject() {
        val p = project
        binding.inputName.setText(p.name)
        binding.inputUrl.setText(p.url)
        binding.inputPackageId.setText(p.packageId)
        binding.inputVersion.setText(p.version)
        // A blank description is shown as the default disclaimer, so the next collectForm and save
        // store that text.
        binding.inputDescription.setText(
            p.description.ifBlank { getString(R.string.default_disclaimer) }
        )

        binding.optRoundIcon.isChecked = p.roundIcon
        binding.optNetwork.isChecked = p.network
        binding.optDownload.isChecked = p.download
        binding.optDebug.isChecked = p.debug
        binding.optLocation.isChecked = p.location
        binding.optGallery.isChecked = p.gallery
        binding.optKeepScreen.isChecked = p.keepScreenOn
        binding.optMicrophone.isChecked = p.microphone
        binding.optNoCache.isChecked = p.noCache
        binding.optPhone.isChecked = p.phone
        binding.optCamera.isChecked = p.camera

        // The fallback branch runs only when iconPath is null, because let returns Unit even when
        // decoding fails. For a path whose file no longer decodes, the preview keeps its layout
        // default and iconBitmap stays null.
        p.iconPath?.let { path ->
            val bmp = BitmapFactory.decodeFile(path)
            if (bmp != null) {
                iconBitmap = bmp
                binding.iconPreview.setImageBitmap(bmp)
                binding.btnClearIcon.isVisible = true
            }
        } ?: run {
            binding.iconPreview.setImageResource(R.drawable.ic_app_placeholder)
            binding.btnClearIcon.isVisible = false
        }
    }

    /**
     * Edits are not tracked live, so this must run before anything saves or packs the project.
     * Text is trimmed, and a null Editable becomes "".
     */
    private fun collectForm() {
        val p = project
        p.name = binding.inputName.text?.toString()?.trim().orEmpty()
        p.url = binding.inputUrl.text?.toString()?.trim().orEmpty()
        p.packageId = binding.inputPackageId.text?.toString()?.trim().orEmpty()
        p.version = binding.inputVersion.text?.toString()?.trim().orEmpty()
        p.description = binding.inputDescription.text?.toString()?.trim().orEmpty()

        p.roundIcon = binding.optRoundIcon.isChecked
        p.network = binding.optNetwork.isChecked
        p.download = binding.optDownload.isChecked
        p.debug = binding.optDebug.isChecked
        p.location = binding.optLocation.isChecked
        p.gallery = binding.optGallery.isChecked
        p.keepScreenOn = binding.optKeepScreen.isChecked
        p.microphone = binding.optMicrophone.isChecked
        p.noCache = binding.optNoCache.isChecked
        p.phone = binding.optPhone.isChecked
        p.camera = binding.optCamera.isChecked
    }

    private fun showOverflow(anchor: View) {
        val popup = PopupMenu(this, anchor)
        popup.menuInflater.inflate(R.menu.menu_edit_overflow, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_save -> {
                    collectForm()
                    projectRepo.save(project)
                    toast(R.string.saved)
                    true
                }
                R.id.action_preview -> {
                    toast(R.string.not_available)
                    true
                }
                R.id.action_pack_android -> {
                    collectForm()
                    projectRepo.save(project)
                    // Saved before packing so the stored project matches what the controller
                    // builds.
                    controller.onPackClicked()
                    true
                }
                R.id.action_pack_ios -> {
                    toast(R.string.not_available)
                    true
                }
                R.id.action_pack_cloud -> {
                    showCloudDialog()
                    true
                }
                R.id.action_pack_history -> {
                    startActivity(HistoryActivity.intent(this, project.id))
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    private fun showCloudDialog() {
        val dialogBinding = DialogCloudPackBinding.inflate(LayoutInflater.from(this))
        AlertDialog.Builder(this)
            .setTitle(R.string.pack_cloud)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.confirm) { _, _ ->
                toast(R.string.not_available)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun ensureInstallPermission() {
        // Only offers the system setting and does not block editing. The package: URI opens the
        // unknown-sources page for this app specifically.
        if (!packageManager.canRequestPackageInstalls()) {
            AlertDialog.Builder(this)
                .setTitle("需要安装权限")
                .setMessage("打包完成后需要允许安装未知应用才能安装生成的 APK。")
                .setPositiveButton("去设置") { _, _ ->
                    startActivity(
                        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName"))
                    )
                }
                .setNegativeButton(R.string.later, null)
                .show()
        }
    }

    private fun requestStoragePermission() {
        val perms = missingImagePermissions()
        if (perms.isNotEmpty()) {
            requestPermission.launch(perms.toTypedArray())
        }
    }

    /**
     * Returns only the permissions not yet granted, and an empty list means nothing is needed. API
     * 33 and up checks READ_MEDIA_IMAGES alone. Below that it checks READ_EXTERNAL_STORAGE, plus
     * WRITE_EXTERNAL_STORAGE below API 29; on API 28 with nothing granted the list has two
     * entries.
     */
    private fun missingImagePermissions(): List<String> {
        val perms = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                != PackageManager.PERMISSION_GRANTED
            ) {
                perms.add(Manifest.permission.READ_MEDIA_IMAGES)
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                perms.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }
        return perms
    }

    private fun hasImagePermission(): Boolean = missingImagePermissions().isEmpty()

    /**
     * Host entry point. With permissions missing it only launches the request, and the gallery
     * then opens from the permission callback if the grant succeeded.
     */
    override fun requestPickIcon() {
        val perms = missingImagePermissions()
        if (perms.isNotEmpty()) {
            pendingOpenGallery = true
            requestPermission.launch(perms.toTypedArray())
            return
        }
        openIconGallery()
    }

    private fun openIconGallery() {
        pickFromGallery.launch(IconGalleryActivity.intent(this))
    }

    override fun showMessage(message: String) {
        toast(message)
    }

    /**
     * Safe to call repeatedly as messages change: each call simply re-shows the overlay, which
     * also blocks Back, and sets the text.
     */
    override fun onPackProgress(message: String) {
        binding.packOverlay.isVisible = true
        binding.packProgressText.text = message
        applySystemBarsForPackOverlay(active = true)
    }

    /**
     * The overlay is hidden before the dialog so Back and the bars return to normal.
     */
    override fun onPackSuccess(
        apkUri: String,
        displayPath: String,
        packageName: String,
        fileName: String,
        sizeBytes: Long
    ) {
        hidePackOverlay()
        lastApkUri = apkUri
        // A failure while recording history is swallowed so the success dialog still appears.
        runCatching {
            historyRepo.addFromPack(project.id, Uri.parse(apkUri), fileName, displayPath, sizeBytes)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.pack_success_title)
            .setMessage(getString(R.string.pack_success_message, displayPath))
            .setPositiveButton(R.string.install) { _, _ ->
                controller.installApk(apkUri)
            }
            .setNegativeButton(R.string.later, null)
            .show()
    }

    /**
     * Errors only hide the overlay and show a toast; the project stays as saved before packing.
     */
    override fun onPackError(message: String) {
        hidePackOverlay()
        toast(message)
    }

    private fun hidePackOverlay() {
        binding.packOverlay.isVisible = false
        applySystemBarsForPackOverlay(active = false)
    }

    /**
     * While active, both bars take the overlay colour with light icons, because the
     * light-appearance flags are false; when inactive they return to the page background with dark
     * icons.
     */
    private fun applySystemBarsForPackOverlay(active: Boolean) {
        val barColor = if (active) R.color.overlaySystemBar else R.color.pageBackground
        val color = ContextCompat.getColor(this, barColor)
        window.statusBarColor = color
        window.navigationBarColor = color
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = !active
            isAppearanceLightNavigationBars = !active
        }
    }

    /**
     * Reads the live field untrimmed, unlike collectForm, so the controller can see edits that
     * have not been saved yet.
     */
    override fun getUrl(): String = binding.inputUrl.text?.toString().orEmpty()

    override fun getAppName(): String = binding.inputName.text?.toString().orEmpty()

    override fun getIconBitmap(): Bitmap? = iconBitmap

    /**
     * Saves at once, but only what the project already holds. Form edits not yet collected are not
     * part of this save.
     */
    override fun setIconPreview(bitmap: Bitmap, path: String) {
        iconBitmap = bitmap
        project.iconPath = path
        binding.iconPreview.setImageBitmap(bitmap)
        binding.btnClearIcon.isVisible = true
        projectRepo.save(project)
    }

    /**
     * The extra key is private, so callers open this screen through intent().
     */
    companion object {
        private const val EXTRA_PROJECT_ID = "project_id"
        fun intent(context: Context, projectId: String): Intent =
            Intent(context, EditActivity::class.java).putExtra(EXTRA_PROJECT_ID, projectId)
    }
}
