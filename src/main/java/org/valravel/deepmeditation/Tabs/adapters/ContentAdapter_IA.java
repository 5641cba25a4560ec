/*
 * Declares an empty final class with no members or behavior.
 */
package org.valravel.deepmeditation.Tabs.adapters;

public final class ContentAdapter_IA {}
