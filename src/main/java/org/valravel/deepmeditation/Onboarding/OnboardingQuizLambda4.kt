package org.valravel.deepmeditation.Onboarding

import android.view.KeyEvent
import android.widget.TextView

/**
 * Returning true from namePageLambda5 tells the TextView the editor action was handled.
 */
internal class OnboardingQuizLambda4(private val quiz: OnboardingQuiz) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean = OnboardingQuiz.namePageLambda5(quiz, view, actionId, event)
}
