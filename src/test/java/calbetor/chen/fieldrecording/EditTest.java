/*
 * Drives the Edit screen for attitude records (Wp rows) of survey point 0001 in project "edit".
 * Each test opens Edit through the Input screen's edit-attitude button, which adds a new record
 * and shows it. The test then fills the strike/dip form and presses save-and-new, update, delete,
 * stereonet, back or a list row. Results are checked in the database: the Wp rows, and the InvPt
 * row whose attitude columns Edit keeps in step with the newest records of each kind.
 */
package calbetor.chen.fieldrecording;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    // positions in plane_CA_selection, bearing_selection and dip_selection
    static final int BEDDING = 0, JOINT = 1, FAULT = 2, CLEAVAGE = 3, SCHISTOSITY = 4, E = 0, W = 1, N = 0, DIP_E = 1, S = 2;

    /**
     * Saved before each test, so Input and Edit find an existing point numbered 0001.
     */
    private InvPt point;

    @Before
    public void project() {
        TestSupport.useProject("edit");
        point = new InvPt();
        point.set調查流水號("0001");
        point.set經度(121.5);
        point.set緯度(25.0);
        point.save();
    }

    /** Input of the point, "edit attitude": the Edit screen it starts with its new record. */
    private Edit openEdit() {
        // Input needs both the point and the project name as extras before its edit button can
        // start Edit.
        Intent toInput = new Intent(RuntimeEnvironment.getApplication(), Input.class);
        toInput.putExtra("invPt2Input:", point);
        toInput.putExtra("projectName:", "edit");
        Input input = Robolectric.buildActivity(Input.class, toInput).setup().get();
        input.findViewById(R.id.btn_edit_attitude).performClick();
        Intent toEdit = shadowOf(input).getNextStartedActivity();
        // The edit button must start Edit itself; the test then builds Edit from that same intent,
        // so the extras pass through unchanged.
        assertEquals(Edit.class.getName(), toEdit.getComponent().getClassName());
        Edit edit = Robolectric.buildActivity(Edit.class, toEdit).setup().get();
        // Lets queued main-thread work finish, so the list and the shown record are in place
        // before the test reads them.
        TestSupport.idle();
        return edit;
    }

    /**
     * Fills the form in the order a user would. Spinner positions follow the constants declared
     * above; bearing and dip are typed as text.
     */
    static void fill(Activity edit, int ca, String bearing, int bearingSide, int dipSide, String dip) {
        ((Spinner) edit.findViewById(R.id.plane_CA_spinner)).setSelection(ca);
        ((EditText) edit.findViewById(R.id.bearing_value)).setText(bearing);
        ((Spinner) edit.findViewById(R.id.bearing_spinner)).setSelection(bearingSide);
        ((Spinner) edit.findViewById(R.id.dip_spinner)).setSelection(dipSide);
        ((EditText) edit.findViewById(R.id.dip_angle_value)).setText(dip);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Throws if no record is shown (the id text is empty), so the empty case is checked through
     * `text` instead.
     */
    static int shownId(Activity edit) {
        return Integer.parseInt(text(edit, R.id.data_id));
    }

    static RecyclerView list(Activity edit) {
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.wp_dataset_list);
        // A RecyclerView only creates view holders after measure and layout. Without them
        // `findViewHolderForAdapterPosition` returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Formats a stored record as "kind dipDirection/dipAngle", for example "Bedding 120/45".
     */
    static String attitude(int id) {
        Wp wp = DataSupport.find(Wp.class, id);
        return wp.getCa() + " " + wp.getDipDir() + "/" + wp.getDipAngle();
    }

    static Object selected(Activity edit, int spinner) {
        return ((Spinner) edit.findViewById(spinner)).getSelectedItem();
    }

    static void click(Activity edit, int id) {
        edit.findViewById(id).performClick();
    }

    /**
     * Reads the point again from the database, so the tests see the columns Edit wrote rather than
     * the stale `point` object.
     */
    static InvPt pointRow() {
        return DataSupport.where("調查流水號 = ?", "0001").find(InvPt.class).get(0);
    }

    @Test
    public void saveAndNewStoresTheShownRecordAndListsANewOne() {
        // One earlier joint exists, and opening Edit adds a new record, so the list shows 2 rows.
        TestSupport.saveWp("0001", "Joint", 70, 60);
        Edit edit = openEdit();
        int first = shownId(edit);
        assertEquals("", text(edit, R.id.bearing_value));
        assertEquals(2, list(edit).getAdapter().getItemCount());

        // Strike N30E dipping to the east side gives dip direction 30 + 90 = 120.
        fill(edit, BEDDING, "30", E, DIP_E, "45");
        click(edit, R.id.add_set);

        assertEquals("Bedding 120/45", attitude(first));
        assertNotEquals(first, shownId(edit));
        assertEquals("", text(edit, R.id.bearing_value));
        assertEquals(3, list(edit).getAdapter().getItemCount());
        assertEquals("New attitude added.", ShadowToast.getTextOfLatestToast());
        // Saving mirrors the bedding into the point's 層面 columns. The older joint stays in 節理1.
        assertEquals(120, pointRow().get層面傾向());
        assertEquals(45, pointRow().get層面傾角());
        assertEquals(70, pointRow().get節理1傾向());
    }

    @Test
    public void updateSavesTheShownRecordAndItsFaultGoesToTheSecondFault() {
        Edit edit = openEdit();
        // Strike N30W is azimuth 330; dipping to the south side gives 330 − 90 = 240.
        fill(edit, FAULT, "30", W, S, "50");
        click(edit, R.id.update_set);

        assertEquals("Fault 240/50", attitude(shownId(edit)));
        assertEquals("Attitude updated.", ShadowToast.getTextOfLatestToast());
        // A fault is mirrored into the 次斷層 columns.
        assertEquals(240, pointRow().get次斷層傾向());
        assertEquals(50, pointRow().get次斷層傾角());
    }

    @Test
    public void deleteShowsTheNewestRemainingRecordThenNothingIsLeftToEdit() {
        Wp older = TestSupport.saveWp("0001", "Bedding", 120, 45);
        Edit edit = openEdit();
        // The first delete removes the new record Edit opened with, so the older bedding is shown.
        // Its dip direction 120 comes back as strike "30".
        click(edit, R.id.delete_set);
        confirm();
        assertEquals(older.getId(), shownId(edit));
        assertEquals("30", text(edit, R.id.bearing_value));
        assertEquals(1, list(edit).getAdapter().getItemCount());
        assertEquals(120, pointRow().get層面傾向());

        // Deleting the last record clears the form and sets the point's bedding columns back to 0.
        click(edit, R.id.delete_set);
        confirm();
        assertEquals("", text(edit, R.id.data_id));
        assertEquals(0, DataSupport.where("name = ?", "0001").find(Wp.class).size());
        assertEquals(0, pointRow().get層面傾向());
        assertEquals(0, pointRow().get層面傾角());

        // With nothing shown, delete, update and stereonet only raise a toast, and no activity is
        // started.
        click(edit, R.id.delete_set);
        assertEquals("No attitude to delete.", ShadowToast.getTextOfLatestToast());
        fill(edit, BEDDING, "30", E, DIP_E, "45");
        click(edit, R.id.update_set);
        assertEquals("No attitude to update.", ShadowToast.getTextOfLatestToast());
        click(edit, R.id.btn_stereonet);
        assertEquals("No attitude to plot on the stereonet.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(edit).getNextStartedActivity());
        // save and new with no record shown adds one straight away
        click(edit, R.id.add_set);
        assertEquals(1, DataSupport.where("name = ?", "0001").find(Wp.class).size());
    }

    /**
     * The delete dialog is a support AlertDialog. Pressing its positive button confirms, and
     * idling lets the list and form reload.
     */
    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void tappingARowSavesTheShownRecordAndLoadsTheTappedOne() {
        // Stored as 200/35: strike N70W is 290, and dipping south gives 290 − 90 = 200. The form
        // at 288–290 shows it back in this form.
        Wp older = TestSupport.saveWp("0001", "Joint", 200, 35);
        Edit edit = openEdit();
        int shown = shownId(edit);
        fill(edit, CLEAVAGE, "10", E, N, "80");
        // Row 0 is the older record. Tapping it first saves the shown form as a Cleavage record:
        // N10E dipping north gives 10 − 90 → 280.
        list(edit).findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(older.getId(), shownId(edit));
        assertEquals("70", text(edit, R.id.bearing_value));
        assertEquals("W", selected(edit, R.id.bearing_spinner));
        assertEquals("S", selected(edit, R.id.dip_spinner));
        assertEquals("Joint", selected(edit, R.id.plane_CA_spinner));
        assertEquals("Cleavage 280/80", attitude(shown));
        assertEquals(280, pointRow().get劈理1傾向());
    }

    @Test
    public void compassResultFillsBearingQuadrantsAndDip() {
        Edit edit = openEdit();
        click(edit, R.id.imgBtn_compass);
        ShadowActivity.IntentForResult toCompass = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Compass.class.getName(), toCompass.intent.getComponent().getClassName());

        // The compass returns dip direction and dip as strings. 200 is turned back into strike 70
        // W dipping S, as at 288.
        Intent result = new Intent().putExtra("return dipDirection", "200").putExtra("return dip", "35");
        shadowOf(edit).receiveResult(toCompass.intent, Activity.RESULT_OK, result);

        assertEquals("70", text(edit, R.id.bearing_value));
        assertEquals("W", selected(edit, R.id.bearing_spinner));
        assertEquals("S", selected(edit, R.id.dip_spinner));
        assertEquals("35", text(edit, R.id.dip_angle_value));
    }

    @Test
    public void stereonetButtonSavesAndOpensTheNetOfThePoint() {
        Edit edit = openEdit();
        fill(edit, SCHISTOSITY, "30", E, DIP_E, "45");
        // The form is saved before the stereonet starts, and the net receives the point number and
        // project name.
        click(edit, R.id.btn_stereonet);
        Intent toNet = shadowOf(edit).getNextStartedActivity();
        assertEquals(Stereonet.class.getName(), toNet.getComponent().getClassName());
        assertEquals("0001", toNet.getStringExtra("wp_name"));
        assertEquals("edit", toNet.getStringExtra("project_name"));
        assertEquals("Schistosity 120/45", attitude(shownId(edit)));
    }

    @Test
    public void backSavesMirrorsAndFinishes() {
        Edit edit = openEdit();
        // Strike N90E dipping south gives dip direction 180.
        fill(edit, JOINT, "90", E, S, "30");
        // Back saves and mirrors into the point before the screen finishes.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        assertEquals(180, pointRow().get節理1傾向());
        assertEquals(30, pointRow().get節理1傾角());
    }

    @Test
    public void newestAttitudesOfEachKindFillThePointAndEmptySlotsAndZeroDirectionsAreCleared() {
        // Values written into slots that the records will not fill, so the test can show they get
        // cleared or overwritten.
        point.set節理3傾向(99);
        point.set劈理2傾角(77);
        point.set片理1傾向(55);
        point.update(point.getId());
        TestSupport.saveWp("0001", "Bedding", 120, 45);
        TestSupport.saveWp("0001", "Bedding", 200, 10);
        TestSupport.saveWp("0001", "Joint", 10, 11);
        TestSupport.saveWp("0001", "Joint", 20, 22);
        TestSupport.saveWp("0001", "Joint", 30, 33);
        TestSupport.saveWp("0001", "Joint", 40, 44);
        TestSupport.saveWp("0001", "Cleavage", 50, 55);
        TestSupport.saveWp("0001", "Schistosity", 60, 66);
        Edit edit = openEdit();
        // The record Edit opened with becomes the newest schistosity. Strike N90W dipping north
        // points due north, held as 0.
        fill(edit, SCHISTOSITY, "90", W, N, "12");
        click(edit, R.id.update_set);

        InvPt r = pointRow();
        // Bedding uses its newest record (200/10). The three joint slots take the three newest
        // joints, newest first, so joint 10 is dropped and 99 is replaced. The one cleavage fills
        // slot 1 and clears 77 from slot 2. Schistosity slot 1 gets 0 (overwriting 55) and the
        // older 60/66 moves to slot 2.
        assertEquals("200/10 40 30 20/22 50 0 0 60/66", r.get層面傾向() + "/" + r.get層面傾角() + " " + r.get節理1傾向()
                + " " + r.get節理2傾向() + " " + r.get節理3傾向() + "/" + r.get節理3傾角() + " " + r.get劈理1傾向()
                + " " + r.get劈理2傾角() + " " + r.get片理1傾向() + " " + r.get片理2傾向() + "/" + r.get片理2傾角());
    }

    @Test
    public void wrongValuesAreRefusedAndNothingIsSaved() {
        Edit edit = openEdit();
        int shown = shownId(edit);
        // In order: empty strike, strike 91, dip 0, dip 91. Each has to raise the "Check the
        // values" dialog.
        String[][] wrong = {{"", "45"}, {"91", "45"}, {"30", "0"}, {"30", "91"}};
        for (String[] values : wrong) {
            fill(edit, BEDDING, values[0], E, DIP_E, values[1]);
            click(edit, R.id.add_set);
            assertTrue(dialogMessage(), dialogMessage().startsWith("Check the values"));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // strike 90 cannot dip east or west; strike 0 cannot dip north or south
        fill(edit, BEDDING, "90", E, DIP_E, "45");
        click(edit, R.id.add_set);
        assertEquals("The dip direction does not fit the strike.", dialogMessage());
        // With the mismatched form shown, update, stereonet, a row tap and back all have to
        // refuse. The checks at 380–383 prove that nothing was saved or started.
        click(edit, R.id.update_set);
        click(edit, R.id.btn_stereonet);
        list(edit).findViewHolderForAdapterPosition(0).itemView.performClick();
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Strike 0 dipping west is also refused on back.
        fill(edit, BEDDING, "0", W, S, "45");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(edit.isFinishing());
        assertEquals(null, shadowOf(edit).getNextStartedActivity());
        assertEquals(1, DataSupport.where("name = ?", "0001").find(Wp.class).size());
        // The record shown since opening still has dip angle 0, so none of the refused actions
        // wrote to it.
        assertEquals(0, DataSupport.find(Wp.class, shown).getDipAngle());

        // the point number is locked
        ((EditText) edit.findViewById(R.id.wp_name)).setText("0002");
        assertEquals("0001", text(edit, R.id.wp_name));
        assertEquals("The point number cannot be changed here.", ShadowToast.getTextOfLatestToast());
    }
}
