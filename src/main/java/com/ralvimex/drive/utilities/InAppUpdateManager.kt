/*
 * Runs the Play in-app update flow, but only when ForceUpdateChecker reports that an update is
 * required. Each qualifying call creates a fresh AppUpdateManager and moves the optional install
 * listener onto it. The manager asynchronously fetches update info and starts the flow only when
 * an update is available. completeUpdate uses whichever manager was created last.
 */
package com.ralvimex.drive.utilities

import android.app.Activity
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.UpdateAvailability
import com.ralvimex.drive.common.ForceUpdateChecker

object InAppUpdateManager {
  private lateinit var appUpdateManager: AppUpdateManager
  private var registeredListener: InstallStateUpdatedListener? = null

  fun completeUpdate() {
    // Must follow a qualifying startUpdateIfAvailable call; before that, the lateinit manager
    // throws UninitializedPropertyAccessException.
    appUpdateManager.completeUpdate()
  }

  fun startUpdateIfAvailable(activity: Activity, appUpdateType: Int, listener:InstallStateUpdatedListener?) {
    if (ForceUpdateChecker.isForceUpdateRequired()) {

      // Every qualifying call creates a new manager. A listener registered on an earlier manager
      // is unregistered from that manager first.
      if (::appUpdateManager.isInitialized) {
        registeredListener?.let { appUpdateManager.unregisterListener(it) }
      }
      appUpdateManager = AppUpdateManagerFactory.create(activity)
      registeredListener = listener
      listener?.let{
        appUpdateManager.registerListener(it)
      }

      val appUpdateInfoTask = appUpdateManager.appUpdateInfo

      // The success callback runs later, after the update info task finishes, so the flow starts
      // after this method returns.
      appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->

        if (appUpdateInfo.updateAvailability() ==
          UpdateAvailability.UPDATE_AVAILABLE
        ) {
          startUpdateFlow(activity, appUpdateInfo, appUpdateType)
        }
      }

      appUpdateInfoTask.addOnFailureListener {
        Log.d("InAppUpdate", "Update failed")
      }
    }
  }

  private fun startUpdateFlow(activity: Activity, appUpdateInfo:AppUpdateInfo, appUpdateType: Int){
    // The result of the flow is delivered to the activity's onActivityResult under request code
    // 101.
    appUpdateManager.startUpdateFlowForResult(
      appUpdateInfo,
      appUpdateType,
      activity,
      101
    )
  }
}
