package com.dornetia.sdk.customercenter

/**
 * Compares version strings segment-by-segment as integers. Missing segments are treated as 0,
 * so "1.2" compares equal to "1.2.0". Returns true only when [installed] is strictly older than
 * [latest]. If either version is malformed or missing, no update is suggested.
 */
object AppVersionComparator {
    /** Returns true when [installed] is strictly older than [latest]. */
    fun isInstalledVersionOlder(
        installed: String?,
        latest: String?,
    ): Boolean {
        val current = parse(installed) ?: return false
        val store = parse(latest) ?: return false
        for (i in 0 until 3) {
            if (current[i] != store[i]) return current[i] < store[i]
        }
        return false
    }

    fun parse(version: String?): List<Int>? {
        if (version == null) return null
        val parts = version.split(".").take(3).map { it.toIntOrNull() }
        // Only an unparsable first segment rejects the version; later non-numeric segments count
        // as 0.
        parts.firstOrNull() ?: return null
        return parts.map { it ?: 0 } + List(3 - parts.size) { 0 }
    }
}
