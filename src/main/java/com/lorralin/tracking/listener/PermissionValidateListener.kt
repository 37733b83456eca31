/*
 * Callback receiving a permission-check result code and any permissions still to request.
 */
package com.lorralin.tracking.listener

import android.content.Context

interface PermissionValidateListener {
    fun validatePermission(context: Context, requestResponse : Int, permissionsToRequest : ArrayList<String> = arrayListOf())
}
