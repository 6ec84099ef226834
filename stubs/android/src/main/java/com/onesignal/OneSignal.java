// Stand-in for the OneSignal 3 push SDK (com.onesignal.OneSignal); not the real library.
// idsAvailable posts a user id and a non-null registration id (random UUIDs fixed for the process)
// to the handler on the main looper.
package com.onesignal;

import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

public final class OneSignal {
    private static final String USER_ID = UUID.randomUUID().toString();
    private static final String REGISTRATION_ID = UUID.randomUUID().toString();

    private OneSignal() {}

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(() -> handler.idsAvailable(USER_ID, REGISTRATION_ID));
    }
}
