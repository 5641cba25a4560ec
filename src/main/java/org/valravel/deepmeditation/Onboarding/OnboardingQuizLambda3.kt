package org.valravel.deepmeditation.Onboarding

/**
 * No-argument callback returning whatever OnboardingQuiz.namePageLambda0 returns for this quiz.
 */
internal class OnboardingQuizLambda3(private val quiz: OnboardingQuiz) : Function0<Any?> {
  override fun invoke(): Any? = OnboardingQuiz.namePageLambda0(quiz)
}
