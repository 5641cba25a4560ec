package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Passes the captured card with each focus change to liftNameCard.
 */
internal class OnboardingQuizNameCardLift(private val card: View) : View.OnFocusChangeListener {
  override fun onFocusChange(view: View, hasFocus: Boolean) = OnboardingQuiz.liftNameCard(card, view, hasFocus)
}
