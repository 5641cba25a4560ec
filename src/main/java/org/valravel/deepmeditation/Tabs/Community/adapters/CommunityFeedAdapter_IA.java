/*
 * Declares an empty final class that has no fields or methods.
 */
package org.valravel.deepmeditation.Tabs.Community.adapters;

public final class CommunityFeedAdapter_IA {

}
