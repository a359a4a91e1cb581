package com.prinedor.packager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.core.content.FileProvider

import com.prinedor.packager.apk.IconProcessor
import com.prinedor.packager.common.BaseActivity
import com.prinedor.packager.databinding.ActivityCropImageBinding

import java.io.File
import java.util.concurrent.Executors

/** Lets the user crop a source image. The result uri is returned in the intent data. */
class CropImageActivity : BaseActivity() {

    private lateinit var binding: ActivityCropImageBinding

    private var loadedBitmap: Bitmap? = null

    /**
     * One thread means the decode and any save run in submission order, never at the same time.
     */
    private val executor = Executors.newSingleThreadExecutor()

    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {

        fun intent(
            context: Context,
            imageUri: Uri,
        ): Intent =
            Intent(context, CropImageActivity::class.java)
                .setData(imageUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCropImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val sourceUri = intent?.data
        if (sourceUri == null) {
            // No result is set, so the caller sees RESULT_CANCELED.
            finish()
            return
        }

        binding.btnCancel.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        binding.btnSelect.setOnClickListener { confirmCrop() }

        // Keep confirm disabled until the image has been decoded.
        binding.btnSelect.isEnabled = false
        binding.btnSelect.alpha = 0.4f

        // Decode off the main thread.
        executor.execute {
            try {
                val bitmap = IconProcessor.loadBitmap(this, sourceUri)
                mainHandler.post {
                    // Finishing or a recreate can begin while decoding runs; this bitmap is not yet
                    // stored in loadedBitmap, so onDestroy would not recycle it and it is freed here.
                    if (isFinishing || isDestroyed) {
                        bitmap.recycle()
                        return@post
                    }
                    loadedBitmap = bitmap
                    binding.cropView.setImageBitmap(bitmap)
                    binding.btnSelect.isEnabled = true
                    binding.btnSelect.alpha = 1f
                }
            } catch (e: Exception) {
                mainHandler.post {
                    toast(getString(R.string.icon_read_failed, e.message ?: e.toString()))
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        }
    }

    private fun confirmCrop() {
        val cropped = binding.cropView.getCroppedBitmap(512)
        if (cropped == null) {
            toast(getString(R.string.crop_failed))
            return
        }
        // Lock the button and write the PNG off the main thread.
        binding.btnSelect.isEnabled = false
        executor.execute {
            try {
                // The timestamp gives each crop its own file, so a uri already returned is not
                // overwritten.
                val out = File(cacheDir, "crop_${System.currentTimeMillis()}.png")
                IconProcessor.savePng(cropped, out)
                // cropped may be the loaded bitmap itself — keep it.
                if (cropped != loadedBitmap) cropped.recycle()
                val uri =
                    FileProvider.getUriForFile(
                        this,
                        "${packageName}.fileprovider",
                        out,
                    )
                mainHandler.post {
                    setResult(Activity.RESULT_OK, Intent().setData(uri))
                    finish()
                }
            } catch (e: Exception) {
                mainHandler.post {
                    // Re-enabled so the user can retry; the earlier toast covers only a null crop.
                    binding.btnSelect.isEnabled = true
                    toast(getString(R.string.crop_failed))
                }
            }
        }
    }

    override fun onDestroy() {
        executor.shutdownNow()
        loadedBitmap?.recycle()
        loadedBitmap = null
        super.onDestroy()
    }
}
