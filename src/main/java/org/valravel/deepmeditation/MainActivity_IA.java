/*
 * Declares an empty final class with no fields or methods.
 */
package org.valravel.deepmeditation;

public final class MainActivity_IA {}
