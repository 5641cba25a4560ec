package org.valravel.deepmeditation.Onboarding

/**
 * Adapts a Sleep callback to OnboardingQuiz.buildLambda5, bound to this quiz.
 */
internal class OnboardingQuizLambda11(private val quiz: OnboardingQuiz) : Function1<Sleep, Any> {
    override fun invoke(p1: Sleep): Any = OnboardingQuiz.buildLambda5(quiz, p1)
}
