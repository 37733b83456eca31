package com.ralvimex.drive

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.zzar
import com.google.android.gms.maps.internal.zzf
import com.google.android.gms.maps.internal.zzp
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's part of Google Play services' maps, which a Robolectric device does not have: the map
 * renderer the maps library loads from Play services, as a plain stand-in. A map is ready at once,
 * its camera goes where it is moved and then reports itself idle, and the visible region centres on
 * the camera's target. A test class showing a map registers
 * it: @Config(shadows = [PlayMaps::class], instrumentedPackages = ["com.google.android.gms.maps.internal"]).
 */
@Implements(className = "com.google.android.gms.maps.internal.zzca")
class PlayMaps {
    companion object {
        private val main = Handler(Looper.getMainLooper())
        private var camera = CameraPosition(LatLng(0.0, 0.0), 16f, 0f, 0f)
        private var idle: zzp? = null
        private var context: Context? = null

        @JvmStatic @Implementation
        fun zza(context: Context, renderer: MapsInitializer.Renderer?): zzf = engine(zzf::class.java)

        private fun move(to: CameraPosition) {
            camera = to
            idle?.let { listener -> main.post { listener.zzb() } }
        }

        private fun <T> engine(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, m, a ->
            when (m.name) {
                "zzf", "zzg" -> { context = ObjectWrapper.unwrap(a[0] as IObjectWrapper) as Context; engine(m.returnType) }
                "getView", "onCreateView" -> ObjectWrapper.wrap(FrameLayout(context!!))
                "getMapAsync" -> main.post { (a[0] as zzar).zzb(engine(IGoogleMapDelegate::class.java)) }.let { null }
                "moveCamera", "animateCamera" -> move(ObjectWrapper.unwrap(a[0] as IObjectWrapper) as CameraPosition).let { null }
                "setOnCameraIdleListener" -> { idle = a[0] as zzp?; null }
                "getCameraPosition" -> camera
                "getVisibleRegion" -> camera.target.let { VisibleRegion(it, it, it, it, LatLngBounds(it, it)) }
                "isReady" -> true
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === a[0]
                "toString" -> "host map"
                "asBinder" -> null
                else -> when {
                    m.returnType == IObjectWrapper::class.java -> ObjectWrapper.wrap(a?.firstOrNull() ?: m.name)
                    m.returnType.isInterface -> engine(m.returnType)
                    m.returnType == java.lang.Boolean.TYPE -> false
                    m.returnType == java.lang.Float.TYPE -> 0f
                    m.returnType == Integer.TYPE -> 0
                    else -> null
                }
            }
        })
    }
}
