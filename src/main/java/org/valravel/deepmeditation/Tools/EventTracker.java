package org.valravel.deepmeditation.Tools;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.valravel.deepmeditation.Sync;

import java.util.HashMap;

/**
 * The app's own event sink: each event goes to the app backend with its properties and the
 * signed-in user, if any.
 */
public class EventTracker {

    public static void track(Context context, String eventName, HashMap<String, String> properties) {
        HashMap<String, String> form = new HashMap<>();
        form.put("event", eventName);
        form.put("properties", properties == null ? "{}" : new JSONObject(properties).toString());
        form.put("userid", PreferenceManager.getDefaultSharedPreferences(context).getString("userid", ""));
        form.put("timestamp", String.valueOf(System.currentTimeMillis()));
        new Sync(context).send(Sync.DEFAULT_API_BASE + "/v1/track_event.php", form);
    }
}
