/*
 * Robolectric tests drive the map activity through its floating button, the add-by-coordinates
 * menu dialog, the marker switches and the label button. They then check the saved InvPt rows, the
 * markers on the GoogleMap, toasts, dialogs and the intent that starts Input. Each test first
 * opens a project through the TestSupport and MapProjectTest helpers, because both add paths
 * refuse to work without one. Point markers and serial labels share the map and are told apart
 * only by z-index: labels sit at 1, and the marker and labels helpers split on that value. Rows
 * are looked up by serial with LitePal queries.
 */
package calbetor.chen.fieldrecording;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static calbetor.chen.fieldrecording.MapProjectTest.addPoint;
import static calbetor.chen.fieldrecording.MapProjectTest.clickOk;
import static calbetor.chen.fieldrecording.TestSupport.fix;
import static calbetor.chen.fieldrecording.TestSupport.googleMap;
import static calbetor.chen.fieldrecording.TestSupport.idle;
import static calbetor.chen.fieldrecording.TestSupport.latestDialog;
import static calbetor.chen.fieldrecording.TestSupport.newProject;
import static calbetor.chen.fieldrecording.TestSupport.startMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Map screen: points added by the button or by coordinates, their markers, info window, labels and drag. */
@RunWith(RobolectricTestRunner.class)
public class MapPointTest {

    /**
     * Clicks the floating button and then runs queued work, so any toast, dialog or started intent
     * is in place before the test reads it.
     */
    private static void clickFab(map activity) {
        activity.findViewById(R.id.floatingActionButton).performClick();
        idle();
    }

    /**
     * Reads the message of the newest dialog; String.valueOf turns a null message into the text
     * null instead of throwing.
     */
    private static String message() {
        return String.valueOf(shadowOf(latestDialog()).getMessage());
    }

    /**
     * Fetches the first InvPt row with this serial; get(0) throws when none exists, so a missing
     * point fails the test right here.
     */
    private static InvPt point(String serial) {
        return DataSupport.where("調查流水號 = ?", serial).find(InvPt.class).get(0);
    }

    /** The point marker (not the label) with this serial. */
    private static Marker marker(GoogleMap googleMap, String serial) {
        // Markers at z-index 1 are skipped because a label carries the same serial as its point's
        // title; null comes back when no point marker matches.
        for (Marker marker : googleMap.getMarkers()) {
            if (serial.equals(marker.getTitle()) && marker.getOptions().getZIndex() != 1f) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Collects the options of every z-index 1 marker in the order the map lists them; the label
     * test relies on index 1 being serial 0002, the second point added.
     */
    private static List<MarkerOptions> labels(GoogleMap googleMap) {
        List<MarkerOptions> labels = new ArrayList<>();
        for (Marker marker : googleMap.getMarkers()) {
            if (marker.getOptions().getZIndex() == 1f) {
                labels.add(marker.getOptions());
            }
        }
        return labels;
    }

    /**
     * Overwrites the bedding and lithology fields on the row with this serial and leaves its
     * coordinates alone. The dip angle is fixed at 30 and the lithologies at sandstone and shale,
     * and the info window texts checked below depend on these values.
     */
    private static void setBedding(String serial, String hasAttitude, int dipDirection) {
        InvPt values = new InvPt();
        values.set有無位態(hasAttitude);
        values.set層面傾向(dipDirection);
        values.set層面傾角(30);
        values.set主要岩性("sandstone");
        values.set次要岩性("shale");
        values.updateAll("調查流水號 = ?", serial);
    }

    @Test
    public void fabAddsPointAtTheFixAndOpensInputOnIt() {
        map activity = startMap();
        newProject(activity, "alpha");
        fix(23.5, 121.5);
        clickFab(activity);
        assertEquals("New point added.", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Input.class.getName(), intent.getComponent().getClassName());
        assertEquals("alpha", intent.getStringExtra("projectName:"));
        InvPt sent = (InvPt) intent.getSerializableExtra("invPt2Input:");
        InvPt saved = point("0001");
        assertEquals(saved.getId(), sent.getId());
        assertEquals(23.5, saved.get緯度(), 0);
        assertEquals(121.5, saved.get經度(), 0);
        assertTrue(saved.get調查時間().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("", saved.get主要岩性());

        // The next serial follows the highest one, not the last saved, and copies its recorder.
        InvPt values = new InvPt();
        values.set調查流水號("0009");
        values.set記錄者("Chen");
        values.updateAll("調查流水號 = ?", "0001");
        // Rows 0009 and 0005 now exist, with 0005 saved last; 9 plus 1 gives 0010, padded to four
        // digits, so the newer row must not win.
        map.dbAddPtData("0005", "Lee", 121, 23, "2024-01-01 10:00:00");
        fix(23.6, 121.6);
        clickFab(activity);
        InvPt next = (InvPt) shadowOf(activity).getNextStartedActivity().getSerializableExtra("invPt2Input:");
        assertEquals("0010", next.get調查流水號());
        assertEquals("Chen", point("0010").get記錄者());
        assertEquals(23.6, point("0010").get緯度(), 0);
    }

    @Test
    public void fabWarnsWithoutProjectOrFix() {
        map activity = startMap();
        clickFab(activity);
        assertEquals("Open or create a project first.", message());
        newProject(activity, "alpha");
        clickFab(activity);
        assertEquals("No GPS position yet.", message());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, DataSupport.findAll(InvPt.class).size());
    }

    @Test
    public void typedCoordinatesAddAPointWithoutOpeningInput() {
        map activity = startMap();
        newProject(activity, "alpha");
        shadowOf(activity).clickMenuItem(R.id.add_waypoint);
        idle();
        AlertDialog dialog = latestDialog();
        assertEquals("0001", ((TextView) dialog.findViewById(R.id.tv_manual_point_no)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_manual_longitude)).setText("121.25");
        ((EditText) dialog.findViewById(R.id.edt_manual_latitude)).setText("23.75");
        clickOk();
        assertEquals(23.75, point("0001").get緯度(), 0);
        assertEquals(121.25, point("0001").get經度(), 0);
        GoogleMap googleMap = googleMap(activity);
        assertEquals(new LatLng(23.75, 121.25), googleMap.getCameraPosition().target);
        assertEquals(new LatLng(23.75, 121.25), marker(googleMap, "0001").getPosition());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void typedCoordinatesMustBeGivenAndInRange() {
        map activity = startMap();
        newProject(activity, "alpha");
        addPoint(activity, "", "23");
        assertEquals("Enter a longitude and a latitude.", ShadowToast.getTextOfLatestToast());
        addPoint(activity, "121", "");
        assertEquals("Enter a longitude and a latitude.", ShadowToast.getTextOfLatestToast());
        addPoint(activity, "180.5", "0");
        assertEquals("Longitude or latitude out of range.", ShadowToast.getTextOfLatestToast());
        addPoint(activity, "0", "-84.6");
        assertEquals("Longitude or latitude out of range.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataSupport.findAll(InvPt.class).size());
        addPoint(activity, "-180", "84.5");
        assertEquals(1, DataSupport.findAll(InvPt.class).size());
    }

    @Test
    public void panGoesToTheLastPoint() {
        map activity = startMap();
        shadowOf(activity).clickMenuItem(R.id.pan_to_last_point);
        assertEquals("Open a project first.", ShadowToast.getTextOfLatestToast());
        newProject(activity, "alpha");
        shadowOf(activity).clickMenuItem(R.id.pan_to_last_point);
        assertEquals("This project has no points.", ShadowToast.getTextOfLatestToast());
        fix(23.5, 121.5);
        clickFab(activity);
        fix(22.5, 120.5);
        clickFab(activity);
        GoogleMap googleMap = googleMap(activity);
        assertFalse(new LatLng(22.5, 120.5).equals(googleMap.getCameraPosition().target));
        shadowOf(activity).clickMenuItem(R.id.pan_to_last_point);
        assertEquals(new LatLng(22.5, 120.5), googleMap.getCameraPosition().target);
    }

    @Test
    public void markersShowTheDipIconAndTheInfoWindowOpensInput() {
        // The controller is kept so the activity can be cycled below, because setBedding writes
        // only the database and the markers drawn before it lack the dip data.
        ActivityController<map> controller = TestSupport.startMapController();
        map activity = controller.get();
        newProject(activity, "alpha");
        addPoint(activity, "121.5", "23.5");
        addPoint(activity, "121.6", "23.6");
        addPoint(activity, "121.7", "23.7");
        setBedding("0001", "Yes", 120);
        setBedding("0002", "Yes", 90);
        // Back from Input, the markers are rebuilt from the database.
        controller.pause().stop().restart();
        idle();
        GoogleMap googleMap = googleMap(activity);

        // A point with attitude Yes gets the flat dip icon, rotated by its dip direction of 120
        // degrees and anchored at its bottom centre (0.5, 1). Point 0003 has no bedding set and
        // keeps the default icon, which is not flat.
        MarkerOptions dip = marker(googleMap, "0001").getOptions();
        assertEquals(R.drawable.dip, dip.getIcon().getResourceId());
        assertTrue(dip.isFlat());
        assertEquals(120f, dip.getRotation(), 0f);
        assertEquals(0.5f, dip.getAnchorU(), 0f);
        assertEquals(1f, dip.getAnchorV(), 0f);
        assertNull(marker(googleMap, "0003").getOptions().getIcon());
        assertFalse(marker(googleMap, "0003").getOptions().isFlat());

        GoogleMap.InfoWindowAdapter adapter = googleMap.getInfoWindowAdapter();
        // The content lists main/secondary lithology, the bedding, then longitude and latitude to
        // six decimals. Dip direction 120 with dip 30 prints as N30E/30E and dip direction 90
        // prints as Dip due E 30°. Point 0003 has empty lithologies and no attitude, so it prints
        // a lone slash and No bedding attitude.
        assertEquals("sandstone/shale\nBedding: N30E/30E\nLongitude: 121.500000\nLatitude: 23.500000\n",
                ((TextView) adapter.getInfoWindow(marker(googleMap, "0001")).findViewById(R.id.info_content)).getText().toString());
        assertEquals("0002", ((TextView) adapter.getInfoWindow(marker(googleMap, "0002")).findViewById(R.id.info_title)).getText().toString());
        assertEquals("sandstone/shale\nBedding: Dip due E 30°\nLongitude: 121.600000\nLatitude: 23.600000\n",
                ((TextView) adapter.getInfoWindow(marker(googleMap, "0002")).findViewById(R.id.info_content)).getText().toString());
        assertEquals("/\nNo bedding attitude\nLongitude: 121.700000\nLatitude: 23.700000\n",
                ((TextView) adapter.getInfoWindow(marker(googleMap, "0003")).findViewById(R.id.info_content)).getText().toString());

        // Clicking the info window of 0002 opens Input with that row's id and the project name,
        // the same extras the floating button sends.
        googleMap.getOnInfoWindowClickListener().onInfoWindowClick(marker(googleMap, "0002"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Input.class.getName(), intent.getComponent().getClassName());
        assertEquals(point("0002").getId(), ((InvPt) intent.getSerializableExtra("invPt2Input:")).getId());
        assertEquals("alpha", intent.getStringExtra("projectName:"));
    }

    @Test
    public void labelButtonShowsAndHidesSerialLabels() {
        map activity = startMap();
        newProject(activity, "alpha");
        addPoint(activity, "121.5", "23.5");
        addPoint(activity, "121.6", "23.6");
        GoogleMap googleMap = googleMap(activity);
        activity.findViewById(R.id.btn_showMarkerInfo).performClick();
        List<MarkerOptions> labels = labels(googleMap);
        assertEquals(2, labels.size());
        assertEquals("0002", labels.get(1).getTitle());
        assertEquals(new LatLng(23.6, 121.6), labels.get(1).getPosition());
        assertTrue(labels.get(0).isVisible() && labels.get(0).getIcon().getBitmap() != null);
        activity.findViewById(R.id.btn_showMarkerInfo).performClick();
        assertFalse(labels(googleMap).get(0).isVisible());
        assertFalse(labels(googleMap).get(1).isVisible());
    }

    @Test
    public void labelButtonWarnsWithoutProjectOrPoints() {
        // The label button warns about a missing project, then about missing points, both on a
        // fresh project and after delete all. ShadowToast.reset clears the older toast, so each
        // check sees only the newest one, and no label marker is left after deleting.
        map activity = startMap();
        activity.findViewById(R.id.btn_showMarkerInfo).performClick();
        assertEquals("Open or create a project first.", ShadowToast.getTextOfLatestToast());
        newProject(activity, "alpha");
        ShadowToast.reset();
        activity.findViewById(R.id.btn_showMarkerInfo).performClick();
        assertEquals("No points on the map.", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        idle();
        clickOk();
        ShadowToast.reset();
        activity.findViewById(R.id.btn_showMarkerInfo).performClick();
        assertEquals("No points on the map.", ShadowToast.getTextOfLatestToast());
        assertTrue(labels(googleMap(activity)).isEmpty());
    }

    @Test
    public void markersHideAndADragMovesThePointOrGoesBack() {
        map activity = startMap();
        newProject(activity, "alpha");
        addPoint(activity, "121.5", "23.5");
        // A Wp row named with the point's serial and placed at the same spot lets the test check
        // that a confirmed drag moves it too.
        Wp wp = new Wp();
        wp.setName("0001");
        wp.setLongitude(121.5);
        wp.setLatitude(23.5);
        wp.save();
        GoogleMap googleMap = googleMap(activity);
        ((Switch) activity.findViewById(R.id.marker_show_switch)).performClick();
        assertFalse(marker(googleMap, "0001").getOptions().isVisible());
        ((Switch) activity.findViewById(R.id.marker_show_switch)).performClick();
        assertFalse(marker(googleMap, "0001").getOptions().isDraggable());
        ((Switch) activity.findViewById(R.id.marker_draggable)).performClick();
        Marker dragged = marker(googleMap, "0001");
        assertTrue(dragged.getOptions().isVisible() && dragged.getOptions().isDraggable());

        // Robolectric makes no drag gesture, so the listener is called by hand around setPosition;
        // drag end asks for confirmation in a dialog whose title names the serial.
        GoogleMap.OnMarkerDragListener listener = googleMap.getOnMarkerDragListener();
        listener.onMarkerDragStart(dragged);
        dragged.setPosition(new LatLng(24.0, 122.0));
        listener.onMarkerDragEnd(dragged);
        idle();
        assertEquals("Move point 0001?", String.valueOf(shadowOf(latestDialog()).getTitle()));
        clickOk();
        // OK writes 24.0, 122.0 to the InvPt row and to the matching Wp row, and the label moves
        // with the point.
        assertEquals(24.0, point("0001").get緯度(), 0);
        assertEquals(122.0, point("0001").get經度(), 0);
        Wp moved = DataSupport.findAll(Wp.class).get(0);
        assertEquals(24.0, moved.getLatitude(), 0);
        assertEquals(122.0, moved.getLongitude(), 0);
        assertEquals(new LatLng(24.0, 122.0), labels(googleMap).get(0).getPosition());

        // The marker is looked up afresh before a second drag to 25.0, 123.0. That drag is
        // cancelled with the negative button, which puts the marker back at 24.0, 122.0 and leaves
        // both tables unchanged.
        dragged = marker(googleMap, "0001");
        listener.onMarkerDragStart(dragged);
        dragged.setPosition(new LatLng(25.0, 123.0));
        listener.onMarkerDragEnd(dragged);
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(new LatLng(24.0, 122.0), marker(googleMap, "0001").getPosition());
        assertEquals(24.0, point("0001").get緯度(), 0);
        assertEquals(24.0, DataSupport.findAll(Wp.class).get(0).getLatitude(), 0);
    }
}
