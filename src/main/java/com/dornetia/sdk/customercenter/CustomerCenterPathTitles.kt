/*
 * Picks the display text for resolved paths, feedback surveys and survey options. A title set in
 * the configuration always wins. Otherwise the built-in paths use localized string keys, URL paths
 * show their host, and custom paths show their identifier.
 */
package com.dornetia.sdk.customercenter

/** Pure display-title resolvers for paths and surveys. */
internal object CustomerCenterPathTitles {
    /**
     * A non-null configured title returns at once, even if it is empty.
     */
    fun title(resolved: ResolvedPath, strings: CustomerCenterStrings): String {
        resolved.path.title?.let { return it }
        return when (val type = resolved.path.type) {
            CustomerCenterConfiguration.PathType.Restore ->
                strings.string("customer_center_path_restore")

            // The destination's `isWebManagement` flag chooses the web variant of the
            // manage-subscription label.
            CustomerCenterConfiguration.PathType.ManageSubscription ->
                if (resolved.destination.isWebManagement) {
                    strings.string("customer_center_path_manage_subscription_web")
                } else {
                    strings.string("customer_center_path_manage_subscription")
                }

            is CustomerCenterConfiguration.PathType.Refund ->
                strings.string("customer_center_path_refund")

            is CustomerCenterConfiguration.PathType.ChangePlan ->
                strings.string("customer_center_path_change_plan")

            CustomerCenterConfiguration.PathType.ContactSupport ->
                strings.string("customer_center_path_contact_support")

            is CustomerCenterConfiguration.PathType.Url ->
                CustomerCenterUrls.host(type.url) ?: type.url

            is CustomerCenterConfiguration.PathType.Custom -> type.identifier
        }
    }

    /**
     * Only manage-subscription paths get a default cancel-survey title; other path types without a
     * configured title give an empty string.
     */
    fun surveyTitle(
        survey: CustomerCenterConfiguration.FeedbackSurvey,
        path: CustomerCenterConfiguration.Path,
        strings: CustomerCenterStrings,
    ): String = survey.title ?: when (path.type) {
        CustomerCenterConfiguration.PathType.ManageSubscription -> strings.string("customer_center_survey_cancel_title")
        else -> ""
    }

    /**
     * The three known option ids map to localized strings; any other id is shown as is, so an
     * option "other" displays as "other".
     */
    fun optionTitle(
        option: CustomerCenterConfiguration.FeedbackSurvey.Option,
        strings: CustomerCenterStrings,
    ): String = option.title ?: when (option.id) {
        "too_expensive" -> strings.string("customer_center_survey_too_expensive")
        "bought_by_mistake" -> strings.string("customer_center_survey_bought_by_mistake")
        "dont_use" -> strings.string("customer_center_survey_dont_use")
        else -> option.id
    }
}
