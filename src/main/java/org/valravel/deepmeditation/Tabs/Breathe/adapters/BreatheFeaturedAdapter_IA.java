/*
 * Declares an empty final class in the breathe adapters package, with no members.
 */
package org.valravel.deepmeditation.Tabs.Breathe.adapters;

public final class BreatheFeaturedAdapter_IA {

}
