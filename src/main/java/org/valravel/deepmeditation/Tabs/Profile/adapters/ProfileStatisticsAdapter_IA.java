/*
 * Declares ProfileStatisticsAdapter_IA as a final class with an empty body.
 */
package org.valravel.deepmeditation.Tabs.Profile.adapters;

public final class ProfileStatisticsAdapter_IA {
}
