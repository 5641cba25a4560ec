/*
 * Declares an empty final class with no members or behavior.
 */
package org.valravel.deepmeditation.Tabs.Sleep.adapters;

public final class SleepStoriesAdapter_IA {}
