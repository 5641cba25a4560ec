package org.valravel.deepmeditation;

import androidx.preference.PreferenceManager;

/**
 * AppClass as every test starts it: the backend and file server preferences point at a closed
 * loopback port, so no test reaches the addresses the code names. Tests that need the backend
 * point them at LocalBackend.
 */
public class LoopbackAppClass extends AppClass {
    @Override
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("api_base", "http://127.0.0.1:9")
                .putString("fileserver", "http://127.0.0.1:9/files/").commit();
        super.onCreate();
    }
}
