package org.valravel.deepmeditation.Onboarding

/**
 * No-argument callback returning whatever OnboardingQuiz.currentMinutes returns for this quiz.
 */
internal class OnboardingQuizMinutesGetter(private val quiz: OnboardingQuiz) : Function0<Any?> {
  override fun invoke(): Any? = OnboardingQuiz.currentMinutes(quiz)
}
