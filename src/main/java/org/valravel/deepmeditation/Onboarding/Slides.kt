package org.valravel.deepmeditation.Onboarding

/** The slides shown after the quiz, in order: what the app offers, each with its hero. */
internal val slides: List<Slide> = listOf(
    Slide("Meditate your way", "Guided sessions for anxiety, stress and sleep. Tap one to hear a preview.") { MeditateHero(it) },
    Slide("Breathe with ease", "Follow the orb: in for four, hold for four, out for six.") { BreathOrbView(it) },
    Slide("From tense to settled", "A few quiet minutes each day ease a busy mind into a slower rhythm.") { CalmLineView(it) },
    Slide("A ritual for every day", "Small daily sessions add up. Keep the week and feel the difference.") { WeekView(it) },
)
