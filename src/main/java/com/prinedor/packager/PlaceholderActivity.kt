/*
 * Shows a screen whose title and body both come from the "title" extra, with a back button that
 * finishes it; other screens open it through start.
 */
package com.prinedor.packager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.prinedor.packager.common.BaseActivity
import com.prinedor.packager.databinding.ActivityPlaceholderBinding

class PlaceholderActivity : BaseActivity() {
    private lateinit var binding: ActivityPlaceholderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlaceholderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra becomes an empty string. A blank title then shows the not-available text
        // in the body while the title view stays blank.
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        binding.titleText.text = title
        binding.contentText.text = title.ifBlank { getString(R.string.not_available) }
        binding.btnBack.setOnClickListener { finish() }
    }

    companion object {
        private const val EXTRA_TITLE = "title"

        fun start(context: Context, title: String) {
            context.startActivity(Intent(context, PlaceholderActivity::class.java).putExtra(EXTRA_TITLE, title))
        }
    }
}
