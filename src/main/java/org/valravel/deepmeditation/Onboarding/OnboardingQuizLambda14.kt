package org.valravel.deepmeditation.Onboarding

/**
 * Adapts a Goal callback to OnboardingQuiz.buildLambda10, bound to this quiz.
 */
internal class OnboardingQuizLambda14(private val quiz: OnboardingQuiz) : Function1<Goal, Any> {
    override fun invoke(p1: Goal): Any = OnboardingQuiz.buildLambda10(quiz, p1)
}
