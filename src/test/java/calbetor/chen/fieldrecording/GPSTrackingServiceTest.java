/*
 * Runs GPSTrackingService through Robolectric's service lifecycle. Starting it must show a
 * foreground notification on channel "channel_01" with the TrackRemind title, and must create that
 * channel. It registers one GPS location listener with a 2000 ms interval and a 3 m minimum
 * distance. Destroying the service has to remove the listener again.
 */
package calbetor.chen.fieldrecording;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackingServiceTest {

    @Test
    public void startedItStaysInTheForegroundAndRequestsFixesUntilDestroyed() {
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // The service is created and then started with no flags and start id 1, the same order
        // Android uses.
        ServiceController<GPSTrackingService> controller =
                Robolectric.buildService(GPSTrackingService.class).create().startCommand(0, 1);

        // The notification the service last passed to startForeground.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("channel_01", notification.getChannelId());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.TrackRemind),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to exist in NotificationManager, not only be named on the notification.
        assertNotNull(notifications.getNotificationChannel("channel_01"));

        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Updates are requested every 2000 ms, and only after at least 3 m of movement.
        assertEquals(2000, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        assertEquals(3f, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getMinUpdateDistanceMeters(), 0f);
        // A fix is delivered while the service is listening; the test only requires that this runs
        // through without failing.
        TestSupport.fix(25.0, 121.5);

        controller.destroy();
        // No GPS listener may remain after destroy.
        assertEquals(0, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }
}
