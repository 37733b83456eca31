/*
 * Reads the title, page count, link, type and mandatory flag from intent extras. openDocument
 * picks the download path or the link path, and both call markDocumentOpened on success.
 * documentOpened is the only state kept here; it sets the result and gates onBackPressed.
 */
package com.ralvimex.drive.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.databinding.RydeToolbarBinding
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.kotlinextensions.visible
import com.ralvimex.drive.trainingmodule.repository.TrainingRepositoryImpl
import com.ralvimex.drive.trainingmodule.ui.PlayerConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The training document screen of Home's training sheet. A "pdf" document is downloaded to
 * Downloads and handed to a PDF viewer; any other type is opened by its link. Once the document
 * has been opened the screen returns result 102. A mandatory document must be opened before the
 * driver can leave.
 */
class RydeAssesmentActivity : AppCompatActivity() {

    /**
     * Becomes true only after a PDF is written or a link is handed to a viewer.
     */
    private var documentOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ryde_assesment)
        val toolbar = RydeToolbarBinding.bind(findViewById(R.id.toolbar))
        toolbar.tvToolbarTitle.text = intent.getStringExtra("activity_document_title") ?: "Training document"
        toolbar.tvCallSupport.gone()
        toolbar.backBtn.setOnClickListener { onBackPressed() }
        val pageCount = intent.getIntExtra("activity_document_pagecount", 0)
        // A missing or zero page count leaves the label blank.
        findViewById<TextView>(R.id.tv_document_pages).text = if (pageCount > 0) "$pageCount pages" else ""
        findViewById<TextView>(R.id.tv_open_document).setOnClickListener { openDocument() }
    }

    private fun openDocument() {
        val link = intent.getStringExtra("activity_document_link").orEmpty()
        // A blank link never opens anything, so a mandatory document with no link keeps the back
        // button blocked.
        if (link.isBlank()) {
            showToast("This document is not available")
        } else if (intent.getStringExtra("activity_document_type") == "pdf") {
            val progress = findViewById<ProgressBar>(R.id.progress_document)
            progress.visible()
            // The download runs from a coroutine on the main dispatcher, and its callback gets the
            // response body.
            CoroutineScope(Dispatchers.Main).launch {
                TrainingRepositoryImpl().downloadInvoiceAsCSV(link) {
                    val opened = PlayerConfig.writeResponseBodyToDisk(it, this@RydeAssesmentActivity)
                    // The UI work is posted to the main thread whatever thread the callback ran
                    // on.
                    runOnUiThread {
                        progress.gone()
                        // A failed write leaves documentOpened false, so the driver can tap to try
                        // again.
                        if (opened) markDocumentOpened() else showToast("The document could not be downloaded")
                    }
                }
            }
        } else {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                // Runs only if startActivity did not throw, so a link with no app to open it is
                // not counted as opened.
                markDocumentOpened()
            } catch (e: ActivityNotFoundException) {
                showToast("No app can open this document")
            }
        }
    }

    private fun markDocumentOpened() {
        documentOpened = true
        // The 102 result is set once the document opens and is delivered whenever the screen
        // finishes later.
        setResult(102, Intent())
    }

    override fun onBackPressed() {
        // A non-mandatory document can be left at any time; it returns 102 only if it was opened.
        if (intent.getBooleanExtra("is_mandatory_training", false) && !documentOpened) {
            showToast("Please open the document to complete this training")
        } else {
            finish()
        }
    }
}
