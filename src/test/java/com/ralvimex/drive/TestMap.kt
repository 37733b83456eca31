package com.ralvimex.drive

import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zzi
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import java.lang.reflect.Proxy

/**
 * The map engine a device's Google Play services gives a map screen, as a test host gives it (the
 * host has no Play services): a GoogleMap whose camera goes where it is moved, showing the region
 * around the camera's target. Only newCameraPosition camera updates are understood.
 */
object TestMap {
    fun create(): GoogleMap {
        var camera = CameraPosition(LatLng(0.0, 0.0), 16f, 0f, 0f)
        fun <T> engine(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a ->
            when {
                m.name == "moveCamera" || m.name == "animateCamera" -> { camera = ObjectWrapper.unwrap(a[0] as IObjectWrapper) as CameraPosition; null }
                m.name == "getCameraPosition" -> camera
                m.name == "getVisibleRegion" -> camera.target.let { VisibleRegion(it, it, it, it, LatLngBounds(it, it)) }
                m.returnType == IObjectWrapper::class.java -> ObjectWrapper.wrap(a?.firstOrNull() ?: m.name)
                m.returnType.isInterface -> engine(m.returnType)
                m.returnType == java.lang.Boolean.TYPE -> false
                m.returnType == java.lang.Float.TYPE -> 0f
                m.returnType == Integer.TYPE -> 0
                else -> null
            }
        })
        CameraUpdateFactory.zza(engine(ICameraUpdateFactoryDelegate::class.java))
        BitmapDescriptorFactory.zza(engine(zzi::class.java))
        return GoogleMap(engine(IGoogleMapDelegate::class.java))
    }
}
