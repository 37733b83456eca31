/*
 * Callback reporting whether a publisher node was created, or the error that occurred.
 */
package com.lorralin.tracking.listener

import android.content.Context

import com.lorralin.tracking.data.PublisherNodeError

interface PushNodeCreated {
    fun nodeCreated(context: Context,isNodeCreated : Boolean)
    fun nodeError(publisherNodeError: PublisherNodeError)
}
