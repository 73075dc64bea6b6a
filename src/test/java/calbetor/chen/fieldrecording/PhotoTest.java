/*
 * Robolectric tests of a point's photo list and single-photo screen, using native graphics so
 * drawn pixels can be read. The setup opens project photo and stores point 0001 listing four photo
 * names, but writes only two of them as red JPEGs. openList goes from Input's show-photos button
 * to ShowPhoto. The tests check which names are listed and open one photo for result. They zoom it
 * with a synthetic pinch, then follow a delete through the file, Input's text, the database row
 * and the reloaded list.
 */
package calbetor.chen.fieldrecording;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoTest {

    private InvPt point;
    private File folder;

    @Before
    public void project() throws IOException {
        TestSupport.useProject("photo");
        point = new InvPt();
        point.set調查流水號("0001");
        // Names are joined by 、. Only 01 and 02 get files, so 03 is missing and 0007 does not
        // follow the photo_0001_ pattern.
        point.set露頭攝編號("photo_0001_01、photo_0001_02、photo_0001_03、0007");
        point.save();
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "GeologyRecord/photo/photo");
        folder.mkdirs();
        jpeg("photo_0001_01");
        jpeg("photo_0001_02");
    }

    /** A red 200 x 100 photo. */
    private void jpeg(String name) throws IOException {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".jpg"))) {
            // Quality 100 keeps the red close to pure, though red() still allows for JPEG shifts.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** Input of the point, "show photos": the list of its outcrop photos. */
    private ShowPhoto openList() {
        Intent toInput = new Intent(RuntimeEnvironment.getApplication(), Input.class);
        toInput.putExtra("invPt2Input:", point);
        toInput.putExtra("projectName:", "photo");
        Input input = Robolectric.buildActivity(Input.class, toInput).setup().get();
        // The point travels inside the intent, so the later checks reload it from the database by
        // id to see stored changes.
        input.findViewById(R.id.btn_showPic).performClick();
        Intent toList = shadowOf(input).getNextStartedActivity();
        assertEquals("pic", toList.getStringExtra("photo_CA"));
        // visible() attaches the window so the list's views can be measured and drawn.
        ShowPhoto list = Robolectric.buildActivity(ShowPhoto.class, toList).setup().visible().get();
        TestSupport.idle();
        return list;
    }

    private static RecyclerView rows(Activity list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView_photo);
        // Measuring and laying out by hand at 720 x 2000 px makes the RecyclerView bind its rows.
        // Without a layout pass, findViewHolderForAdapterPosition has no holders to return.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 2000);
        return rows;
    }

    private static int pixel(View view, int x, int y) {
        // Draws the view into a fresh bitmap of its own size and reads one pixel, which relies on
        // the native graphics mode.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(x, y);
    }

    private static boolean red(int colour) {
        // The thresholds are loose because JPEG compression does not keep the red at exactly 255,
        // 0, 0.
        return Color.red(colour) > 200 && Color.green(colour) < 60 && Color.blue(colour) < 60;
    }

    /** Two fingers on a horizontal line through the centre moving apart. */
    private static void pinch(View view, float from, float to) {
        // The first finger goes down, then the second as pointer 1, with its index packed into the
        // action bits.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, view, from, 1));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), view, from, 2));
        for (int step = 1; step <= 10; step++) {
            // Ten moves widen the gap evenly. From 400 to 1000 the span goes 460, 520 and so on up
            // to 1000, a 2.5 times scale.
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, view, from + (to - from) * step / 10, 2));
        }
    }

    /**
     * A shared clock so each event comes 10 ms after the previous one, because gesture detectors
     * compare event times.
     */
    private static long time;

    private static MotionEvent touch(int action, View view, float span, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit at the centre minus and plus half the span, so the distance between
            // them is exactly the span.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -span : span) / 2;
            coords[i].y = view.getHeight() / 2f;
        }
        // Down time is 0, there is no meta or button state, precision is 1, and device, edge
        // flags, source and flags are all 0.
        return MotionEvent.obtain(0, time += 10, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void listedPhotoIsShownZoomedAndDeletedEverywhere() {
        ShowPhoto list = openList();
        // The latest toast names photo_0001_03, so the later entry 0007 raised no toast after it.
        // Two rows remain for the two existing files.
        assertEquals("Photo photo_0001_03 does not exist.", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = rows(list);
        assertEquals(2, rows.getAdapter().getItemCount());

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult toPhoto = shadowOf(list).getNextStartedActivityForResult();
        // The photo opens for result with request code 100 and its name, so the list can react
        // when it returns.
        assertEquals(100, toPhoto.requestCode);
        assertEquals("photo_0001_01", toPhoto.intent.getStringExtra("photoName"));
        SinglePhoto single = Robolectric.buildActivity(SinglePhoto.class, toPhoto.intent).setup().visible().get();
        TestSupport.idle();

        // fitted to the width, the red photo is at the centre but not 200 px above it until zoomed
        View photo = single.findViewById(R.id.scale_img_photo);
        // With the view 720 px wide, the 200 x 100 photo is 360 px tall and reaches 180 px above
        // the centre, so y - 200 is outside it. After the 2.5 times pinch it is 900 px tall and
        // reaches 450 px.
        int x = photo.getWidth() / 2, y = photo.getHeight() / 2;
        assertTrue(red(pixel(photo, x, y)));
        assertFalse(red(pixel(photo, x, y - 200)));
        pinch(photo, 400, 1000);
        assertTrue(red(pixel(photo, x, y - 200)));

        single.findViewById(R.id.btn_deletePhoto).performClick();
        AlertDialog confirm = TestSupport.latestDialog();
        assertEquals("Delete this photo?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertFalse(new File(folder, "photo_0001_01.jpg").exists());
        assertTrue(new File(folder, "photo_0001_02.jpg").exists());
        // The name is removed both from Input's static text field and from the stored row. Reading
        // the row by id shows the database change, not the in-memory point.
        assertEquals("photo_0001_02、photo_0001_03、0007", Input.edittext_pic_content.getText().toString());
        assertEquals("photo_0001_02、photo_0001_03、0007",
                DataSupport.find(InvPt.class, point.getId()).get露頭攝編號());
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());

        // Passing the single screen's result back makes the list rebuild from the files left, so
        // only photo_0001_02 is listed.
        shadowOf(list).receiveResult(toPhoto.intent, Activity.RESULT_OK, shadowOf(single).getResultIntent());
        rows = rows(list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("photo_0001_02",
                ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_name)).getText());
    }

    @Test
    public void backOrCancelDeletesNothing() {
        ShowPhoto list = openList();
        // The second row is photo_0001_02. Cancelling the dialog and pressing back must keep its
        // file and finish without RESULT_OK.
        rows(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult toPhoto = shadowOf(list).getNextStartedActivityForResult();
        SinglePhoto single = Robolectric.buildActivity(SinglePhoto.class, toPhoto.intent).setup().get();
        single.findViewById(R.id.btn_deletePhoto).performClick();
        TestSupport.latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        single.findViewById(R.id.btn_back).performClick();

        assertTrue(single.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        assertTrue(new File(folder, "photo_0001_02.jpg").exists());
        // A canceled result leaves the list at two rows.
        shadowOf(list).receiveResult(toPhoto.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void aPointWithoutPhotoFilesListsNone() {
        // With both files gone, the list is empty and the latest toast reports that the point has
        // no photos.
        new File(folder, "photo_0001_01.jpg").delete();
        new File(folder, "photo_0001_02.jpg").delete();
        ShowPhoto list = openList();
        assertEquals("No photos for this point.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list).getAdapter().getItemCount());
    }
}
