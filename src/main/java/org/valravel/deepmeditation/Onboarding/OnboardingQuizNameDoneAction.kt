package org.valravel.deepmeditation.Onboarding

import android.view.KeyEvent
import android.widget.TextView

/**
 * Returning true from onNameDone tells the TextView the editor action was handled.
 */
internal class OnboardingQuizNameDoneAction(private val quiz: OnboardingQuiz) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean = OnboardingQuiz.onNameDone(quiz, view, actionId, event)
}
