/*
 * Declares an empty final class with no fields or methods.
 */
package org.valravel.deepmeditation.Tabs.Music.adapters;

public final class MusicFeaturedAdapter_IA {}
