package org.valravel.deepmeditation.Onboarding

/** How long the user has felt this way; [key] is the value stored in prefs. */
enum class Duration(val key: String) {
    WEEKS("weeks"),
    MONTHS("months"),
    YEARS("years"),
}
