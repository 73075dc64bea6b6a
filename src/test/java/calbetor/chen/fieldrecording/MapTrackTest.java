/*
 * Robolectric tests of the map screen's drawer switches, GPS track logging, stored history tracks,
 * GPX export and distance ruler. Each test starts the screen and gets its GoogleMap. It then
 * drives the screen by clicking views, feeding fixes through TestSupport.fix and calling the map's
 * listeners directly. Logging needs an open project and a known fix before its switch turns on.
 * History tracks come from Gps rows written directly with saveGps. The line colour tells the kinds
 * apart: blue for the live track, red for history and green for the ruler.
 */
package calbetor.chen.fieldrecording;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's map switches, GPS track logging, history tracks, GPX export and the ruler. */
@RunWith(RobolectricTestRunner.class)
public class MapTrackTest {

    private static void click(map activity, int id) {
        // idle() after the click lets work posted by the click run before the test reads the
        // result.
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static String text(map activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Stores one Gps row directly. Rows sharing a track name form one history track, in the order
     * they are saved.
     */
    private static void saveGps(String track, double latitude, double longitude, String utcTime) {
        Gps gps = new Gps();
        gps.setTkName(track);
        gps.setLatitude(latitude);
        gps.setLongitude(longitude);
        gps.setUtcTime(utcTime);
        gps.save();
    }

    @Test
    public void drawerSwitchesSetTheMapsControlsAndLayer() {
        map activity = TestSupport.startMap();
        GoogleMap googleMap = TestSupport.googleMap(activity);
        UiSettings ui = googleMap.getUiSettings();
        assertTrue(googleMap.isMyLocationEnabled());
        int[] ids = {R.id.zoom_button_switch, R.id.compass_switch, R.id.scroll_gestures_switch, R.id.zoom_gestures_switch,
                R.id.tilt_gestures_switch, R.id.rotate_gestures_switch, R.id.mylocation_button_switch, R.id.mylocation_layer_switch};
        // Each of the eight switches is clicked once. Afterwards every control reads false,
        // including the my-location layer, which read true before.
        for (int id : ids) {
            click(activity, id);
        }
        assertFalse(ui.isZoomControlsEnabled());
        assertFalse(ui.isCompassEnabled());
        assertFalse(ui.isScrollGesturesEnabled());
        assertFalse(ui.isZoomGesturesEnabled());
        assertFalse(ui.isTiltGesturesEnabled());
        assertFalse(ui.isRotateGesturesEnabled());
        assertFalse(ui.isMyLocationButtonEnabled());
        assertFalse(googleMap.isMyLocationEnabled());
    }

    /** The user's answer to the location permission dialog the screen last opened. */
    private static void answerLocationPermission(map activity, boolean granted) {
        // Granting in the shadow application first makes later permission checks pass, as they
        // would after a real grant.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // These are the extras Android reads from a permission request's result to call
        // onRequestPermissionsResult with the names and grant results.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The answer is delivered against the last request the activity started for a result,
        // which is the pending permission request.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        TestSupport.idle();
    }

    @Test
    public void myLocationLayerWaitsForTheLocationPermission() {
        // Permission is not granted here, so starting the screen asks for it. The denial below
        // gives the no-permission toast and leaves the layer switch off.
        map activity = Robolectric.buildActivity(map.class).setup().get();
        TestSupport.idle();
        GoogleMap googleMap = TestSupport.googleMap(activity);
        answerLocationPermission(activity, false);
        assertEquals(activity.getString(R.string.map_msg_noGPSPermission), ShadowToast.getTextOfLatestToast());
        Switch layer = (Switch) activity.findViewById(R.id.mylocation_layer_switch);
        assertFalse(layer.isChecked());
        layer.performClick();
        // Turning the layer on while permission is missing asks again with request code 100. The
        // layer stays off until the grant arrives.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(googleMap.isMyLocationEnabled());
        answerLocationPermission(activity, true);
        assertTrue(googleMap.isMyLocationEnabled());
    }

    @Test
    public void autoMoveFollowsEachFixOnlyWhileOn() {
        map activity = TestSupport.startMap();
        GoogleMap googleMap = TestSupport.googleMap(activity);
        // While auto-move is off, a fix leaves the camera at its starting target.
        TestSupport.fix(24.0, 121.0);
        assertEquals(new LatLng(25.051798, 121.563557), googleMap.getCameraPosition().target);
        click(activity, R.id.map_automove);
        TestSupport.fix(24.01, 121.01);
        // With auto-move on, the camera centres on each fix and keeps the starting zoom of 10.
        assertEquals(new LatLng(24.01, 121.01), googleMap.getCameraPosition().target);
        assertEquals(10f, googleMap.getCameraPosition().zoom, 0f);
        click(activity, R.id.map_automove);
        TestSupport.fix(24.02, 121.02);
        // With auto-move off again, the camera stays at the last followed fix, 24.01, 121.01.
        assertEquals(new LatLng(24.01, 121.01), googleMap.getCameraPosition().target);
    }

    @Test
    public void loggingStoresEachFixUnderItsStartTimeInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        map activity = TestSupport.startMap();
        GoogleMap googleMap = TestSupport.googleMap(activity);
        TestSupport.newProject(activity, "trk");
        click(activity, R.id.btn_track);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.track_table).getVisibility());
        // This fix comes before logging starts and is not stored. Only the two fixes after the
        // switch become rows.
        TestSupport.fix(24.0, 121.0);
        // The track name is the local time logging started, taken to the second just before the
        // click. The assert assumes the click falls in the same second.
        String start = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
        click(activity, R.id.trackLogging_switch);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GPSTrackingService.class.getName(), service.getComponent().getClassName());
        // Building the started service with create() checks that it moves itself to the foreground
        // with a notification.
        GPSTrackingService running = Robolectric.buildService(GPSTrackingService.class, service).create().get();
        assertNotNull(shadowOf(running).getLastForegroundNotification());
        TestSupport.fix(24.001, 121.0);
        TestSupport.fix(24.002, 121.0);
        // Each row's UTC time is the local clock minus eight hours in ISO form. For example, a fix
        // at 10:00:00 local is stored as 02:00:00Z of the same day.
        String utc = DateFormat.format("yyyy-MM-dd'T'kk:mm:ss'Z'", System.currentTimeMillis() - 8 * 3600 * 1000L).toString();
        List<Gps> rows = DataSupport.findAll(Gps.class);
        assertEquals(2, rows.size());
        assertEquals(start, rows.get(0).getTkName());
        assertEquals(start, rows.get(1).getTkName());
        assertEquals(24.002, rows.get(1).getLatitude(), 0);
        assertEquals(utc, rows.get(1).getUtcTime());
        // The live line is blue and holds only the logged fixes, in order.
        Polyline live = googleMap.getPolylines().get(0);
        assertEquals(Arrays.asList(new LatLng(24.001, 121.0), new LatLng(24.002, 121.0)), live.getOptions().getPoints());
        assertEquals(Color.BLUE, live.getOptions().getColor());
        // Turning logging off stops the service and removes the live line. The later fix at 24.003
        // adds no row.
        click(activity, R.id.trackLogging_switch);
        assertEquals(GPSTrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, googleMap.getPolylines().size());
        TestSupport.fix(24.003, 121.0);
        assertEquals(2, DataSupport.findAll(Gps.class).size());
        // The track button toggles the track panel: the first click shows it and the second hides
        // it.
        click(activity, R.id.btn_track);
        assertEquals(View.GONE, activity.findViewById(R.id.track_table).getVisibility());
    }

    @Test
    public void liveLineFollowsItsVisibilitySwitch() {
        map activity = TestSupport.startMap();
        GoogleMap googleMap = TestSupport.googleMap(activity);
        TestSupport.newProject(activity, "show");
        TestSupport.fix(24.0, 121.0);
        click(activity, R.id.trackLogging_switch);
        TestSupport.fix(24.001, 121.0);
        // Hiding the line must hold through the next fix, with no second line and no return to
        // visible.
        click(activity, R.id.showTrack_switch);
        assertFalse(googleMap.getPolylines().get(0).isVisible());
        TestSupport.fix(24.002, 121.0);
        assertEquals(1, googleMap.getPolylines().size());
        assertFalse(googleMap.getPolylines().get(0).isVisible());
        click(activity, R.id.showTrack_switch);
        assertTrue(googleMap.getPolylines().get(0).isVisible());
    }

    @Test
    public void loggingWithoutFixOrProjectTurnsBackOff() {
        map activity = TestSupport.startMap();
        TestSupport.newProject(activity, "nofix");
        Switch logging = (Switch) activity.findViewById(R.id.trackLogging_switch);
        // With no fix known yet, the switch shows the no-GPS toast and unchecks itself.
        logging.performClick();
        assertEquals("尚未取得GPS資訊", ShadowToast.getTextOfLatestToast());
        assertFalse(logging.isChecked());
        TestSupport.fix(24.0, 121.0);
        // A fresh screen with no project open. A fix then arrives, so this time the refusal is for
        // the missing project.
        activity = TestSupport.startMap();
        TestSupport.fix(24.001, 121.0);
        logging = (Switch) activity.findViewById(R.id.trackLogging_switch);
        logging.performClick();
        assertEquals("專案尚未開啟，無法記錄", ShadowToast.getTextOfLatestToast());
        assertFalse(logging.isChecked());
        // Neither refusal started the tracking service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void loggingGoesOnWhenTheScreenTurns() {
        ActivityController<map> controller = TestSupport.startMapController();
        TestSupport.newProject(controller.get(), "turn");
        TestSupport.fix(24.0, 121.0);
        click(controller.get(), R.id.trackLogging_switch);
        Bundle saved = new Bundle();
        // Saving state and destroying the activity mimics a screen turn. The new activity is built
        // from the saved bundle.
        controller.saveInstanceState(saved).pause().stop().destroy();
        map turned = Robolectric.buildActivity(map.class).setup(saved).get();
        TestSupport.idle();
        // The switch comes back checked and logging goes on. The fix before logging made no row,
        // so the single row is the fix after the turn.
        assertTrue(((Switch) turned.findViewById(R.id.trackLogging_switch)).isChecked());
        TestSupport.fix(24.001, 121.0);
        assertEquals(1, DataSupport.findAll(Gps.class).size());
    }

    @Test
    public void historyTracksLoadAsOneRedLineEachAndRemove() {
        map activity = TestSupport.startMap();
        GoogleMap googleMap = TestSupport.googleMap(activity);
        TestSupport.newProject(activity, "hist");
        // Tracks a and b are interleaved in save order. a's two points must still come out as one
        // line, in save order.
        saveGps("a", 24.0, 121.0, "");
        saveGps("b", 25.0, 122.0, "");
        saveGps("a", 24.1, 121.1, "");
        click(activity, R.id.btn_loadHistoryTrack);
        // Loading twice still gives two lines, one per track name, so a second load does not stack
        // duplicates.
        click(activity, R.id.btn_loadHistoryTrack);
        assertEquals(activity.getString(R.string.map_msg_loadGPSTrack), ShadowToast.getTextOfLatestToast());
        List<Polyline> lines = googleMap.getPolylines();
        assertEquals(2, lines.size());
        for (Polyline line : lines) {
            assertEquals(Color.RED, line.getOptions().getColor());
            List<LatLng> points = line.getOptions().getPoints();
            // The order of the two lines is not fixed, so each line is identified by its point
            // count.
            if (points.size() == 2) {
                assertEquals(Arrays.asList(new LatLng(24.0, 121.0), new LatLng(24.1, 121.1)), points);
            } else {
                assertEquals(Arrays.asList(new LatLng(25.0, 122.0)), points);
            }
        }
        // Remove clears all history lines and confirms with a toast.
        click(activity, R.id.btn_removeHistoryTrack);
        assertEquals(0, googleMap.getPolylines().size());
        assertEquals(activity.getString(R.string.map_msg_trunOffGPStrack), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackButtonsNeedAProjectAndStoredTracks() {
        map activity = TestSupport.startMap();
        // With no project open, both load and export refuse with the no-project toast.
        click(activity, R.id.btn_loadHistoryTrack);
        assertEquals(activity.getString(R.string.map_msg_noProject), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btn_exportGPX);
        assertEquals(activity.getString(R.string.map_msg_noProject), ShadowToast.getTextOfLatestToast());
        TestSupport.newProject(activity, "empty");
        click(activity, R.id.btn_loadHistoryTrack);
        assertEquals(activity.getString(R.string.map_msg_noTrackInDatabase), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btn_exportGPX);
        assertEquals(activity.getString(R.string.map_msg_noTrackInDatabase), ShadowToast.getTextOfLatestToast());
        // An empty project gives the no-track toast and writes no GPX file.
        assertFalse(gpxFile("empty").exists());
        int toasts = ShadowToast.shownToastCount();
        // Remove with nothing loaded shows no toast at all.
        click(activity, R.id.btn_removeHistoryTrack);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * The GPX export path is Documents/GeologyRecord/GPX/<project>.gpx under public storage.
     */
    private static File gpxFile(String project) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "GeologyRecord/GPX/" + project + ".gpx");
    }

    @Test
    public void gpxExportWritesEachTracksPoints() throws IOException {
        map activity = TestSupport.startMap();
        TestSupport.newProject(activity, "gpx");
        saveGps("a", 24.0, 121.0, "2020-01-01T01:00:00Z");
        saveGps("b", 25.0, 122.0, "2020-01-02T01:00:00Z");
        saveGps("a", 24.1, 121.1, "2020-01-01T01:00:10Z");
        click(activity, R.id.btn_exportGPX);
        // Exporting twice must leave the header only once, so the second export replaces the file
        // rather than appending to it.
        click(activity, R.id.btn_exportGPX);
        assertEquals(activity.getString(R.string.map_msg_exportGPStrack), ShadowToast.getTextOfLatestToast());
        String gpx = new String(Files.readAllBytes(gpxFile("gpx").toPath()), StandardCharsets.UTF_8);
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><gpx version=\"1.1\" creator=\"GeologyRecordAPP\">";
        assertTrue(gpx.startsWith(head));
        assertEquals(-1, gpx.indexOf(head, 1));
        assertTrue(gpx.endsWith("</trk></gpx>"));
        // String.matches needs the whole file to match, and . does not match line breaks, so the
        // file must be a single line. Track order is free, hence the [01] number. The point names
        // 1, 3 and 2 follow the order the rows were saved, not their place within a track.
        assertTrue(gpx.matches(".*<trk><name>a</name><number>[01]</number><trkseg>"
                + "<trkpt lat=\"24.0\" lon=\"121.0\"><time>2020-01-01T01:00:00Z</time><name>1</name></trkpt>"
                + "<trkpt lat=\"24.1\" lon=\"121.1\"><time>2020-01-01T01:00:10Z</time><name>3</name></trkpt></trkseg></trk>.*"));
        assertTrue(gpx.matches(".*<trk><name>b</name><number>[01]</number><trkseg>"
                + "<trkpt lat=\"25.0\" lon=\"122.0\"><time>2020-01-02T01:00:00Z</time><name>2</name></trkpt></trkseg></trk>.*"));
    }

    @Test
    public void rulerMeasuresBetweenTwoMapTapsAndMovesOnlyTheEnd() {
        map activity = TestSupport.startMap();
        GoogleMap googleMap = TestSupport.googleMap(activity);
        click(activity, R.id.btn_measure);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.measure_table).getVisibility());
        assertEquals(activity.getString(R.string.map_msg_clickMeasureStart), text(activity, R.id.measure_distance_text));
        // Taps go straight to the listener the ruler installed. The first tap sets the start and
        // the second sets the end.
        googleMap.getOnMapClickListener().onMapClick(new LatLng(0, 0));
        assertEquals(activity.getString(R.string.map_msg_clickMeasureEnd), text(activity, R.id.measure_distance_text));
        googleMap.getOnMapClickListener().onMapClick(new LatLng(0, 0.001));
        // 0.001 degree of longitude on the equator is about 111.2 m, shown with two decimals.
        assertEquals("meters: 111.20", text(activity, R.id.measure_distance_text));
        Polyline line = googleMap.getPolylines().get(0);
        assertEquals(Color.GREEN, line.getOptions().getColor());
        assertEquals(Arrays.asList(new LatLng(0, 0), new LatLng(0, 0.001)), line.getOptions().getPoints());
        // A third tap moves only the end. There is still one green line from the first tap, now
        // 0.002 degree long, giving 222.39 m.
        googleMap.getOnMapClickListener().onMapClick(new LatLng(0, 0.002));
        assertEquals("meters: 222.39", text(activity, R.id.measure_distance_text));
        assertEquals(1, googleMap.getPolylines().size());
        assertEquals(Arrays.asList(new LatLng(0, 0), new LatLng(0, 0.002)), googleMap.getPolylines().get(0).getOptions().getPoints());
        // Three markers: the original one plus the ruler's start and end.
        assertEquals(3, googleMap.getMarkers().size());
    }

    @Test
    public void rulerMeasuresToATappedMarkerAndOffRestoresTheTaps() {
        map activity = TestSupport.startMap();
        GoogleMap googleMap = TestSupport.googleMap(activity);
        // Before the ruler there is no map click listener. The ruler then clears the POI listener
        // and installs its own map and marker listeners.
        assertNull(googleMap.getOnMapClickListener());
        Marker marker = googleMap.getMarkers().get(0);
        click(activity, R.id.btn_measure);
        assertNull(googleMap.getOnPoiClickListener());
        // The expected 111.20 m fits a start 0.001 degree of latitude south of the marker.
        googleMap.getOnMapClickListener().onMapClick(new LatLng(25.050798, 121.563557));
        // Returning true consumes the tap, so the map skips its own marker-click handling and the
        // marker becomes the end point.
        assertTrue(googleMap.getOnMarkerClickListener().onMarkerClick(marker));
        assertEquals("meters: 111.20", text(activity, R.id.measure_distance_text));
        assertEquals(marker.getPosition(), googleMap.getPolylines().get(0).getOptions().getPoints().get(1));
        // Turning the ruler off hides its panel and drops both of its listeners. POI taps go back
        // to the activity, and the ruler's line and markers are removed, leaving only the original
        // marker.
        click(activity, R.id.btn_measure_off);
        assertEquals(View.GONE, activity.findViewById(R.id.measure_table).getVisibility());
        assertNull(googleMap.getOnMapClickListener());
        assertNull(googleMap.getOnMarkerClickListener());
        assertSame(activity, googleMap.getOnPoiClickListener());
        assertEquals(0, googleMap.getPolylines().size());
        assertEquals(Arrays.asList(marker), googleMap.getMarkers());
    }
}
