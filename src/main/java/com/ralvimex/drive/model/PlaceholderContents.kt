/*
 * Holds one shared RydeEventsSetup, built from the application instance on first access.
 */
package com.ralvimex.drive.model

import com.ralvimex.drive.appcontroller.MyApplication
import com.ralvimex.drive.utilities.RydeEventsSetup

object PlaceholderContents {
    @JvmStatic
    val rydeEventsSetup: RydeEventsSetup = RydeEventsSetup(MyApplication.getInstance())

}
