package org.valravel.deepmeditation.Onboarding

/**
 * Adapts a Minutes callback to OnboardingQuiz.buildLambda13, bound to this quiz.
 */
internal class OnboardingQuizLambda16(private val quiz: OnboardingQuiz) : Function1<Minutes, Any> {
    override fun invoke(p1: Minutes): Any = OnboardingQuiz.buildLambda13(quiz, p1)
}
