package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Runnable carrying the captured quiz and view into OnboardingQuiz.removePage.
 */
internal class OnboardingQuizPageRemover(private val quiz: OnboardingQuiz, private val view: View) : Runnable {
  override fun run() = OnboardingQuiz.removePage(quiz, view)
}
