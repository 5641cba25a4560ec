package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.view.View

/**
 * One onboarding slide: its copy and a factory for its hero view.
 */
internal class Slide(val title: String, val description: String, val hero: (Context) -> View)
