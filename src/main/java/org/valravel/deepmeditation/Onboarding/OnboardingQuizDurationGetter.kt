package org.valravel.deepmeditation.Onboarding

/**
 * No-argument callback returning whatever OnboardingQuiz.currentDuration returns for this quiz.
 */
internal class OnboardingQuizDurationGetter(private val quiz: OnboardingQuiz) : Function0<Any?> {
  override fun invoke(): Any? = OnboardingQuiz.currentDuration(quiz)
}
