package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Passes the captured card with each focus change to namePageLambda6.
 */
internal class OnboardingQuizLambda5(private val card: View) : View.OnFocusChangeListener {
  override fun onFocusChange(view: View, hasFocus: Boolean) = OnboardingQuiz.namePageLambda6(card, view, hasFocus)
}
