package com.ralvimex.drive.driveraudit

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * The audit photos whose upload failed and was handed to AuditFailureWorker. AuditActivity
 * clears them when a new audit starts.
 */
object AuditFlowUploadJobs {

    private var failedUploads = ArrayList<RecyclerViewData>()
    private var incompleteUpload = false

    fun setListData(list: ArrayList<RecyclerViewData>) {
        failedUploads = list
    }

    fun getListData() = failedUploads

    fun setIncompleteUpload(incomplete: Boolean) {
        incompleteUpload = incomplete
    }

    fun isIncompleteUpload() = incompleteUpload

    /**
     * The file path behind uri: a file uri's own path, else the media store's data column. A
     * provider that keeps no path (a FileProvider) gives the uri's last segment, the file name.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                val column = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && it.moveToFirst() && !it.isNull(column)) return it.getString(column)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return uri.lastPathSegment
    }
}
