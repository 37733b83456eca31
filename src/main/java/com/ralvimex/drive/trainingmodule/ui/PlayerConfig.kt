/*
 * Saves a downloaded PDF response into the public Downloads folder under a randomly numbered name,
 * then asks another app to show it. writeResponseBodyToDisk copies the body in 4096-byte chunks
 * and flushes. Only after that does it pass the file to launchFile, which wraps the file in a
 * content URI and starts a view intent. An IOException at any point makes the copy return false.
 */
package com.ralvimex.drive.trainingmodule.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.random.Random
import okhttp3.ResponseBody

object PlayerConfig {

    fun writeResponseBodyToDisk(body: ResponseBody, activity: Activity): Boolean {
        try {
            val r = Random
            // nextInt(61) yields 0..60, so the name runs from Training20.pdf to Training80.pdf;
            // FileOutputStream truncates, so a repeated number replaces the earlier file.
            val fileNumber = r.nextInt(81 - 20) + 20

            val pdfFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + "Training$fileNumber.pdf")

            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null

            try {
                val fileReader = ByteArray(4096)

                // OkHttp reports -1 when the length is unknown; the value is only logged, never
                // used to end the loop.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(pdfFile)

                while (true) {
                    val read = inputStream!!.read(fileReader)

                    // read returns -1 only at end of stream, so the loop copies everything the
                    // body delivers.
                    if (read == -1) {
                        break
                    }

                    outputStream.write(fileReader, 0, read)

                    fileSizeDownloaded += read.toLong()

                    Log.d("TAGfile", "file download: $fileSizeDownloaded of $fileSize")
                }


                outputStream.flush()
                launchFile(pdfFile, activity)

                // This is still true when no viewer app exists, because launchFile swallows
                // ActivityNotFoundException.
                return true
            } catch (e: IOException) {
                return false
            } finally {
                // The finally block closes both streams on the success path and the failure path,
                // after launchFile has already run.
                inputStream?.close()

                outputStream?.close()
            }
        } catch (e: IOException) {
            return false
        }

    }
    private fun launchFile(mfile: File, myActivity: Activity) {
        val path = myActivity.applicationContext?.let {
            FileProvider.getUriForFile(
                it,
                "com.lorralin.rydecaptain.provider",
                mfile
            )
        }

        val pdfOpenIntent = Intent(Intent.ACTION_VIEW)
        // The receiving viewer gets read access to the content URI only through this flag.
        pdfOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        pdfOpenIntent.setDataAndType(path, "application/pdf")


        try {
            myActivity.startActivity(pdfOpenIntent)
        } catch (e: ActivityNotFoundException) {
            // No app available to open the PDF
        }

    }
}
