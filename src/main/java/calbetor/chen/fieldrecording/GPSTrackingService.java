/*
 * A foreground service that, for as long as it exists, asks the fused location provider for
 * high-accuracy updates and keeps the latest fix in currentLocation. onCreate starts the updates
 * first, then builds the notification channel and notification and calls startForeground.
 * onDestroy removes the location callback. Binding is not supported, so the service only runs when
 * started.
 */
package calbetor.chen.fieldrecording;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class GPSTrackingService extends Service {





    private NotificationManager notificationManager;
    /**
     * Passed to startForeground, which does not accept an ID of 0.
     */
    private int GPS_TRACKING_NOTIFICATION_ID = 1;

    /**
     * The same ID names the channel created on API 26+ and the channel the builder posts to.
     */
    private static final String CHANNEL_ID = "channel_01";

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Overwritten with each location result.
     */
    private Location currentLocation;



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Updates are requested before the service enters the foreground.
        processLocation();
        Log.d("serviceTest", "service create");

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26 onward, so older versions skip creating
        // one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The launcher's action and category let a tap bring back the running map screen, where
        // another map screen would clear the open project.
        Intent notificationIntent = new Intent(this, map.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 and no flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(getString(R.string.TrackRemind))
                        .setContentText("GPS Track is logging...")     // the contents (※primary notification text)
                        .setWhen(System.currentTimeMillis())         // the timestamp for the notification
                        .setSmallIcon(R.drawable.icon_field_recording) // the status icon
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.icon_field_recording))
                        .setContentIntent(pendingIntent);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            builder.setChannelId(CHANNEL_ID); // Channel ID

        Notification notification = builder.build();

        // Move service into foreground mode, displaying status bar icon with accompanying notifcation
        startForeground(GPS_TRACKING_NOTIFICATION_ID, notification);



    }

    private void processLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // When a result holds several fixes, this takes the most recent one.
                currentLocation = locationResult.getLastLocation();
                String.valueOf(currentLocation.getLongitude());
                String.valueOf(currentLocation.getLatitude());
            }
        };

        configLocationRequest();
        // Without location permission the request throws SecurityException; this is logged, and
        // the service keeps running without updates.
        try {
            //new point comes, update the current location
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());

        } catch (SecurityException unlikely) {
            Log.e("error", Log.getStackTraceString(unlikely));
        }
    }

    private void configLocationRequest() {

        locationRequest = LocationRequest.create();

        //request GPS per 2 second
        locationRequest.setInterval(2000);
        // Setting the fastest interval to the normal one keeps updates at no more than one every 2
        // seconds, even when other apps request faster ones.
        locationRequest.setFastestInterval(2000);
        //request point only if user has moved 3(n) meters away from previous location
        locationRequest.setSmallestDisplacement(3f);

        // High accuracy favours GPS over network positioning.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent is not read, and the restart behaviour is the Service default.
        return super.onStartCommand(intent, flags, startId);
    }



    @Override
    public void onDestroy () {

        // Without this, the callback would keep receiving fixes after the service is gone.
        mFusedLocationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }



}
