package com.dornetia.sdk.customercenter

/** Badge states shown on a purchase card. */
enum class PurchaseBadge {
    /**
     * Declaration order sets each badge's ordinal, which compareTo and sorting use.
     */
    LIFETIME,
    REVOKED,
    EXPIRED,
    BILLING_ISSUE,
    CANCELLED,
    FREE_TRIAL,
    ACTIVE,
}
