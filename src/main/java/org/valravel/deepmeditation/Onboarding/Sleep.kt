package org.valravel.deepmeditation.Onboarding

/** How the user sleeps; [key] is the value stored in prefs. */
enum class Sleep(val key: String) {
    WELL("well"),
    FALLING_ASLEEP("falling_asleep"),
    WAKING_UP("waking_up"),
    RESTLESS("restless"),
}
