package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Forwards every click, with its view, to OnboardingQuiz.continueFromStruggles for this quiz.
 */
internal class OnboardingQuizStrugglesContinueClick(private val quiz: OnboardingQuiz) : View.OnClickListener {
    override fun onClick(view: View) = OnboardingQuiz.continueFromStruggles(quiz, view)
}
