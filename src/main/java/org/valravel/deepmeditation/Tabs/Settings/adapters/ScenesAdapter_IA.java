/*
 * Declares an empty final class with no members.
 */
package org.valravel.deepmeditation.Tabs.Settings.adapters;

public final class ScenesAdapter_IA {
}
