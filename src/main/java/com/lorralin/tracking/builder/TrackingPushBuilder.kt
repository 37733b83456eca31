/*
 * Holds the settings for a tracking push service: notification texts, GPS request interval,
 * displacement, fastest interval and priority, logging, device and app identifiers, callbacks and
 * a backend base URL. Values are collected in the mutable Builder through chained setters. build()
 * then copies them into a read-only TrackingPushBuilder, whose constructor is private.
 */
package com.lorralin.tracking.builder

import android.app.PendingIntent

import com.lorralin.tracking.listener.DriverDistanceTravelled
import com.lorralin.tracking.listener.TrackingPushCallBack

class TrackingPushBuilder private constructor (val businessUnit: String?,
                                           val os: String?,
                                           val channelName: String?,
                                           val notificationHeader: String?,
                                           val notificationSubHeader: String?,
                                           val notificationImage: String?,
                                           val targetActivityName: String?,
                                           val priority: Int?,
                                           val notificationDescription: String?, val interval: Long?,
                                           val displacement: Float?, val fastestInterval: Long?,
                                           val enableLogs: Boolean?,
                                           val deviceId: String?, val appVersion: String?,
                                           @Transient val pendingIntent: PendingIntent?,
                                           @Transient val trackingPushCallBack: TrackingPushCallBack?,
                                           @Transient val odometerValueCallback: DriverDistanceTravelled?,
                                           val baseUrl: String?
) {
    /**
     * As a data class, the Builder gets equals, hashCode, toString and copy from its constructor
     * properties, so copy() can fork a partly filled builder.
     */
    data class Builder(
        private var businessUnit: String? = null,
        private var os: String? = null,
        private var channelName: String? = null,
        private var notificationHeader: String? = null,
        private var notificationSubHeader: String? = null,
        private var notificationImage: String? = null,
        private var targetActivityName: String? = null,
        private var interval: Long? = null,
        private var displacement: Float? = null,
        private var fastestInterval: Long? = null,
        private var priority: Int?=null,
        private var enableLogs: Boolean? = null,
        private var deviceId: String? = null, private var appVersion: String? = null,
        @Transient private var pendingIntent: PendingIntent? = null,
        @Transient private var trackingPushCallBack: TrackingPushCallBack? = null,
        @Transient private var driverDistanecTravelledCallback: DriverDistanceTravelled? = null,
        private var notificationDescription: String? = null,
        private var baseUrl: String? = null
    ) {

        /**
         * Each setter assigns one field and returns this Builder through apply, so calls chain, as
         * in Builder().os("android").enableLogs(true).build(). A later call to the same setter
         * overwrites the earlier value.
         */
        fun businessUnit(businessUnit: String) =apply { this.businessUnit = businessUnit }
        fun os(os: String) = apply { this.os = os }
        fun channelName(channelName: String) = apply { this.channelName = channelName }
        fun notificationHeader(notificationHeader: String) = apply { this.notificationHeader = notificationHeader }
        fun notificationSubHeader(notificationSubHeader: String) = apply { this.notificationSubHeader = notificationSubHeader }
        fun notificationImage(notificationImage: String) = apply { this.notificationImage = notificationImage }
        /**
         * Only the two callback setters accept null, which clears a callback set earlier.
         */
        fun trackingPushCallBack(trackingPushCallBack: TrackingPushCallBack?) = apply { this.trackingPushCallBack = trackingPushCallBack }
        fun odometerValueCallback(driverDistanecTravelledCallback: DriverDistanceTravelled?) = apply { this.driverDistanecTravelledCallback = driverDistanecTravelledCallback }
        /**
         * The four GPS setters fill interval, displacement, fastestInterval and priority, and
         * build() passes these on unchanged without range checks.
         */
        fun setGpsRequestTimeInterval(interval: Long) = apply { this.interval = interval }
        fun setGpsRequestDisplacement(displacement: Float) = apply { this.displacement = displacement }
        fun setGpsRequestFastestInterval(fastestInterval: Long) = apply { this.fastestInterval = fastestInterval }
        fun setGpsRequestPriority(priority: Int) = apply { this.priority = priority }
        fun enableLogs(enableLogs: Boolean) = apply { this.enableLogs = enableLogs }
        fun sendDeviceId(deviceId: String) = apply { this.deviceId = deviceId }
        fun sendAppVersion(appVersion: String) = apply { this.appVersion = appVersion }
        /** Origin of the tracker backend that hands out the trip's publisher node. */
        fun baseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }
        /**
         * Arguments go by position, and the Builder's field order differs from the constructor's,
         * so priority and notificationDescription are placed here to match the constructor.
         * Reordering either parameter list means updating this call.
         */
        fun build() = TrackingPushBuilder(businessUnit,os,channelName,notificationHeader,notificationSubHeader, notificationImage,
                targetActivityName,priority,
            notificationDescription,interval,displacement,fastestInterval,enableLogs,deviceId,appVersion, pendingIntent, trackingPushCallBack,driverDistanecTravelledCallback, baseUrl)
    }

}
