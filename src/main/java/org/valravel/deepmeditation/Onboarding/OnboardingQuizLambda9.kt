package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Forwards every click, with its view, to OnboardingQuiz.lambda0Click for this quiz.
 */
internal class OnboardingQuizLambda9(private val quiz: OnboardingQuiz) : View.OnClickListener {
  override fun onClick(view: View) = OnboardingQuiz.lambda0Click(quiz, view)
}
