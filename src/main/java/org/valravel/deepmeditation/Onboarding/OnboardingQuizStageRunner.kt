/*
 * Defers OnboardingQuiz.runStage for one quiz and stage until run is called.
 */
package org.valravel.deepmeditation.Onboarding

internal class OnboardingQuizStageRunner(private val quiz: OnboardingQuiz, private val stage: OnboardingQuiz.Stage) : Runnable {
  override fun run() = OnboardingQuiz.runStage(quiz, stage)
}
