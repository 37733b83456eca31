/*
 * Callback for a device-location check result, optionally carrying a ResolvableApiException the
 * caller can resolve.
 */
package com.lorralin.tracking.listener

import android.content.Context

import com.google.android.gms.common.api.ResolvableApiException

interface CheckGpsEnabledListener {
    fun checkGpsEnabled(context: Context,isGpsEnabled: Boolean = true, ex : ResolvableApiException? = null)
}
