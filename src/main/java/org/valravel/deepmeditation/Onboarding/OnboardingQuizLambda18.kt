package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Runnable carrying the captured quiz and view into OnboardingQuiz.showLambda0.
 */
internal class OnboardingQuizLambda18(private val quiz: OnboardingQuiz, private val view: View) : Runnable {
  override fun run() = OnboardingQuiz.showLambda0(quiz, view)
}
