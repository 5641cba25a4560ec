/*
 * Declares an empty final class with no fields or methods.
 */
package org.valravel.deepmeditation.Tabs.Search;

public final class SearchAdapter_IA { }
