package calbetor.chen.fieldrecording;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: a started map screen, its stand-in map, a new project, a location fix. */
final class TestSupport {

    private TestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher screen with the permissions it asks for granted, connected and with its map ready. */
    static map startMap() {
        return startMapController().get();
    }

    static ActivityController<map> startMapController() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<map> controller = Robolectric.buildActivity(map.class).setup();
        idle();
        return controller;
    }

    static GoogleMap googleMap(map activity) {
        final GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        ready[0] = googleMap;
                    }
                });
        idle();
        return ready[0];
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Menu "new project", the name typed into the dialog, OK. */
    static void newProject(map activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.new_project);
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.newProjectName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A GPS fix fed to Android's LocationManager, 10 s after the previous one. */
    static void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** The project's database on external storage, used as map uses an open project. */
    static void useProject(String name) {
        LitePalDB db = LitePalDB.fromDefault(name);
        db.setExternalStorage(true);
        map.currentDatabase = db;
        LitePal.use(db);
    }

    /** A saved attitude record of point `name`. */
    static Wp saveWp(String name, String ca, int dipDir, int dip) {
        Wp wp = new Wp();
        wp.setName(name);
        wp.setCa(ca);
        wp.setDipDir(dipDir);
        wp.setDipAngle(dip);
        wp.save();
        return wp;
    }
}
