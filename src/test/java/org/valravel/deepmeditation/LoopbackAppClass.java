package org.valravel.deepmeditation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.preference.PreferenceManager;

import com.revenuecat.purchases.Purchases;

import java.net.URL;

/**
 * AppClass as every test starts it: the backend and file server preferences and RevenueCat's
 * requests point at a closed loopback port, so no test reaches the addresses the code names.
 * Tests that need the backend point them at LocalBackend. The installer grants the manifest's
 * INTERNET permission, which Robolectric does not, and RevenueCat requires it.
 */
public class LoopbackAppClass extends AppClass {
    @Override
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("api_base", "http://127.0.0.1:9")
                .putString("fileserver", "http://127.0.0.1:9/files/").commit();
        try {
            Purchases.setProxyURL(new URL("http://127.0.0.1:9"));
        } catch (java.net.MalformedURLException e) {
            throw new RuntimeException(e);
        }
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
