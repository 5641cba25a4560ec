package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Forwards every click, with its view, to OnboardingQuiz.continueFromName for this quiz.
 */
internal class OnboardingQuizNameContinueClick(private val quiz: OnboardingQuiz) : View.OnClickListener {
  override fun onClick(view: View) = OnboardingQuiz.continueFromName(quiz, view)
}
