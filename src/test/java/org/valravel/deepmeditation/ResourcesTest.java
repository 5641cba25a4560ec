package org.valravel.deepmeditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ids of the committed R.java resolve at run time to the resources of those names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void committedIdsResolveToTheirResources() {
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        assertEquals("app_name", res.getResourceEntryName(R.string.app_name));
        assertEquals("DefaultTheme", res.getResourceEntryName(R.style.DefaultTheme));
        assertEquals("nunito", res.getResourceEntryName(R.font.nunito));

        Context themed = new ContextThemeWrapper(app, R.style.SleepTheme);
        TypedValue value = new TypedValue();
        assertTrue(themed.getTheme().resolveAttribute(R.attr.backgroundColorPrimary, value, true));
        assertTrue(value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT);
    }
}
