package org.valravel.deepmeditation;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Talks to the app backend, one request at a time on a background thread. The backend's address
 * is the "api_base" preference (scheme and host, no trailing slash); a failed request changes
 * nothing in the app.
 */
public class Sync {

    public static final String DEFAULT_API_BASE = "https://mobile.app-backend.example";

    /* The preferences the app config may set; anything else in the answer is ignored. */
    private static final String[] CONFIG_KEYS = {"fileserver", "featured_meditation", "daily_meditation_intName",
            "morningContent", "afternoonContent", "eveningContent",
            "morningCard1Content", "morningCard2Content", "morningCard3Content", "morningCard4Content",
            "afternoonCard1Content", "afternoonCard2Content", "afternoonCard3Content", "afternoonCard4Content",
            "eveningCard1Content", "eveningCard2Content", "eveningCard3Content", "eveningCard4Content"};

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Sync");
        thread.setDaemon(true);
        return thread;
    });

    private final SharedPreferences prefs;

    public Sync(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Fetches the app config for today and writes its preferences (the file server, the
     * featured and daily meditation, the morning/afternoon/evening schedule) all at once.
     */
    public void syncApp() {
        final String address = apiBase() + "/v1/app_config.php?date=" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        worker.execute(() -> {
            try {
                JSONObject config = new JSONObject(request(address, null));
                SharedPreferences.Editor editor = prefs.edit();
                for (String key : CONFIG_KEYS) {
                    if (config.has(key)) editor.putString(key, config.getString(key));
                }
                editor.apply();
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * When logged in (userid set), uploads every statistics and journal3 row, deleted entries
     * included, so the backend holds the user's copy.
     */
    public void syncUser() {
        final String userid = prefs.getString("userid", "");
        if (userid.equals("")) return;
        final String address = apiBase() + "/v1/user_sync.php";
        worker.execute(() -> {
            try {
                HashMap<String, String> form = new HashMap<>();
                form.put("userid", userid);
                form.put("statistics", rows("SELECT * FROM statistics ORDER BY id ASC").toString());
                form.put("journal", rows("SELECT * FROM journal3 ORDER BY id ASC").toString());
                request(address, form);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * POSTs params as a form to the path of url on the backend (url's own host when no
     * "api_base" is set). The answer is not used.
     */
    public void send(String url, HashMap<String, String> params) {
        final HashMap<String, String> form = new HashMap<>(params);
        final String address;
        try {
            URL given = new URL(url);
            address = prefs.getString("api_base", given.getProtocol() + "://" + given.getAuthority()) + given.getFile();
        } catch (Exception e) {
            return;
        }
        worker.execute(() -> {
            try {
                request(address, form);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * POSTs form to path on the backend (the account and support screens) and hands the answer's
     * body, or null when the request failed, to answer on the main thread.
     */
    public void post(String path, HashMap<String, String> form, Consumer<String> answer) {
        final String address = apiBase() + path;
        worker.execute(() -> {
            String body = null;
            try {
                body = request(address, form);
            } catch (Exception ignored) {
            }
            final String result = body;
            new Handler(Looper.getMainLooper()).post(() -> answer.accept(result));
        });
    }

    static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) all.write(buffer, 0, n);
        return all.toString("UTF-8");
    }

    private String apiBase() {
        return prefs.getString("api_base", DEFAULT_API_BASE);
    }

    private static JSONArray rows(String sql) throws Exception {
        JSONArray rows = new JSONArray();
        try (Cursor cursor = AppClass.applicationDatabase.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.put(row);
            }
        }
        return rows;
    }

    /* GET when form is null, else a form POST; returns the body of a 2xx answer, throws otherwise. */
    private static String request(String address, Map<String, String> form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) throw new Exception("HTTP " + code + " from " + address);
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
