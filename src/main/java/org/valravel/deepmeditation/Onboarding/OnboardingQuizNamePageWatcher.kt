/*
 * Forwards each edit of the name field to OnboardingQuiz.namePageRefresh, passing the field, quiz,
 * name card and button it was built with; the before-change and on-change callbacks do nothing.
 */
package org.valravel.deepmeditation.Onboarding

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

internal class OnboardingQuizNamePageWatcher(private val field: EditText, private val quiz: OnboardingQuiz, private val cardName: TextView, private val button: SpaButton) : TextWatcher {
    override fun afterTextChanged(s: Editable?) = OnboardingQuiz.namePageRefresh(field, quiz, cardName, button)
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
