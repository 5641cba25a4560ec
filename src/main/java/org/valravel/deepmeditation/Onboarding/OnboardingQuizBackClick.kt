package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Forwards every click, with its view, to OnboardingQuiz.onBackArrow for this quiz.
 */
internal class OnboardingQuizBackClick(private val quiz: OnboardingQuiz) : View.OnClickListener {
  override fun onClick(view: View) = OnboardingQuiz.onBackArrow(quiz, view)
}
