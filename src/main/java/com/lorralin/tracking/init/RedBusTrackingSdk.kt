package com.lorralin.tracking.init

import android.app.Activity

import com.lorralin.tracking.utility.TrackingInitParam

/**
 * Only Firebase is set up here; push tracking config is supplied separately through
 * TrackingProviderImpl.
 */
object RedBusTrackingSdk {


    /**
     * Initializes the SDK by initializing Google Firebase.
     *
     * @param activity The activity context is passed in this so that Google Firebase can be initialized.
     */
    fun init(activity: Activity) {
        TrackingInitParam.initialiseFirebase(activity)
    }
}
