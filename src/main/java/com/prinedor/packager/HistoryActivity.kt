/*
 * Shows the saved build records for one project and lets the user save or delete them. onCreate
 * resolves the project from the intent extra and builds the adapter from lambdas that format each
 * row and open the per-item menu. reload pulls the current list from BuildHistoryRepository into
 * the adapter and switches between the list and the empty text. Both delete paths ask for
 * confirmation, change the repository, then call reload, so the screen is rebuilt from the
 * repository rather than edited in place.
 */
package com.prinedor.packager

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prinedor.packager.common.BaseActivity
import com.prinedor.packager.databinding.ActivityHistoryBinding
import com.prinedor.packager.project.AppProjectRepository
import com.prinedor.packager.project.BuildHistoryRepository
import com.prinedor.packager.project.BuildRecord
import com.prinedor.packager.utils.ArtifactType
import com.prinedor.packager.utils.FileTypeUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryActivity : BaseActivity() {
    private lateinit var binding: ActivityHistoryBinding
    private lateinit var adapter: HistoryAdapter
    private lateinit var projectRepo: AppProjectRepository
    private lateinit var historyRepo: BuildHistoryRepository
    private lateinit var projectId: String
    /**
     * Date only, in the device's default locale; the time of day is not shown.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    companion object {
        private const val EXTRA_PROJECT_ID = "project_id"
        // Callers should build the launch intent here so the extra key matches the one onCreate
        // reads.
        fun intent(context: Context, projectId: String): Intent {
            return Intent(context, HistoryActivity::class.java)
                .putExtra(EXTRA_PROJECT_ID, projectId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes an empty string, not null, so the lateinit projectId is set
        // before anything reads it.
        projectId = intent.getStringExtra(EXTRA_PROJECT_ID).orEmpty()
        projectRepo = AppProjectRepository(this)
        historyRepo = BuildHistoryRepository(this)

        // With no matching project the activity shows a toast and closes; the return leaves
        // onCreate before the adapter exists, so reload is never reached with an uninitialized
        // adapter.
        val project = projectRepo.get(projectId) ?: run {
            toast(R.string.not_available)
            finish()
            return
        }

        // Row subtitle in the form "date | size", with the size text produced by
        // historyRepo.formatSize.
        val formatMeta: (BuildRecord) -> String = { record ->
            "${dateFormat.format(Date(record.createdAt))} | ${historyRepo.formatSize(record.sizeBytes)}"
        }
        // fileType is stored as an ArtifactType name; if valueOf throws on an unknown name, the
        // type is derived from the file name instead.
        val typeLabel: (BuildRecord) -> String = { record ->
            val type = runCatching { ArtifactType.valueOf(record.fileType) }.getOrElse {
                FileTypeUtils.fromFileName(record.fileName)
            }
            getString(FileTypeUtils.labelRes(type))
        }
        // The project is looked up once, so every row shows the same icon path, read again on each
        // bind.
        val iconPath: () -> String? = { project.iconPath }
        val onLongClick: (View, BuildRecord) -> Unit = { view, record ->
            showItemMenu(view, record)
        }
        adapter = HistoryAdapter(formatMeta, typeLabel, iconPath, onLongClick)
        binding.historyList.layoutManager = LinearLayoutManager(this)
        binding.historyList.adapter = adapter

        binding.btnBack.setOnClickListener { finish() }
        binding.btnMore.setOnClickListener { showOverflow(it) }

        reload()
    }

    private fun reload() {
        val items = historyRepo.list(projectId)
        adapter.submit(items)
        // Both views are set on each reload so exactly one of the list and the empty text is
        // visible.
        binding.emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        binding.historyList.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun showOverflow(anchor: View) {
        val popup = PopupMenu(this, anchor)
        popup.menuInflater.inflate(R.menu.menu_history_overflow, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_delete_all) {
                AlertDialog.Builder(this)
                    .setTitle(R.string.delete_confirm_title)
                    .setMessage(R.string.delete_all_confirm)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        historyRepo.deleteAll(projectId)
                        reload()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
                true
            } else {
                false
            }
        }
        popup.show()
    }

    private fun showItemMenu(anchor: View, record: BuildRecord) {
        val popup = PopupMenu(this, anchor)
        // Ids 1 to 3 are local to this menu and matched in the when below; the share entry is
        // added disabled.
        popup.menu.add(0, 1, 0, R.string.download_save)
        popup.menu.add(0, 2, 1, R.string.share_link).isEnabled = false
        popup.menu.add(0, 3, 2, R.string.delete_release)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> {
                    // runCatching turns any exception from saving into a failure result, shown as
                    // its message or a fallback string.
                    val result = runCatching { historyRepo.saveToDownloads(record) }
                    if (result.isSuccess) {
                        toast(R.string.downloaded)
                    }
                    result.onFailure { toast(it.message ?: getString(R.string.not_available)) }
                }
                2 -> toast(R.string.not_available)
                3 -> AlertDialog.Builder(this)
                    .setTitle(R.string.delete_confirm_title)
                    .setMessage(getString(R.string.delete_confirm_message, record.fileName))
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        historyRepo.delete(projectId, record.id)
                        toast(R.string.deleted)
                        reload()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            // The click is consumed for every id, including ones the when does not match.
            true
        }
        popup.show()
    }

    /**
     * The adapter gets behaviour only through these lambdas, so it holds no repository or activity
     * reference.
     */
    private class HistoryAdapter(
        private val formatMeta: (BuildRecord) -> String,
        private val typeLabel: (BuildRecord) -> String,
        private val iconPath: () -> String?,
        private val onLongClick: (View, BuildRecord) -> Unit
    ) : RecyclerView.Adapter<HistoryAdapter.VH>() {
        private val items = mutableListOf<BuildRecord>()

        /**
         * The list is copied into the adapter's own storage and every row is redrawn, with no
         * per-item diffing.
         */
        fun submit(list: List<BuildRecord>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
            return VH(view)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.name.text = item.fileName
            holder.meta.text = formatMeta(item)
            holder.type.text = typeLabel(item)
            val path = iconPath()
            // A blank path and a file that BitmapFactory cannot decode both fall back to the
            // placeholder, so a recycled row never keeps an earlier bitmap.
            if (!path.isNullOrBlank()) {
                BitmapFactory.decodeFile(path)?.let {
                    holder.icon.setImageBitmap(it)
                } ?: run {
                    holder.icon.setImageResource(R.drawable.ic_app_placeholder)
                }
            } else {
                holder.icon.setImageResource(R.drawable.ic_app_placeholder)
            }
            // The listener is reset on every bind so a recycled row reports its current record;
            // returning true consumes the long press.
            holder.itemView.setOnLongClickListener {
                onLongClick(it, item)
                true
            }
        }

        /**
         * The child views are looked up once per inflated row and reused on each bind.
         */
        class VH(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.findViewById(R.id.iconView)
            val name: TextView = view.findViewById(R.id.nameText)
            val meta: TextView = view.findViewById(R.id.metaText)
            val type: TextView = view.findViewById(R.id.typeText)
        }
    }
}
