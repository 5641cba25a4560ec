/*
 * Empty final class in the adapters package; it declares no members.
 */
package org.valravel.deepmeditation.Tabs.Meditate.adapters;

public final class MeditationListAdapter_IA {}
