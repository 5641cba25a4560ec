/*
 * Declares an empty final class with no members.
 */
package org.valravel.deepmeditation.Tabs.Meditate.adapters;

public final class MeditationCoursesAdapter_IA {
}
