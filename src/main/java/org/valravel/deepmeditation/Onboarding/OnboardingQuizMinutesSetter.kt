package org.valravel.deepmeditation.Onboarding

/**
 * Adapts a Minutes callback to OnboardingQuiz.setMinutes, bound to this quiz.
 */
internal class OnboardingQuizMinutesSetter(private val quiz: OnboardingQuiz) : Function1<Minutes, Any> {
    override fun invoke(minutes: Minutes): Any = OnboardingQuiz.setMinutes(quiz, minutes)
}
