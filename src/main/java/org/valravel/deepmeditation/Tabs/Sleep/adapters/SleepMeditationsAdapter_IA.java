/*
 * Declares an empty final class with no fields or methods.
 */
package org.valravel.deepmeditation.Tabs.Sleep.adapters;

public final class SleepMeditationsAdapter_IA {
}
