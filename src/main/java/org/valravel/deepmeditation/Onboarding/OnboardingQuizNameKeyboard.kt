package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import kotlinx.coroutines.delay

// Waits briefly, then focuses the name field and raises the soft keyboard.
internal suspend fun showNameKeyboard(field: EditText, quiz: OnboardingQuiz) {
    // The delay is cancellable, so cancelling the coroutine within 500 ms skips the focus and
    // keyboard.
    delay(500); field.requestFocus()
    // The safe cast leaves imm null instead of throwing.
    val imm = quiz.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
}
