package org.valravel.deepmeditation.Onboarding

/**
 * No-argument callback returning whatever OnboardingQuiz.currentGoal returns for this quiz.
 */
internal class OnboardingQuizGoalGetter(private val quiz: OnboardingQuiz) : Function0<Any?> {
  override fun invoke(): Any? = OnboardingQuiz.currentGoal(quiz)
}
