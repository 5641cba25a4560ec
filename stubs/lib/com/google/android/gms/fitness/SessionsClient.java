/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it and keeps it, no more. */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

public class SessionsClient {
    /** The sessions this device's health service holds. */
    public static final List<SessionInsertRequest> inserted = new ArrayList<>();

    public Task<Void> insertSession(SessionInsertRequest request) {
        inserted.add(request);
        return Tasks.forResult(null);
    }
}
