package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Holds one tile, struggle and button; each click passes them to toggleStruggle.
 */
internal class OnboardingQuizStruggleTileClick(private val tile: StruggleTile, private val quiz: OnboardingQuiz, private val struggle: Struggle, private val button: SpaButton) : View.OnClickListener {
    override fun onClick(view: View) = OnboardingQuiz.toggleStruggle(tile, quiz, struggle, button, view)
}
