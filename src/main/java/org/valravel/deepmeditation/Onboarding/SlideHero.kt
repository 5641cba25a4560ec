package org.valravel.deepmeditation.Onboarding

/**A slide hero that is told when the pager moves to another slide. */
interface SlideHero {
    /**
     * Called on every tracked hero on each page change, not only the one left.
     */
    fun leave()
}
