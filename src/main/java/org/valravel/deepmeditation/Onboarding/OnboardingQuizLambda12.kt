package org.valravel.deepmeditation.Onboarding

/**
 * Adapts a Duration callback to OnboardingQuiz.buildLambda7, bound to this quiz.
 */
internal class OnboardingQuizLambda12(private val quiz: OnboardingQuiz) : Function1<Duration, Any> {
    override fun invoke(p1: Duration): Any = OnboardingQuiz.buildLambda7(quiz, p1)
}
