/*
 * Profile screen that shows a demo account based on a stored logged-in flag and the project count,
 * with a navigation drawer whose entries mostly open PlaceholderActivity. bindProfile is the one
 * place that maps the flag to every view. It runs on create, after each login toggle and on each
 * resume, so changes made on other screens show up. The permission chips are built in code and
 * only show a not-available toast when tapped.
 */
package com.prinedor.packager

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.google.android.material.chip.Chip
import com.prinedor.packager.common.BaseActivity
import com.prinedor.packager.databinding.ActivityProfileBinding
import com.prinedor.packager.project.AppProjectRepository
import com.prinedor.packager.utils.PrefsUtils

class ProfileActivity : BaseActivity() {
    private lateinit var binding: ActivityProfileBinding
    private lateinit var projectRepo: AppProjectRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must be set before bindProfile, which reads the project count from it.
        projectRepo = AppProjectRepository(this)
        bindProfile()
        setupChips()

        binding.btnDrawer.setOnClickListener { binding.drawerLayout.openDrawer(Gravity.START) }
        binding.btnHome.setOnClickListener { goHome() }
        // Flips the stored flag; the toast reflects the new state, so going from logged out shows
        // logged_in.
        binding.btnAuth.setOnClickListener {
            val loggedIn = PrefsUtils.isLoggedIn(this)
            PrefsUtils.setLoggedIn(this, loggedIn.not())
            toast(if (loggedIn.not()) R.string.logged_in else R.string.logged_out)
            bindProfile()
        }
        binding.navigationView.setNavigationItemSelectedListener { item ->
            binding.drawerLayout.closeDrawer(Gravity.START)
            when (item.itemId) {
                R.id.nav_back_home -> goHome()
                R.id.nav_tauri_apps -> PlaceholderActivity.start(this, "apps")
                R.id.nav_tauri_core -> PlaceholderActivity.start(this, "core")
                R.id.nav_tauri_event -> PlaceholderActivity.start(this, "event")
                R.id.nav_tauri_path -> PlaceholderActivity.start(this, "path")
                R.id.nav_plugin_cli -> PlaceholderActivity.start(this, "cli")
                R.id.nav_plugin_dialog -> PlaceholderActivity.start(this, "dialog")
                R.id.nav_plugin_fs -> PlaceholderActivity.start(this, "fs")
                // This screen itself: no action is taken, but the item still counts as handled.
                R.id.nav_my_info -> Unit
                R.id.nav_env -> PlaceholderActivity.start(this, getString(R.string.drawer_env))
                R.id.nav_about -> PlaceholderActivity.start(this, getString(R.string.drawer_about))
                else -> return@setNavigationItemSelectedListener false
            }
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinds after returning from another screen, since the flag or project count may have
        // changed there.
        bindProfile()
    }

    private fun bindProfile() {
        val loggedIn = PrefsUtils.isLoggedIn(this)
        // Every field below switches between fixed sample text and a placeholder on the same flag;
        // no real account data is read.
        binding.userNameText.text = if (loggedIn) "sampleuser" else getString(R.string.guest_user)
        binding.projectCountText.text = getString(R.string.project_count, projectRepo.count())
        binding.levelText.text = getString(R.string.user_level, if (loggedIn) "VIP用户" else "-")
        binding.expireText.text = getString(R.string.expire_time, if (loggedIn) "2026-08-30" else "-")
        binding.emailText.text = getString(R.string.github_email, if (loggedIn) "sampleuser@mail.example" else "-")
        binding.githubText.text = getString(R.string.github_home, if (loggedIn) "https://code.example/sampleuser" else "-")
        binding.tokenText.text = getString(R.string.github_token, if (loggedIn) "************************" else "-")
        binding.btnAuth.setText(if (loggedIn) R.string.logout else R.string.demo_login)
        binding.avatarView.alpha = if (loggedIn) 1f else 0.55f
        // The bars show fixed progress values of 1 and 5 when logged in, and 0 otherwise.
        binding.limitBar.progress = if (loggedIn) 1 else 0
        binding.quotaBar.progress = if (loggedIn) 5 else 0
    }

    private fun setupChips() {
        val labels = listOf(
            "同步仓库", "更新修复", "联系客服", "私有应用权限",
            "Github额度", "API使用量", "文件大小限制", "文件数量限制",
            "打包时间限制", "项目数量限制", "项目编辑限制", "分享下载链接",
            "iOS免签", "本地打包APP", "Win7及国产系统"
        )
        // Clears existing children first, so calling this again does not duplicate the chips.
        binding.permissionChips.removeAllViews()
        labels.forEach { label ->
            val chip = Chip(this).apply {
                text = label
                isClickable = true
                isCheckable = false
                setOnClickListener { toast(R.string.not_available) }
            }
            binding.permissionChips.addView(chip)
        }
    }

    private fun goHome() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task instead of
        // stacking a new one, and finish also removes this screen.
        startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        finish()
    }
}
