// Stand-in for the Cast remote display service, only so that zzy.java compiles: it keeps the notification settings handed to it and displays nothing.
package com.google.android.gms.cast;

public class CastRemoteDisplayLocalService {
    private NotificationSettings notificationSettings;

    public static class NotificationSettings {
    }

    static void access$9900(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }
}
