package org.valravel.deepmeditation.Onboarding

/** How the user has been feeling lately; [key] is the value stored in prefs. */
enum class Feeling(val key: String) {
    GOOD("good"),
    OKAY("okay"),
    STRESSED("stressed"),
    LOW("low"),
}
