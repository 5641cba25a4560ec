/*
 * Declares an empty final class with no members or behavior.
 */
package org.valravel.deepmeditation.Tabs.Meditate.adapters;

public final class MeditationFeaturedAdapter_IA {}
