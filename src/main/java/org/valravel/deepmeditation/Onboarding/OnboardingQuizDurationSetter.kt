package org.valravel.deepmeditation.Onboarding

/**
 * Adapts a Duration callback to OnboardingQuiz.setDuration, bound to this quiz.
 */
internal class OnboardingQuizDurationSetter(private val quiz: OnboardingQuiz) : Function1<Duration, Any> {
    override fun invoke(duration: Duration): Any = OnboardingQuiz.setDuration(quiz, duration)
}
