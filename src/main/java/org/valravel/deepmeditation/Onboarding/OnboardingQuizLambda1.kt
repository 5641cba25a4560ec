package org.valravel.deepmeditation.Onboarding

import android.view.View

/**
 * Forwards every click, with its view, to OnboardingQuiz.strugglesPageLambda0 for this quiz.
 */
internal class OnboardingQuizLambda1(private val quiz: OnboardingQuiz) : View.OnClickListener {
    override fun onClick(view: View) = OnboardingQuiz.strugglesPageLambda0(quiz, view)
}
