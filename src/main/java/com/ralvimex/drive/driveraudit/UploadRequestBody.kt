/*
 * Wraps an InputStream as an OkHttp request body with a given content type and copies it to the
 * network sink in 2048-byte chunks.
 */
package com.ralvimex.drive.driveraudit

import java.io.InputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink

class UploadRequestBody(private val inputStream: InputStream, private val contentType: String, private val callback: UploadCallback)
    : RequestBody() {


    override fun contentLength(): Long = inputStream.available().toLong()

    /**
     * toMediaTypeOrNull returns null for a malformed type string, which leaves the body with no
     * content type.
     */
    override fun contentType() = contentType.toMediaTypeOrNull()


    override fun writeTo(sink: BufferedSink) {
        val buffer = ByteArray(2048)
        // use closes the stream after copying, so the same body cannot be written again from this
        // stream.
        inputStream.use{ inputStream ->
            var byte = inputStream.read(buffer)
            while(byte != -1){
                sink.write(buffer, 0, byte)
                byte = inputStream.read(buffer)
            }
        }
    }
    interface UploadCallback

}
