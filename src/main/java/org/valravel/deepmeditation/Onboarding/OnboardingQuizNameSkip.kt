package org.valravel.deepmeditation.Onboarding

/**
 * No-argument callback returning whatever OnboardingQuiz.skipName returns for this quiz.
 */
internal class OnboardingQuizNameSkip(private val quiz: OnboardingQuiz) : Function0<Any?> {
  override fun invoke(): Any? = OnboardingQuiz.skipName(quiz)
}
