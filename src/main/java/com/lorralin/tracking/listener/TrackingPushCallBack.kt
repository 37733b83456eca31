/*
 * Callback through which push tracking reports a resolvable location-settings exception,
 * permissions still missing, and publisher trip errors.
 */
package com.lorralin.tracking.listener

import com.google.android.gms.common.api.ResolvableApiException
import com.lorralin.tracking.data.PublisherNodeError

interface TrackingPushCallBack {
    fun updateLocationException(ex: ResolvableApiException)
    fun missingPermissions(permissionsToRequest: ArrayList<String>)
    fun publisherTripError(publisherNodeError: PublisherNodeError)
}
