/*
 * Robolectric tests of the Stereonet screen. Each test points LitePal at project "net", saves
 * attitude records for point 0001 through TestSupport.saveWp, and opens the activity with the
 * extras Edit passes. It then clicks buttons or flips switches and checks the results: the drawn
 * bitmap's colours and pixels, switch states, the note text, toasts, dialog messages, preferences
 * and JPEG files under Documents/GeologyRecord/stereo/net. After every click, queued main-looper
 * work is run before anything is checked.
 */
package calbetor.chen.fieldrecording;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode renders real pixels into the bitmap, which the colour and pixel checks
 * read. The fixed screen qualifiers keep the bitmap size stable, so pixel probes such as (70, 850)
 * keep hitting the legend rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StereonetTest {

    /**
     * Opaque colours that must appear in the drawn net once everyKind has saved a Schistosity
     * record and one with an empty category.
     */
    private static final int SCHIST = Color.argb(0xFF, 0x80, 0x40, 0x40);
    private static final int OTHER = Color.argb(0xFF, 0x8C, 0xC1, 0xED);

    @Before
    public void project() {
        // The same project name appears in the "project_name" extra and in the stereoFile paths,
        // so all three must change together.
        TestSupport.useProject("net");
    }

    /**
     * Saves seven records for point 0001, one per category including an empty one, each as dip
     * direction then dip. Only the slope's dip varies, so each test can choose the slope's
     * steepness.
     */
    private void everyKind(int slopeDip) {
        TestSupport.saveWp("0001", "Slope", 180, slopeDip);
        TestSupport.saveWp("0001", "Bedding", 120, 45);
        TestSupport.saveWp("0001", "Joint", 200, 35);
        TestSupport.saveWp("0001", "Fault", 300, 70);
        TestSupport.saveWp("0001", "Cleavage", 30, 80);
        TestSupport.saveWp("0001", "Schistosity", 250, 20);
        TestSupport.saveWp("0001", "", 90, 30);
    }

    /** The net as Edit opens it for point 0001 of project "net". */
    static ActivityController<Stereonet> open() {
        // The "wp_name" and "project_name" extras must name the point and project that the records
        // were saved under.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Stereonet.class);
        intent.putExtra("wp_name", "0001");
        intent.putExtra("project_name", "net");
        // setup() runs create, start and resume; visible() attaches the window so clicks and
        // dialogs behave as on screen. The idle that follows runs any work the activity posted
        // while starting.
        ActivityController<Stereonet> controller = Robolectric.buildActivity(Stereonet.class, intent).setup().visible();
        TestSupport.idle();
        return controller;
    }

    static void click(Stereonet net, int id) {
        // The click is followed by idle so that redraws, toasts and dialogs posted by the click
        // handler have happened before the caller checks them.
        net.findViewById(id).performClick();
        TestSupport.idle();
    }

    static Bitmap drawn(Stereonet net) {
        ImageView view = (ImageView) net.findViewById(R.id.imgView_stereoNet);
        // Returns null while nothing has been drawn; the tests use this to show that a refused
        // action left the view empty.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static Set<Integer> colours(Bitmap bitmap) {
        Set<Integer> colours = new HashSet<>();
        // Samples every second column and every second row, a quarter of the pixels, so a colour
        // found only on odd x and odd y would be missed.
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        return colours;
    }

    static CharSequence note(Stereonet net) {
        return ((TextView) net.findViewById(R.id.textview_stereonetNote)).getText();
    }

    static void turn(Stereonet net, int id, boolean on) {
        ((Switch) net.findViewById(id)).setChecked(on);
    }

    static boolean checked(Stereonet net, int id) {
        return ((Switch) net.findViewById(id)).isChecked();
    }

    static File stereoFile(String name) {
        // This matches the folder named in the save toast ("Documents/GeologyRecord/stereo/net").
        // With an empty name it is that folder itself.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "GeologyRecord/stereo/net/" + name);
    }

    static String dialogMessage() {
        // Reads the message view of the most recently shown dialog; callers reset ShadowDialog
        // when they need the newest one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void drawnNetsAreSavedAsNumberedJpegs() {
        everyKind(60);
        Stereonet net = open().get();
        click(net, R.id.btn_stereo_draw);
        Bitmap schmidt = drawn(net);
        Set<Integer> colours = colours(schmidt);
        // The hex string of each colour becomes the failure message, showing which layer colour is
        // missing.
        for (int colour : new int[]{Color.GREEN, Color.BLUE, Color.RED, Color.YELLOW, SCHIST, OTHER, Color.BLACK}) {
            assertTrue(Integer.toHexString(colour), colours.contains(colour));
        }
        assertFalse(colours.contains(Color.MAGENTA));
        // legend below the net: slope first, then bedding
        assertEquals(Color.BLACK, schmidt.getPixel(70, 850));
        assertEquals(Color.GREEN, schmidt.getPixel(70, 910));

        click(net, R.id.btn_stereo_save);
        // Two saves give two files numbered 01 and 02 rather than overwriting, and the toast names
        // the later one.
        click(net, R.id.btn_stereo_save);
        assertTrue(stereoFile("net_0001_Stereonet01_Schmidt.jpg").isFile());
        assertTrue(stereoFile("net_0001_Stereonet02_Schmidt.jpg").isFile());
        assertEquals("net_0001_Stereonet02_Schmidt.jpg saved in Documents/GeologyRecord/stereo/net.",
                ShadowToast.getTextOfLatestToast());

        // Choosing Wulff in the type dialog redraws the net; the next save continues the numbering
        // at 03 and ends in _Wulff.
        click(net, R.id.btn_stereo_type);
        click(net, R.id.radioButton_Wulff);
        click(net, R.id.btn_stereoType_ok);
        assertFalse(drawn(net).sameAs(schmidt));
        click(net, R.id.btn_stereo_save);
        assertTrue(stereoFile("net_0001_Stereonet03_Wulff.jpg").isFile());
    }

    @Test
    public void presetsSwitchTheirLayersAndSaveUnderTheirName() {
        everyKind(60);
        Stereonet net = open().get();
        // The preset redraws without the draw button, which is why magenta can be found in the
        // bitmap right after the click.
        click(net, R.id.btn_plane);
        assertEquals("Planar failure analysis", note(net));
        assertTrue(checked(net, R.id.sw_show_pole) && checked(net, R.id.sw_show_friction) && checked(net, R.id.sw_show_daylight));
        assertFalse(checked(net, R.id.sw_show_plane) || checked(net, R.id.sw_show_friction2));
        assertTrue(colours(drawn(net)).contains(Color.MAGENTA));
        click(net, R.id.btn_stereo_save);
        // A preset's save is named after the note text, with no running number.
        assertTrue(stereoFile("net_0001_Planar failure analysis_Schmidt.jpg").isFile());

        click(net, R.id.btn_wedge);
        assertTrue(checked(net, R.id.sw_show_plane) && checked(net, R.id.sw_show_friction2));
        assertFalse(checked(net, R.id.sw_show_pole) || checked(net, R.id.sw_show_daylight));

        click(net, R.id.btn_topple);
        assertEquals("Toppling analysis", note(net));
        assertTrue(checked(net, R.id.sw_show_pole) && checked(net, R.id.sw_show_toppleLimit));
        assertFalse(checked(net, R.id.sw_show_friction2));

        // the settings panel draws the chosen layers
        click(net, R.id.btn_stereo_setting);
        // Switches are flipped while the settings panel is open; confirm then redraws with only
        // the chosen layers and puts the note back to "Stereonet".
        turn(net, R.id.sw_show_legend, false);
        turn(net, R.id.sw_show_toppleLimit, false);
        click(net, R.id.btn_stereo_setting_confirm);
        assertEquals("Stereonet", note(net));
        assertFalse(colours(drawn(net)).contains(Color.MAGENTA));
    }

    @Test
    public void analysesNeedAFrictionAngleAndASlope() {
        // Only a Joint record exists, so there is no slope to analyse and no fault to show.
        TestSupport.saveWp("0001", "Joint", 200, 35);
        Stereonet net = open().get();
        click(net, R.id.btn_stereo_save);
        assertEquals("Draw a stereonet first.", ShadowToast.getTextOfLatestToast());
        for (int button : new int[]{R.id.btn_plane, R.id.btn_wedge, R.id.btn_topple}) {
            click(net, button);
            assertEquals("Choose one slope to analyse.", dialogMessage());
        }
        // layers without records switch themselves off
        turn(net, R.id.sw_show_fault, true);
        assertEquals("No fault attitude.", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(net, R.id.sw_show_fault));
        turn(net, R.id.sw_show_daylight, true);
        assertEquals("No slope attitude.", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(net, R.id.sw_show_daylight));

        ((EditText) net.findViewById(R.id.editText_friction_angle)).setText("");
        turn(net, R.id.sw_show_friction, true);
        for (int button : new int[]{R.id.btn_plane, R.id.btn_wedge, R.id.btn_topple, R.id.btn_stereo_draw,
                R.id.btn_stereoType_ok, R.id.btn_stereo_setting_confirm}) {
            // Without the reset, a dialog left over from the previous button would still satisfy
            // the assertion.
            ShadowDialog.reset();
            click(net, button);
            assertEquals("Enter a friction angle first.", dialogMessage());
        }
        assertNull(drawn(net));
        // The stereo/net folder itself was never created, so nothing was written.
        assertFalse(stereoFile("").exists());
    }

    @Test
    public void toppleIsRefusedWhenTheSlopeIsFlatterThanTheFrictionAngleAndChangesNothing() {
        // Slope dip 65 with a friction angle of 70 is the case the topple button must refuse.
        TestSupport.saveWp("0001", "Slope", 180, 65);
        Stereonet net = open().get();
        ((EditText) net.findViewById(R.id.editText_friction_angle)).setText("70");
        click(net, R.id.btn_topple);
        assertEquals("No toppling potential.", ShadowToast.getTextOfLatestToast());
        assertNull(drawn(net));
        // After a successful planar analysis, a refused topple must leave the planar switches and
        // note untouched, and a redraw must give the same pixels.
        click(net, R.id.btn_plane);
        Bitmap planar = drawn(net);
        click(net, R.id.btn_topple);
        assertEquals("Planar failure analysis", note(net));
        assertTrue(checked(net, R.id.sw_show_friction) && checked(net, R.id.sw_show_daylight));
        assertFalse(checked(net, R.id.sw_show_toppleLimit));
        click(net, R.id.btn_stereo_draw);
        assertTrue(drawn(net).sameAs(planar));
    }

    @Test
    public void frictionAngleIsCappedAndKeptInThePreferences() {
        ActivityController<Stereonet> controller = open();
        EditText friction = (EditText) controller.get().findViewById(R.id.editText_friction_angle);
        // 30 is the value shown on first open, before any preference is stored.
        assertEquals("30", friction.getText().toString());
        // 81 is above the cap of 80, so the field goes back to its previous value, 30, and a toast
        // states the limit.
        friction.setText("81");
        assertEquals("30", friction.getText().toString());
        assertEquals("The largest allowed value is 80", ShadowToast.getTextOfLatestToast());
        friction.setText("40");
        // Pausing stores the field as an int under "frictionAngle" in the "data" preferences; a
        // new activity then reads 40 back from there.
        controller.pause();
        assertEquals(40, RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .getInt("frictionAngle", 0));
        Stereonet again = open().get();
        assertEquals("40", ((EditText) again.findViewById(R.id.editText_friction_angle)).getText().toString());
    }

    @Test
    public void helpOpensStereoHelp() {
        Stereonet net = open().get();
        click(net, R.id.btn_stereo_help);
        Intent help = shadowOf(net).getNextStartedActivity();
        assertEquals(StereoHelp.class.getName(), help.getComponent().getClassName());
        // Building StereoHelp with the captured intent checks that the help screen starts without
        // throwing.
        Robolectric.buildActivity(StereoHelp.class, help).setup();
    }
}
