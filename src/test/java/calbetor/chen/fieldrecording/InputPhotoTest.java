/*
 * Tests the photo part of Input. Typed photo numbers and ranges are expanded into a list joined
 * with "、" and saved on point 0001, and bad numbers are refused. The camera buttons start an image
 * capture into a file named after the point, then record the shot or delete the empty file when
 * the shot is cancelled, even if the screen is recreated meanwhile. The show-photo buttons pass
 * only this point's photo names to ShowPhoto.
 */
package calbetor.chen.fieldrecording;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static calbetor.chen.fieldrecording.InputTest.click;
import static calbetor.chen.fieldrecording.InputTest.photoDir;
import static calbetor.chen.fieldrecording.InputTest.pick;
import static calbetor.chen.fieldrecording.InputTest.saved;
import static calbetor.chen.fieldrecording.InputTest.text;
import static calbetor.chen.fieldrecording.InputTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InputPhotoTest {

    /**
     * Types a first and last number, then presses the add button; an empty last number adds one
     * photo.
     */
    private static void numbers(Input input, String start, String end) {
        type(input, R.id.edittext_pic_start, start);
        type(input, R.id.edittext_pic_end, end);
        click(input, R.id.btn_picInput);
    }

    /** The camera screen the app started: its request code, and the file it was told to write. */
    private static ShadowActivity.IntentForResult camera(Input input, int requestCode, String file) {
        // Checks that the capture intent writes through the app's FileProvider to the expected
        // file name. It also checks that the empty file already exists before the camera writes to
        // it.
        ShadowActivity.IntentForResult started = shadowOf(input).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("calbetor.chen.fieldrecording.fileprovider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/" + file));
        assertEquals(0, new File(photoDir(), file).length());
        assertTrue(new File(photoDir(), file).exists());
        return started;
    }

    private static void shoot(Input input, ShadowActivity.IntentForResult started, String file) throws Exception {
        // Writes 3 bytes as a camera would, then returns RESULT_OK with an empty intent.
        FileOutputStream out = new FileOutputStream(new File(photoDir(), file));
        out.write(new byte[]{1, 2, 3});
        out.close();
        shadowOf(input).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        TestSupport.idle();
    }

    @Test
    public void photoNumbersAndRangesAreAddedAndSaved() {
        Input input = InputTest.openNewPoint();
        numbers(input, "0012", "0014");
        // A range is expanded inclusively with its leading zeros kept, and the input fields are
        // cleared.
        assertEquals("0012、0013、0014", text(input, R.id.edittext_pic_content));
        assertEquals("", text(input, R.id.edittext_pic_start));
        numbers(input, "0020", "");
        assertEquals("0012、0013、0014、0020", saved("0001").get露頭攝編號());
        numbers(input, "0030", "0031");
        assertEquals("0012、0013、0014、0020、0030、0031", text(input, R.id.edittext_pic_content));
    }

    @Test
    public void wrongPhotoNumbersAreRefused() {
        Input input = InputTest.openNewPoint();
        // Each row holds the first number, the last number, and the dialog message expected.
        String[][] wrong = {{"", "", "Enter the first photo number."},
                {"", "0014", "Enter the first photo number."},
                {"12", "", "The first photo number must have four digits."},
                {"0014", "0012", "Photo numbers must have four digits."},
                {"0012", "14", "Photo numbers must have four digits."},
                {"12", "0014", "Photo numbers must have four digits."}};
        for (String[] c : wrong) {
            numbers(input, c[0], c[1]);
            assertEquals(c[2], InputTest.dialogMessage());
            // A refused entry adds nothing to the list.
            assertEquals("", text(input, R.id.edittext_pic_content));
        }
    }

    @Test
    public void takingPhotosNamesTheFilesAddsThemToTheListAndDropsACancelledShot() throws Exception {
        // As on a device, public Documents lies inside external storage, the FileProvider's root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(null).toPath());
        ActivityController<Input> controller = Robolectric.buildActivity(Input.class,
                InputTest.addPoint(InputTest.mapWithProject(23.5, 121.0))).setup();
        Input input = controller.get();
        click(input, R.id.camera);
        // A new point's first shot is named p_0001_01, and its name is saved.
        shoot(input, camera(input, Input.TAKE_PHOTO, "p_0001_01.jpg"), "p_0001_01.jpg");
        assertEquals("p_0001_01", saved("0001").get露頭攝編號());

        // After a successful shot the next capture starts without another click, numbered 02.
        ShadowActivity.IntentForResult again = camera(input, Input.TAKE_PHOTO, "p_0001_02.jpg");
        shoot(input, again, "p_0001_02.jpg");
        assertEquals("p_0001_01、p_0001_02", text(input, R.id.edittext_pic_content));
        // Cancelling, with null data, deletes the empty 03 file and starts no further capture.
        shadowOf(input).receiveResult(camera(input, Input.TAKE_PHOTO, "p_0001_03.jpg").intent, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertFalse(new File(photoDir(), "p_0001_03.jpg").exists());
        assertEquals(3, new File(photoDir(), "p_0001_02.jpg").length());

        click(input, R.id.camera_far1);
        // Numbering is shared across photo kinds, so the first far shot reuses the freed 03.
        shoot(input, camera(input, Input.TAKE_PHOTO_FAR1, "p_0001_03.jpg"), "p_0001_03.jpg");
        assertEquals("p_0001_03", saved("0001").get遠攝1編號());
        // A cancelled far shot frees 04, which the second far photo then takes.
        shadowOf(input).receiveResult(camera(input, Input.TAKE_PHOTO_FAR1, "p_0001_04.jpg").intent, Activity.RESULT_CANCELED, null);
        click(input, R.id.camera_far2);
        shoot(input, camera(input, Input.TAKE_PHOTO_FAR2, "p_0001_04.jpg"), "p_0001_04.jpg");
        assertEquals("p_0001_04", text(input, R.id.edittext_pic_Far2_content));

        // the screen recreated while the camera is open
        ShadowActivity.IntentForResult started = camera(input, Input.TAKE_PHOTO_FAR2, "p_0001_05.jpg");
        // The pending file and photo kind have to survive recreation, so the result is filed under
        // the second far photo.
        controller.recreate();
        shoot(controller.get(), started, "p_0001_05.jpg");
        assertEquals("p_0001_04、p_0001_05", saved("0001").get遠攝2編號());
        started = camera(controller.get(), Input.TAKE_PHOTO_FAR2, "p_0001_06.jpg");
        controller.recreate();
        // A cancel delivered after recreation still deletes the pending file.
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(new File(photoDir(), "p_0001_06.jpg").exists());
    }

    @Test
    public void aPhotoBearingQuadrantWithNoAngleIsSavedAsItsAxis() {
        Input input = InputTest.openNewPoint();
        type(input, R.id.edittext_pic_bearingValue, "");
        // Position 5 with an empty angle is saved as 180.
        pick(input, R.id.spinner_pic_bearing, 5);
        click(input, R.id.btn1);
        assertEquals(180, saved("0001").get露頭攝方位());
    }

    @Test
    public void thePhotoButtonsOpenTheListOfThisPointsPhotos() {
        Input input = InputTest.openNewPoint();
        // Only names starting with p_0001_ are passed on. 0012 and p_0002_01 are dropped, and the
        // line break inside p_0001_\n02 is removed.
        type(input, R.id.edittext_pic_content, "0012、p_0001_01、p_0002_01、p_0001_\n02");
        type(input, R.id.edittext_pic_Far2_content, "p_0001_05");
        click(input, R.id.btn_showPic);
        Intent show = shadowOf(input).getNextStartedActivity();
        assertEquals(ShowPhoto.class.getName(), show.getComponent().getClassName());
        assertEquals("p_0001_01、p_0001_02", show.getStringExtra("extra_data"));
        assertEquals("pic", show.getStringExtra("photo_CA"));
        // "p" is the project InputTest opens new points in.
        assertEquals("p", show.getStringExtra("projectName"));
        click(input, R.id.btn_showPicFar2);
        show = shadowOf(input).getNextStartedActivity();
        assertEquals("p_0001_05", show.getStringExtra("extra_data"));
        assertEquals("picFar2", show.getStringExtra("photo_CA"));
    }
}
