package org.valravel.deepmeditation.Onboarding

/**
 * No-argument callback returning whatever OnboardingQuiz.buildLambda3 returns for this quiz.
 */
internal class OnboardingQuizLambda10(private val quiz: OnboardingQuiz) : Function0<Any?> {
  override fun invoke(): Any? = OnboardingQuiz.buildLambda3(quiz)
}
