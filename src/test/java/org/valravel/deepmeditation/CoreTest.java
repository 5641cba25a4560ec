package org.valravel.deepmeditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private static int count(String sql, String... args) {
        try (Cursor c = AppClass.applicationDatabase.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void firstStartCreatesTheSchemaAndTheSeed() {
        assertEquals(11, count("SELECT COUNT(*) FROM content4 WHERE video != '' AND uid IN ('pacific_ocean', 'spring_fields', 'snowdonia_national_park', 'swiss_fireplace', 'lake_bled', 'northern_lights', 'japanese_waterfall', 'Woodland_Brook', 'ocean_waves', 'Light_Rain', 'Heavy_Rain')"));
        assertEquals(1, count("SELECT COUNT(*) FROM meditations6 WHERE meditation_intName = ?", "daily_31_mental_relaxation"));
        for (String type : new String[]{"meditation", "sleep", "music", "breathe", "journal"})
            assertTrue(type, count("SELECT COUNT(*) FROM content_lists2 WHERE type = ?", type) > 0);
        assertEquals(0, count("SELECT COUNT(*) FROM statistics"));
    }
}
