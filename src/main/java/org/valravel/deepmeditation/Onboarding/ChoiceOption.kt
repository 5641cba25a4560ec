package org.valravel.deepmeditation.Onboarding

/** One answer on a single-choice quiz page: the answer [value], its [title] and [icon]. */
internal class ChoiceOption(val value: Any, val title: String, val icon: Int)
