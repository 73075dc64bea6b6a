/*
 * Robolectric tests of the map activity's project handling: the folders and database files made at
 * start-up, creating, opening and deleting per-project LitePal databases, deleting all points,
 * leaving with the back key, and rebuilding the screen from saved state. Files are checked in two
 * places: the GeologyRecord folder under public Documents, and the app's external databases
 * folder, where each project is name.db. MapPointTest also uses the static helpers addPoint,
 * clickOk and titles. Several tests check that adding, exporting and deleting only show a toast
 * while no project is open.
 */
package calbetor.chen.fieldrecording;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static calbetor.chen.fieldrecording.TestSupport.googleMap;
import static calbetor.chen.fieldrecording.TestSupport.idle;
import static calbetor.chen.fieldrecording.TestSupport.latestDialog;
import static calbetor.chen.fieldrecording.TestSupport.newProject;
import static calbetor.chen.fieldrecording.TestSupport.startMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Map screen: start-up, new, open and delete project, delete all points, exit, recreation. */
@RunWith(RobolectricTestRunner.class)
public class MapProjectTest {

    /**
     * The GeologyRecord folder under the public Documents directory; start-up makes the map,
     * photo, stereo and GPX subfolders inside it.
     */
    static File geologyRecord() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "GeologyRecord");
    }

    /**
     * The path where a project's LitePal database is expected: the app's external files dir, then
     * databases/name.db. The default database is named fieldrecording.
     */
    static File database(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "databases/" + name + ".db");
    }

    /** Menu "add point by coordinates", the two values typed, OK. */
    static void addPoint(map activity, String longitude, String latitude) {
        shadowOf(activity).clickMenuItem(R.id.add_waypoint);
        idle();
        AlertDialog dialog = latestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.edt_manual_longitude)).setText(longitude);
        ((android.widget.EditText) dialog.findViewById(R.id.edt_manual_latitude)).setText(latitude);
        // The positive button is pressed on this same dialog; the idle that follows lets the save,
        // the marker and any toast land before the caller checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Presses OK on whichever dialog opened last, then runs queued work.
     */
    static void clickOk() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Titles of every marker in map order, labels included, so a point whose label is shown
     * appears twice.
     */
    static List<String> titles(GoogleMap googleMap) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : googleMap.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * The toolbar title, which shows either the open project's name or the activity's default
     * title.
     */
    private static String title(map activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void startUpMakesTheFoldersAndUsesTheDefaultDatabase() throws Exception {
        // A file placed in the old 地質記錄 folder must show up in GeologyRecord. The database
        // selected with LitePal.use before start-up must not be created, and the default one is
        // used in its place.
        File legacy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "地質記錄/old-wp.txt");
        legacy.getParentFile().mkdirs();
        legacy.createNewFile();
        LitePal.use(LitePalDB.fromDefault("leftOver"));
        startMap();
        for (String folder : new String[]{"", "map", "photo", "stereo", "GPX"}) {
            assertTrue(folder, new File(geologyRecord(), folder).isDirectory());
        }
        assertTrue(new File(geologyRecord(), "old-wp.txt").exists());
        // The query makes LitePal create the default database file, so the test can then check
        // that the file exists.
        DataSupport.findAll(InvPt.class);
        assertTrue(database("fieldrecording").exists());
        assertFalse(database("leftOver").exists());
        // Start-up stores the process id under PID in the data preferences.
        assertEquals(android.os.Process.myPid(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("data", Context.MODE_PRIVATE).getInt("PID", 0));
    }

    @Test
    public void withoutStoragePermissionNoFolderIsMade() {
        // Built directly, without the startMap helper, the screen makes no GeologyRecord folder.
        Robolectric.buildActivity(map.class).setup();
        idle();
        assertFalse(geologyRecord().exists());
    }

    @Test
    public void newProjectOpensItsOwnDatabase() {
        map activity = startMap();
        newProject(activity, "alpha");
        assertEquals("Project alpha created.", ShadowToast.getTextOfLatestToast());
        assertEquals("alpha", title(activity));
        addPoint(activity, "121.5", "23.5");
        assertTrue(database("alpha").exists());
        assertEquals(1, DataSupport.findAll(InvPt.class).size());
    }

    @Test
    public void refusedNamesLeaveNoProjectOpen() throws Exception {
        // An existing alpha.db makes the name taken. That refusal, like an empty name, leaves no
        // project open, so adding and exporting only warn and the title stays the default one.
        database("alpha").getParentFile().mkdirs();
        database("alpha").createNewFile();
        map activity = startMap();
        newProject(activity, "alpha");
        assertEquals("A project with this name already exists.", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.add_waypoint);
        assertEquals("Open a project before adding points.", ShadowToast.getTextOfLatestToast());
        newProject(activity, "");
        assertEquals("Enter a project name.", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.export_project);
        assertEquals("Open a project to export.", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.title_activity_map), title(activity));
    }

    @Test
    public void openProjectListsOnlyProjectsAndSwitchesToTheChosenOne() throws Exception {
        map activity = startMap();
        newProject(activity, "alpha");
        addPoint(activity, "121.5", "23.5");
        newProject(activity, "beta");
        addPoint(activity, "120.5", "22.5");
        addPoint(activity, "120.6", "22.6");
        // A journal file and the default fieldrecording.db sit beside the project files, but the
        // list must leave both out.
        new File(database("alpha").getPath() + "-journal").createNewFile();
        new File(database("fieldrecording").getPath()).createNewFile();
        shadowOf(activity).clickMenuItem(R.id.old_project);
        idle();
        Spinner spinner = (Spinner) latestDialog().findViewById(R.id.select_project_spinner);
        List<String> projects = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            projects.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        // The selection is set before sorting because indexOf has to use the spinner's own order;
        // after sorting, the index could point at another project.
        spinner.setSelection(projects.indexOf("alpha"));
        Collections.sort(projects);
        assertEquals(Arrays.asList("alpha", "beta"), projects);
        clickOk();
        assertEquals("Project alpha opened.", ShadowToast.getTextOfLatestToast());
        assertEquals("alpha", title(activity));
        // Switching to alpha shows only its single point beside the Default Location marker, and
        // queries now read alpha.db, which holds one row.
        assertEquals(Arrays.asList("Default Location", "0001"), titles(googleMap(activity)));
        assertEquals(1, DataSupport.findAll(InvPt.class).size());
    }

    @Test
    public void openProjectWithNoProjectOnlyWarns() {
        map activity = startMap();
        shadowOf(activity).clickMenuItem(R.id.old_project);
        idle();
        clickOk();
        assertEquals("There is no project to open.", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.title_activity_map), title(activity));
    }

    @Test
    public void deleteProjectRemovesItsDatabaseFilesAndClosesIt() {
        map activity = startMap();
        newProject(activity, "alpha");
        addPoint(activity, "121.5", "23.5");
        assertTrue(database("alpha").exists());
        shadowOf(activity).clickMenuItem(R.id.delete);
        idle();
        clickOk();
        assertEquals("Project alpha deleted.", ShadowToast.getTextOfLatestToast());
        // No file whose name starts with alpha is left in the databases folder. The project is
        // closed, the map keeps only the Default Location marker, and adding a point warns again.
        File[] left = database("alpha").getParentFile().listFiles((dir, name) -> name.startsWith("alpha"));
        assertEquals(0, left.length);
        assertEquals(activity.getString(R.string.title_activity_map), title(activity));
        assertEquals(Arrays.asList("Default Location"), titles(googleMap(activity)));
        shadowOf(activity).clickMenuItem(R.id.add_waypoint);
        assertEquals("Open a project before adding points.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllPointsEmptiesPointsAndAttitudes() {
        map activity = startMap();
        newProject(activity, "alpha");
        addPoint(activity, "121.5", "23.5");
        addPoint(activity, "121.6", "23.6");
        Wp wp = new Wp();
        wp.setName("0001");
        wp.save();
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        idle();
        clickOk();
        assertEquals(0, DataSupport.findAll(InvPt.class).size());
        assertEquals(0, DataSupport.findAll(Wp.class).size());
        assertEquals(Arrays.asList("Default Location"), titles(googleMap(activity)));
        assertTrue(database("alpha").exists());
    }

    @Test
    public void deletingWithNoProjectOpenOnlyWarns() {
        map activity = startMap();
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        assertEquals("No project is open.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.delete);
        assertEquals("No project is open.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backThenOkDeletesTheDefaultDatabaseAndFinishes() {
        map activity = startMap();
        DataSupport.findAll(InvPt.class);
        assertTrue(database("fieldrecording").exists());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(activity.isFinishing());
        clickOk();
        assertTrue(activity.isFinishing());
        assertFalse(database("fieldrecording").exists());
        assertEquals(0, RuntimeEnvironment.getApplication()
                .getSharedPreferences("data", Context.MODE_PRIVATE).getInt("PID", -1));
    }

    @Test
    public void customMapItemOpensOnlyTheChooser() {
        map activity = startMap();
        shadowOf(activity).clickMenuItem(R.id.select_custom_map);
        idle();
        assertTrue(latestDialog().findViewById(R.id.select_map_spinner) != null);
        assertFalse(ShadowToast.showedToast("Overlay a custom map first."));
        assertEquals(View.GONE, activity.findViewById(R.id.transparency_control).getVisibility());
    }

    @Test
    public void recreatedScreenKeepsProjectSwitchesOverlayAndBaseMap() {
        ActivityController<map> controller = TestSupport.startMapController();
        map activity = controller.get();
        newProject(activity, "alpha");
        addPoint(activity, "121.5", "23.5");
        ((Switch) activity.findViewById(R.id.marker_draggable)).performClick();
        ((Switch) activity.findViewById(R.id.map_automove)).performClick();
        activity.findViewById(R.id.btn_showMarkerInfo).performClick();
        ((Spinner) activity.findViewById(R.id.map_type)).setSelection(2);
        idle();
        // An area.mbtiles file with an empty tiles table is put in the map folder before the
        // chooser opens, and picking the MBTiles radio then overlays it.
        SQLiteDatabase mbtiles = SQLiteDatabase.openOrCreateDatabase(new File(geologyRecord(), "map/area.mbtiles"), null);
        mbtiles.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        mbtiles.close();
        shadowOf(activity).clickMenuItem(R.id.select_custom_map);
        idle();
        ((RadioButton) latestDialog().findViewById(R.id.radio_btn_mbtiles)).performClick();
        clickOk();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        // A fresh start, as in a new process, leaves no project open.
        startMap();

        map recreated = Robolectric.buildActivity(map.class).setup(saved).get();
        idle();
        GoogleMap googleMap = googleMap(recreated);
        assertNotSame(activity, recreated);
        assertEquals("alpha", title(recreated));
        // Spinner position 2, chosen before saving, comes back as the satellite map type.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
        assertTrue(((Switch) recreated.findViewById(R.id.map_automove)).isChecked());
        // Each z-index 1 marker is a label and must still be visible, and point marker 0001 must
        // still be draggable. One label plus the point gives the title list Default Location,
        // 0001, 0001.
        int labels = 0;
        for (Marker marker : googleMap.getMarkers()) {
            if (marker.getOptions().getZIndex() == 1f) {
                labels++;
                assertTrue(marker.getOptions().isVisible());
            } else if ("0001".equals(marker.getTitle())) {
                assertTrue(marker.getOptions().isDraggable());
            }
        }
        assertEquals(1, labels);
        assertEquals(Arrays.asList("Default Location", "0001", "0001"), titles(googleMap));
        // The restored screen has exactly one tile overlay, drawn at z-index 10 with transparency
        // 0.2.
        List<TileOverlay> overlays = googleMap.getTileOverlays();
        assertEquals(1, overlays.size());
        assertEquals(10f, overlays.get(0).getOptions().getZIndex(), 0f);
        assertEquals(0.2f, overlays.get(0).getTransparency(), 1e-6f);
    }

    @Test
    public void screenRestoredWithNoProjectOpenStillHasNone() {
        Bundle saved = new Bundle();
        TestSupport.startMapController().saveInstanceState(saved).pause().stop().destroy();
        // A new process reads the saved "" back as another String.
        saved.putString("projectName", new String(""));
        startMap();
        map restored = Robolectric.buildActivity(map.class).setup(saved).get();
        idle();
        shadowOf(restored).clickMenuItem(R.id.add_waypoint);
        assertEquals("Open a project before adding points.", ShadowToast.getTextOfLatestToast());
    }
}
