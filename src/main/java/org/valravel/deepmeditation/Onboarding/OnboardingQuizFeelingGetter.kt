package org.valravel.deepmeditation.Onboarding

/**
 * No-argument callback returning whatever OnboardingQuiz.currentFeeling returns for this quiz.
 */
internal class OnboardingQuizFeelingGetter(private val quiz: OnboardingQuiz) : Function0<Any?> {
  override fun invoke(): Any? = OnboardingQuiz.currentFeeling(quiz)
}
