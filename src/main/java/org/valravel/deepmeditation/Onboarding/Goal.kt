package org.valravel.deepmeditation.Onboarding

/** What the user most wants from practice; [key] is the value stored in prefs. */
enum class Goal(val key: String) {
    CALM("calm"),
    SLEEP("sleep"),
    FOCUS("focus"),
    HAPPINESS("happiness"),
}
