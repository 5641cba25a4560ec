package org.valravel.deepmeditation.Onboarding

/**
 * Adapts a Sleep callback to OnboardingQuiz.setSleep, bound to this quiz.
 */
internal class OnboardingQuizSleepSetter(private val quiz: OnboardingQuiz) : Function1<Sleep, Any> {
    override fun invoke(sleep: Sleep): Any = OnboardingQuiz.setSleep(quiz, sleep)
}
