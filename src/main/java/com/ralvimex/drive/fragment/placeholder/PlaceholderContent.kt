/*
 * Holds one shared RydeEventsSetup, built from MyApplication.getInstance() when the object is
 * first accessed, so the application instance must exist by then; @JvmStatic exposes it to Java as
 * a static field.
 */
package com.ralvimex.drive.fragment.placeholder

import com.ralvimex.drive.appcontroller.MyApplication
import com.ralvimex.drive.utilities.RydeEventsSetup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object PlaceholderContent {
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    @JvmStatic
    val rydeEventsSetup = RydeEventsSetup(MyApplication.getInstance())
}
