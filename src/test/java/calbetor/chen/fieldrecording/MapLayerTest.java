/*
 * Robolectric tests for the map screen's layers. Each test starts the map screen, takes its
 * GoogleMap from TestSupport, then drives the base-map spinner, the WMTS chooser dialog, the
 * options menu and the transparency bar. The checks cover map type, tile and ground overlays,
 * toasts and dialogs. Custom map files are written into GeologyRecord/map under the public
 * Documents directory before the custom-map chooser opens: JPGs with world files, PDFs with a GEO
 * measure dictionary, and MBTiles SQLite databases. Most steps idle the main looper so posted work
 * has run, while PDF placement is checked only after the looper clock moves one second.
 */
package calbetor.chen.fieldrecording;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base maps, WMTS layers, custom JPG/PDF/MBTiles overlays, their transparency, resampling and removal. */
@RunWith(RobolectricTestRunner.class)
public class MapLayerTest {

    private map activity;
    private GoogleMap googleMap;

    @Before
    public void start() {
        activity = TestSupport.startMap();
        googleMap = TestSupport.googleMap(activity);
    }

    /**
     * Positions 0 to 4 set a Google map type, and position 5 opens the WMTS chooser dialog.
     */
    private void selectBaseMap(int position) {
        ((Spinner) activity.findViewById(R.id.map_type)).setSelection(position);
        TestSupport.idle();
    }

    /**
     * index picks the layer in the dialog's spinner, and the positive button applies it.
     */
    private void chooseWmts(int index) {
        selectBaseMap(5);
        AlertDialog dialog = TestSupport.latestDialog();
        ((Spinner) dialog.findViewById(R.id.select_project_spinner)).setSelection(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static File mapFile(String name) {
        // The folder is created on each call so a test can write its first file without setup.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "GeologyRecord/map");
        dir.mkdirs();
        return new File(dir, name);
    }

    private static void write(String name, String text) throws IOException {
        FileWriter writer = new FileWriter(mapFile(name));
        writer.write(text);
        writer.close();
    }

    private static void writeJpg(String name, int width, int height) throws IOException {
        // A blank RGB image; only its pixel size matters for placement.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", mapFile(name));
    }

    /** Menu "custom map", the type's radio button, OK. */
    private void chooseCustomMap(int radioId) {
        shadowOf(activity).clickMenuItem(R.id.select_custom_map);
        TestSupport.idle();
        AlertDialog dialog = TestSupport.latestDialog();
        ((RadioButton) dialog.findViewById(radioId)).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private GroundOverlay overlayGeoJpg() throws IOException {
        // World-file lines give x pixel size 0.001, two zero rotation terms, y pixel size -0.001,
        // then the top-left x 121.0 and y 24.0. A 40×20 image spans east to 121.0 + 40 × 0.001 =
        // 121.04 and south to 24.0 − 20 × 0.001 = 23.98.
        writeJpg("geo.jpg", 40, 20);
        write("geo.jgw", "0.001\n0\n0\n-0.001\n121.0\n24.0\n");
        chooseCustomMap(R.id.radio_btn_jpg);
        return googleMap.getGroundOverlays().get(0);
    }

    private static void assertBounds(LatLngBounds bounds, double south, double west, double north, double east) {
        // The tolerance of 1e-4 degrees absorbs float rounding in the pixel arithmetic.
        assertEquals(south, bounds.southwest.latitude, 1e-4);
        assertEquals(west, bounds.southwest.longitude, 1e-4);
        assertEquals(north, bounds.northeast.latitude, 1e-4);
        assertEquals(east, bounds.northeast.longitude, 1e-4);
    }

    @Test
    public void spinnerSetsTheBaseMapType() {
        int[] types = {GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID,
                GoogleMap.MAP_TYPE_NONE, GoogleMap.MAP_TYPE_NORMAL};
        // Positions 1 to 4 and then 0 give the types above in order. With 0 last, every selection
        // differs from the one before, so the listener fires each time.
        int[] positions = {1, 2, 3, 4, 0};
        for (int i = 0; i < positions.length; i++) {
            selectBaseMap(positions[i]);
            assertEquals(types[i], googleMap.getMapType());
        }
    }

    @Test
    public void wmtsSlopeLayerAddsItsTilesAndLegend() {
        // Layer 9 turns the base map off and adds its tiles at z-index 1, with a visible slope
        // legend.
        chooseWmts(9);
        assertEquals(GoogleMap.MAP_TYPE_NONE, googleMap.getMapType());
        TileOverlay overlay = googleMap.getTileOverlays().get(0);
        assertEquals(1f, overlay.getOptions().getZIndex(), 0f);
        UrlTileProvider provider = (UrlTileProvider) overlay.getOptions().getTileProvider();
        // This layer's URL orders the parts zoom, y, x: getTileUrl(x 27450, y 14000, zoom 15) ends
        // in 15/14000/27450.png.
        assertEquals("https://wmts.nlsc.gov.tw/wmts/MOI_SLOPEP_LV7/default/GoogleMapsCompatible/15/14000/27450.png",
                provider.getTileUrl(27450, 14000, 15).toString());
        ImageView legend = (ImageView) activity.findViewById(R.id.legend);
        assertEquals(View.VISIBLE, legend.getVisibility());
        assertEquals(R.drawable.slope_7grade, shadowOf(legend.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wmtsLayersKeepTheirTileOrderZoomRangeAndLegend() {
        ImageView legend = (ImageView) activity.findViewById(R.id.legend);
        chooseWmts(10);
        assertEquals(R.drawable.slope_aspect, shadowOf(legend.getDrawable()).getCreatedFromResId());
        // Going back to a Google base map removes the tile layer and hides the legend.
        selectBaseMap(0);
        assertEquals(0, googleMap.getTileOverlays().size());
        assertEquals(View.GONE, legend.getVisibility());
        // Layer 12 has no legend and replaces rather than adds, leaving one overlay. Its URL
        // orders zoom, x, y; it serves zoom 19 but returns null at zoom 20.
        chooseWmts(12);
        assertEquals(View.GONE, legend.getVisibility());
        assertEquals(1, googleMap.getTileOverlays().size());
        UrlTileProvider provider = (UrlTileProvider) googleMap.getTileOverlays().get(0).getOptions().getTileProvider();
        assertEquals("http://gis.sinica.edu.tw/tileserver/file-exists.php?img=JM20K_1904-jpg-15-27450-14000",
                provider.getTileUrl(27450, 14000, 15).toString());
        assertTrue(provider.getTileUrl(0, 0, 19) != null);
        assertNull(provider.getTileUrl(0, 0, 20));
    }

    @Test
    public void cancelledWmtsChoiceAddsNoLayer() {
        selectBaseMap(5);
        // The negative button only toasts and adds no tiles.
        TestSupport.latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals("取消WMTS底圖", ShadowToast.getTextOfLatestToast());
        assertEquals(0, googleMap.getTileOverlays().size());
    }

    @Test
    public void jpgIsPlacedByItsWorldFile() throws IOException {
        writeJpg("geo.jpg", 40, 20);
        write("geo.jgw", "0.001\n0\n0\n-0.001\n121.0\n24.0\n");
        shadowOf(activity).clickMenuItem(R.id.select_custom_map);
        TestSupport.idle();
        // Opening the chooser alone shows no transparency message.
        assertNull(ShadowToast.getLatestToast());
        AlertDialog dialog = TestSupport.latestDialog();
        // Pressing the positive button without touching a radio button still loads the JPG. The
        // overlay sits at z-index 10, above WMTS tiles at 1, and starts at transparency 0.2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        GroundOverlay overlay = googleMap.getGroundOverlays().get(0);
        assertBounds(overlay.getOptions().getBounds(), 23.98, 121.0, 24.0, 121.04);
        assertEquals(10f, overlay.getOptions().getZIndex(), 0f);
        assertEquals(0.2f, overlay.getTransparency(), 0f);
    }

    @Test
    public void resamplingFactorIsKeptAndShrinksTheNextJpgOnly() throws IOException {
        // Factor 2 is stored as "resamplingParameter" in the "data" preferences, and the input
        // hides once accepted.
        shadowOf(activity).clickMenuItem(R.id.set_map_resampling);
        EditText field = (EditText) activity.findViewById(R.id.edittext_map_resampling);
        field.setText("2");
        activity.findViewById(R.id.btn_setResampling).performClick();
        assertEquals(2, activity.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("resamplingParameter", 1));
        assertEquals(View.GONE, field.getVisibility());
        // Only a .jgwx world file: it is read instead.
        writeJpg("geo.jpg", 40, 20);
        write("geo.jgwx", "0.001\n0\n0\n-0.001\n121.0\n24.0\n");
        // Factor 2 halves the 40-pixel width to 20, but the bounds stay those of the full image.
        chooseCustomMap(R.id.radio_btn_jpg);
        GroundOverlay overlay = googleMap.getGroundOverlays().get(0);
        assertEquals(20, overlay.getOptions().getImage().getBitmap().getWidth());
        assertBounds(overlay.getOptions().getBounds(), 23.98, 121.0, 24.0, 121.04);
    }

    @Test
    public void jpgKeepsItsWorldFileBoundsAtAnyResampling() throws IOException {
        shadowOf(activity).clickMenuItem(R.id.set_map_resampling);
        ((EditText) activity.findViewById(R.id.edittext_map_resampling)).setText("3");
        activity.findViewById(R.id.btn_setResampling).performClick();
        // 40 / 3 is not a whole number, yet the bounds still match the world-file span of
        // 23.98–24.0 by 121.0–121.04.
        assertBounds(overlayGeoJpg().getOptions().getBounds(), 23.98, 121.0, 24.0, 121.04);
    }

    @Test
    public void resamplingOutOfRangeOrEmptyIsRefused() {
        shadowOf(activity).clickMenuItem(R.id.set_map_resampling);
        EditText field = (EditText) activity.findViewById(R.id.edittext_map_resampling);
        // "11" and "0" are reset to "1" as soon as they are typed, with the check toast.
        field.setText("11");
        assertEquals("1", field.getText().toString());
        assertEquals(activity.getString(R.string.map_msg_resamplingValueCheck), ShadowToast.getTextOfLatestToast());
        field.setText("0");
        assertEquals("1", field.getText().toString());
        field.setText("");
        // An empty field on the button gives the empty toast, keeps the input shown and writes
        // nothing, so the default -1 is read back.
        activity.findViewById(R.id.btn_setResampling).performClick();
        assertEquals(activity.getString(R.string.map_msg_resamplingValueEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(-1, activity.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("resamplingParameter", -1));
    }

    @Test
    public void pdfIsPlacedByItsGeoBoundsOneSecondLater() throws IOException {
        // GPTS holds latitude/longitude pairs (24.0,121.0), (24.1,121.0), (24.1,121.2) and
        // (24.0,121.2). Their extremes give south 24.0, west 121.0, north 24.1 and east 121.2.
        write("geo.pdf", "%PDF-1.4\n1 0 obj <</Type/Page/MediaBox [0 0 200 100]>> endobj\n"
                + "2 0 obj <</Type/Measure/Subtype/GEO/Bounds[0 1 0 0 1 0 1 1]/GPTS[24.0 121.0 24.1 121.0 24.1 121.2 24.0 121.2]/LPTS[0 1 0 0 1 0 1 1]>> endobj\n");
        chooseCustomMap(R.id.radio_btn_pdf);
        // Nothing is placed right after the chooser; the overlay appears only after the looper
        // clock advances one second.
        assertEquals(0, googleMap.getGroundOverlays().size());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        GroundOverlay overlay = googleMap.getGroundOverlays().get(0);
        assertBounds(overlay.getOptions().getBounds(), 24.0, 121.0, 24.1, 121.2);
        // The rendered bitmap is 600 pixels wide for a page whose MediaBox is 200 units wide.
        assertEquals(600, overlay.getOptions().getImage().getBitmap().getWidth());
        assertEquals(0.2f, overlay.getTransparency(), 0f);
    }

    @Test
    public void mbtilesOverlayServesTheFilesTiles() {
        // The tile bytes need not form a real image; the test expects them back unchanged.
        byte[] png = {1, 2, 3};
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mapFile("tiles.mbtiles"), null);
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        ContentValues values = new ContentValues();
        values.put("zoom_level", 1);
        values.put("tile_column", 1);
        // MBTiles rows count from the bottom, so row = 2^zoom − 1 − y. At zoom 1, y 1 gives row 0
        // and finds this tile, while y 0 gives row 1, which is absent and returns NO_TILE.
        values.put("tile_row", 0);
        values.put("tile_data", png);
        db.insert("tiles", null, values);
        db.close();
        chooseCustomMap(R.id.radio_btn_mbtiles);
        TileOverlay overlay = googleMap.getTileOverlays().get(0);
        // The MBTiles layer uses z-index 10, the same as JPG and PDF overlays.
        assertEquals(10f, overlay.getOptions().getZIndex(), 0f);
        TileProvider provider = overlay.getOptions().getTileProvider();
        assertArrayEquals(png, provider.getTile(1, 1, 1).data);
        assertSame(TileProvider.NO_TILE, provider.getTile(1, 0, 1));
    }

    @Test
    public void customMapsThatCannotBePlacedGiveTheirMessages() throws IOException {
        // Before any file is written, choosing JPG only toasts the folder message.
        chooseCustomMap(R.id.radio_btn_jpg);
        assertEquals(activity.getString(R.string.map_msg_customMapFolder), ShadowToast.getTextOfLatestToast());
        // A JPG with no world file of the same base name gives a dialog that names "bare".
        writeJpg("bare.jpg", 40, 20);
        chooseCustomMap(R.id.radio_btn_jpg);
        assertEquals(activity.getString(R.string.map_msg_noTFW1) + "bare" + activity.getString(R.string.map_msg_noTFW2),
                shadowOf(TestSupport.latestDialog()).getMessage().toString());
        // A PDF without a GEO measure gives a dialog naming the file, and even after the
        // one-second wait nothing is placed.
        write("plain.pdf", "%PDF-1.4\n1 0 obj <</Type/Page/MediaBox [0 0 200 100]>> endobj\n");
        chooseCustomMap(R.id.radio_btn_pdf);
        assertEquals("plain.pdf" + activity.getString(R.string.map_msg_pdfMapCheck),
                shadowOf(TestSupport.latestDialog()).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, googleMap.getGroundOverlays().size());
    }

    @Test
    public void transparencyBarSetsTheOverlayOnRelease() throws IOException {
        GroundOverlay overlay = overlayGeoJpg();
        shadowOf(activity).clickMenuItem(R.id.set_map_transparency);
        View bar = activity.findViewById(R.id.transparency_control);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar_transparency);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Progress 20 mirrors the overlay's 0.2, so the bar maps progress / 100.
        assertEquals(20, seekBar.getProgress());
        seekBar.setProgress(55);
        // The new value reaches the overlay only when the touch ends, through onStopTrackingTouch;
        // 55 becomes 0.55.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(0.55f, overlay.getTransparency(), 1e-6f);
        activity.findViewById(R.id.btn_transparency).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void transparencyWithoutOverlayOnlyTellsSo() {
        shadowOf(activity).clickMenuItem(R.id.set_map_transparency);
        // With no ground overlay the menu item only toasts, and the bar stays hidden.
        assertEquals(activity.getString(R.string.map_msg_overlayCustomMapFirst), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.transparency_control).getVisibility());
    }

    @Test
    public void removingTheOverlayLeavesNoneToAdjust() throws IOException {
        overlayGeoJpg();
        // Removal clears the ground overlays and toasts. The transparency item then again asks for
        // an overlay first.
        shadowOf(activity).clickMenuItem(R.id.remove_custom_map);
        assertEquals(0, googleMap.getGroundOverlays().size());
        assertEquals(activity.getString(R.string.map_msg_removeCustomMap), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.set_map_transparency);
        assertEquals(activity.getString(R.string.map_msg_overlayCustomMapFirst), ShadowToast.getTextOfLatestToast());
    }
}
