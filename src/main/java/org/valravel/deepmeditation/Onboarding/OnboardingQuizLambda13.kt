package org.valravel.deepmeditation.Onboarding

/**
 * No-argument callback returning whatever OnboardingQuiz.buildLambda8 returns for this quiz.
 */
internal class OnboardingQuizLambda13(private val quiz: OnboardingQuiz) : Function0<Any?> {
  override fun invoke(): Any? = OnboardingQuiz.buildLambda8(quiz)
}
