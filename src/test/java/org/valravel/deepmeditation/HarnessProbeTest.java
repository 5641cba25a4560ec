package org.valravel.deepmeditation;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HarnessProbeTest {
    @Test
    public void probe() {
        assertEquals("org.valravel.deepmeditation", RuntimeEnvironment.getApplication().getPackageName());
    }
}
