/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it, no more. */
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_ACTIVITY = new Field();

    private Field() { }
}
