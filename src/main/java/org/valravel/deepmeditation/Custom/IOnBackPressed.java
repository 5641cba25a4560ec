package org.valravel.deepmeditation.Custom;

/**
 * Lets a component intercept a back press before default handling.
 */
public interface IOnBackPressed {
    /**
     * If you return true the back press will not be taken into account, otherwise the activity will act naturally
     * @return true if your processing has priority if not false
     */
    boolean onBackPressed();
}
