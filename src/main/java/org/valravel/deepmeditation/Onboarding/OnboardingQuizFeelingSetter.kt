package org.valravel.deepmeditation.Onboarding

/**
 * Adapts a Feeling callback to OnboardingQuiz.setFeeling, bound to this quiz.
 */
internal class OnboardingQuizFeelingSetter(private val quiz: OnboardingQuiz) : Function1<Feeling, Any> {
    override fun invoke(feeling: Feeling): Any = OnboardingQuiz.setFeeling(quiz, feeling)
}
