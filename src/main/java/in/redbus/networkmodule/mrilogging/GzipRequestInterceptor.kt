/*
 * The original body is wrapped in a RequestBody that compresses while OkHttp writes it out, so no
 * compressed copy is built in advance.
 */
package `in`.redbus.networkmodule.mrilogging

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * Sends log uploads gzip-compressed, with "Content-Encoding: gzip".
 */
class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        // Requests with no body, or that already name an encoding, go through unchanged, so a body
        // is never compressed twice.
        if (body == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request)
        }
        val gzipBody = object : RequestBody() {
            override fun contentType(): MediaType? = body.contentType()

            // The compressed size is unknown until it is written, so -1 makes OkHttp send the body
            // without a fixed length.
            override fun contentLength(): Long = -1

            override fun writeTo(sink: BufferedSink) {
                // Closing the gzip sink writes the gzip trailer; without it the body would be cut
                // short.
                GzipSink(sink).buffer().use { body.writeTo(it) }
            }
        }
        return chain.proceed(
            request.newBuilder().header("Content-Encoding", "gzip").method(request.method, gzipBody).build()
        )
    }
}
