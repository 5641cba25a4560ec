package org.valravel.deepmeditation.Onboarding

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * The BooleanRef is held by reference, so selection changes made in pickChoice persist
 * across clicks.
 */
internal class OnboardingQuizChoiceClick(private val selected: Ref.BooleanRef, private val row: ChoiceRow, private val rows: java.util.ArrayList<*>, private val onPick: Function1<*, *>, private val option: ChoiceOption, private val quiz: OnboardingQuiz, private val stage: OnboardingQuiz.Stage) : View.OnClickListener {
  override fun onClick(view: View) = OnboardingQuiz.pickChoice(selected, row, rows, onPick, option, quiz, stage, view)
}
