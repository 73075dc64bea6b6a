/*
 * Shared helpers and tests for the Input screen, which edits one survey point. The static helpers
 * follow the app's own path: mapWithProject starts the map screen with project "p" and a position,
 * addPoint presses its add button and captures the Intent meant for Input, and open builds Input
 * from that Intent. InputPickerTest imports the same helpers. The tests check rows through LitePal
 * queries, photos through files in the project's photo folder, and started screens through
 * Robolectric's record of started activities. The click and pick helpers idle the main looper
 * after acting, but type does not. So a toast checked right after type must come from a listener
 * that runs during setText.
 */
package calbetor.chen.fieldrecording;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

    /** The map screen with project "p" open and a fix at (lat, lon). */
    static map mapWithProject(double lat, double lon) {
        // The project is created before the position is set, so the point added next is stamped
        // with (lat, lon).
        map activity = TestSupport.startMap();
        TestSupport.newProject(activity, "p");
        TestSupport.fix(lat, lon);
        return activity;
    }

    /** map's FAB: the point map saves and the Intent it starts Input with. */
    static Intent addPoint(map activity) {
        activity.findViewById(R.id.floatingActionButton).performClick();
        // Idling lets the click's posted work run, including the start of Input, before the Intent
        // is read. getNextStartedActivity consumes the Intent it returns, so a second call yields
        // the next one.
        TestSupport.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static Input open(Intent intent) {
        // setup drives create, start and resume, so the form is filled from the Intent's point.
        // Idling then runs posted work such as the first spinner callbacks.
        Input input = Robolectric.buildActivity(Input.class, intent).setup().get();
        TestSupport.idle();
        return input;
    }

    static Input openNewPoint() {
        return open(addPoint(mapWithProject(23.5, 121.0)));
    }

    static String text(Input input, int id) {
        // Works for any TextView, including EditText fields and plain labels such as the point
        // number.
        return ((TextView) input.findViewById(id)).getText().toString();
    }

    /**
     * No idle here: text watchers run inside setText.
     */
    static void type(Input input, int id, String text) {
        ((EditText) input.findViewById(id)).setText(text);
    }

    static void click(Input input, int id) {
        input.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** A spinner entry chosen as a user would; the listener fires on the next layout. */
    static void pick(Input input, int id, int position) {
        ((Spinner) input.findViewById(id)).setSelection(position);
        TestSupport.idle();
    }

    static InvPt saved(String name) {
        // Returns the first row whose 調查流水號 column equals name. get(0) throws when no row matches.
        return DataSupport.where("調查流水號 = ?", name).find(InvPt.class).get(0);
    }

    static String dialogMessage() {
        return shadowOf(TestSupport.latestDialog()).getMessage().toString();
    }

    /**
     * Photos of project "p" live here, named "p_" + point number + "_" + sequence + ".jpg".
     */
    static File photoDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "GeologyRecord/photo/p");
    }

    @Test
    public void loadsThePointAndSavesItOnPauseAndOnBack() {
        map activity = mapWithProject(23.5, 121.0);
        Intent intent = addPoint(activity);
        // Three rows for 0001. The one with a null category is left out of the summary, and the
        // other two are listed in the order saved, each followed by " ; ".
        TestSupport.saveWp("0001", "Bedding", 180, 30);
        TestSupport.saveWp("0001", "Joint", 120, 60);
        TestSupport.saveWp("0001", null, 45, 10);
        ActivityController<Input> controller = Robolectric.buildActivity(Input.class, intent).setup();
        Input input = controller.get();
        assertEquals("0001", text(input, R.id.pt_no));
        assertEquals(String.valueOf(saved("0001").getId()), text(input, R.id.ID));
        assertEquals("Bedding  Dip due S 30° ; Joint  N30E/60E ; ", text(input, R.id.textView_attitude));

        type(input, R.id.surveyor, "Ann");
        type(input, R.id.edittext_sampleNo, "S1、S2");
        // Pausing saves the form. Existing rows make get有無位態 "Yes", and "S1、S2" counts as 2
        // samples with "Yes".
        controller.pause();
        InvPt pt = saved("0001");
        assertEquals("Ann", pt.get記錄者());
        assertEquals("Yes", pt.get有無位態());
        assertEquals("Yes", pt.get有無採樣());
        assertEquals(2, pt.get採樣數量());

        // Resume returns the screen to the running state before it is edited again and backed out
        // of.
        controller.resume();
        type(input, R.id.surveyor, "Bob");
        type(input, R.id.edittext_sampleNo, "");
        // The back key saves before finishing. The emptied sample field now gives "No" and 0.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(input.isFinishing());
        pt = saved("0001");
        assertEquals("Bob", pt.get記錄者());
        assertEquals("No", pt.get有無採樣());
        assertEquals(0, pt.get採樣數量());
    }

    @Test
    public void eachSectionButtonSavesTheForm() {
        Input input = openNewPoint();
        // Each pass types a value unique to its button. So each saved value proves that this
        // button, not an earlier one, wrote the row.
        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6};
        for (int button : buttons) {
            type(input, R.id.edittext_stratigraphy, "F" + button);
            click(input, button);
            assertEquals("F" + button, saved("0001").get所屬地層());
        }
    }

    @Test
    public void renamingThePointRenamesItsAttitudesAndPhotos() throws Exception {
        Input input = openNewPoint();
        TestSupport.saveWp("0001", "Bedding", 90, 20);
        photoDir().mkdirs();
        new File(photoDir(), "p_0001_01.jpg").createNewFile();
        new File(photoDir(), "p_0002_01.jpg").createNewFile();
        type(input, R.id.edittext_pic_content, "p_0001_01");

        // Typing a number of fewer than four digits raises this toast at once, before any save.
        type(input, R.id.pt_no, "12");
        assertEquals("The point number should have four digits.", ShadowToast.getTextOfLatestToast());
        type(input, R.id.pt_no, "0010");
        // Saving under "0010" moves the 0001 rows to 0010 and renames p_0001_01.jpg to
        // p_0010_01.jpg. It leaves p_0002_01.jpg alone and rewrites the photo field to match.
        click(input, R.id.btn1);

        assertEquals(1, DataSupport.where("name = ?", "0010").find(Wp.class).size());
        assertEquals(0, DataSupport.where("name = ?", "0001").find(Wp.class).size());
        assertTrue(new File(photoDir(), "p_0010_01.jpg").exists());
        assertFalse(new File(photoDir(), "p_0001_01.jpg").exists());
        assertTrue(new File(photoDir(), "p_0002_01.jpg").exists());
        assertEquals("p_0010_01", saved("0010").get露頭攝編號());
    }

    @Test
    public void addingAnAttitudeSavesANewRowAndOpensEdit() {
        Input input = openNewPoint();
        type(input, R.id.surveyor, "Ann");
        // The button saves the form first, so "Ann" is stored before Edit starts.
        click(input, R.id.btn_edit_attitude);
        assertEquals("Ann", saved("0001").get記錄者());
        Intent edit = shadowOf(input).getNextStartedActivity();
        assertEquals(Edit.class.getName(), edit.getComponent().getClassName());
        assertEquals("p", edit.getStringExtra("projectName:"));
        // The row is reloaded by id to show it was stored, not only passed. It has an empty
        // category and the point's position, longitude 121.0 and latitude 23.5.
        Wp wp = (Wp) edit.getSerializableExtra("wp2Edit:");
        Wp row = DataSupport.find(Wp.class, wp.getId());
        assertEquals("0001", row.getName());
        assertEquals("", row.getCa());
        assertEquals(121.0, row.getLongitude(), 1e-9);
        assertEquals(23.5, row.getLatitude(), 1e-9);
        assertEquals("New attitude added.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previousAndNextShowTheNeighboursAndNewAttitudesTakeTheirPlace() {
        map activity = mapWithProject(23.5, 121.0);
        Intent first = addPoint(activity);
        TestSupport.fix(23.6, 121.1);
        addPoint(activity);
        Input input = open(first);

        // On the first point, Previous only toasts. Next saves the shown point before moving,
        // which is why "Ann" lands on 0001.
        click(input, R.id.btn_previous);
        assertEquals("This is the first point.", ShadowToast.getTextOfLatestToast());
        type(input, R.id.surveyor, "Ann");
        click(input, R.id.btn_next);
        assertEquals("0002", text(input, R.id.pt_no));
        assertEquals("Ann", saved("0001").get記錄者());
        click(input, R.id.btn_next);
        assertEquals("This is the last point.", ShadowToast.getTextOfLatestToast());

        // The new row takes the shown point's name and position (23.6, 121.1), not those of the
        // point the screen was opened with.
        click(input, R.id.btn_edit_attitude);
        Wp wp = (Wp) shadowOf(input).getNextStartedActivity().getSerializableExtra("wp2Edit:");
        assertEquals("0002", wp.getName());
        assertEquals(121.1, wp.getLongitude(), 1e-9);
        assertEquals(23.6, wp.getLatitude(), 1e-9);

        // Moving back to 0001 does not rename the row added while 0002 was shown.
        click(input, R.id.btn_previous);
        assertEquals("0001", text(input, R.id.pt_no));
        assertEquals("0002", DataSupport.find(Wp.class, wp.getId()).getName());
    }

    @Test
    public void aRecreatedScreenKeepsThePointShownAndItsProjectDatabase() {
        map activity = mapWithProject(23.5, 121.0);
        Intent first = addPoint(activity);
        TestSupport.fix(23.6, 121.1);
        addPoint(activity);
        ActivityController<Input> controller = Robolectric.buildActivity(Input.class, first).setup();
        click(controller.get(), R.id.btn_next);

        // map.currentDatabase is cleared and LitePal is switched to its default database before
        // recreate. This checks that Input reopens the project database itself and still shows
        // 0002 rather than the Intent's 0001.
        map.currentDatabase = null;
        LitePal.useDefault();
        controller.recreate();
        TestSupport.idle();
        Input input = controller.get();
        assertNotNull(map.currentDatabase);
        assertEquals(String.valueOf(saved("0002").getId()), text(input, R.id.ID));
        // A save after recreate must write to 0002's row. The Intent's own row keeps the number
        // 0001.
        click(input, R.id.btn3);
        InvPt firstPt = (InvPt) first.getSerializableExtra("invPt2Input:");
        assertEquals("0001", DataSupport.find(InvPt.class, firstPt.getId()).get調查流水號());

        // Edit, started from the recreated screen, shows 0002 and likewise reopens the database on
        // its own recreate.
        click(input, R.id.btn_edit_attitude);
        Intent edit = shadowOf(input).getNextStartedActivity();
        Wp wp = (Wp) edit.getSerializableExtra("wp2Edit:");
        assertEquals(121.1, wp.getLongitude(), 1e-9);
        ActivityController<Edit> screen = Robolectric.buildActivity(Edit.class, edit).setup();
        assertEquals("0002", ((TextView) screen.get().findViewById(R.id.wp_name)).getText().toString());
        map.currentDatabase = null;
        screen.recreate();
        assertNotNull(map.currentDatabase);
    }

    @Test
    public void deletingThePointAsksThenRemovesItsRowsAndPhotos() throws Exception {
        map activity = mapWithProject(23.5, 121.0);
        Input input = open(addPoint(activity));
        TestSupport.saveWp("0001", "Bedding", 90, 20);
        TestSupport.saveWp("0002", "Bedding", 90, 20);
        photoDir().mkdirs();
        new File(photoDir(), "p_0001_01.jpg").createNewFile();
        new File(photoDir(), "p_0002_01.jpg").createNewFile();

        // Cancelling the confirmation keeps the single point and the open screen.
        click(input, R.id.btn_deletePt);
        TestSupport.latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, DataSupport.findAll(InvPt.class).size());
        assertFalse(input.isFinishing());

        click(input, R.id.btn_deletePt);
        AlertDialog dialog = TestSupport.latestDialog();
        assertEquals("Delete this point and its photos?", dialogMessage());
        // Confirming removes the point row, its 0001 rows and its photo, and leaves 0002's row and
        // photo. It then toasts and finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(0, DataSupport.findAll(InvPt.class).size());
        assertEquals(0, DataSupport.where("name = ?", "0001").find(Wp.class).size());
        assertEquals(1, DataSupport.where("name = ?", "0002").find(Wp.class).size());
        assertFalse(new File(photoDir(), "p_0001_01.jpg").exists());
        assertTrue(new File(photoDir(), "p_0002_01.jpg").exists());
        assertEquals("Point 0001 deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isFinishing());
    }

    @Test
    public void readmeSavesAndOpensTheNote() {
        Input input = openNewPoint();
        type(input, R.id.surveyor, "Ann");
        // Like the attitude button, this saves the form before starting Note.
        click(input, R.id.btn_readme);
        assertEquals("Ann", saved("0001").get記錄者());
        assertEquals(Note.class.getName(),
                shadowOf(input).getNextStartedActivity().getComponent().getClassName());
    }
}
