package org.valravel.deepmeditation.Onboarding

/**
 * Adapts a Goal callback to OnboardingQuiz.setGoal, bound to this quiz.
 */
internal class OnboardingQuizGoalSetter(private val quiz: OnboardingQuiz) : Function1<Goal, Any> {
    override fun invoke(goal: Goal): Any = OnboardingQuiz.setGoal(quiz, goal)
}
