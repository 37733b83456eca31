/*
 * Signs a GET request with HMAC-SHA256 and returns the signature as trimmed Base64. The base path
 * and query map become a request path, which is joined with a timestamp and session token into the
 * message. getHMacKey stores its inputs in the object's fields first, because createHMacPath and
 * createMessage read those fields instead of taking parameters.
 */
package com.lorralin.mapsdk.auth

import android.util.Base64

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

object TrackingAuthHMac256 {


        private var hMacKey: String? = null

        private var sessionToken: String? = null

        private var requestUri: String? = null

        private var systemCurrentTime: Long? = null

        private var baseUri: String? = null


        fun getHMacKey(sessionToken: String?, queryDataMap: Map<String, Any>, baseUri: String, systemCurrentTime: Long?, lobSecret: String ): String? {
            this.baseUri = baseUri
            this.systemCurrentTime = systemCurrentTime
            this.sessionToken = sessionToken
            requestUri = createHMacPath(queryDataMap)
            val HMAC_SHA256 = "HmacSHA256"
            val signatureString: String = createMessage()
            try {
                val mac : Mac= Mac.getInstance(HMAC_SHA256)
                val apiKey= lobSecret
                mac.init(SecretKeySpec(apiKey.toByteArray(Charsets.UTF_8), HMAC_SHA256))
                val sign = mac.doFinal(signatureString.toByteArray(Charsets.UTF_8))

                hMacKey = Base64.encodeToString(sign, Base64.DEFAULT)

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Base64.DEFAULT ends its output with a line break, which trim removes.
            return hMacKey?.trim()
        }

        // String to sign: verb, three empty lines, timestamp, request path and session token
        private fun createMessage(): String{
            return "GET\n\n\n$systemCurrentTime\n$requestUri\n$sessionToken"
        }

        private fun createHMacPath(queryData: Map<String, Any>): String{
            val builder = StringBuilder()
            builder.append("$baseUri?")
            queryData.keys.forEach { key ->
                builder.append("$key=${queryData[key]}&")
            }
            // The builder always holds at least "$baseUri?", so this drops the & after the last
            // pair, or the ? when the map is empty. For example, "/x" with {trip_id=T1} gives
            // "/x?trip_id=T1", and with no entries it gives "/x".
            if (builder.isNotEmpty()) {
                builder.deleteCharAt(builder.length - 1)
            }
            return builder.toString()
        }

   }
