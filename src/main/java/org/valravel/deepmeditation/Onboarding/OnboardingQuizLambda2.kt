package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Holds one tile, struggle and button; each click passes them to strugglesPageLambda3.
 */
internal class OnboardingQuizLambda2(private val tile: StruggleTile, private val quiz: OnboardingQuiz, private val struggle: Struggle, private val button: SpaButton) : View.OnClickListener {
    override fun onClick(view: View) = OnboardingQuiz.strugglesPageLambda3(tile, quiz, struggle, button, view)
}
