/*
 * Declares an empty final class in the Sleep adapters package.
 */
package org.valravel.deepmeditation.Tabs.Sleep.adapters;

public final class SleepMusicAdapter_IA {}
