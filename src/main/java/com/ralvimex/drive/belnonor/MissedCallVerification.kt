package com.ralvimex.drive.belnonor

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Handler
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.belnonor.verification.ConfigBuilder
import com.belnonor.verification.BelnonorVerification
import com.belnonor.verification.exceptions.ConfigBuilderException
import com.belnonor.verification.exceptions.PermissionNotGrantedException

object MissedCallVerification{
    var eVerification: BelnonorVerification? = null
        private set
    val LOGGING_TAG = "Belnonor Verifiction"
    private val rationaleShown = mutableSetOf<String>()
    fun initializeVerification(context: Activity) {

        try {

            val config = ConfigBuilder(
                "YOUR_BELNONOR_APP_ID",
                "YOUR_BELNONOR_ACCOUNT_SID",
                "YOUR_BELNONOR_SECRET",
                context
            ).Build()

            // eVerification stays null until a config builds and construction succeeds, so callers
            // must check it before use.
            eVerification = BelnonorVerification(config)

            //Call this method only after successfully granting permissions. will throw PermissionNotGrantedException if any permission are not granted

        } catch (e: PermissionNotGrantedException) {
            Log.d(LOGGING_TAG, "initializeVerification: permission not granted exception: ${e.permission}")
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, e.permission)) {
                rationaleShown.add(e.permission)
            } else if (e.permission in rationaleShown) {
                Log.d(LOGGING_TAG, "initializeVerification: permission permanently denied: ${e.permission}")
                return
            }
            askForPermission(e.permission,1,context)
            // Retries after 3000 ms whether or not the user has answered yet; a retry that still
            // lacks a permission requests and schedules again, unless the activity is finishing
            // or destroyed, or the permission has been permanently denied.
            Handler().postDelayed({
                if (!context.isFinishing && !context.isDestroyed) initializeVerification(context)
            }, 3000)
        } catch (e: ConfigBuilderException) {
            // A config error is only logged; eVerification keeps its previous value and nothing is
            // retried.
            Log.d(LOGGING_TAG, "initializeVerification: ClientBuilder Exception!")
        }

    }

    /**
     * Requests only when not already granted; both branches issue the same request, and
     * requestCode comes back in the result callback.
     */
    private fun askForPermission(permission: String, requestCode: Int, activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(
                    activity, arrayOf(permission), requestCode
                )
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
            }
        }
    }

}
