/*
 * Exposes device, SDK, identity and install details for the customer center as getters that read
 * the container on every access, so each read reflects the container's state at that moment rather
 * than a value captured at construction.
 */
package com.dornetia.sdk.customercenter

import com.dornetia.sdk.dependencies.DependencyContainer
import java.util.Date
import java.util.Locale

/**
 * Live [CustomerCenterEnvironmentProviding] that delegates to [DependencyContainer].
 * Wraps low-level getters from the container so consumers can read device, SDK, and
 * app-install metadata via a typed interface.
 */
internal class LiveEnvironment(
    private val container: DependencyContainer,
    private val webManagementOverride: String?,
) : CustomerCenterEnvironmentProviding {
    override val appVersion: String
        get() = container.deviceHelper.appVersion

    override val osVersion: String
        get() = container.deviceHelper.osVersion

    override val deviceModel: String
        get() = container.deviceHelper.model

    override val sdkVersion: String
        get() = container.deviceHelper.sdkVersion

    override val userId: String
        get() = container.identityManager.userId

    override val isSandbox: Boolean
        get() = container.makeIsSandbox()

    override val packageName: String
        get() = container.context.packageName

    /**
     * The optional override and the container's restore URL both go to WebManagementUrlResolver,
     * which decides the returned URL.
     */
    override val webManagementUrl: String
        get() = WebManagementUrlResolver.resolve(webManagementOverride, container.restoreUrl())

    override val originalDownloadDate: Date
        get() = container.deviceHelper.appInstallDateValue

    /**
     * Recomputed from the container's Android context on each read.
     */
    override val locale: Locale
        get() = primaryLocale(container.context)
}
