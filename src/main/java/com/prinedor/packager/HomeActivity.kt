/*
 * Shows the saved app projects as a grid that ends in an extra "new app" card, and sends the
 * create, edit and delete actions to the repository and the editor screen. onCreate sets up the
 * repository, the adapter callbacks and the header buttons. onResume reloads the list from the
 * repository, so changes made in the editor appear when the user comes back. The adapter keeps its
 * own copy of the projects, and each submit replaces that copy in full.
 */
package com.prinedor.packager

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prinedor.packager.common.BaseActivity
import com.prinedor.packager.databinding.ActivityHomeBinding
import com.prinedor.packager.project.AppProject
import com.prinedor.packager.project.AppProjectRepository
import com.prinedor.packager.update.UpdateChecker
import com.prinedor.packager.utils.LocaleUtils
import com.prinedor.packager.utils.PrefsUtils
import com.prinedor.packager.utils.UiUtils

/** Home page (首页): project grid + theme/language + avatar→ProfileActivity. */
class HomeActivity : BaseActivity() {

    private lateinit var binding: ActivityHomeBinding
    private lateinit var repository: AppProjectRepository
    private lateinit var adapter: ProjectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        repository = AppProjectRepository(this)
        adapter = ProjectAdapter(
            onAdd = { showCreateDialog() },
            onClick = { openEdit(it.id) },
            onLongClick = { view, item -> showItemMenu(view, item) }
        )
        binding.projectList.layoutManager =
            GridLayoutManager(this, UiUtils.gridSpanCount(this))
        binding.projectList.adapter = adapter

        updateAvatar()
        binding.btnTheme.setOnClickListener { PrefsUtils.setDarkTheme(this, !PrefsUtils.isDarkTheme(this)) }
        binding.btnLanguage.setOnClickListener { LocaleUtils.toggle(this) }
        binding.btnAvatar.setOnClickListener { startActivity(Intent(this, ProfileActivity::class.java)) }

        // This runs only in onCreate, so the check happens once each time the activity is created,
        // not on every resume.
        UpdateChecker(this).checkOnStartup()
    }

    override fun onResume() {
        super.onResume()
        // The first load also happens here, because onResume always follows onCreate.
        adapter.submit(repository.list())
        updateAvatar()
    }

    /**
     * This hook refreshes texts that were read from resources. notifyDataSetChanged rebinds the
     * cards, so the fallback description for blank projects shows in the new language.
     */
    override fun onLocaleChanged() {
        binding.titleText.setText(R.string.home_title)
        binding.subtitleText.setText(R.string.home_subtitle)
        adapter.notifyDataSetChanged()
    }

    private fun updateAvatar() {
        binding.btnAvatar.setImageResource(R.drawable.ic_person)
        // The icon is the same in both states. Only the opacity shows the login state: fully
        // opaque when logged in, 0.55 otherwise.
        binding.btnAvatar.alpha = if (PrefsUtils.isLoggedIn(this)) 1f else 0.55f
    }

    private fun showCreateDialog() {
        val input = EditText(this).apply {
            hint = getString(R.string.app_name_hint)
            setPadding(48, 32, 48, 32)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.create_app)
            .setView(input)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val name = input.text?.toString()?.trim().orEmpty()
                // An empty or whitespace-only name shows a toast and creates nothing. The dialog
                // still closes, as AlertDialog buttons do by default.
                if (name.isEmpty()) { toast(R.string.name_required); return@setPositiveButton }
                // The new project is opened in the editor at once. The grid picks it up in
                // onResume when the user returns.
                openEdit(repository.create(name).id)
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    private fun showItemMenu(anchor: View, project: AppProject) {
        val popup = PopupMenu(this, anchor)
        // Item ids 1 and 2 must match the cases in the listener below. The order values 0 and 1
        // put edit above delete.
        popup.menu.add(0, 1, 0, R.string.edit_app)
        popup.menu.add(0, 2, 1, R.string.delete_app)
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                1 -> { openEdit(project.id); true }
                2 -> { confirmDelete(project); true }
                else -> true
            }
        }
        popup.show()
    }

    private fun confirmDelete(project: AppProject) {
        AlertDialog.Builder(this)
            .setTitle(R.string.delete_confirm_title)
            .setMessage(getString(R.string.delete_confirm_message, project.name))
            .setPositiveButton(R.string.confirm) { _, _ ->
                repository.delete(project.id)
                // The list must be resubmitted here, because the activity stays resumed behind the
                // dialog and onResume will not refresh it.
                adapter.submit(repository.list())
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    private fun openEdit(projectId: String) {
        startActivity(EditActivity.intent(this, projectId))
    }

    /** RecyclerView adapter: project cards, with a trailing "new app" add-card. */
    private class ProjectAdapter(
        private val onAdd: () -> Unit,
        private val onClick: (AppProject) -> Unit,
        private val onLongClick: (View, AppProject) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Holds only real projects. The add card is not stored here and is counted separately.
         */
        private val items = mutableListOf<AppProject>()

        companion object {
            private const val TYPE_CARD = 1
            private const val TYPE_ADD = 2
        }

        fun submit(list: List<AppProject>) {
            items.clear(); items.addAll(list); notifyDataSetChanged()
        }

        /**
         * The extra slot is the add card. An empty repository gives a count of 1, which is just
         * the add card at position 0.
         */
        override fun getItemCount() = items.size + 1
        /**
         * With 3 projects, positions 0 to 2 are cards and position 3 is the add card.
         */
        override fun getItemViewType(position: Int) =
            if (position == items.size) TYPE_ADD else TYPE_CARD

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_ADD) {
                // The add card needs no view references, so a bare anonymous holder is enough.
                object : RecyclerView.ViewHolder(
                    inflater.inflate(R.layout.item_add_card, parent, false)
                ) {}
            } else {
                ProjectVH(inflater.inflate(R.layout.item_project_card, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Returning here keeps the add position from indexing items, which would be out of
            // range.
            if (getItemViewType(position) == TYPE_ADD) {
                holder.itemView.setOnClickListener { onAdd() }
                return
            }
            val item = items[position]
            val vh = holder as ProjectVH
            vh.name.text = item.name
            vh.desc.text = item.description.ifBlank { holder.itemView.context.getString(R.string.default_disclaimer) }
            val path = item.iconPath
            // The icon is set on every path. This stops a recycled holder from keeping the
            // previous project's bitmap. decodeFile returns null for a missing or unreadable file,
            // which also falls back to the placeholder.
            if (!path.isNullOrBlank()) {
                val bmp = BitmapFactory.decodeFile(path)
                if (bmp != null) vh.icon.setImageBitmap(bmp)
                else vh.icon.setImageResource(R.drawable.ic_app_placeholder)
            } else vh.icon.setImageResource(R.drawable.ic_app_placeholder)
            vh.itemView.setOnClickListener { onClick(item) }
            // Returning true consumes the long press, so the normal click does not also open the
            // editor.
            vh.itemView.setOnLongClickListener { onLongClick(it, item); true }
        }

        private class ProjectVH(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.findViewById(R.id.iconView)
            val name: TextView = view.findViewById(R.id.nameText)
            val desc: TextView = view.findViewById(R.id.descText)
        }
    }
}
