package org.valravel.deepmeditation.Onboarding

/**
 * Adapts a Feeling callback to OnboardingQuiz.buildLambda2, bound to this quiz.
 */
internal class OnboardingQuizLambda0(private val quiz: OnboardingQuiz) : Function1<Feeling, Any> {
    override fun invoke(p1: Feeling): Any = OnboardingQuiz.buildLambda2(quiz, p1)
}
