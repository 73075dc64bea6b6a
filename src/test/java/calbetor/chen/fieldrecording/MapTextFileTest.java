/*
 * Robolectric tests of the map screen's tab-separated text-file transfer. exportAlpha builds one
 * project with a point and two Wp rows and exports it, read loads an exported file back as UTF-8,
 * and importFiles drives the import dialog by choosing a file in each of its two spinners. The
 * tests check the exact column layout. They check that importing an export into a second project
 * and exporting again gives the same bytes. They also cover the refusal toasts and the read-me
 * menu item.
 */
package calbetor.chen.fieldrecording;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static calbetor.chen.fieldrecording.MapProjectTest.clickOk;
import static calbetor.chen.fieldrecording.MapProjectTest.geologyRecord;
import static calbetor.chen.fieldrecording.MapProjectTest.titles;
import static calbetor.chen.fieldrecording.TestSupport.fix;
import static calbetor.chen.fieldrecording.TestSupport.googleMap;
import static calbetor.chen.fieldrecording.TestSupport.idle;
import static calbetor.chen.fieldrecording.TestSupport.latestDialog;
import static calbetor.chen.fieldrecording.TestSupport.newProject;
import static calbetor.chen.fieldrecording.TestSupport.startMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Map screen: export and import of the tab-separated text files, and the read-me item. */
@RunWith(RobolectricTestRunner.class)
public class MapTextFileTest {

    /**
     * Files are read from the folder given by geologyRecord(), which is where the exports checked
     * below are found.
     */
    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(geologyRecord(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** Project alpha with one point from a fix, filled in, two attitudes (one without category), exported. */
    private static map exportAlpha() {
        map activity = startMap();
        newProject(activity, "alpha");
        // A fix must exist before the floating button is pressed. The button then adds the point
        // that the later updateAll finds under 0001.
        fix(23.5, 121.5);
        activity.findViewById(R.id.floatingActionButton).performClick();
        idle();
        // updateAll writes the values set here onto each stored InvPt whose 調查流水號 is 0001, which
        // is the point the button just added.
        InvPt values = new InvPt();
        values.set記錄者("Chen");
        values.set有無位態("Yes");
        values.set層面傾向(120);
        values.set層面傾角(30);
        // The CR LF inside this text must vanish on export, because column 63 expects "first
        // linesecond line". That keeps one record on one line.
        values.set地質概述("first line\r\nsecond line");
        values.setGsi_max(55);
        values.updateAll("調查流水號 = ?", "0001");
        Wp wp = new Wp();
        wp.setName("0001");
        wp.setDatetime("2024-05-01 10:00:00");
        wp.setLongitude(121.5);
        wp.setLatitude(23.5);
        wp.setCa("Bedding");
        wp.setDipDir(120);
        wp.setDipAngle(30);
        wp.setPlExtend("x");
        wp.setPlspace("y");
        wp.setPlCon("z");
        wp.save();
        // This Wp has only a name. The export test expects one data row in alpha-wp.txt, so a Wp
        // without category is left out of the file.
        Wp noCategory = new Wp();
        noCategory.setName("0001");
        noCategory.save();
        shadowOf(activity).clickMenuItem(R.id.export_project);
        // idle() lets work posted by the menu click run before clickOk is called.
        idle();
        clickOk();
        return activity;
    }

    /**
     * Picks the point file and the Wp file by name, without the .txt ending, the way the tests
     * pass them, then confirms.
     */
    private static void importFiles(map activity, String points, String attitudes) {
        shadowOf(activity).clickMenuItem(R.id.import_project);
        idle();
        AlertDialog dialog = latestDialog();
        select((Spinner) dialog.findViewById(R.id.select_point_txt), points);
        select((Spinner) dialog.findViewById(R.id.select_attitude_txt), attitudes);
        clickOk();
    }

    private static void select(Spinner spinner, String item) {
        // Each item is compared with the wanted name. A name that matches nothing leaves the
        // spinner's current selection unchanged.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    @Test
    public void exportWritesBothFilesWithHeadersAndColumns() throws IOException {
        map activity = exportAlpha();
        assertEquals("Project alpha exported.", ShadowToast.getTextOfLatestToast());
        // The Wp file is the header string, CR LF, then one row of ten tab-separated values ending
        // in CR LF. Longitude comes before latitude.
        assertEquals(activity.getString(R.string.map_wpTXT_head) + "\r\n"
                + "0001\t2024-05-01 10:00:00\t121.5\t23.5\tBedding\t120\t30\tx\ty\tz\r\n", read("alpha-wp.txt"));

        // Splitting with limit -1 keeps the trailing empty string, so three parts mean the header,
        // one row and a final CR LF.
        String[] lines = read("alpha-invPt.txt").split("\r\n", -1);
        assertEquals(3, lines.length);
        assertEquals("", lines[2]);
        assertEquals(activity.getString(R.string.map_invPtTXT_head), lines[0]);
        // Header and row both have 72 tab-separated columns. Limit -1 keeps empty trailing columns
        // in the count.
        assertEquals(72, lines[0].split("\t", -1).length);
        String[] row = lines[1].split("\t", -1);
        assertEquals(72, row.length);
        InvPt point = DataSupport.findAll(InvPt.class).get(0);
        assertEquals("0001", row[0]);
        assertEquals(point.get調查時間(), row[1]);
        assertEquals("121.5", row[2]);
        assertEquals("23.5", row[3]);
        assertEquals("Chen", row[4]);
        // Column 13 was never set and comes out empty. The unset number in column 70 comes out as
        // 0.
        assertEquals("", row[13]);
        assertEquals("120", row[33]);
        assertEquals("30", row[34]);
        assertEquals("Yes", row[35]);
        assertEquals("first linesecond line", row[63]);
        assertEquals("0", row[70]);
        assertEquals("55", row[71]);
    }

    @Test
    public void importingTheExportIntoAnotherProjectGivesTheSameData() throws IOException {
        map activity = exportAlpha();
        String points = read("alpha-invPt.txt");
        String attitudes = read("alpha-wp.txt");
        // After opening beta, the counts of 1 below show that only the imported rows are present,
        // not alpha's as well.
        newProject(activity, "beta");
        importFiles(activity, "alpha-invPt", "alpha-wp");
        assertEquals("Text files imported.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DataSupport.findAll(InvPt.class).size());
        assertEquals(1, DataSupport.findAll(Wp.class).size());
        assertTrue(titles(googleMap(activity)).contains("0001"));

        shadowOf(activity).clickMenuItem(R.id.export_project);
        idle();
        clickOk();
        // Exporting beta must give byte-identical files, so every column survives the import
        // unchanged.
        assertEquals(points, read("beta-invPt.txt"));
        assertEquals(attitudes, read("beta-wp.txt"));
    }

    @Test
    public void importRefusesWithoutProjectFilesOrData() throws IOException {
        map activity = startMap();
        shadowOf(activity).clickMenuItem(R.id.import_project);
        assertEquals("Open a project to import into.", ShadowToast.getTextOfLatestToast());
        newProject(activity, "alpha");
        // No export has run in this test, so there are no text files and the import stops at this
        // toast.
        importFiles(activity, "", "");
        assertEquals("No text files to import in Documents/GeologyRecord.", ShadowToast.getTextOfLatestToast());

        // A file with only a header line. Picking it for both kinds gives one no-data toast per
        // kind and stores nothing.
        Files.write(new File(geologyRecord(), "empty.txt").toPath(), "header\r\n".getBytes(StandardCharsets.UTF_8));
        importFiles(activity, "empty", "empty");
        assertTrue(ShadowToast.showedToast("empty has no point data."));
        assertTrue(ShadowToast.showedToast("empty has no attitude data."));
        assertEquals(0, DataSupport.findAll(InvPt.class).size());
        assertEquals(0, DataSupport.findAll(Wp.class).size());
    }

    @Test
    public void readMeItemOpensNote() {
        map activity = startMap();
        shadowOf(activity).clickMenuItem(R.id.readme);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Note.class.getName(), intent.getComponent().getClassName());
        // Building Note with the captured intent checks that the read-me screen can start from it.
        Robolectric.buildActivity(Note.class, intent).setup();
    }
}
