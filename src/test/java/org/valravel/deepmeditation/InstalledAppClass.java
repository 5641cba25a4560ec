package org.valravel.deepmeditation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.revenuecat.purchases.Purchases;

import java.net.URL;

/**
 * AppClass as an installed app starts: the installer grants the manifest's INTERNET permission,
 * which Robolectric does not, and RevenueCat requires it. RevenueCat's requests go to a closed
 * loopback port.
 */
public class InstalledAppClass extends LoopbackAppClass {
    @Override
    public void onCreate() {
        try {
            Purchases.setProxyURL(new URL("http://127.0.0.1:9"));
        } catch (java.net.MalformedURLException e) {
            throw new RuntimeException(e);
        }
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
