package org.valravel.deepmeditation.Onboarding

/**
 * No-argument callback returning whatever OnboardingQuiz.buildLambda11 returns for this quiz.
 */
internal class OnboardingQuizLambda15(private val quiz: OnboardingQuiz) : Function0<Any?> {
  override fun invoke(): Any? = OnboardingQuiz.buildLambda11(quiz)
}
