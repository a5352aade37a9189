/*
 * Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle): there is no camera
 * device here. It binds the use cases of androidx.camera.core's stand-in to a lifecycle and
 * unbinds them when that lifecycle ends. Just the members that QRScannerView and CameraScreen call.
 */
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = mutableListOf<UseCase>()

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase) {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = unbind(*useCases)
        })
        synchronized(bound) {
            useCases.filter { it !in bound }.forEach { it.attach(); bound += it }
        }
    }

    fun unbindAll() = synchronized(bound) { unbind(*bound.toTypedArray()) }

    private fun unbind(vararg useCases: UseCase) = synchronized(bound) {
        useCases.filter { bound.remove(it) }.forEach { it.detach() }
    }

    companion object {
        private val provider = ProcessCameraProvider()

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(provider) }
    }
}
