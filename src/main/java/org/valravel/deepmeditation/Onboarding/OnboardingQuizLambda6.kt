package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Forwards every click, with its view, to OnboardingQuiz.namePageLambda7 for this quiz.
 */
internal class OnboardingQuizLambda6(private val quiz: OnboardingQuiz) : View.OnClickListener {
  override fun onClick(view: View) = OnboardingQuiz.namePageLambda7(quiz, view)
}
