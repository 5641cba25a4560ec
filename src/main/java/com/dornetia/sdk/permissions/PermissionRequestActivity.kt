/*
 * Requests runtime permissions from a dedicated activity and reports one all-or-nothing result to
 * a callback. request() stores the callback under a fresh id from an atomic counter, starts the
 * activity with that id and the permissions as extras, and returns a function that drops the
 * callback. The activity asks the system once and passes the combined result to complete().
 * complete() removes the callback before invoking it, so each id is reported at most once. If the
 * activity finishes before a result arrives, onDestroy reports false.
 */
package com.dornetia.sdk.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.dornetia.sdk.logger.LogLevel
import com.dornetia.sdk.logger.LogScope
import com.dornetia.sdk.logger.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

internal class PermissionRequestActivity : Activity() {
    // Survives recreation so the system dialog is not shown twice
    private var requested = false

    /**
     * Yields -1 when the extra is absent; ids start at 1, so no callback is ever stored under -1
     * and onCreate finishes.
     */
    private val requestId: Long
        get() = intent.getLongExtra(EXTRA_REQUEST_ID, -1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requested = savedInstanceState?.getBoolean(STATE_REQUESTED) == true
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)

        // Also finishes when the callback was already removed by cancellation or completion, or
        // when the static map is empty after a process restart.
        if (permissions.isNullOrEmpty() || !callbacks.containsKey(requestId)) {
            finish()
            return
        }

        if (!requested) {
            requested = true
            requestPermissions(permissions, REQUEST_CODE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_REQUESTED, requested)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return

        // An empty grantResults, as when the request is interrupted, counts as denied.
        complete(
            requestId,
            grantResults.isNotEmpty() && grantResults.all { grant -> grant == PackageManager.PERMISSION_GRANTED }
        )
        // The later onDestroy calls complete again, which finds no callback and does nothing.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports a denial if the activity goes away before a result arrived
        if (isFinishing) {
            // isFinishing is false on configuration changes, so recreating the activity reports
            // nothing.
            complete(requestId, false)
        }
    }

    companion object {
        private const val EXTRA_REQUEST_ID = "com.dornetia.sdk.permissions.REQUEST_ID"
        private const val EXTRA_PERMISSIONS = "com.dornetia.sdk.permissions.PERMISSIONS"
        private const val REQUEST_CODE = 1
        private const val STATE_REQUESTED = "requested"

        private val ids = AtomicLong()
        private val callbacks = ConcurrentHashMap<Long, (Boolean) -> Unit>()

        fun request(
            context: Context,
            permissions: Array<String>,
            onResult: (Boolean) -> Unit,
        ): () -> Unit {
            val requestId = ids.incrementAndGet()
            callbacks[requestId] = onResult

            val intent = Intent(context, PermissionRequestActivity::class.java)
                .putExtra(EXTRA_REQUEST_ID, requestId)
                .putExtra(EXTRA_PERMISSIONS, permissions)
            // Starting an activity from a non-activity context requires a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            try {
                context.startActivity(intent)
            } catch (exception: Exception) {
                Logger.debug(
                    logLevel = LogLevel.error,
                    scope = LogScope.paywallView,
                    message = "Unable to request permissions ${permissions.joinToString()}",
                    error = exception
                )
                // On failure, onResult runs synchronously before request returns.
                complete(requestId, false)
            }

            // If the activity is already showing, its result is then silently dropped.
            return { callbacks.remove(requestId) }
        }

        private fun complete(
            requestId: Long,
            isGranted: Boolean,
        ) {
            callbacks.remove(requestId)?.invoke(isGranted)
        }
    }
}
