/*
 * Tests the attitude parts of the Input screen: fault, the two fold limbs, the fold axis and the
 * outcrop-photo bearings. Values are typed into the fields or come back from Compass as activity
 * results. The tests check the computed text fields, the columns saved on point 0001, and the
 * refusal dialogs and toasts for bad input. The typing, picking and reading helpers come from
 * InputTest.
 */
package calbetor.chen.fieldrecording;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static calbetor.chen.fieldrecording.InputTest.click;
import static calbetor.chen.fieldrecording.InputTest.pick;
import static calbetor.chen.fieldrecording.InputTest.saved;
import static calbetor.chen.fieldrecording.InputTest.text;
import static calbetor.chen.fieldrecording.InputTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InputAttitudeTest {

    /** Strike, its E/W spinner, dip and its N/E/S/W spinner typed into one attitude row. */
    private static void strike(Input input, int bearingField, int bearingSpinner, String bearingValue, int side,
                               int dipField, int dipSpinner, String dipValue, int toward) {
        type(input, bearingField, bearingValue);
        pick(input, bearingSpinner, side);
        type(input, dipField, dipValue);
        pick(input, dipSpinner, toward);
    }

    private static void refused(Input input, int button, String message) {
        // Comparing with the dialog shown before the click proves that a new dialog appeared, not
        // a leftover one.
        AlertDialog before = TestSupport.latestDialog();
        click(input, button);
        assertNotSame(before, TestSupport.latestDialog());
        assertEquals(message, InputTest.dialogMessage());
    }

    /** A compass button pressed and the Compass screen's answer returned. */
    private static void compass(Input input, int button, int requestCode, int result, String... extras) {
        // Each compass button has to start Compass for a result with its own request code. The
        // answer is then delivered back with that code.
        click(input, button);
        ShadowActivity.IntentForResult started = shadowOf(input).getNextStartedActivityForResult();
        assertEquals(Compass.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        Intent data = new Intent();
        // The extras come as key/value pairs, so an odd count throws.
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        shadowOf(input).receiveResult(started.intent, result, data);
        TestSupport.idle();
    }

    @Test
    public void faultAttitudeFromStrikeAndDip() {
        Input input = InputTest.openNewPoint();
        // Strike N30E (position 0) dipping south (position 2) gives dip direction 120.
        strike(input, R.id.edittext_fault_bearingValue, R.id.spinner_fault_bearing, "30", 0,
                R.id.edittext_fault_dipValue, R.id.spinner_fault_dipDirection, "40", 2);
        click(input, R.id.btn_faultStrike);
        assertEquals("120", text(input, R.id.textView_fault_dipDirection));
        assertEquals("40", text(input, R.id.textView_fault_dip));
        // Both typed fields are cleared after a successful conversion.
        assertEquals("", text(input, R.id.edittext_fault_bearingValue));
        assertEquals("", text(input, R.id.edittext_fault_dipValue));
    }

    @Test
    public void foldLimbsAreSavedAndGiveTheFoldAxis() {
        Input input = InputTest.openNewPoint();
        strike(input, R.id.edittext_Lfold_bearingValue, R.id.spinner_Lfold_bearing, "30", 0,
                R.id.edittext_Lfold_dipVale, R.id.spinner_Lfold_dipDirection, "40", 2);
        click(input, R.id.btn_LfoldStrike);
        // Strike N30W (position 1) dipping south: 330 − 90 = 240.
        strike(input, R.id.edittext_Rfold_bearingValue, R.id.spinner_Rfold_bearing, "30", 1,
                R.id.edittext_Rfold_dipVale, R.id.spinner_Rfold_dipDirection, "40", 2);
        click(input, R.id.btn_RfoldStrike);
        InvPt pt = saved("0001");
        assertEquals(120, pt.get左翼傾向());
        assertEquals(40, pt.get左翼傾角());
        assertEquals(240, pt.get右翼傾向());
        assertEquals(40, pt.get右翼傾角());

        click(input, R.id.btn_calLineation);
        // The limbs 120 and 240 are symmetric about 180. The plunge is atan(tan 40 · cos 60) =
        // atan(0.4195) ≈ 22.8, shown as 23.
        assertEquals("180", text(input, R.id.textView_foldAxisBearing));
        assertEquals("23", text(input, R.id.textView_foldAxis_plunge));

        // limbs dipping 45 toward 135 and 225: the axis plunges 35 toward 180
        strike(input, R.id.edittext_Lfold_bearingValue, R.id.spinner_Lfold_bearing, "45", 0,
                R.id.edittext_Lfold_dipVale, R.id.spinner_Lfold_dipDirection, "45", 2);
        click(input, R.id.btn_LfoldStrike);
        strike(input, R.id.edittext_Rfold_bearingValue, R.id.spinner_Rfold_bearing, "45", 1,
                R.id.edittext_Rfold_dipVale, R.id.spinner_Rfold_dipDirection, "45", 2);
        click(input, R.id.btn_RfoldStrike);
        click(input, R.id.btn_calLineation);
        assertEquals("180", text(input, R.id.textView_foldAxisBearing));
        // Here atan(tan 45 · cos 45) = atan(0.707) ≈ 35.3, shown as 35.
        assertEquals("35", text(input, R.id.textView_foldAxis_plunge));
    }

    @Test
    public void foldAxisFromItsTrendAndPlunge() {
        Input input = InputTest.openNewPoint();
        // Spinner position 5 with 50 gives trend 130.
        pick(input, R.id.spinner_foldAxis_bearing, 5);
        type(input, R.id.edittext_foldAxis_bearingValue, "50");
        type(input, R.id.edittext_foldAxis_plunge, "20");
        click(input, R.id.btn_foldAxisStrike);
        assertEquals("130", text(input, R.id.textView_foldAxisBearing));
        assertEquals("20", text(input, R.id.textView_foldAxis_plunge));
        assertEquals(130, saved("0001").get褶皺軸傾向());
        assertEquals(20, saved("0001").get褶皺軸傾角());
    }

    @Test
    public void attitudeButtonsRefuseMissingValuesImpossibleDipDirectionsAndValuesOver90() {
        Input input = InputTest.openNewPoint();
        String empty = "Enter both the strike and the dip.";
        String wrong = "The dip direction does not fit the strike.";
        // Each button with empty fields gets the same refusal. The fold-axis calculation also
        // refuses before both limbs exist.
        refused(input, R.id.btn_faultStrike, empty);
        refused(input, R.id.btn_LfoldStrike, empty);
        refused(input, R.id.btn_RfoldStrike, empty);
        refused(input, R.id.btn_foldAxisStrike, empty);
        refused(input, R.id.btn_calLineation, "Enter the attitudes of both fold limbs first.");

        type(input, R.id.edittext_fault_dipValue, "40");
        // Strike 90 cannot dip E (1) or W (3), and strike 0 cannot dip N (0) or S (2).
        String[][] impossible = {{"90", "1"}, {"90", "3"}, {"0", "0"}, {"0", "2"}};
        for (String[] c : impossible) {
            type(input, R.id.edittext_fault_bearingValue, c[0]);
            pick(input, R.id.spinner_fault_dipDirection, Integer.parseInt(c[1]));
            refused(input, R.id.btn_faultStrike, wrong);
            // A refusal keeps the typed strike and leaves the result at 0.
            assertEquals(c[0], text(input, R.id.edittext_fault_bearingValue));
            assertEquals("0", text(input, R.id.textView_fault_dipDirection));
        }
        // The strike left in the field is "0"; dipping east gives 90.
        pick(input, R.id.spinner_fault_dipDirection, 1);
        click(input, R.id.btn_faultStrike);
        assertEquals("90", text(input, R.id.textView_fault_dipDirection));

        // A dip over 90 is wiped as it is typed, with a toast. A bearing of 90 is kept.
        type(input, R.id.edittext_Lfold_dipVale, "91");
        assertEquals("", text(input, R.id.edittext_Lfold_dipVale));
        assertEquals("The largest allowed value is 90", ShadowToast.getTextOfLatestToast());
        type(input, R.id.edittext_pic_bearingValue, "90");
        assertEquals("90", text(input, R.id.edittext_pic_bearingValue));
    }

    @Test
    public void compassReadingsFillTheFieldsAndAreSaved() {
        Input input = InputTest.openNewPoint();
        // Request codes: 11 fault, 12 and 13 limbs, 14 fold axis, 15 photo, 17 second far photo.
        compass(input, R.id.imgBtn_compassFault, 11, Activity.RESULT_OK, "return dipDirection", "75", "return dip", "35");
        assertEquals("75", text(input, R.id.textView_fault_dipDirection));
        assertEquals(35, saved("0001").get主斷層傾角());
        // A cancelled Compass result leaves the earlier reading in place.
        compass(input, R.id.imgBtn_compassFault, 11, Activity.RESULT_CANCELED);
        assertEquals("75", text(input, R.id.textView_fault_dipDirection));

        compass(input, R.id.imgBtn_compassFoldL, 12, Activity.RESULT_OK, "return dipDirection", "200", "return dip", "50");
        compass(input, R.id.imgBtn_compassFoldR, 13, Activity.RESULT_OK, "return dipDirection", "340", "return dip", "50");
        assertEquals(340, saved("0001").get右翼傾向());
        click(input, R.id.btn_calLineation);
        // 200 and 340 are symmetric about 270, each 70 away. The plunge is atan(tan 50 · cos 70) ≈
        // 22.2, shown as 22.
        assertEquals("270", text(input, R.id.textView_foldAxisBearing));
        assertEquals("22", text(input, R.id.textView_foldAxis_plunge));

        // A negative plunge means the phone's top pointed upward. The axis is turned around to 30
        // + 180 = 210 with plunge 20.
        compass(input, R.id.imgBtn_compassFoldAxis, 14, Activity.RESULT_OK, "return azimuth", "30", "return plunge", "-20");
        assertEquals("210", text(input, R.id.textView_foldAxisBearing));
        assertEquals(20, saved("0001").get褶皺軸傾角());

        compass(input, R.id.imgBtn_compassPic, 15, Activity.RESULT_OK, "return azimuth", "250", "return plunge", "5");
        // Azimuth 250 becomes the S_by_W quadrant with 250 − 180 = 70.
        assertEquals("S_by_W", ((Spinner) input.findViewById(R.id.spinner_pic_bearing)).getSelectedItem().toString());
        assertEquals("70", text(input, R.id.edittext_pic_bearingValue));
        assertEquals(250, saved("0001").get露頭攝方位());
        compass(input, R.id.imgBtn_compassPicFar2, 17, Activity.RESULT_OK, "return azimuth", "0", "return plunge", "0");
        assertEquals("North", ((Spinner) input.findViewById(R.id.spinner_pic_Far2_bearing)).getSelectedItem().toString());
        assertEquals(0, saved("0001").get遠攝2方位());
    }
}
