/*
 * Declares an empty final class with no members.
 */
package org.valravel.deepmeditation.Tabs.Journal.adapters;

public final class JournalEntriesAdapter_IA {}
