package org.valravel.deepmeditation.Onboarding

/** The onboarding's type faces; SpaFonts maps each to its bundled font. */
enum class Face { SERIF, SANS, SANS_SEMI, SANS_BOLD }
