package com.dornetia.sdk.config.options

/**
 * Source of the active ad-consent configuration.
 */
enum class AdConsentSource(val raw: String) {
    /**
     * raw keeps each source's lowercase string apart from the constant name.
     */
    DEVELOPER("developer"),
    TCF("tcf"),
    DEFAULT("default"),
}
