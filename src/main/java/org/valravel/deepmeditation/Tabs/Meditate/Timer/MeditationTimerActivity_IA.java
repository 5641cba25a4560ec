/*
 * Declares an empty final class with no fields or methods.
 */
package org.valravel.deepmeditation.Tabs.Meditate.Timer;

public final class MeditationTimerActivity_IA {
}
