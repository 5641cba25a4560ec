package org.valravel.deepmeditation.Onboarding

/**
 * Adapts a Duration callback to OnboardingQuiz.setDuration, bound to this quiz.
 */
internal class OnboardingQuizDurationSetter(private val quiz: OnboardingQuiz) : Function1<Duration, Any> {
    override fun invoke(p1: Duration): Any = OnboardingQuiz.setDuration(quiz, p1)
}
