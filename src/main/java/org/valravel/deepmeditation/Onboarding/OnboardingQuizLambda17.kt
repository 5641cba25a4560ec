package org.valravel.deepmeditation.Onboarding

/**
 * No-argument callback returning whatever OnboardingQuiz.buildLambda14 returns for this quiz.
 */
internal class OnboardingQuizLambda17(private val quiz: OnboardingQuiz) : Function0<Any?> {
  override fun invoke(): Any? = OnboardingQuiz.buildLambda14(quiz)
}
