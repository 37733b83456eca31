/*
 * Checks that both the coarse and fine location permissions are granted and reports the outcome to
 * a PermissionValidateListener as a numeric result code. Subclasses must implement
 * CheckGpsEnabledListener, because isGpsLocationEnabled passes the manager itself to
 * FuseRequestProvider so that the device-location result comes back to its checkGpsEnabled.
 */
package com.lorralin.tracking.manager

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import com.lorralin.tracking.listener.CheckGpsEnabledListener
import com.lorralin.tracking.listener.PermissionValidateListener
import com.lorralin.tracking.utility.FuseRequestProvider

abstract class PermissionManager : CheckGpsEnabledListener {

    fun checkAllRequiredPermission(context: Context, permissionValidateListener: PermissionValidateListener) {
        val permissions = ArrayList<String>()
        var permissionsToRequest = ArrayList<String>()
        permissions.add(permission.ACCESS_COARSE_LOCATION)
        permissions.add(permission.ACCESS_FINE_LOCATION)
        permissionsToRequest = permissionsToRequest(permissions, context)
        // Code 21 carries only the permissions not yet granted; code 20 means nothing is missing
        // and relies on the listener's default empty list. For example, coarse granted and fine
        // denied gives 21 with [ACCESS_FINE_LOCATION].
        if (permissionsToRequest.size != 0) {
            // 21: some permissions still have to be requested
            permissionValidateListener.validatePermission(
                context,
                21,
                permissionsToRequest
            )
        } else {
            // 20: all permissions are granted
            permissionValidateListener.validatePermission(context, 20)
        }
    }

    private fun permissionsToRequest(
        wantedPermissions: java.util.ArrayList<String>,
        context: Context
    ): ArrayList<String> {
        val result = ArrayList<String>()
        for (perm in wantedPermissions) {
            if (!hasPermission(perm, context)) {
                result.add(perm)
            }
        }
        return result
    }

    private fun hasPermission(permission: String, context: Context) : Boolean {
        // Below Android 6.0 permissions are granted at install time, so every permission counts as
        // held and the check always reports 20.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    fun isGpsLocationEnabled(context: Context){
        FuseRequestProvider.isDeviceLocationEnabled(context = context,gpsListener = this)
    }

}
