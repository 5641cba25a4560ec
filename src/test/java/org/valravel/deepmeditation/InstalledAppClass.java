package org.valravel.deepmeditation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * AppClass as an installed app starts: the installer grants the manifest's INTERNET permission,
 * which Robolectric does not, and RevenueCat requires it.
 */
public class InstalledAppClass extends AppClass {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
