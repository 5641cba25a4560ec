package org.valravel.deepmeditation.Onboarding

/** The daily minutes the user means to practise; [key] is the value stored in prefs. */
enum class Minutes(val key: String) {
    FIVE("5"),
    TEN("10"),
    FIFTEEN("15"),
    TWENTY("20"),
}
