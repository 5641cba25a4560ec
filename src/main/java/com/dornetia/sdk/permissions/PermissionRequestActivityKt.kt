/*
 * Requests one permission from an activity. It uses the AndroidX result registry for a
 * ComponentActivity and the standalone request activity otherwise. Each registration gets a unique
 * key from a counter and unregisters itself after its first result, after a failed launch, or
 * through the returned cancel function.
 */
@file:JvmName("PermissionRequestActivityKt")

package com.dornetia.sdk.permissions

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.dornetia.sdk.logger.LogLevel
import com.dornetia.sdk.logger.LogScope
import com.dornetia.sdk.logger.Logger
import java.util.concurrent.atomic.AtomicLong

private val registryRequestKeys = AtomicLong()

internal fun Activity.requestPermissionFrom(
    permission: String,
    onResult: (Boolean) -> Unit,
): () -> Unit {
    if (this !is ComponentActivity) {
        return PermissionRequestActivity.request(this, arrayOf(permission), onResult)
    }

    // Declared before registering so the result lambda can unregister its own launcher.
    var launcher: ActivityResultLauncher<String>? = null
    launcher = activityResultRegistry.register(
        "dornetia_permission_${registryRequestKeys.incrementAndGet()}",
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        launcher?.unregister()
        onResult(isGranted)
    }

    try {
        launcher.launch(permission)
    } catch (exception: Exception) {
        launcher.unregister()
        Logger.debug(
            logLevel = LogLevel.error,
            scope = LogScope.paywallView,
            message = "Unable to request permission $permission",
            error = exception
        )
        // A failed launch is reported as a denial, synchronously, to the caller.
        onResult(false)
    }

    // After cancellation, onResult is no longer called for this request.
    return { launcher?.unregister() }
}
