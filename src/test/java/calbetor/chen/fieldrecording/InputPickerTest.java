/*
 * Robolectric tests for the pickers, helper buttons and custom entries on the Input screen's point
 * form. Each test opens a point through InputTest's helpers: they start the map screen, press its
 * add button, and start Input with the Intent that press produces. The test then picks spinner
 * entries, types text and clicks buttons. The pick and click helpers idle the main looper so
 * listeners have run before the next assertion; type does not idle. Results are checked on screen
 * and in the LitePal rows read back with saved and DataSupport queries. Reopening the same Intent
 * shows what a later visit restores.
 */
package calbetor.chen.fieldrecording;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static calbetor.chen.fieldrecording.InputTest.click;
import static calbetor.chen.fieldrecording.InputTest.pick;
import static calbetor.chen.fieldrecording.InputTest.saved;
import static calbetor.chen.fieldrecording.InputTest.text;
import static calbetor.chen.fieldrecording.InputTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InputPickerTest {

    private static Spinner spinner(Input input, int id) {
        return (Spinner) input.findViewById(id);
    }

    /**
     * Copies the adapter's items as strings in adapter order, so a test can index an entry or find
     * the one appended last. It reads the list as it stands at the call, so call it again after
     * anything that swaps the list.
     */
    private static List<String> entries(Input input, int id) {
        Adapter adapter = spinner(input, id).getAdapter();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(adapter.getItem(i).toString());
        }
        return list;
    }

    @Test
    public void lithologyPickersFillTheFormWhichIsSavedAndReloaded() {
        // Point 0001 is created in project "p". Keeping its Intent lets the test reopen the same
        // point after saving.
        map activity = InputTest.mapWithProject(23.5, 121.0);
        Intent intent = InputTest.addPoint(activity);
        Input input = InputTest.open(intent);
        pick(input, R.id.spinner_lith, 1);
        // Picking from a rock list writes the entry's text into the matching field. Major position
        // 2 gives "Sandstone" and minor position 4 gives "Mudstone".
        pick(input, R.id.spinner_major_rock, 2);
        pick(input, R.id.spinner_minor_rock, 4);
        assertEquals("Sandstone", text(input, R.id.edittext_majorRock));
        assertEquals("Mudstone", text(input, R.id.edittext_minorRock));
        // After filling its field the major-rock picker is back at position 0, so the same entry
        // could be picked again.
        assertEquals(0, spinner(input, R.id.spinner_major_rock).getSelectedItemPosition());
        // Lithology position 3 swaps the rock list, and its entry 1 becomes "Granite". The saved
        // row below shows that the "Sandstone" already written is kept.
        pick(input, R.id.spinner_lith, 3);
        assertEquals("Granite", entries(input, R.id.spinner_major_rock).get(1));
        pick(input, R.id.spinner_major_thick, 1);
        pick(input, R.id.spinner_rock_propotion, 2);
        pick(input, R.id.spinner_rock_weather, 2);
        // Two picks on the structure list append rather than replace, joined by "、".
        pick(input, R.id.spinner_sed_structure, 1);
        pick(input, R.id.spinner_sed_structure, 3);
        assertEquals("Cross bedding、Ripple marks", text(input, R.id.sed_structure));
        // btn1 is one of the section buttons; clicking it writes the form to point 0001's row.
        click(input, R.id.btn1);

        // Pickers store their entry text rather than the position: thickness position 1 is stored
        // as "T2" and proportion position 2 as "P3".
        InvPt pt = saved("0001");
        assertEquals("Igneous", pt.get岩類());
        assertEquals("Sandstone", pt.get主要岩性());
        assertEquals("T2", pt.get主岩性層厚());
        assertEquals("P3", pt.get層厚比例());
        assertEquals("Moderately weathered", pt.get風化程度());
        assertEquals("Cross bedding、Ripple marks", pt.get沉積構造());

        // Reopening from the same Intent sets each spinner back to the position of its saved
        // value.
        Input again = InputTest.open(intent);
        assertEquals(3, spinner(again, R.id.spinner_lith).getSelectedItemPosition());
        assertEquals(1, spinner(again, R.id.spinner_major_thick).getSelectedItemPosition());
        assertEquals(2, spinner(again, R.id.spinner_rock_propotion).getSelectedItemPosition());
        assertEquals(2, spinner(again, R.id.spinner_rock_weather).getSelectedItemPosition());
    }

    @Test
    public void descriptionSampleAndStrengthHelpersFillTheFormWhichIsSaved() {
        Input input = InputTest.openNewPoint();
        // With "ab" and the caret at 1, the picked text goes in at the caret: "a" + "Fault gouge"
        // + "b".
        type(input, R.id.edittext_faultDesc, "ab");
        ((EditText) input.findViewById(R.id.edittext_faultDesc)).setSelection(1);
        pick(input, R.id.spinner_faultDesc, 1);
        assertEquals("aFault gougeb", text(input, R.id.edittext_faultDesc));
        // The description builds "aWell exposed,.b". The pick inserts at caret 1 and the comma
        // follows it, while split and then backspace leave nothing behind before the period. So
        // each insertion leaves the caret after what it added.
        type(input, R.id.edittext_desc, "ab");
        ((EditText) input.findViewById(R.id.edittext_desc)).setSelection(1);
        pick(input, R.id.spinner_desc_general, 1);
        click(input, R.id.btn_comma);
        click(input, R.id.btn_split);
        click(input, R.id.btn_backspace);
        click(input, R.id.btn_period);
        assertEquals("aWell exposed,.b", text(input, R.id.edittext_desc));
        // The place picker replaces the field: the typed "x" is gone, and only "River bank" is
        // saved.
        type(input, R.id.edittext_place, "x");
        pick(input, R.id.spinner_place, 2);
        // Special-geology picks append with "、", like the structure list.
        pick(input, R.id.spinner_specialGeology, 1);
        pick(input, R.id.spinner_specialGeology, 2);
        assertEquals("Hot spring、Fossil site", text(input, R.id.edittext_specialGeology));

        // Each add press appends the typed name to the sample list and clears the input. Two names
        // give "S1、S2", a count of 2 and "Yes".
        type(input, R.id.edittext_sampleNameInput, "S1");
        click(input, R.id.btn_sampleInput);
        type(input, R.id.edittext_sampleNameInput, "S2");
        click(input, R.id.btn_sampleInput);
        assertEquals("", text(input, R.id.edittext_sampleNameInput));
        // Strength pickers store text or numbers. ISRM position 2 gives "R2 weak", Schmidt value
        // position 3 gives "30", angle position 2 gives 45 and minor angle position 5 gives -90.
        pick(input, R.id.spinner_Major_ISRM, 2);
        pick(input, R.id.spinner_Major_schimidValue, 3);
        pick(input, R.id.spinner_Major_schimidAngle, 2);
        pick(input, R.id.spinner_Minor_schimidAngle, 5);
        // The GSI limits are typed as text but saved as the ints 30 and 50.
        type(input, R.id.edittext_gsi_min, "30");
        type(input, R.id.edittext_gsi_max, "50");
        click(input, R.id.btn6);

        InvPt pt = saved("0001");
        assertEquals("aFault gougeb", pt.get主斷層描述());
        assertEquals("aWell exposed,.b", pt.get地質概述());
        assertEquals("River bank", pt.get位置概述());
        assertEquals("Hot spring、Fossil site", pt.get特殊地質());
        assertEquals("S1、S2", pt.get採樣編號());
        assertEquals(2, pt.get採樣數量());
        assertEquals("Yes", pt.get有無採樣());
        assertEquals("R2 weak", pt.get主岩性ISRM());
        assertEquals("30", pt.get主施密特());
        assertEquals(45, pt.get主敲角度());
        assertEquals(-90, pt.get次敲角度());
        assertEquals(30, pt.getGsi_min());
        assertEquals(50, pt.getGsi_max());
    }

    @Test
    public void customEntriesAreAddedToTheirPickersSavedAndRemoved() {
        map activity = InputTest.mapWithProject(23.5, 121.0);
        Intent intent = InputTest.addPoint(activity);
        Input input = InputTest.open(intent);
        // Adding while the content field is empty stores no row.
        click(input, R.id.btn_add_customContent);
        assertTrue(DataSupport.findAll(CustomSelection.class).isEmpty());

        // With the category picker untouched, the new row gets category "Igneous rock" and the
        // field is cleared.
        type(input, R.id.edittext_customContent, "Tuff");
        click(input, R.id.btn_add_customContent);
        assertEquals("", text(input, R.id.edittext_customContent));
        CustomSelection row = DataSupport.findAll(CustomSelection.class).get(0);
        assertEquals("Igneous rock", row.getCategory());
        assertEquals("Tuff", row.getContent());
        // The remove picker immediately offers the entry just added.
        assertEquals("Tuff", spinner(input, R.id.spinner_removeCustomContent).getSelectedItem().toString());
        // The custom entry is appended to the igneous rock list, so picking its last position
        // fills "Tuff".
        pick(input, R.id.spinner_lith, 3);
        List<String> igneous = entries(input, R.id.spinner_major_rock);
        pick(input, R.id.spinner_major_rock, igneous.size() - 1);
        assertEquals("Tuff", text(input, R.id.edittext_majorRock));

        // Entries added under category position 15 appear last in the fault description picker, as
        // the reopened screen shows.
        pick(input, R.id.spinner_customCA, 15);
        type(input, R.id.edittext_customContent, "Drag fold");
        click(input, R.id.btn_add_customContent);
        // A fresh screen from the same Intent loads the custom entries back from the table.
        Input again = InputTest.open(intent);
        pick(again, R.id.spinner_lith, 3);
        assertTrue(entries(again, R.id.spinner_major_rock).contains("Tuff"));
        assertEquals("Drag fold", entries(again, R.id.spinner_faultDesc).get(entries(again, R.id.spinner_faultDesc).size() - 1));

        // With the remove picker on "Tuff", removing deletes its row and drops it from the open
        // rock list without reopening.
        click(again, R.id.btn_remove_customContent);
        assertTrue(DataSupport.where("content = ?", "Tuff").find(CustomSelection.class).isEmpty());
        assertFalse(entries(again, R.id.spinner_major_rock).contains("Tuff"));
        // Choosing position 15 on the remove side selects "Drag fold", and the second remove
        // empties the table.
        pick(again, R.id.spinner_removeCustomCA, 15);
        assertEquals("Drag fold", spinner(again, R.id.spinner_removeCustomContent).getSelectedItem().toString());
        click(again, R.id.btn_remove_customContent);
        assertTrue(DataSupport.findAll(CustomSelection.class).isEmpty());
    }

    @Test
    public void nextPointWithNothingPickedShowsAndKeepsTheFirstEntries() {
        // Two points, 0001 and 0002, exist at different positions, and Input opens the first.
        map activity = InputTest.mapWithProject(23.5, 121.0);
        Intent first = InputTest.addPoint(activity);
        TestSupport.fix(23.6, 121.1);
        InputTest.addPoint(activity);
        Input input = InputTest.open(first);
        pick(input, R.id.spinner_lith, 1);
        pick(input, R.id.spinner_rock_weather, 2);
        // Moving to 0002 shows its spinners at position 0; the picks made on 0001 are not carried
        // over.
        click(input, R.id.btn_next);
        assertEquals("0002", text(input, R.id.pt_no));
        assertEquals(0, spinner(input, R.id.spinner_lith).getSelectedItemPosition());
        assertEquals(0, spinner(input, R.id.spinner_rock_weather).getSelectedItemPosition());
        // Leaving 0002 saves it. A lithology never picked is stored as the list's first entry, not
        // left empty.
        click(input, R.id.btn_previous);
        assertEquals(entries(input, R.id.spinner_lith).get(0), saved("0002").get岩類());
    }

    @Test
    public void removeWithAnEmptyCategoryDoesNothing() {
        // The remove button with no custom entry to remove only keeps the screen open; nothing
        // finishes it.
        Input input = InputTest.openNewPoint();
        click(input, R.id.btn_remove_customContent);
        assertFalse(input.isFinishing());
    }
}
