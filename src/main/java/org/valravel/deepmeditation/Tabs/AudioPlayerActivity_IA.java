/*
 * Declares an empty final class with no fields or methods.
 */
package org.valravel.deepmeditation.Tabs;

public final class AudioPlayerActivity_IA {}
