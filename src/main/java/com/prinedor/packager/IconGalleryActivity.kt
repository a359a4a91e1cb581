/*
 * An in-app image picker that queries MediaStore on one background thread for album buckets and
 * newest-first image URIs, then posts the results to the main thread for a three-column grid. The
 * grid's first tile starts a camera capture. Both a tapped thumbnail and a successful capture go
 * to CropImageActivity. Only a crop that returns RESULT_OK is passed back as this activity's
 * result before it finishes. The capture target URI is kept in saved state so the camera callback
 * can still find it after the activity is recreated, and the executor is shut down in onDestroy,
 * after which thumbnail loads are skipped.
 */
package com.prinedor.packager

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prinedor.packager.common.BaseActivity
import com.prinedor.packager.databinding.ActivityIconGalleryBinding

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * In-app photo picker backed by a [RecyclerView] over [MediaStore].
 *
 * Includes an **album filter** (starts on All Photos and is switchable) and a leading
 * **"Take Photo"** tile that captures straight into crop. Queries and thumbnail decoding
 * run off the main thread.
 */
class IconGalleryActivity : BaseActivity() {

    private lateinit var binding: ActivityIconGalleryBinding
    private val main = Handler(Looper.getMainLooper())
    /**
     * Single thread, so queries and thumbnail decodes run one at a time in submission order, and a
     * reload queued behind many thumbnail jobs waits for them.
     */
    private val io = Executors.newSingleThreadExecutor()
    private lateinit var adapter: GalleryAdapter

    /**
     * Empty until the first load finishes, which makes the album picker do nothing; once loaded,
     * index 0 is the All Photos entry with a null bucketId.
     */
    private var albums: List<Album> = emptyList()
    /**
     * A null bucketId means no bucket filter in queryImages.
     */
    private var selectedAlbum: Album = Album.ALL
    /**
     * Set before the camera starts and read in the takePicture callback; null means no capture is
     * pending.
     */
    private var captureUri: Uri? = null

    // --- Activity results ---

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = captureUri
        // A false result, from a cancelled or failed capture, leaves the picker open.
        if (ok && uri != null) openCrop(uri)
    }

    private val cropImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            // Forwards the crop activity's result Intent unchanged to this activity's caller; a
            // cancelled crop keeps the user in the grid to pick again.
            setResult(RESULT_OK, result.data)
            finish()
        }
    }

    /**
     * Only reached when CAMERA was not already granted; on grant the capture starts at once.
     */
    private val requestCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera() else toast(R.string.gallery_camera_permission_required)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIconGalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The camera may write its photo while this activity is recreated, so the target survives.
        captureUri = savedInstanceState?.getString(KEY_CAPTURE_URI)?.let(Uri::parse)

        binding.btnClose.setOnClickListener { setResult(RESULT_CANCELED); finish() }
        binding.btnAlbum.setOnClickListener { showAlbumPicker() }

        adapter = GalleryAdapter(io, main, onTakePhoto = { onTakePhotoClicked() }) { uri -> openCrop(uri) }
        binding.galleryGrid.layoutManager = GridLayoutManager(this, SPAN_COUNT)
        binding.galleryGrid.adapter = adapter
        // The grid width is zero before layout, so the cell size is measured after the first pass:
        // a 1080 px wide grid gives 360 px square cells. Until then, cells use MATCH_PARENT.
        binding.galleryGrid.post {
            val cell = binding.galleryGrid.width / SPAN_COUNT
            if (cell > 0) adapter.cellSize = cell
        }

        loadAlbumsAndImages()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_CAPTURE_URI, captureUri?.toString())
    }

    override fun onDestroy() {
        io.shutdownNow()
        super.onDestroy()
    }

    // --- Loading (off the UI thread) ---

    private fun loadAlbumsAndImages() {
        binding.galleryLoading.isVisible = true
        binding.galleryEmpty.isVisible = false
        io.execute {
            val loadedAlbums = queryAlbums(this)
            // On the first load selectedAlbum is still ALL, so the images are unfiltered.
            val images = queryImages(this, selectedAlbum.bucketId)
            main.post {
                albums = loadedAlbums
                // Keep the previously selected album if it still exists, else "All Photos".
                selectedAlbum = loadedAlbums.firstOrNull { it.bucketId == selectedAlbum.bucketId }
                    ?: loadedAlbums.first()
                binding.galleryLoading.isVisible = false
                binding.galleryEmpty.isVisible = images.isEmpty()
                binding.albumTitle.text = selectedAlbum.name
                adapter.submit(images)
            }
        }
    }

    private fun showAlbumPicker() {
        if (albums.isEmpty()) return
        val labels = albums.map { it.name }.toTypedArray()
        // If the selected album is no longer listed, indexOfFirst gives -1 and coercion checks All
        // Photos instead.
        val checked = albums.indexOfFirst { it.bucketId == selectedAlbum.bucketId }.coerceAtLeast(0)
        AlertDialog.Builder(this)
            .setSingleChoiceItems(labels, checked) { dialog, which ->
                selectedAlbum = albums[which]
                binding.albumTitle.text = selectedAlbum.name
                dialog.dismiss()
                // Only the images are queried again; the album list and counts stay as first
                // loaded.
                reloadImages()
            }
            .show()
    }

    private fun reloadImages() {
        // Unlike the first load, the empty view stays as it was until the new result arrives.
        binding.galleryLoading.isVisible = true
        io.execute {
            val images = queryImages(this, selectedAlbum.bucketId)
            main.post {
                binding.galleryLoading.isVisible = false
                binding.galleryEmpty.isVisible = images.isEmpty()
                adapter.submit(images)
            }
        }
    }

    // --- Actions ---

    private fun onTakePhotoClicked() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            launchCamera()
        } else {
            requestCamera.launch(Manifest.permission.CAMERA)
        }
    }

    private fun launchCamera() {
        // The timestamp gives each capture its own cache file; the authority must match a
        // FileProvider registered under that name.
        val file = File(cacheDir, "capture_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        // Stored before launch so onSaveInstanceState can persist it if the activity is destroyed
        // while the camera app runs.
        captureUri = uri
        // A launch failure, such as no app handling the capture intent, shows a toast instead of
        // crashing.
        runCatching { takePicture.launch(uri) }.onFailure { toast(R.string.gallery_camera_failed) }
    }

    private fun openCrop(uri: Uri) {
        cropImage.launch(CropImageActivity.intent(this, uri))
    }

    // --- Adapter ---

    private class GalleryAdapter(
        private val io: ExecutorService,
        private val main: Handler,
        private val onTakePhoto: () -> Unit,
        private val onPick: (Uri) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * After submit, position 0 is always the Take Photo tile.
         */
        private val items = ArrayList<GalleryItem>()
        var cellSize = 0
            set(value) {
                // An unchanged size is ignored so a repeated measure does not rebind every cell.
                if (field == value) return
                field = value
                notifyDataSetChanged()
            }

        fun submit(uris: List<Uri>) {
            items.clear()
            // The Take Photo tile is added even when the query is empty, so it shows alongside the
            // empty view.
            items.add(GalleryItem.TakePhoto)
            uris.forEach { items.add(GalleryItem.Image(it)) }
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int = when (items[position]) {
            is GalleryItem.TakePhoto -> TYPE_TAKE_PHOTO
            is GalleryItem.Image -> TYPE_IMAGE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_TAKE_PHOTO) {
                TakePhotoVH(inflater.inflate(R.layout.item_gallery_take_photo, parent, false))
            } else {
                ImageVH(inflater.inflate(R.layout.item_gallery_thumb, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Params are rebuilt on every bind so a later cellSize change reaches recycled views;
            // equal width and height give square tiles.
            val lp = ViewGroup.MarginLayoutParams(
                if (cellSize > 0) cellSize else ViewGroup.LayoutParams.MATCH_PARENT,
                if (cellSize > 0) cellSize else ViewGroup.LayoutParams.MATCH_PARENT,
            )
            lp.setMargins(1, 1, 1, 1)
            holder.itemView.layoutParams = lp

            when (val item = items[position]) {
                is GalleryItem.TakePhoto -> holder.itemView.setOnClickListener { onTakePhoto() }
                is GalleryItem.Image -> {
                    val vh = holder as ImageVH
                    // Clearing first stops a recycled cell from showing its previous thumbnail
                    // while the new one decodes.
                    vh.image.setImageDrawable(null)
                    // The tag records which URI this view currently wants, which the decode
                    // callback checks before setting the bitmap.
                    vh.image.tag = item.uri
                    vh.image.setOnClickListener { onPick(item.uri) }
                    loadThumb(vh.image, item.uri)
                }
            }
        }

        override fun getItemCount(): Int = items.size

        private fun loadThumb(image: ImageView, uri: Uri) {
            // After shutdownNow the executor rejects new tasks, so loads are skipped rather than
            // submitted.
            if (io.isShutdown) return
            io.execute {
                // Any decode failure becomes null and the cell stays blank.
                val bmp = runCatching { decodeThumb(image.context, uri) }.getOrNull()
                // If the view was rebound to another URI during the decode, the tag no longer
                // matches and the bitmap is dropped, so thumbnails never land in the wrong cell.
                main.post { if (image.tag == uri && bmp != null) image.setImageBitmap(bmp) }
            }
        }

        private fun decodeThumb(context: Context, uri: Uri): Bitmap? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29 and later ask for a 256x256 thumbnail; older versions use MINI_KIND,
                // looked up by the row id parsed from the end of the content URI.
                context.contentResolver.loadThumbnail(uri, Size(256, 256), null)
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Images.Thumbnails.getThumbnail(
                    context.contentResolver, ContentUris.parseId(uri),
                    MediaStore.Images.Thumbnails.MINI_KIND, null,
                )
            }
        }

        class ImageVH(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.thumbView)
        }

        class TakePhotoVH(view: View) : RecyclerView.ViewHolder(view)

        companion object {
            private const val TYPE_TAKE_PHOTO = 0
            private const val TYPE_IMAGE = 1
        }
    }

    private sealed class GalleryItem {
        data object TakePhoto : GalleryItem()
        data class Image(val uri: Uri) : GalleryItem()
    }

    companion object {
        private const val SPAN_COUNT = 3
        /**
         * Caps each image query at the 200 newest rows.
         */
        private const val MAX_ITEMS = 200
        private const val KEY_CAPTURE_URI = "capture_uri"

        fun intent(context: Context): Intent = Intent(context, IconGalleryActivity::class.java)

        data class Album(val bucketId: String?, val name: String, val count: Int) {
            companion object {
                /**
                 * Placeholder before loading; its null bucketId matches the All Photos entry built
                 * in queryAlbums.
                 */
                val ALL = Album(null, "", 0)
            }
        }

        private fun queryAlbums(context: Context): List<Album> {
            // Keyed by bucket id; sortedByDescending is stable, so buckets with equal counts keep
            // their order of first appearance in the newest-first scan.
            val out = LinkedHashMap<String, AlbumAgg>()
            var total = 0
            val projection = arrayOf(
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            )
            context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null,
                "${MediaStore.Images.Media.DATE_ADDED} DESC",
            )?.use { c ->
                val idCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
                val nameCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                while (c.moveToNext()) {
                    // Every row is counted, including rows skipped for a null bucket id, so the
                    // All Photos count can exceed the sum of the album counts.
                    total++
                    val id = c.getString(idCol) ?: continue
                    // The name comes from the bucket's newest row, falling back to the bucket id
                    // when the display name is null.
                    val agg = out.getOrPut(id) { AlbumAgg(c.getString(nameCol) ?: id, 0) }
                    agg.count++
                }
            }
            val list = ArrayList<Album>(out.size + 1)
            list.add(Album(null, context.getString(R.string.gallery_all_photos), total))
            // Largest albums come first: buckets holding 40, 120 and 5 images are listed as 120,
            // 40, 5.
            out.entries.sortedByDescending { it.value.count }
                .forEach { list.add(Album(it.key, it.value.name, it.value.count)) }
            return list
        }

        /**
         * Mutable counter used only while scanning the cursor, then copied into an immutable
         * Album.
         */
        private class AlbumAgg(val name: String, var count: Int)

        private fun queryImages(context: Context, bucketId: String?): List<Uri> {
            val uris = ArrayList<Uri>(MAX_ITEMS)
            val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Images.Media._ID)
            /**
             * The bucket id is bound as a query argument through the placeholder, not written into
             * the selection text.
             */
            val selection = if (bucketId != null) "${MediaStore.Images.Media.BUCKET_ID}=?" else null
            val args = if (bucketId != null) arrayOf(bucketId) else null
            val sort = "${MediaStore.Images.Media.DATE_ADDED} DESC"

            context.contentResolver.query(contentUri, projection, selection, args, sort)?.use { c ->
                val idCol = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                // Stops after 200 rows even if the cursor holds more, so each album shows at most
                // its 200 newest images.
                while (c.moveToNext() && uris.size < MAX_ITEMS) {
                    // Builds the content URI plus row id, the same form that parseId reads back in
                    // decodeThumb on older API levels.
                    uris.add(ContentUris.withAppendedId(contentUri, c.getLong(idCol)))
                }
            }
            return uris
        }
    }
}
