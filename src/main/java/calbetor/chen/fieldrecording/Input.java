/*
 * Edits one InvPt row of the current project as a long form and writes it back to the project's
 * LitePal database. onCreate binds the widgets, builds option lists from resource arrays plus
 * saved CustomSelection rows, and loads the row whose id comes from the map intent or from saved
 * state; the ID text view then names the row that every save updates. Saves run on pause, on Back,
 * on section jumps and after most edits, and each save first carries a point rename through to Wp
 * rows, photo files and photo lists. Camera and compass screens return through request codes, and
 * static helpers convert between quadrant bearings and azimuths.
 */
package calbetor.chen.fieldrecording;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.crud.DataSupport;

public class Input extends AppCompatActivity {
    /**
     * Contents shown by spinner_removeCustomContent for the category picked in
     * spinner_removeCustomCA. getRemoveCustomList refills it, and the add and remove buttons edit
     * it in place. Each change must be followed by notifyDataSetChanged on
     * arrayAdapter_removeCustomContent so the spinner matches the list.
     */
    private List<String> removeCustomContentList = new ArrayList<String>();
    /**
     * Created only in getRemoveCustomList, so it stays null until spinner_removeCustomCA has
     * reported a selection. The add and remove custom-content buttons both call
     * notifyDataSetChanged on it.
     */
    private ArrayAdapter<String> arrayAdapter_removeCustomContent;

    /**
     * Request codes for the three camera launches. onActivityResult uses them to choose which
     * photo list receives the new file name, so they must stay distinct from the COMPASS_ codes
     * below.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int TAKE_PHOTO_FAR1 = 2;
    public static final int TAKE_PHOTO_FAR2 = 3;
    private Button btn1,btn2,btn3,btn4,btn5,btn6,btn_edit_attitude, btn_readme;
    private Button btn_picInput, btn_picFar1_Input, btn_picFar2_Input;
    private Button btn_deletePt, btn_faultStrike, btn_LfoldStrike,
            btn_RfoldStrike, btn_foldAxisStrike, btn_sampleNameInput,
            btn_comma, btn_period, btn_split, btn_semicolon, btn_backspace,
            btn_calLineation, btn_add_customContent, btn_remove_customContent;
    private ImageButton btn_previous, btn_next, btn_showPic, btn_showPicFar1, btn_showPicFar2;
    private ScrollView sv;
    /**
     * Static so SinglePhoto.updateDatabase can reach it after a photo is deleted; holds the
     * numeric id of the row being edited.
     */
    protected static TextView ID;
    private TextView dateTime, textView_attitude, textView_fault_dipDirection,
            textView_fault_dip, textView_Lfold_dipDirection, textView_Lfold_dip,
            textView_Rfold_dipDirection, textView_Rfold_dip, textView_foldAxisBearing,
            textView_foldAxis_plunge;
    private EditText pt_no, surveyor, edittext_stratigraphy, sed_structure, edittext_place, edittext_sampleNameInput,
            edittext_pic_start, edittext_pic_end, edittext_pic_bearingValue,
            edittext_pic_Far1_start, edittext_pic_Far1_end, edittext_pic_Far1_bearingValue,
            edittext_pic_Far2_start, edittext_pic_Far2_end, edittext_pic_Far2_bearingValue,
            edittext_fault_bearingValue,edittext_fault_dipValue,
            edittext_fault_width, edittext_faultDesc,
            edittext_Lfold_bearingValue,edittext_Lfold_dipValue,
            edittext_Rfold_bearingValue, edittext_Rfold_dipValue, edittext_foldDesc,
            edittext_foldAxis_bearingValue, edittext_foldAxis_plunge,
            edittext_Major_schimidValue, edittext_Major_schimidAngle,
            edittext_Minor_schimidValue, edittext_Minor_schimidAngle,
            edittext_gsi_min, edittext_gsi_max, edittext_sampleNo,
            edittext_majorRock, edittext_minorRock, edittext_customContent,
            edittext_desc, edittext_specialGeology, edittext_geologicalDisaster;
    /**
     * Static so the static deletePhoto can strip a deleted photo's name from these lists. Each new
     * Input overwrites them in processViews, so they refer to the views of the most recently
     * created Input.
     */
    protected static EditText edittext_pic_content,edittext_pic_Far1_content,edittext_pic_Far2_content;
    private Spinner spinner_lith, spinner_major_rock, spinner_minor_rock, spinner_rock_propotion,
            spinner_major_thick, spinner_minor_thick, spinner_sed_structure, spinner_rock_weather,
            spinner_faultType, spinner_fault_bearing, spinner_fault_dipDirection,
            spinner_foldType, spinner_Lfold_bearing, spinner_Lfold_dipDirection,
            spinner_Rfold_bearing, spinner_Rfold_dipDirection, spinner_faultDesc, spinner_foldDesc,
            spinner_foldAxis_bearing, spinner_place, spinner_desc_general, spinner_desc_others, spinner_desc_color,
            spinner_desc_particle, spinner_desc_rockType, spinner_desc_sedStructure, spinner_desc_fossil,
            spinner_specialGeology, spinner_geologicalDisaster,
            spinner_pic_bearing, spinner_pic_Far1_bearing, spinner_pic_Far2_bearing,
            spinner_Major_ISRM, spinner_Major_schimidValue, spinner_Major_schimidAngle,
            spinner_Minor_ISRM, spinner_Minor_schimidValue, spinner_Minor_schimidAngle,
            spinner_customCA, spinner_removeCustomCA, spinner_removeCustomContent;
    /**
     * Option adapters. Those built with createFromResource show only a resource array. Each one
     * paired with an ArrayList shows the resource entries followed by the category's
     * CustomSelection rows, and setCustomSelection and removeCustomSelection change those lists
     * while the screen is open.
     */
    private ArrayAdapter<CharSequence> selection_lithType;
    private ArrayList<CharSequence> sedTypeList;
    private ArrayAdapter<CharSequence> selection_sedType;
    private ArrayList<CharSequence> metaTypeList;
    private ArrayAdapter<CharSequence> selection_metaType;
    private ArrayList<CharSequence> ignTypeList;
    private ArrayAdapter<CharSequence> selection_ignType;
    private ArrayList<CharSequence> unconsolidateTypeList;
    private ArrayAdapter<CharSequence> selection_unConsolidateType;
    private ArrayAdapter<CharSequence> selection_rockProportion;
    private ArrayAdapter<CharSequence> selection_thick;
    private ArrayAdapter<CharSequence> selection_rockWeather;
    private ArrayList<CharSequence> sedStrucTypeList;
    private ArrayAdapter<CharSequence> selection_sedStructure;
    private ArrayAdapter<CharSequence> selection_faultType;
    private ArrayAdapter<CharSequence> selection_bearingTraditional;
    private ArrayAdapter<CharSequence> selection_dipTraditional;
    private ArrayAdapter<CharSequence> selection_foldType;
    private ArrayAdapter<CharSequence> selection_lineationTraditional;
    private ArrayList<CharSequence> faultDescList;
    private ArrayAdapter<CharSequence> selection_faultDesc;
    private ArrayList<CharSequence> foldDescList;
    private ArrayAdapter<CharSequence> selection_foldDesc;
    private ArrayList<CharSequence> placeList;
    private ArrayAdapter<CharSequence> selection_place;
    private ArrayList<CharSequence> specialGeologyList;
    private ArrayAdapter<CharSequence> selection_special_geology;
    private ArrayAdapter<CharSequence> selection_description_general;
    private ArrayAdapter<CharSequence> selection_description_others;
    private ArrayAdapter<CharSequence> selection_description_color;
    private ArrayAdapter<CharSequence> selection_description_particle;
    private ArrayAdapter<CharSequence> selection_description_rock;
    private ArrayAdapter<CharSequence> selection_description_sedStructure;
    private ArrayAdapter<CharSequence> selection_description_fossil;
    private ArrayAdapter<CharSequence> selection_ISRM;
    private ArrayAdapter<CharSequence> selection_schimid_value;
    private ArrayAdapter<CharSequence> selection_schimid_angle;
    /**
     * Section containers. The six navigation buttons scroll the ScrollView to the top offset of
     * each one.
     */
    private ConstraintLayout constrain_lith, constrain_structure, constrain_attitude, constrain_desc, constrain_pic, constrain_sample;
    private ArrayList<CharSequence> desc_generalList;
    private ArrayList<CharSequence> desc_othersList;
    private ArrayList<CharSequence> desc_colorList;
    private ArrayList<CharSequence> desc_particleList;
    private ArrayList<CharSequence> desc_rockList;
    private ArrayList<CharSequence> desc_sedStructureList;
    private ArrayList<CharSequence> desc_fossilList;
    private ArrayAdapter<CharSequence> selection_customCA;

    private ArrayAdapter<CharSequence> selection_removeCustomCA;
    private ArrayList<CharSequence> geologicalDisasterList;
    private ArrayAdapter<CharSequence> selection_geologicalDisaster;
    /**
     * The blank Wp created by dataToEdit and handed to the Edit screen.
     */
    private Wp wp2Edit;
    private ImageButton camera, camera_far1, camera_far2;
    /**
     * Both are set by the camera listener just before a photo is taken and read in
     * onActivityResult. newPhotoNum is the two-digit sequence number appended to the photo list,
     * and newPhotoPath is the file the camera app writes. Both survive recreation through
     * onSaveInstanceState.
     */
    String newPhotoPath, newPhotoNum;
    /**
     * File for newPhotoPath. After a cancelled or failed capture, the empty file it names is
     * deleted.
     */
    private File newPhotoImage;
    private Uri newPhotoImageUri;
    /**
     * Name and coordinates of the point passed in from the map. After loading, only the name is
     * read again, to seed invPt_name_beforeChange.
     */
    private String invPtFromMap_name;
    private Double invPtFromMap_longitude, invPtFromMap_latitude;
    /**
     * The id of the point loaded at creation.
     */
    private int restoreID;
    /**
     * projectName2 names both the LitePal database and the photo folder
     * Documents/GeologyRecord/photo/<project>. invPt_name_beforeChange is the point name as last
     * saved. Renames and deletions of Wp rows and photo files match on it, and it advances after
     * each rename or point switch.
     */
    private String projectName2, invPt_name_beforeChange;
    /**
     * Project database in use. On restore it is also written to map.currentDatabase so the map
     * screen works on the same database.
     */
    protected LitePalDB currentDatabase2;

    // 羅盤指北針
    private ImageButton imgBtn_compassFault, imgBtn_compassFoldL,
            imgBtn_compassFoldR, imgBtn_compassFoldAxis, imgBtn_compassPic,
            imgBtn_compassPicFar1, imgBtn_compassPicFar2;
    /**
     * Request codes for the compass screen, one per field group it can fill. onActivityResult
     * writes the returned angles into the views that match the code.
     */
    private final int COMPASS_FAULT = 11;
    private final int COMPASS_FOLD_L = 12;
    private final int COMPASS_FOLD_R = 13;
    private final int COMPASS_FOLD_Axis = 14;
    private final int COMPASS_PIC = 15;
    private final int COMPASS_PIC_FAR1 = 16;
    private final int COMPASS_PIC_FAR2 = 17;

    //=====================================Basic=======================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Widgets are bound and wired before any record is loaded. setDatabaseValueToView and the
        // listeners read the fields that processViews fills and the adapters that processControl
        // builds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // processControl reads CustomSelection rows from whichever database LitePal is using at
        // this moment. On both paths below, the project database is selected after this call
        // returns.
        processViews();
        processControl();
        // Gives onSaveInstanceState a non-null path even when no photo has been taken. The restore
        // branch replaces it with the saved value.
        newPhotoPath = "";

        // A null Bundle means a fresh start from the map intent. Otherwise the activity is being
        // recreated and rebuilds its state from the keys that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            initialDataFromMap();
        } else {
            projectName2 = savedInstanceState.getString("projectName2");
            // Rebuilds the project database from its saved name and makes it current both for
            // LitePal and for the map screen's static field. Static state such as
            // map.currentDatabase does not survive the process being recreated.
            currentDatabase2 = LitePalDB.fromDefault(projectName2);
            LitePal.use(currentDatabase2);
            map.currentDatabase = currentDatabase2;
            // restoreID holds the row id. The form is refilled from the database rather than from
            // the Bundle, because onPause wrote the widgets to that row before the activity was
            // stopped.
            restoreID = savedInstanceState.getInt("ID");
            invPt_name_beforeChange = savedInstanceState.getString("invPt_name_beforeChange");
            // The photo the camera may be taking, for onActivityResult.
            newPhotoPath = savedInstanceState.getString("newPhotoPath");
            newPhotoNum = savedInstanceState.getString("newPhotoNum");
            // When no photo was taken, the path is the empty string. The File is only used to
            // delete an empty capture file after a cancelled shot.
            newPhotoImage = new File(newPhotoPath);
            setDatabaseValueToView(restoreID);
        }
    }
    @Override
    public void onRestart() {
        // The attitude summary is rebuilt from the Wp rows saved under the point number currently
        // in the field.
        super.onRestart();
        //若由Edit.class返回，重新顯示產狀資料
        textView_attitude.setText(attitudeList(String.valueOf(pt_no.getText())));
    }
    @Override
    public void onPause() {
        super.onPause();
        setViewValueToDatabase();
    }
    //設定手機back鍵按下時，執行函式內容
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves explicitly before finishing. The onPause that follows finish saves the same
        // values a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setViewValueToDatabase();
            this.finish();
        }
        // Only Back is consumed; other keys, such as volume, get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    //====================================Method===========================================
    private void processViews() {
        // Binds each widget field to its layout view. Every other method assumes these fields are
        // non-null, so this must run before processControl and before any load or save.
        btn1 = (Button)findViewById(R.id.btn1);
        btn2 = (Button)findViewById(R.id.btn2);
        btn3 = (Button)findViewById(R.id.btn3);
        btn4 = (Button)findViewById(R.id.btn4);
        btn5 = (Button)findViewById(R.id.btn5);
        btn6 = (Button)findViewById(R.id.btn6);
        btn_previous = (ImageButton)findViewById(R.id.btn_previous);
        btn_next = (ImageButton)findViewById(R.id.btn_next);
        btn_edit_attitude = (Button)findViewById(R.id.btn_edit_attitude);
        btn_picInput = (Button)findViewById(R.id.btn_picInput);
        btn_picFar1_Input = (Button)findViewById(R.id.btn_picFar1_Input);
        btn_picFar2_Input = (Button)findViewById(R.id.btn_picFar2_Input);
        btn_deletePt = (Button)findViewById(R.id.btn_deletePt);
        btn_faultStrike = (Button)findViewById(R.id.btn_faultStrike);
        btn_LfoldStrike = (Button)findViewById(R.id.btn_LfoldStrike);
        btn_RfoldStrike = (Button)findViewById(R.id.btn_RfoldStrike);
        btn_foldAxisStrike = (Button)findViewById(R.id.btn_foldAxisStrike);
        btn_sampleNameInput = (Button)findViewById(R.id.btn_sampleInput);
        btn_comma = (Button)findViewById(R.id.btn_comma);
        btn_period = (Button)findViewById(R.id.btn_period);
        btn_split = (Button)findViewById(R.id.btn_split);
        btn_semicolon = (Button)findViewById(R.id.btn_semicolon);
        btn_backspace = (Button)findViewById(R.id.btn_backspace);
        btn_readme = (Button)findViewById(R.id.btn_readme);
        btn_calLineation = (Button)findViewById(R.id.btn_calLineation);
        btn_add_customContent = (Button)findViewById(R.id.btn_add_customContent);
        btn_remove_customContent = (Button)findViewById(R.id.btn_remove_customContent);
        sv = (ScrollView)findViewById(R.id.scroll_view);
        constrain_lith = (ConstraintLayout)findViewById(R.id.constrain_lith);
        constrain_structure = (ConstraintLayout)findViewById(R.id.constrain_structure);
        constrain_attitude = (ConstraintLayout)findViewById(R.id.constrain_attitude);
        constrain_desc = (ConstraintLayout)findViewById(R.id.constrain_desc);
        constrain_pic = (ConstraintLayout)findViewById(R.id.constrain_pic);
        constrain_sample = (ConstraintLayout)findViewById(R.id.constrain_sample);

        // The ID text view holds the database id of the shown point as text. Saves, point
        // switching, dataToEdit and onSaveInstanceState all parse it with Integer.parseInt.
        ID = (TextView)findViewById(R.id.ID);
        dateTime = (TextView) findViewById(R.id.dateTime);
        pt_no = (EditText)findViewById(R.id.pt_no);
        surveyor = (EditText)findViewById(R.id.surveyor);
        edittext_majorRock = (EditText)findViewById(R.id.edittext_majorRock);
        edittext_minorRock = (EditText)findViewById(R.id.edittext_minorRock);
        edittext_stratigraphy = (EditText)findViewById(R.id.edittext_stratigraphy);
        sed_structure = (EditText)findViewById(R.id.sed_structure);
        textView_attitude = (TextView)findViewById(R.id.textView_attitude);
        edittext_fault_bearingValue = (EditText)findViewById(R.id.edittext_fault_bearingValue);
        edittext_fault_dipValue = (EditText)findViewById(R.id.edittext_fault_dipValue);
        edittext_Lfold_bearingValue = (EditText)findViewById(R.id.edittext_Lfold_bearingValue);
        edittext_Lfold_dipValue = (EditText)findViewById(R.id.edittext_Lfold_dipVale);
        edittext_Rfold_bearingValue = (EditText)findViewById(R.id.edittext_Rfold_bearingValue);
        edittext_Rfold_dipValue = (EditText)findViewById(R.id.edittext_Rfold_dipVale);
        edittext_foldAxis_bearingValue = (EditText)findViewById(R.id.edittext_foldAxis_bearingValue);
        edittext_foldAxis_plunge = (EditText)findViewById(R.id.edittext_foldAxis_plunge);
        edittext_faultDesc = (EditText)findViewById(R.id.edittext_faultDesc);
        edittext_foldDesc = (EditText)findViewById(R.id.edittext_foldDesc);
        edittext_fault_width = (EditText)findViewById(R.id.edittext_fault_width);
        textView_fault_dipDirection = (TextView)findViewById(R.id.textView_fault_dipDirection);
        textView_fault_dip = (TextView)findViewById(R.id.textView_fault_dip);
        textView_Lfold_dipDirection = (TextView)findViewById(R.id.textView_Lfold_dipDirection);
        textView_Lfold_dip = (TextView)findViewById(R.id.textView_Lfold_dip);
        textView_Rfold_dipDirection = (TextView)findViewById(R.id.textView_Rfold_dipDirection);
        textView_Rfold_dip = (TextView)findViewById(R.id.textView_Rfold_dip);
        textView_foldAxisBearing = (TextView)findViewById(R.id.textView_foldAxisBearing);
        textView_foldAxis_plunge = (TextView)findViewById(R.id.textView_foldAxis_plunge);
        textView_attitude = (TextView)findViewById(R.id.textView_attitude);
        edittext_place = (EditText)findViewById(R.id.edittext_place);
        edittext_desc = (EditText)findViewById(R.id.edittext_desc);
        edittext_specialGeology = (EditText)findViewById(R.id.edittext_specialGeology);
        edittext_geologicalDisaster = (EditText)findViewById(R.id.edittext_geologicalDisaster);
        edittext_pic_start = (EditText)findViewById(R.id.edittext_pic_start);
        edittext_pic_end = (EditText)findViewById(R.id.edittext_pic_end);
        edittext_pic_bearingValue = (EditText)findViewById(R.id.edittext_pic_bearingValue);
        edittext_pic_Far1_start = (EditText)findViewById(R.id.edittext_pic_Far1_start);
        edittext_pic_Far1_end = (EditText)findViewById(R.id.edittext_pic_Far1_end);
        edittext_pic_Far1_bearingValue = (EditText)findViewById(R.id.edittext_pic_Far1_bearingValue);
        edittext_pic_Far2_start = (EditText)findViewById(R.id.edittext_pic_Far2_start);
        edittext_pic_Far2_end = (EditText)findViewById(R.id.edittext_pic_Far2_end);
        edittext_pic_Far2_bearingValue = (EditText)findViewById(R.id.edittext_pic_Far2_bearingValue);
        edittext_pic_content = (EditText)findViewById(R.id.edittext_pic_content);
        edittext_pic_Far1_content = (EditText)findViewById(R.id.edittext_pic_Far1_content);
        edittext_pic_Far2_content = (EditText)findViewById(R.id.edittext_pic_Far2_content);
        edittext_sampleNameInput = (EditText)findViewById(R.id.edittext_sampleNameInput);
        edittext_sampleNo = (EditText)findViewById(R.id.edittext_sampleNo);
        edittext_Major_schimidValue = (EditText)findViewById(R.id.edittext_Major_schimidValue);
        edittext_Major_schimidAngle = (EditText)findViewById(R.id.edittext_Major_schimidAngle);
        edittext_Minor_schimidValue = (EditText)findViewById(R.id.edittext_Minor_schimidValue);
        edittext_Minor_schimidAngle = (EditText)findViewById(R.id.edittext_Minor_schimidAngle);
        edittext_gsi_min = (EditText)findViewById(R.id.edittext_gsi_min);
        edittext_gsi_max = (EditText)findViewById(R.id.edittext_gsi_max);
        edittext_customContent = (EditText)findViewById(R.id.edittext_customContent);

        spinner_lith = (Spinner)findViewById(R.id.spinner_lith);
        spinner_major_rock = (Spinner)findViewById(R.id.spinner_major_rock);
        spinner_major_thick = (Spinner)findViewById(R.id.spinner_major_thick);
        spinner_minor_rock = (Spinner)findViewById(R.id.spinner_minor_rock);
        spinner_minor_thick = (Spinner) findViewById(R.id.spinner_minor_thick);
        spinner_rock_propotion = (Spinner) findViewById(R.id.spinner_rock_propotion);
        spinner_sed_structure = (Spinner)findViewById(R.id.spinner_sed_structure);
        spinner_rock_weather = (Spinner) findViewById(R.id.spinner_rock_weather);
        spinner_faultType = (Spinner)findViewById(R.id.spinner_faultType);
        spinner_fault_bearing = (Spinner)findViewById(R.id.spinner_fault_bearing);
        spinner_fault_dipDirection = (Spinner)findViewById(R.id.spinner_fault_dipDirection);
        spinner_foldType = (Spinner)findViewById(R.id.spinner_foldType);
        spinner_Lfold_bearing = (Spinner)findViewById(R.id.spinner_Lfold_bearing);
        spinner_Lfold_dipDirection = (Spinner)findViewById(R.id.spinner_Lfold_dipDirection);
        spinner_Rfold_bearing = (Spinner)findViewById(R.id.spinner_Rfold_bearing);
        spinner_Rfold_dipDirection = (Spinner)findViewById(R.id.spinner_Rfold_dipDirection);
        spinner_foldAxis_bearing = (Spinner)findViewById(R.id.spinner_foldAxis_bearing);
        spinner_faultDesc = (Spinner)findViewById(R.id.spinner_faultDesc);
        spinner_foldDesc = (Spinner)findViewById(R.id.spinner_foldDesc);
        spinner_place = (Spinner)findViewById(R.id.spinner_place);
        spinner_desc_general = (Spinner)findViewById(R.id.spinner_desc_general);
        spinner_desc_others = (Spinner)findViewById(R.id.spinner_desc_others);
        spinner_desc_color = (Spinner)findViewById(R.id.spinner_desc_color);
        spinner_desc_particle = (Spinner)findViewById(R.id.spinner_desc_particle);
        spinner_desc_rockType = (Spinner)findViewById(R.id.spinner_desc_rockType);
        spinner_desc_sedStructure = (Spinner)findViewById(R.id.spinner_desc_sedStructure);
        spinner_desc_fossil = (Spinner)findViewById(R.id.spinner_desc_fossil);
        spinner_specialGeology = (Spinner)findViewById(R.id.spinner_specialGeology);
        spinner_geologicalDisaster = (Spinner)findViewById(R.id.spinner_geologicalDisaster);
        spinner_pic_bearing = (Spinner)findViewById(R.id.spinner_pic_bearing);
        spinner_pic_Far1_bearing = (Spinner)findViewById(R.id.spinner_pic_Far1_bearing);
        spinner_pic_Far2_bearing = (Spinner)findViewById(R.id.spinner_pic_Far2_bearing);
        spinner_Major_ISRM = (Spinner)findViewById(R.id.spinner_Major_ISRM);
        spinner_Major_schimidValue = (Spinner)findViewById(R.id.spinner_Major_schimidValue);
        spinner_Major_schimidAngle = (Spinner)findViewById(R.id.spinner_Major_schimidAngle);
        spinner_Minor_ISRM = (Spinner)findViewById(R.id.spinner_Minor_ISRM);
        spinner_Minor_schimidValue = (Spinner)findViewById(R.id.spinner_Minor_schimidValue);
        spinner_Minor_schimidAngle = (Spinner)findViewById(R.id.spinner_Minor_schimidAngle);
        spinner_customCA = (Spinner)findViewById(R.id.spinner_customCA);
        spinner_removeCustomCA = (Spinner)findViewById(R.id.spinner_removeCustomCA);
        spinner_removeCustomContent = (Spinner)findViewById(R.id.spinner_removeCustomContent);

        camera = (ImageButton)findViewById(R.id.camera);
        camera_far1 = (ImageButton)findViewById(R.id.camera_far1);
        camera_far2 = (ImageButton)findViewById(R.id.camera_far2);
        btn_showPic = (ImageButton)findViewById(R.id.btn_showPic);
        btn_showPicFar1 = (ImageButton)findViewById(R.id.btn_showPicFar1);
        btn_showPicFar2 = (ImageButton)findViewById(R.id.btn_showPicFar2);

        //羅盤指北針
        imgBtn_compassFault = (ImageButton)findViewById(R.id.imgBtn_compassFault);
        imgBtn_compassFoldL = (ImageButton)findViewById(R.id.imgBtn_compassFoldL);
        imgBtn_compassFoldR = (ImageButton)findViewById(R.id.imgBtn_compassFoldR);
        imgBtn_compassFoldAxis = (ImageButton)findViewById(R.id.imgBtn_compassFoldAxis);
        imgBtn_compassPic = (ImageButton)findViewById(R.id.imgBtn_compassPic);
        imgBtn_compassPicFar1 = (ImageButton)findViewById(R.id.imgBtn_compassPicFar1);
        imgBtn_compassPicFar2 = (ImageButton)findViewById(R.id.imgBtn_compassPicFar2);
    }

    /**
     * Builds every option adapter and attaches the listeners. Most spinners act as pickers rather
     * than stored values: entry 0 is a prompt, a pick copies or inserts its text into an EditText,
     * and the spinner is reset to 0 so the same entry can be picked again. Only the lithology
     * class, thickness, proportion, weathering, fault and fold types, bearing labels and ISRM
     * spinners keep their selection, and setViewValueToDatabase reads those.
     */
    private void processControl() {
        //岩層岩性
        selection_lithType = ArrayAdapter.createFromResource(this, R.array.selection_lithType,R.layout.input_spinner_select);
        selection_lithType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //岩性,為求顯示水平置中，所以額外處理
        //沉積岩
        sedTypeList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_sedType)));
        // Custom entries for the category are appended after the built-in resource entries.
        // Position 0 stays the prompt entry, and built-in positions do not move when customs are
        // added.
        getCustomSelectionFromDatabase(sedTypeList, getString(R.string.input_ctr_sedRock));

        selection_sedType = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                sedTypeList);
        selection_sedType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //變質岩
        metaTypeList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_metaType)));
        getCustomSelectionFromDatabase(metaTypeList, getString(R.string.input_ctr_metamorphicRock));

        selection_metaType = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                metaTypeList);
        selection_metaType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //火成岩
        ignTypeList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_ignType)));
        getCustomSelectionFromDatabase(ignTypeList, getString(R.string.input_ctr_igneousRock));

        selection_ignType = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                ignTypeList);
        selection_ignType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //未固結物質
        unconsolidateTypeList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_unConsolidateType)));
        getCustomSelectionFromDatabase(unconsolidateTypeList, getString(R.string.input_ctr_unConsolidatedMaterial));

        selection_unConsolidateType = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                unconsolidateTypeList);
        selection_unConsolidateType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //岩性比例
        selection_rockProportion = ArrayAdapter.createFromResource(this, R.array.selection_rockProportion,
                R.layout.input_spinner_select);
        //選單範圍
        selection_rockProportion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //厚層狀~薄層狀
        selection_thick = ArrayAdapter.createFromResource(this, R.array.selection_thick, R.layout.input_spinner_select);
        selection_thick.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //風化程度
        selection_rockWeather = ArrayAdapter.createFromResource(this, R.array.weather_condition, R.layout.input_spinner_select);
        selection_rockWeather.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //沉積構造
        sedStrucTypeList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_sedStructure)));
        getCustomSelectionFromDatabase(sedStrucTypeList, getString(R.string.input_ctr_sedStructure));

        selection_sedStructure = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                sedStrucTypeList);
        selection_sedStructure.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //斷層類型
        selection_faultType = ArrayAdapter.createFromResource(this, R.array.selection_faultType,
                R.layout.input_spinner_select);
        selection_faultType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //傳統走向
        selection_bearingTraditional = ArrayAdapter.createFromResource(this, R.array.bearing_selection,
                R.layout.input_spinner_select);
        selection_bearingTraditional.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //傳統傾向
        selection_dipTraditional = ArrayAdapter.createFromResource(this, R.array.dip_selection,
                R.layout.input_spinner_select);
        selection_dipTraditional.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //褶皺類型
        selection_foldType = ArrayAdapter.createFromResource(this, R.array.selection_foldType,
                R.layout.input_spinner_select);
        selection_foldType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //傳統線理
        selection_lineationTraditional = ArrayAdapter.createFromResource(this,
                R.array.selection_lineation_bearing,
                R.layout.input_spinner_select);
        selection_lineationTraditional.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //斷層描述
        faultDescList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_faultDesc)));
        getCustomSelectionFromDatabase(faultDescList, getString(R.string.input_ctr_faultDesc));

        selection_faultDesc = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                faultDescList);
        selection_faultDesc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //褶皺描述
        foldDescList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_foldDesc)));
        getCustomSelectionFromDatabase(foldDescList, getString(R.string.input_ctr_foldDesc));

        selection_foldDesc = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                foldDescList);
        selection_foldDesc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //位置概述
        placeList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_place)));
        getCustomSelectionFromDatabase(placeList, getString(R.string.input_ctr_location));

        selection_place = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                placeList);
        selection_place.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //特殊地質
        specialGeologyList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_special_geology)));
        getCustomSelectionFromDatabase(specialGeologyList, getString(R.string.input_ctr_specialGeology));

        selection_special_geology = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                specialGeologyList);
        selection_special_geology.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //地質概述-一般
        desc_generalList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_description_general)));
        getCustomSelectionFromDatabase(desc_generalList, getString(R.string.input_ctr_desc_general));

        selection_description_general = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                desc_generalList);
        selection_description_general.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //岩漿岩組構-磨圓度
        desc_othersList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_description_others)));
        getCustomSelectionFromDatabase(desc_othersList, getString(R.string.input_ctr_desc_texture));

        selection_description_others = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                desc_othersList);
        selection_description_others.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //顆粒大小
        desc_particleList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_description_particle)));
        getCustomSelectionFromDatabase(desc_particleList, getString(R.string.input_ctr_desc_particle));

        selection_description_particle = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                desc_particleList);
        selection_description_particle.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //顏色
        desc_colorList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_description_color)));
        getCustomSelectionFromDatabase(desc_colorList, getString(R.string.input_ctr_desc_color));

        selection_description_color = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                desc_colorList);
        selection_description_color.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //岩石種類
        desc_rockList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_description_rock)));
        getCustomSelectionFromDatabase(desc_rockList, getString(R.string.input_ctr_desc_lith));

        selection_description_rock = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                desc_rockList);
        selection_description_rock.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //沉積構造
        desc_sedStructureList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_sedStructure)));
        // This list starts from the same resource array as the sedimentary structure picker but
        // collects custom entries under its own description category.
        getCustomSelectionFromDatabase(desc_sedStructureList, getString(R.string.input_ctr_desc_sed));

        selection_description_sedStructure = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                desc_sedStructureList);
        selection_description_sedStructure.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //化石
        desc_fossilList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_description_fossil)));
        getCustomSelectionFromDatabase(desc_fossilList, getString(R.string.input_ctr_desc_fossil));

        selection_description_fossil = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                desc_fossilList);
        selection_description_fossil.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //地質災害
        geologicalDisasterList = new ArrayList<CharSequence>(Arrays.asList(getResources().
                getStringArray(R.array.selection_geological_disaster)));
        getCustomSelectionFromDatabase(geologicalDisasterList, getString(R.string.input_ctr_disaster));

        selection_geologicalDisaster = new ArrayAdapter<CharSequence>(this,
                R.layout.input_spinner_select,
                geologicalDisasterList);
        selection_geologicalDisaster.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //ISRM
        selection_ISRM = ArrayAdapter.createFromResource(this,
                R.array.selection_ISRM,
                R.layout.input_spinner_select);
        selection_ISRM.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //schimid value
        selection_schimid_value = ArrayAdapter.createFromResource(this,
                R.array.selection_schimid_value,
                R.layout.input_spinner_select);
        selection_schimid_value.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //schimid angle
        selection_schimid_angle = ArrayAdapter.createFromResource(this,
                R.array.selection_schimid_angle,
                R.layout.input_spinner_select);
        selection_schimid_angle.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //自訂本項
        selection_customCA = ArrayAdapter.createFromResource(this,
                R.array.selection_customCA,
                R.layout.input_spinner_select);
        selection_customCA.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selection_removeCustomCA = ArrayAdapter.createFromResource(this,
                R.array.selection_customCA,
                R.layout.input_spinner_select);
        selection_removeCustomCA.
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //===============================spinner setting==================================
        spinner_lith.setAdapter(selection_lithType);
        // Chooses which rock list the major and minor rock pickers show. Positions 1 to 4 map to
        // the sedimentary, metamorphic, igneous and unconsolidated lists in that order, and
        // position 0 keeps whichever list was shown before.
        spinner_lith.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        // Both pickers share one adapter, so a custom entry added to a list
                        // appears in both at once.
                        spinner_major_rock.setAdapter(selection_sedType);
                        spinner_minor_rock.setAdapter(selection_sedType);
                        break;
                    case 2:
                        spinner_major_rock.setAdapter(selection_metaType);
                        spinner_minor_rock.setAdapter(selection_metaType);
                        break;
                    case 3:
                        spinner_major_rock.setAdapter(selection_ignType);
                        spinner_minor_rock.setAdapter(selection_ignType);
                        break;
                    case 4:
                        spinner_major_rock.setAdapter(selection_unConsolidateType);
                        spinner_minor_rock.setAdapter(selection_unConsolidateType);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });

        spinner_major_rock.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prompt, so only a real pick replaces the major rock text.
                if (i != 0) {
                    edittext_majorRock.setText(String.valueOf(spinner_major_rock.getSelectedItem()));
                }
                // Resetting to 0 is reported back to this listener with position 0. That call
                // writes nothing, so the reset loop stops there.
                spinner_major_rock.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });
        spinner_minor_rock.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    edittext_minorRock.setText(String.valueOf(spinner_minor_rock.getSelectedItem()));
                }
                spinner_minor_rock.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });

        spinner_rock_propotion.setAdapter(selection_rockProportion);
        spinner_major_thick.setAdapter(selection_thick);
        spinner_minor_thick.setAdapter(selection_thick);
        spinner_sed_structure.setAdapter(selection_sedStructure);
        spinner_sed_structure.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String origContent = String.valueOf(sed_structure.getText());

                // An empty field takes the pick as it is. Otherwise the pick is appended after a 、
                // separator: with the field at A, picking B gives A、B.
                if (origContent == null || origContent.equals("")) {
                    if (i != 0) {
                        String addContent = String.valueOf(spinner_sed_structure.getSelectedItem());
                        sed_structure.setText(addContent);
                    }
                } else {
                    if (i != 0) {
                        String addContent = origContent.concat("、").
                                concat(String.valueOf(spinner_sed_structure.getSelectedItem()));
                        sed_structure.setText(addContent);
                    }
                }
                spinner_sed_structure.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });
        spinner_rock_weather.setAdapter(selection_rockWeather);
        spinner_faultType.setAdapter(selection_faultType);
        spinner_fault_bearing.setAdapter(selection_bearingTraditional);
        spinner_fault_dipDirection.setAdapter(selection_dipTraditional);
        spinner_foldType.setAdapter(selection_foldType);
        spinner_Lfold_bearing.setAdapter(selection_bearingTraditional);
        spinner_Lfold_dipDirection.setAdapter(selection_dipTraditional);
        spinner_Rfold_bearing.setAdapter(selection_bearingTraditional);
        spinner_Rfold_dipDirection.setAdapter(selection_dipTraditional);
        spinner_foldAxis_bearing.setAdapter(selection_lineationTraditional);
        spinner_faultDesc.setAdapter(selection_faultDesc);
        spinner_faultDesc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Fault description picks are inserted at the cursor instead of replacing the
                // text, so several phrases can be combined with typed words. The fold description
                // picker below works the same way on its own field.
                int edtCursorPosition = edittext_faultDesc.getSelectionStart();
                Editable edt = edittext_faultDesc.getText();
                if (i != 0) {
                    edt.insert(edtCursorPosition, spinner_faultDesc.getSelectedItem().toString());
                }
                spinner_faultDesc.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_foldDesc.setAdapter(selection_foldDesc);
        spinner_foldDesc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int edtCursorPosition = edittext_foldDesc.getSelectionStart();
                Editable edt = edittext_foldDesc.getText();
                if (i != 0) {
                    edt.insert(edtCursorPosition, spinner_foldDesc.getSelectedItem().toString());
                }
                spinner_foldDesc.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_place.setAdapter(selection_place);
        spinner_place.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Unlike the description pickers, the place picker replaces the whole place text
                // with the picked entry.
                if (i != 0) {
                    edittext_place.setText(String.valueOf(spinner_place.getSelectedItem()));
                }
                spinner_place.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });
        spinner_desc_general.setAdapter(selection_description_general);
        spinner_desc_general.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // All seven description pickers below insert into the same edittext_desc at its
                // cursor. Picks from different lists therefore build one running description in
                // the order they are made.
                int edtCursorPosition = edittext_desc.getSelectionStart();
                Editable edt = edittext_desc.getText();
                if (i != 0) {
                    edt.insert(edtCursorPosition, spinner_desc_general.getSelectedItem().toString());
                }
                spinner_desc_general.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_desc_others.setAdapter(selection_description_others);
        spinner_desc_others.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int edtCursorPosition = edittext_desc.getSelectionStart();
                Editable edt = edittext_desc.getText();
                if (i != 0) {
                    edt.insert(edtCursorPosition, spinner_desc_others.getSelectedItem().toString());
                }
                spinner_desc_others.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_desc_color.setAdapter(selection_description_color);
        spinner_desc_color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int edtCursorPosition = edittext_desc.getSelectionStart();
                Editable edt = edittext_desc.getText();
                if (i != 0) {
                    edt.insert(edtCursorPosition, spinner_desc_color.getSelectedItem().toString());
                }
                spinner_desc_color.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_desc_particle.setAdapter(selection_description_particle);
        spinner_desc_particle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int edtCursorPosition = edittext_desc.getSelectionStart();
                Editable edt = edittext_desc.getText();
                if (i != 0) {
                    edt.insert(edtCursorPosition, spinner_desc_particle.getSelectedItem().toString());
                }
                spinner_desc_particle.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_desc_rockType.setAdapter(selection_description_rock);
        spinner_desc_rockType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int edtCursorPosition = edittext_desc.getSelectionStart();
                Editable edt = edittext_desc.getText();
                if (i != 0) {
                    edt.insert(edtCursorPosition, spinner_desc_rockType.getSelectedItem().toString());
                }
                spinner_desc_rockType.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_desc_sedStructure.setAdapter(selection_description_sedStructure);
        spinner_desc_sedStructure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int edtCursorPosition = edittext_desc.getSelectionStart();
                Editable edt = edittext_desc.getText();
                if (i != 0) {
                    edt.insert(edtCursorPosition, spinner_desc_sedStructure.getSelectedItem().toString());
                }
                spinner_desc_sedStructure.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_desc_fossil.setAdapter(selection_description_fossil);
        spinner_desc_fossil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int edtCursorPosition = edittext_desc.getSelectionStart();
                Editable edt = edittext_desc.getText();
                if (i != 0) {
                    edt.insert(edtCursorPosition, spinner_desc_fossil.getSelectedItem().toString());
                }
                spinner_desc_fossil.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_specialGeology.setAdapter(selection_special_geology);
        spinner_specialGeology.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Special-geology picks accumulate with 、 separators, the same rule as the
                // sedimentary structure field. For example, an empty field followed by picks X
                // then Y gives X、Y.
                String origContent = String.valueOf(edittext_specialGeology.getText());
                if (origContent == null || origContent.equals("")) {
                    if (i != 0) {
                        String addContent = String.valueOf(spinner_specialGeology.getSelectedItem());
                        edittext_specialGeology.setText(addContent);
                    }
                } else {
                    if (i != 0) {
                        String addContent = origContent.concat("、").
                                concat(String.valueOf(spinner_specialGeology.getSelectedItem()));
                        edittext_specialGeology.setText(addContent);
                    }
                }
                spinner_specialGeology.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });

        spinner_geologicalDisaster.setAdapter(selection_geologicalDisaster);
        spinner_geologicalDisaster.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Geological-disaster picks accumulate the same way, into their own field.
                String origContent = String.valueOf(edittext_geologicalDisaster.getText());

                if (origContent == null || origContent.equals("")) {
                    if (i != 0) {
                        String addContent = String.valueOf(spinner_geologicalDisaster.getSelectedItem());
                        edittext_geologicalDisaster.setText(addContent);
                    }
                } else {
                    if (i != 0) {
                        String addContent = origContent.concat("、").
                                concat(String.valueOf(spinner_geologicalDisaster.getSelectedItem()));
                        edittext_geologicalDisaster.setText(addContent);
                    }
                }
                spinner_geologicalDisaster.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });
        // All three photo bearing spinners share the quadrant-label adapter that strikeToLineation
        // reads and lineationToStrike writes.
        spinner_pic_bearing.setAdapter(selection_lineationTraditional);
        spinner_pic_Far1_bearing.setAdapter(selection_lineationTraditional);
        spinner_pic_Far2_bearing.setAdapter(selection_lineationTraditional);
        // The ISRM spinners keep their selection, and setViewValueToDatabase stores the selected
        // text as it is.
        spinner_Major_ISRM.setAdapter(selection_ISRM);
        spinner_Major_schimidValue.setAdapter(selection_schimid_value);
        spinner_Major_schimidValue.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A Schmidt value pick overwrites whatever number was typed in the field, so the
                // field always holds a single value.
                if (i != 0) {
                    edittext_Major_schimidValue.setText(String.valueOf(spinner_Major_schimidValue.getSelectedItem()));
                }
                spinner_Major_schimidValue.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });
        spinner_Major_schimidAngle.setAdapter(selection_schimid_angle);
        spinner_Major_schimidAngle.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    edittext_Major_schimidAngle.setText(String.valueOf(spinner_Major_schimidAngle.getSelectedItem()));
                }
                spinner_Major_schimidAngle.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });
        spinner_Minor_ISRM.setAdapter(selection_ISRM);
        spinner_Minor_schimidValue.setAdapter(selection_schimid_value);
        spinner_Minor_schimidValue.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    edittext_Minor_schimidValue.setText(String.valueOf(spinner_Minor_schimidValue.getSelectedItem()));
                }
                spinner_Minor_schimidValue.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });
        spinner_Minor_schimidAngle.setAdapter(selection_schimid_angle);
        spinner_Minor_schimidAngle.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    edittext_Minor_schimidAngle.setText(String.valueOf(spinner_Minor_schimidAngle.getSelectedItem()));
                }
                spinner_Minor_schimidAngle.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView arg0) {
            }
        });

        spinner_customCA.setAdapter(selection_customCA);
        spinner_removeCustomCA.setAdapter(selection_removeCustomCA);
        // Refills the removable-content list for the chosen category. The Spinner also reports its
        // first selection when it is laid out, which builds arrayAdapter_removeCustomContent for
        // position 0 before either custom button can use it.
        spinner_removeCustomCA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 to 15 each map to one category string in the order below, and every
                // higher position maps to fold description. The texts in the category array must
                // equal these strings, because the add and remove buttons pass the spinner text
                // itself as the category.
                if (i == 0) {
                    getRemoveCustomList(getString(R.string.input_ctr_igneousRock));
                } else if (i == 1) {
                    getRemoveCustomList(getString(R.string.input_ctr_metamorphicRock));
                } else if (i == 2) {
                    getRemoveCustomList(getString(R.string.input_ctr_sedRock));
                } else if (i == 3) {
                    getRemoveCustomList(getString(R.string.input_ctr_unConsolidatedMaterial));
                } else if (i == 4) {
                    getRemoveCustomList(getString(R.string.input_ctr_sedStructure));
                } else if (i == 5) {
                    getRemoveCustomList(getString(R.string.input_ctr_location));
                } else if (i == 6) {
                    getRemoveCustomList(getString(R.string.input_ctr_desc_general));
                } else if (i == 7) {
                    getRemoveCustomList(getString(R.string.input_ctr_desc_texture));
                } else if (i == 8) {
                    getRemoveCustomList(getString(R.string.input_ctr_desc_color));
                } else if (i == 9) {
                    getRemoveCustomList(getString(R.string.input_ctr_desc_particle));
                } else if (i == 10) {
                    getRemoveCustomList(getString(R.string.input_ctr_desc_lith));
                } else if (i == 11) {
                    getRemoveCustomList(getString(R.string.input_ctr_desc_sed));
                } else if (i == 12) {
                    getRemoveCustomList(getString(R.string.input_ctr_desc_fossil));
                } else if (i == 13) {
                    getRemoveCustomList(getString(R.string.input_ctr_specialGeology));
                } else if (i == 14) {
                    getRemoveCustomList(getString(R.string.input_ctr_disaster));
                } else if (i == 15) {
                    getRemoveCustomList(getString(R.string.input_ctr_faultDesc));
                } else {
                    getRemoveCustomList(getString(R.string.input_ctr_foldDesc));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //=======================設定EditText跟隨鍵盤自動移動至最上=========================
        edittext_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Nothing happens when the description field loses focus.
                if (hasFocus) {
                    // Posting defers the scroll until the ScrollView has handled its pending
                    // layout, such as the resize when the keyboard opens. requestChildFocus on the
                    // parent then brings the field into view.
                    sv.post(new Runnable() {
                        @Override
                        public void run() {
                            //將此view滾動到最上方
                            edittext_desc.getParent().requestChildFocus(edittext_desc, edittext_desc);
                        }
                    });
                }
            }
        });
        //=====================================button==============================
        //各區塊顯示選單
        View.OnClickListener btn_listener_navigation = new View.OnClickListener() {
            // Shared handler for section jumps, point deletion, attitude editing, notes and point
            // stepping. Every section jump also saves, so moving between sections writes the form
            // to the database.
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn1:
                        // Each scroll target is the section container's top offset within the
                        // scrolled layout.
                        sv.smoothScrollTo(0, constrain_lith.getTop());
                        //儲存目前資料
                        setViewValueToDatabase();
                        break;
                    case R.id.btn2:
                        sv.smoothScrollTo(0, constrain_structure.getTop());
                        setViewValueToDatabase();
                        break;
                    case R.id.btn3:
                        sv.smoothScrollTo(0, constrain_attitude.getTop());
                        setViewValueToDatabase();
                        break;
                    case R.id.btn4:
                        sv.smoothScrollTo(0, constrain_desc.getTop());
                        setViewValueToDatabase();
                        break;
                    case R.id.btn5:
                        sv.smoothScrollTo(0, constrain_pic.getTop());
                        setViewValueToDatabase();
                        break;
                    case R.id.btn6:
                        sv.smoothScrollTo(0, constrain_sample.getTop());
                        setViewValueToDatabase();
                        break;
                    //調查資料刪除
                    case R.id.btn_deletePt:
                        // Deletion waits for confirmation. The negative button does nothing, which
                        // leaves the record unchanged.
                        AlertDialog.Builder dialog_deletePt = new AlertDialog.Builder(Input.this,
                                android.R.style.Theme_Material_Light_Dialog_Alert);
                        dialog_deletePt.setTitle(getString(R.string.map_da_confirm))
                                .setMessage(getString(R.string.input_da_ptDeleteCheck))
                                .setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        //刪除所有照片
                                        deleteInvPtPhoto();
                                        // Rows are matched on invPt_name_beforeChange, the name as
                                        // last saved, so an unsaved edit of the point number does
                                        // not change which InvPt and Wp rows are removed. Photo
                                        // files are removed first, matched on the same saved name.
                                        DataSupport.deleteAll(InvPt.class, "調查流水號 = ?", invPt_name_beforeChange);
                                        DataSupport.deleteAll(Wp.class, "name = ?", invPt_name_beforeChange);
                                        // The message shows the point number as it is typed in the
                                        // field.
                                        Toast.makeText(Input.this,
                                                getString(R.string.input_msg_ptDelete1) + pt_no.getText() + getString(R.string.input_msg_ptDelete2)
                                                , Toast.LENGTH_SHORT
                                        ).show();
                                        Input.this.finish();
                                    }
                                })
                                .setNegativeButton(R.string.map_da_cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        }).show();
                        break;
                    case R.id.btn_edit_attitude:
                        // Saves first so the form's current values are in the database. dataToEdit
                        // then adds a blank Wp for this point and opens Edit, and onRestart
                        // refreshes the attitude summary on return.
                        setViewValueToDatabase();
                        dataToEdit();
                        Toast.makeText(Input.this,
                                getString(R.string.input_msg_addNewAttitude),
                                Toast.LENGTH_SHORT
                        ).show();
                        break;
                    case R.id.btn_readme:
                        // Saves before leaving for the Note screen.
                        setViewValueToDatabase();
                        Intent note = new Intent(Input.this, Note.class);
                        startActivity(note);
                        break;

                    // Stepping saves the current point and loads its neighbour; changePtContent
                    // decides which row that is.
                    case R.id.btn_previous:
                        changePtContent("previous");
                        break;
                    case R.id.btn_next:
                        changePtContent("next");
                }
            }
        };
        btn1.setOnClickListener(btn_listener_navigation);
        btn2.setOnClickListener(btn_listener_navigation);
        btn3.setOnClickListener(btn_listener_navigation);
        btn4.setOnClickListener(btn_listener_navigation);
        btn5.setOnClickListener(btn_listener_navigation);
        btn6.setOnClickListener(btn_listener_navigation);
        btn_edit_attitude.setOnClickListener(btn_listener_navigation);
        btn_deletePt.setOnClickListener(btn_listener_navigation);
        btn_readme.setOnClickListener(btn_listener_navigation);
        btn_next.setOnClickListener(btn_listener_navigation);
        btn_previous.setOnClickListener(btn_listener_navigation);
        //照片輸入鈕
        View.OnClickListener btn_listener_pic = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_picFar1_Input:
                        // Validates the typed number or range and appends the photo numbers to the
                        // far-1 list through checkPicFormat and picInput.
                        checkPicFormat(
                                String.valueOf(edittext_pic_Far1_start.getText()),
                                String.valueOf(edittext_pic_Far1_end.getText()),
                                edittext_pic_Far1_content);
                        // The start and end fields are cleared and the form is saved whether or
                        // not the numbers passed validation.
                        edittext_pic_Far1_start.setText("");
                        edittext_pic_Far1_end.setText("");
                        setViewValueToDatabase();
                        break;
                    case R.id.btn_picFar2_Input:
                        checkPicFormat(
                                String.valueOf(edittext_pic_Far2_start.getText()),
                                String.valueOf(edittext_pic_Far2_end.getText()),
                                edittext_pic_Far2_content);
                        edittext_pic_Far2_start.setText("");
                        edittext_pic_Far2_end.setText("");
                        setViewValueToDatabase();
                        break;
                    case R.id.btn_picInput:
                        checkPicFormat(
                                String.valueOf(edittext_pic_start.getText()),
                                String.valueOf(edittext_pic_end.getText()),
                                edittext_pic_content);
                        edittext_pic_start.setText("");
                        edittext_pic_end.setText("");
                        setViewValueToDatabase();
                        break;
                }
            }
        };
        btn_picInput.setOnClickListener(btn_listener_pic);
        btn_picFar1_Input.setOnClickListener(btn_listener_pic);
        btn_picFar2_Input.setOnClickListener(btn_listener_pic);
        //update Line and Plane
        View.OnClickListener btn_listener_strike = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_faultStrike:
                        // Reads the quadrant bearing value and its label, the dip, and the chosen
                        // dip-direction label for the fault plane.
                        String fault_bearing = String.valueOf(edittext_fault_bearingValue.getText());
                        String fault_bearing_selected = spinner_fault_bearing.getSelectedItem().toString();
                        String fault_dip = String.valueOf(edittext_fault_dipValue.getText());
                        String fault_dipDirection_selected = spinner_fault_dipDirection.getSelectedItem().toString();


                        // Both numbers are required. When either is empty, a dialog explains and
                        // nothing is changed.
                        if (fault_bearing.equals("") || fault_dip.equals("")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Input.this,
                                    android.R.style.Theme_Material_Light_Dialog_Alert);
                            dialog.setTitle(getString(R.string.input_da_notice))
                                    .setMessage(getString(R.string.input_da_bearingDipEmpty))
                                    .show();
                        } else {
                            //合理性檢查
                            if(!checkDipDirection(fault_bearing, fault_dipDirection_selected)) {
                                // checkDipDirection refused the pair, such as a bearing of 90 with
                                // an east or west dip direction, so the plane is not recorded.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(Input.this,
                                        android.R.style.Theme_Material_Light_Dialog_Alert);
                                dialog.setTitle(getString(R.string.input_da_notice))
                                        .setMessage(getString(R.string.input_da_wrongDipDirection))
                                        .show();
                            } else {
                                // Edit.strikeToDipDirection turns the bearing, its label and the
                                // dip-direction label into one dip-direction azimuth. The result
                                // is shown as text and later parsed by setViewValueToDatabase.
                                textView_fault_dipDirection.setText(String.valueOf(
                                        Edit.strikeToDipDirection(fault_bearing,
                                                fault_bearing_selected,
                                                fault_dipDirection_selected)));
                                // The dip is shown as typed, already limited to 0..90 by
                                // checkNumRange.
                                textView_fault_dip.setText(fault_dip);
                                //欄位復原
                                edittext_fault_bearingValue.setText("");
                                // This branch does not save. The fault result reaches the database
                                // at the next save, such as a section jump or onPause.
                                edittext_fault_dipValue.setText("");
                            }
                        }
                        break;
                    case R.id.btn_LfoldStrike:
                        // Left fold limb: the same steps as the fault plane, followed by an
                        // immediate save.
                        String Lfold_bearing = String.valueOf(edittext_Lfold_bearingValue.getText());
                        String Lfold_bearing_selected = spinner_Lfold_bearing.getSelectedItem().toString();
                        String Lfold_dip = String.valueOf(edittext_Lfold_dipValue.getText());
                        String Lfold_dipDirection_selected = spinner_Lfold_dipDirection.getSelectedItem().toString();

                        if (Lfold_bearing.equals("") || Lfold_dip.equals("")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Input.this,
                                    android.R.style.Theme_Material_Light_Dialog_Alert);
                            dialog.setTitle(getString(R.string.input_da_notice))
                                    .setMessage(getString(R.string.input_da_bearingDipEmpty))
                                    .show();
                        } else {
                            //合理性檢查
                            if(!checkDipDirection(Lfold_bearing, Lfold_dipDirection_selected)) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(Input.this,
                                        android.R.style.Theme_Material_Light_Dialog_Alert);
                                dialog.setTitle(getString(R.string.input_da_notice))
                                        .setMessage(getString(R.string.input_da_wrongDipDirection))
                                        .show();
                            } else {
                                textView_Lfold_dipDirection.setText(String.valueOf(
                                        Edit.strikeToDipDirection(Lfold_bearing,
                                                Lfold_bearing_selected,
                                                Lfold_dipDirection_selected)));
                                textView_Lfold_dip.setText(Lfold_dip);
                                //欄位復原
                                edittext_Lfold_bearingValue.setText("");
                                edittext_Lfold_dipValue.setText("");
                                setViewValueToDatabase();
                            }
                        }
                        break;
                    case R.id.btn_RfoldStrike:
                        // Right fold limb: the same steps as the left limb, written into its own
                        // views.
                        String Rfold_bearing = String.valueOf(edittext_Rfold_bearingValue.getText());
                        String Rfold_bearing_selected = spinner_Rfold_bearing.getSelectedItem().toString();
                        String Rfold_dip = String.valueOf(edittext_Rfold_dipValue.getText());
                        String Rfold_dipDirection_selected = spinner_Rfold_dipDirection.getSelectedItem().toString();

                        if (Rfold_bearing.equals("") || Rfold_dip.equals("")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Input.this,
                                    android.R.style.Theme_Material_Light_Dialog_Alert);
                            dialog.setTitle(getString(R.string.input_da_notice))
                                    .setMessage(getString(R.string.input_da_bearingDipEmpty))
                                    .show();
                        } else {
                            //合理性檢查
                            if(!checkDipDirection(Rfold_bearing, Rfold_dipDirection_selected)) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(Input.this,
                                        android.R.style.Theme_Material_Light_Dialog_Alert);
                                dialog.setTitle(getString(R.string.input_da_notice))
                                        .setMessage(getString(R.string.input_da_wrongDipDirection))
                                        .show();
                            } else {
                                textView_Rfold_dipDirection.setText(String.valueOf(
                                        Edit.strikeToDipDirection(Rfold_bearing,
                                                Rfold_bearing_selected,
                                                Rfold_dipDirection_selected)));
                                textView_Rfold_dip.setText(Rfold_dip);
                                //欄位復原
                                edittext_Rfold_bearingValue.setText("");
                                edittext_Rfold_dipValue.setText("");
                                setViewValueToDatabase();
                            }
                        }
                        break;
                    case R.id.btn_calLineation:
                        // A limb dip of 0 marks a limb not yet recorded, so the axis is only
                        // calculated when both limb dips are non-zero text. The four limb text
                        // views must hold integers for parseInt.
                        if (!String.valueOf(textView_Lfold_dip.getText()).equals("0") &&
                                !String.valueOf(textView_Rfold_dip.getText()).equals("0")) {
                            List<String> strikeCalculate = calculateLineation(
                                    Integer.parseInt(String.valueOf(textView_Lfold_dipDirection.getText())),
                                    Integer.parseInt(String.valueOf(textView_Lfold_dip.getText())),
                                    Integer.parseInt(String.valueOf(textView_Rfold_dipDirection.getText())),
                                    Integer.parseInt(String.valueOf(textView_Rfold_dip.getText())));
                            // The calculated trend and plunge replace the fold-axis views and are
                            // saved at the next save.
                            textView_foldAxisBearing.setText(strikeCalculate.get(0));
                            textView_foldAxis_plunge.setText(strikeCalculate.get(1));
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Input.this,
                                    android.R.style.Theme_Material_Light_Dialog_Alert);
                            dialog.setTitle(getString(R.string.input_da_notice))
                                    .setMessage(getString(R.string.input_da_foldAttitudeEmpty))
                                    .show();
                        }
                        break;
                    case R.id.btn_foldAxisStrike:
                        // A directly measured fold axis. The quadrant label and value become one
                        // azimuth through strikeToLineation, and the plunge is copied as typed.
                        String foldAxis_bearing_selected = spinner_foldAxis_bearing.getSelectedItem().toString();
                        String foldAxis_bearing = String.valueOf(edittext_foldAxis_bearingValue.getText());
                        String foldAxis_plunge = String.valueOf(edittext_foldAxis_plunge.getText());

                        if (foldAxis_bearing.equals("") || foldAxis_plunge.equals("")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Input.this,
                                    android.R.style.Theme_Material_Light_Dialog_Alert);
                            dialog.setTitle(getString(R.string.input_da_notice))
                                    .setMessage(getString(R.string.input_da_bearingDipEmpty))
                                    .show();
                        } else {
                            // Example: the label S_by_E with value 40 gives 140.
                            textView_foldAxisBearing.setText(String.valueOf(
                                    strikeToLineation(foldAxis_bearing_selected, foldAxis_bearing)));
                            textView_foldAxis_plunge.setText(foldAxis_plunge);
                            //欄位復原
                            edittext_foldAxis_bearingValue.setText("");
                            edittext_foldAxis_plunge.setText("");
                            setViewValueToDatabase();
                        }
                        break;
                }
            }
        };
        btn_faultStrike.setOnClickListener(btn_listener_strike);
        btn_LfoldStrike.setOnClickListener(btn_listener_strike);
        btn_RfoldStrike.setOnClickListener(btn_listener_strike);
        btn_foldAxisStrike.setOnClickListener(btn_listener_strike);
        btn_calLineation.setOnClickListener(btn_listener_strike);

        //各類符號輸入
        View.OnClickListener btn_listener_symbol = new View.OnClickListener() {
            public void onClick(View v) {
                // Punctuation follows the device locale. Taiwan and Hong Kong get full-width
                // marks, and every other locale gets ASCII marks.
                Locale locale = Locale.getDefault();
                String lang_country = locale.getLanguage()+"-"+locale.getCountry();
                String comma;
                String period;
                String split;
                String semicolon;
                if (lang_country.equals("zh-TW") || lang_country.equals("zh-HK")) {
                    comma = "，";
                    period = "。";
                    split = "、";
                    semicolon = "；";
                } else {
                    comma = ",";
                    period = ".";
                    split = "-";
                    semicolon = ";";
                }
                int id = v.getId();
                // Symbols always go into the description field at its cursor, whichever field has
                // focus.
                int edtCursorPosition = edittext_desc.getSelectionStart();
                Editable edt = edittext_desc.getText();
                switch (id) {
                    case R.id.btn_comma:
                        edt.insert(edtCursorPosition, comma);
                        break;
                    case R.id.btn_period:
                        edt.insert(edtCursorPosition, period);
                        break;
                    case R.id.btn_split:
                        edt.insert(edtCursorPosition, split);
                        break;
                    case R.id.btn_semicolon:
                        edt.insert(edtCursorPosition, semicolon);
                        break;
                    case R.id.btn_backspace:
                        // Backspace removes the one character before the cursor and does nothing
                        // when the cursor is at the start.
                        if (edtCursorPosition >= 1) {
                            edt.delete(edtCursorPosition - 1, edtCursorPosition);
                        }
                        break;
                }
            }
        };
        btn_comma.setOnClickListener(btn_listener_symbol);
        btn_period.setOnClickListener(btn_listener_symbol);
        btn_split.setOnClickListener(btn_listener_symbol);
        btn_semicolon.setOnClickListener(btn_listener_symbol);
        btn_backspace.setOnClickListener(btn_listener_symbol);
        //樣品編號輸入
        btn_sampleNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends the typed sample name to the sample list with a 、 separator, or uses it
                // alone when the list is empty. For example, S1 then S2 gives S1、S2. The separator
                // count later becomes 採樣數量.
                String origSampleName = String.valueOf(edittext_sampleNo.getText());
                if (origSampleName == null||origSampleName.equals("")) {
                    String addSampleName = String.valueOf(edittext_sampleNameInput.getText());
                    edittext_sampleNo.setText(addSampleName);
                    edittext_sampleNameInput.setText("");
                    setViewValueToDatabase();
                } else {
                    String addContent = origSampleName.concat("、").
                            concat(String.valueOf(edittext_sampleNameInput.getText()));
                    edittext_sampleNo.setText(addContent);
                    edittext_sampleNameInput.setText("");
                    setViewValueToDatabase();
                }
            }
        });
        //新增自訂本項
        btn_add_customContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is ignored. Otherwise the entry is saved as a CustomSelection row and
                // added to the picker list of the chosen category.
                String newCustomContent= edittext_customContent.getText().toString();
                String currentCA= spinner_customCA.getSelectedItem().toString();
                if (!newCustomContent.equals("")){
                    setCustomSelection(currentCA, newCustomContent);
                    // If the remove spinner is showing the same category, its list gets the entry
                    // too. The entry can then be removed without reselecting the category.
                    if (spinner_removeCustomCA.getSelectedItem().toString().equals(currentCA)){
                        removeCustomContentList.add(newCustomContent);
                        arrayAdapter_removeCustomContent.notifyDataSetChanged();
                    }
                    edittext_customContent.setText("");
                }
            }
        });
        //移除自訂本項
        btn_remove_customContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItem is null when the category has no custom entries, and the
                // empty-string guard turns that case into a no-op.
                String currentCA= spinner_removeCustomCA.getSelectedItem().toString();
                String removeCustomContent= spinner_removeCustomContent.getSelectedItem() == null ? "" : spinner_removeCustomContent.getSelectedItem().toString();
                int removePosition = spinner_removeCustomContent.getSelectedItemPosition();
                if (!removeCustomContent.equals("")){
                    // The entry leaves the remove list by position and the picker adapter by its
                    // first equal text. It leaves the database by category and content together,
                    // which deletes every row with that pair.
                    removeCustomContentList.remove(removePosition);
                    arrayAdapter_removeCustomContent.notifyDataSetChanged();
                    removeCustomSelection(currentCA, removeCustomContent);
                    DataSupport.deleteAll(CustomSelection.class,
                            "category = ? and content = ?",
                            currentCA, removeCustomContent);
                }
            }
        });

        //=================================== 限制數字大小 ================================
        checkNumRange(edittext_fault_bearingValue, 90);
        // Each quadrant bearing value, each dip and the plunge are limited to 0..90 as the user
        // types; quadrant notation never needs more than 90 degrees.
        checkNumRange(edittext_fault_dipValue, 90);
        checkNumRange(edittext_Lfold_bearingValue, 90);
        checkNumRange(edittext_Lfold_dipValue, 90);
        checkNumRange(edittext_Rfold_bearingValue, 90);
        checkNumRange(edittext_Rfold_dipValue, 90);
        checkNumRange(edittext_foldAxis_bearingValue, 90);
        checkNumRange(edittext_foldAxis_plunge, 90);
        checkNumRange(edittext_pic_bearingValue, 90);
        checkNumRange(edittext_pic_Far1_bearingValue, 90);
        checkNumRange(edittext_pic_Far2_bearingValue, 90);
        //=======================調查流水號檢查========================
        checkWaypointNo(pt_no);
        //==================================== 取景 ===========================================================
        View.OnClickListener btn_listener_camera = new View.OnClickListener() {
            // Shared by the three camera buttons. It builds the photo path, creates an empty file
            // there and asks a camera app to write into it, and the request code says which list
            // gets the name.
            public void onClick(View v) {
                // The folder tree Documents/GeologyRecord/photo/<project> is created one level at
                // a time with mkdir, so each parent exists before its child is made.
                File parentDirectory= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                if(!parentDirectory.exists()){parentDirectory.mkdir();}

                //rename record path
                File oldRecordPath = new File(parentDirectory.getPath().concat("/地質記錄/"));
                File recordPath = new File(parentDirectory.getPath().concat("/GeologyRecord/"));

                // A record folder still under its older name is renamed to GeologyRecord, so
                // photos inside it are found by the paths below.
                if (oldRecordPath.exists()) {oldRecordPath.renameTo(recordPath);}

                if(!recordPath.exists()){recordPath.mkdir();}
                //  針對新的照片檔名的前處理
                File ParentDirectoryPhoto= new File(recordPath.getPath().concat("/photo/"));
                if(!ParentDirectoryPhoto.exists()){ParentDirectoryPhoto.mkdir();}
                File DirectoryPhoto= new File(ParentDirectoryPhoto.getPath().concat("/").
                        concat(projectName2));
                if(!DirectoryPhoto.exists()){DirectoryPhoto.mkdir();}

                //  新照片檔名處理，回傳為今拍張數+1張照片
                int newPhotoNumInt = Integer.parseInt(getLastPhotoNum());
                newPhotoNumInt=newPhotoNumInt+1;
                newPhotoNum= String.format("%02d", newPhotoNumInt);
                // File names follow <project>_<point>_<NN>.jpg. getLastPhotoNum, getPicList,
                // renamePhoto and deleteInvPtPhoto all depend on this shape.
                newPhotoPath= DirectoryPhoto.getPath().concat("/").concat(projectName2).
                        concat("_").concat(pt_no.getText().toString()).
                        concat("_").concat(newPhotoNum).concat(".jpg");
                newPhotoImage= new File(newPhotoPath);
                switch (v.getId()) {
                    case R.id.camera:
                        try {
                            // The empty file is created before the camera runs. A cancelled
                            // capture leaves it at length 0, and onActivityResult deletes it then.
                            // An IOException here is only printed.
                            newPhotoImage.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= 24) {
                            newPhotoImageUri = FileProvider.getUriForFile(Input.this,
                                    "calbetor.chen.fieldrecording.fileprovider", newPhotoImage);
                        } else {
                            newPhotoImageUri= Uri.fromFile(newPhotoImage);
                        }
                        Intent takePhoto= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, newPhotoImageUri);
                        // TAKE_PHOTO tells onActivityResult to append the name to the outcrop
                        // photo list.
                        startActivityForResult(takePhoto, TAKE_PHOTO);
                        break;
                    case R.id.camera_far1:
                        try {
                            newPhotoImage.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= 24) {
                            newPhotoImageUri = FileProvider.getUriForFile(Input.this,
                                    "calbetor.chen.fieldrecording.fileprovider", newPhotoImage);
                        } else {
                            newPhotoImageUri= Uri.fromFile(newPhotoImage);
                        }
                        Intent takePhotoFar1= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePhotoFar1.putExtra(MediaStore.EXTRA_OUTPUT, newPhotoImageUri);
                        startActivityForResult(takePhotoFar1, TAKE_PHOTO_FAR1);
                        break;
                    case R.id.camera_far2:
                        try {
                            newPhotoImage.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT >= 24) {
                            newPhotoImageUri = FileProvider.getUriForFile(Input.this,
                                    "calbetor.chen.fieldrecording.fileprovider", newPhotoImage);
                        } else {
                            newPhotoImageUri= Uri.fromFile(newPhotoImage);
                        }
                        Intent takePhotoFar2= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePhotoFar2.putExtra(MediaStore.EXTRA_OUTPUT, newPhotoImageUri);
                        startActivityForResult(takePhotoFar2, TAKE_PHOTO_FAR2);
                        break;
                }
            }
        };
        camera.setOnClickListener(btn_listener_camera);
        camera_far1.setOnClickListener(btn_listener_camera);
        camera_far2.setOnClickListener(btn_listener_camera);

        //==================================== 看照片 ===========================================================
        View.OnClickListener btn_listener_showPhoto = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_showPic:
                        // ShowPhoto receives this point's photo names only, the category that
                        // deletePhoto later uses to pick a list, and the project name.
                        Intent showPic = new Intent(Input.this,ShowPhoto.class);
                        showPic.putExtra("extra_data",
                                getPicList(edittext_pic_content.getText().toString().replaceAll("[\n\r]","")));
                        showPic.putExtra("photo_CA", "pic");
                        showPic.putExtra("projectName",projectName2);
                        startActivity(showPic);
                        break;
                    case R.id.btn_showPicFar1:
                        Intent showPicFar1 = new Intent(Input.this,ShowPhoto.class);
                        showPicFar1.putExtra("extra_data",
                                getPicList(edittext_pic_Far1_content.getText().toString().replaceAll("[\n\r]","")));
                        showPicFar1.putExtra("photo_CA", "picFar1");
                        showPicFar1.putExtra("projectName",projectName2);
                        startActivity(showPicFar1);
                        break;
                    case R.id.btn_showPicFar2:
                        Intent showPicFar2 = new Intent(Input.this,ShowPhoto.class);
                        showPicFar2.putExtra("extra_data",
                                getPicList(edittext_pic_Far2_content.getText().toString().replaceAll("[\n\r]","")));
                        showPicFar2.putExtra("photo_CA", "picFar2");
                        showPicFar2.putExtra("projectName",projectName2);
                        startActivity(showPicFar2);
                        break;
                }
            }
        };
        btn_showPic.setOnClickListener(btn_listener_showPhoto);
        btn_showPicFar1.setOnClickListener(btn_listener_showPhoto);
        btn_showPicFar2.setOnClickListener(btn_listener_showPhoto);

        //==================================== 指北針 ===========================================================
        View.OnClickListener compassListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgBtn_compassFault:
                        // Each compass button opens the same Compass screen. Only the request code
                        // differs, and it decides which views receive the returned angles.
                        Intent intent_compassFault = new Intent(Input.this, Compass.class);
                        startActivityForResult(intent_compassFault, COMPASS_FAULT);
                        break;
                    case R.id.imgBtn_compassFoldL:
                        Intent intent_compassFoldL = new Intent(Input.this, Compass.class);
                        startActivityForResult(intent_compassFoldL, COMPASS_FOLD_L);
                        break;
                    case R.id.imgBtn_compassFoldR:
                        Intent intent_compassFoldR = new Intent(Input.this, Compass.class);
                        startActivityForResult(intent_compassFoldR, COMPASS_FOLD_R);
                        break;
                    case R.id.imgBtn_compassFoldAxis:
                        Intent intent_compassFoldAxis = new Intent(Input.this, Compass.class);
                        startActivityForResult(intent_compassFoldAxis, COMPASS_FOLD_Axis);
                        break;
                    case R.id.imgBtn_compassPic:
                        Intent intent_compassPic = new Intent(Input.this, Compass.class);
                        startActivityForResult(intent_compassPic, COMPASS_PIC);
                        break;
                    case R.id.imgBtn_compassPicFar1:
                        Intent intent_compassPicFar1 = new Intent(Input.this, Compass.class);
                        startActivityForResult(intent_compassPicFar1, COMPASS_PIC_FAR1);
                        break;
                    case R.id.imgBtn_compassPicFar2:
                        Intent intent_compassPicFar2 = new Intent(Input.this, Compass.class);
                        startActivityForResult(intent_compassPicFar2, COMPASS_PIC_FAR2);
                        break;
                }
            }
        };
        imgBtn_compassFault.setOnClickListener(compassListener);
        imgBtn_compassFoldL.setOnClickListener(compassListener);
        imgBtn_compassFoldR.setOnClickListener(compassListener);
        imgBtn_compassFoldAxis.setOnClickListener(compassListener);
        imgBtn_compassPic.setOnClickListener(compassListener);
        imgBtn_compassPicFar1.setOnClickListener(compassListener);
        imgBtn_compassPicFar2.setOnClickListener(compassListener);



    }

    /**
     * Warns with a toast whenever the point number is not exactly four characters long. The text
     * is kept, so a name of another length can still be saved.
     */
    private void checkWaypointNo(EditText pt_no) {
        pt_no.addTextChangedListener(new TextWatcher() {
            String oldName = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //获取旧的名字
                oldName = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every edit, so typing a four-character number shows the
                // warning for each of the first three characters.
                if (s.toString().length() != 4) {
                    Toast.makeText(Input.this,
                            getString(R.string.input_msg_wpNoCheck),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });
    }

    private void changePtContent(String direction) {
        // Points are ordered as findAll returns the InvPt rows, and previous and next move one
        // step in that list.
        List<InvPt> allPtList = DataSupport.findAll(InvPt.class);
        //get InvPt number
        int currentPosition = 0;
        int ptID = Integer.parseInt(String.valueOf(ID.getText()));
        String ptName = String.valueOf(pt_no.getText());

        // Finds the current point by its name as typed. If no row has that name, the position
        // stays 0: previous then reports the first point, and next loads the second row.
        for (int i=0; i<allPtList.size(); i++) {
            if (allPtList.get(i).get調查流水號().equals(ptName)) {
                currentPosition =i ;
                break;
            }
        }
        // Both directions save the shown point before loading the other one. They then take the
        // loaded name as the new saved name, so a later rename is compared against it.
        if (direction.equals("previous")) {
            //若目前為第一筆
            if (currentPosition == 0) {
                Toast.makeText(Input.this,
                        getString(R.string.input_msg_alreadyFirstPt),
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                //得到前一個ID
                int toIDPrevious = allPtList.get(currentPosition - 1).getId();
                //存舊值
                setViewValueToDatabase();
                //設定新值
                setDatabaseValueToView(toIDPrevious);
                //修訂調查點名稱暫存
                invPt_name_beforeChange = String.valueOf(pt_no.getText());
            }

        } else if (direction.equals("next")) {
            //若目前為最後一筆
            if (currentPosition == allPtList.size() - 1) {
                Toast.makeText(Input.this,
                        getString(R.string.input_msg_alreadyLastPt),
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                //得到後一個ID
                int toIDNext = allPtList.get(currentPosition + 1).getId();
                //存舊值
                setViewValueToDatabase();
                //設定新值
                setDatabaseValueToView(toIDNext);
                //修訂調查點名稱暫存
                invPt_name_beforeChange = String.valueOf(pt_no.getText());
            }
        }
    }

    /**
     * Routes results from the camera and compass screens by request code. Only RESULT_OK results
     * change the form, and any other result from a camera request deletes the empty file made for
     * it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String origContent;
            String addContent;

            switch (requestCode) {
                //===========================照片 相關====================================================
                case TAKE_PHOTO:
                     // The new name is <project>_<point>_<NN>, without .jpg. It is appended after
                     // a 、 separator when the list already has entries.
                     origContent = edittext_pic_content.getText().toString();
                     if (origContent.equals("")) {
                         addContent = origContent.concat(projectName2).
                                 concat("_").concat(pt_no.getText().toString()).
                                 concat("_").concat(newPhotoNum);
                     } else {
                         addContent = origContent.concat("、").
                                 concat(projectName2).concat("_").concat(pt_no.getText().toString()).
                                 concat("_").concat(newPhotoNum);
                     }
                     edittext_pic_content.setText(addContent);
                     // Saving before the next shot keeps the list in the database even if the next
                     // capture is abandoned.
                     setViewValueToDatabase();
                     // Launches the camera again for another outcrop photo. Shooting repeats until
                     // a capture is cancelled, and that result lands in the non-OK branch.
                     camera.performClick();
                     break;
                case TAKE_PHOTO_FAR1:
                    origContent = edittext_pic_Far1_content.getText().toString();
                    if (origContent.equals("")) {
                        addContent = origContent.concat(projectName2).
                                concat("_").concat(pt_no.getText().toString()).
                                concat("_").concat(newPhotoNum);
                    } else {
                        addContent = origContent.concat("、").
                                concat(projectName2).concat("_").concat(pt_no.getText().toString()).
                                concat("_").concat(newPhotoNum);
                    }
                    edittext_pic_Far1_content.setText(addContent);
                    setViewValueToDatabase();
                    camera_far1.performClick();
                    break;
                case TAKE_PHOTO_FAR2:
                    origContent = edittext_pic_Far2_content.getText().toString();
                    if (origContent.equals("")) {
                        addContent = origContent.concat(projectName2).
                                concat("_").concat(pt_no.getText().toString()).
                                concat("_").concat(newPhotoNum);
                    } else {
                        addContent = origContent.concat("、").
                                concat(projectName2).concat("_").concat(pt_no.getText().toString()).
                                concat("_").concat(newPhotoNum);
                    }
                    edittext_pic_Far2_content.setText(addContent);
                    setViewValueToDatabase();
                    camera_far2.performClick();
                    break;
                // Placing default before the compass cases does not affect matching, because a
                // switch picks its case by label and not by order.
                default:
                    break;
                //===========================指北針====================================================
                case COMPASS_FAULT:
                    // Compass returns strings under these keys. The fault dip direction and dip
                    // are shown as returned and parsed again on save.
                    String fault_dip_direction = data.getStringExtra("return dipDirection");
                    String fault_dip = data.getStringExtra("return dip");

                    textView_fault_dipDirection.setText(fault_dip_direction);
                    textView_fault_dip.setText(fault_dip);
                    setViewValueToDatabase();
                    break;
                case COMPASS_FOLD_L:
                    String foldL_dip_direction = data.getStringExtra("return dipDirection");
                    String foldL_dip = data.getStringExtra("return dip");

                    textView_Lfold_dipDirection.setText(foldL_dip_direction);
                    textView_Lfold_dip.setText(foldL_dip);
                    setViewValueToDatabase();
                    break;
                case COMPASS_FOLD_R:
                    String foldR_dip_direction = data.getStringExtra("return dipDirection");
                    String foldR_dip = data.getStringExtra("return dip");

                    textView_Rfold_dipDirection.setText(foldR_dip_direction);
                    textView_Rfold_dip.setText(foldR_dip);
                    setViewValueToDatabase();
                    break;
                case COMPASS_FOLD_Axis:
                    // The fold-axis result is an azimuth and a signed plunge, both parsed as
                    // integers.
                    int foldAxis_bearing = Integer.parseInt(data.getStringExtra("return azimuth"));
                    int foldAxis_plunge = Integer.parseInt(data.getStringExtra("return plunge"));

                    if (foldAxis_plunge < 0) {
                        // An upward line is turned into the opposite downward one. Azimuth 30 with
                        // plunge -20 becomes 210 and 20, and azimuth 300 with plunge -10 becomes
                        // 120 and 10.
                        textView_foldAxisBearing.setText(String.valueOf((foldAxis_bearing+180)%360));
                        textView_foldAxis_plunge.setText(String.valueOf(-foldAxis_plunge));
                        setViewValueToDatabase();
                    } else {
                        textView_foldAxisBearing.setText(String.valueOf(foldAxis_bearing));
                        textView_foldAxis_plunge.setText(String.valueOf(foldAxis_plunge));
                        setViewValueToDatabase();
                    }
                    break;
                case COMPASS_PIC:
                    // The photo direction is shown as a quadrant label and value. For example,
                    // azimuth 130 gives S_by_E and 50 in the English labels.
                    int picBearing = Integer.parseInt(data.getStringExtra("return azimuth"));
                    List<String> bearing_pic = lineationToStrike(picBearing);

                    // setSpinnerInitialSelected selects the label, and a label the adapter lacks
                    // falls back to entry 0.
                    setSpinnerInitialSelected(spinner_pic_bearing,
                            selection_lineationTraditional,
                            bearing_pic.get(0));
                    edittext_pic_bearingValue.setText(bearing_pic.get(1));
                    //將資料存入資料庫
                    setViewValueToDatabase();
                    break;
                case COMPASS_PIC_FAR1:
                    int picFar1Bearing = Integer.parseInt(data.getStringExtra("return azimuth"));
                    List<String> bearing_far1 = lineationToStrike(picFar1Bearing);

                    setSpinnerInitialSelected(spinner_pic_Far1_bearing,
                            selection_lineationTraditional,
                            bearing_far1.get(0));
                    edittext_pic_Far1_bearingValue.setText(bearing_far1.get(1));
                    setViewValueToDatabase();
                    break;
                case COMPASS_PIC_FAR2:
                    int picFar2Bearing = Integer.parseInt(data.getStringExtra("return azimuth"));
                    List<String> bearing_far2 = lineationToStrike(picFar2Bearing);

                    setSpinnerInitialSelected(spinner_pic_Far2_bearing,
                            selection_lineationTraditional,
                            bearing_far2.get(0));
                    edittext_pic_Far2_bearingValue.setText(bearing_far2.get(1));
                    setViewValueToDatabase();
                    break;
            }
        } else {
            //刪除空白的照片檔
            switch (requestCode) {
                // Deletes the file only if it exists and is still empty, so an image a camera app
                // wrote before returning is kept.
                case TAKE_PHOTO:
                    //如果取消拍照
                    if (newPhotoImage.exists() && newPhotoImage.length() == 0) {
                        newPhotoImage.delete();
                    }
                    break;
                case TAKE_PHOTO_FAR1:
                    //如果取消拍照
                    if (newPhotoImage.exists() && newPhotoImage.length() == 0) {
                        newPhotoImage.delete();
                    }
                    break;
                case TAKE_PHOTO_FAR2:
                    //如果取消拍照
                    if (newPhotoImage.exists() && newPhotoImage.length() == 0) {
                        newPhotoImage.delete();
                    }
                    break;
            }
        }
    }

    //修正旋轉
    private void rotatePic(String picPath) {
        // Rewrites a JPEG so its pixels are upright. PhotoAdapter.getBitmapDegree reports the
        // rotation, and only a non-zero value leads to decoding, rotating, deleting the old file
        // and writing a new one under the same name at quality 100.
        int degree = PhotoAdapter.getBitmapDegree(picPath);
        //旋转照片角度
        if (degree != 0) {
            Bitmap bitmap = PhotoAdapter.rotateBitmapByDegree(BitmapFactory.decodeFile(picPath), degree);
            //删除原始文件
            File beforeRotate= new File(picPath);
            //save the new bitmap to file
            try {
                // The old file is removed before the output stream opens on the same path. Any
                // failure from here on is only logged.
                beforeRotate.delete();
                //重新寫新檔到同一path

                FileOutputStream out = new FileOutputStream(picPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // Closing the stream completes the new JPEG on disk.
                out.close();
            } catch (Exception e) {
                Log.e("rotatePicError", e.toString());
            }
        }

    }

    //================================DataBase==================================================
    private void dataToEdit() {
        // The time text uses kk, which android.text.format.DateFormat gives as 0–23.
        String datetime = DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance().getTime()).toString();
        // The coordinates come from the stored row for the shown ID, not from the map, so the new
        // Wp sits at the point's saved position.
        InvPt shownPt = DataSupport.find(InvPt.class, Integer.parseInt(String.valueOf(ID.getText())));
        double longitude = shownPt.get經度();
        double latitude = shownPt.get緯度();
        // The new Wp gets the point name, a dip direction and dip of 0, and empty category and
        // plane fields. dbAddWpData saves it before Edit opens, so the row exists even if Edit is
        // left at once.
        wp2Edit = dbAddWpData(String.valueOf(pt_no.getText()),
                longitude,
                latitude,
                0,
                0,
                "",
                "",
                "",
                "",
                datetime
        );
        Intent editAttitude = new Intent(Input.this,Edit.class);
        // Both extra keys end in a colon and must match what Edit reads.
        editAttitude.putExtra("wp2Edit:", wp2Edit);
        editAttitude.putExtra("projectName:",projectName2);
        startActivity(editAttitude);
    }

    private Wp dbAddWpData(String name,
                           double longitude,
                           double latitude,
                           int dipDir,
                           int dipAngle,
                           String ca, String pl_con,
                           String pl_exten,
                           String plSpace,
                           String datetime
    ) {
        // Builds a Wp from the arguments, inserts it with save and returns it carrying the id
        // LitePal assigned.
        Wp wpData = new Wp();
        wpData.setName(name);
        wpData.setCa(ca);
        wpData.setDipAngle(dipAngle);
        wpData.setDipDir(dipDir);
        wpData.setPlCon(pl_con);
        wpData.setPlExtend(pl_exten);
        wpData.setPlspace(plSpace);
        wpData.setLongitude(longitude);
        wpData.setLatitude(latitude);
        wpData.setDatetime(datetime);
        wpData.save();
        return wpData;
    }

    //==================================== 資料合理性檢查 ===========================================================
    //check the fault direction user chose suitable or not
    protected static boolean checkDipDirection(String bearingValue, String selected_dipDirection) {
        // Rejects a dip direction that lies along the strike. Bearing 90 means an east–west
        // strike, so east or west is refused; bearing 0 means a north–south strike, so north or
        // south is refused. Labels are compared in the locale's language.
        String compassNorth;
        String compassEast;
        String compassSouth;
        String compassWest;
        Locale locale = Locale.getDefault();
        String lang_country = locale.getLanguage()+"-"+locale.getCountry();
        if (lang_country.equals("zh-TW") || lang_country.equals("zh-HK")) {
            compassNorth = "北";
            compassEast = "東";
            compassSouth = "南";
            compassWest = "西";
        } else {
            compassNorth = "N";
            compassEast = "E";
            compassSouth = "S";
            compassWest = "W";
        }

        if (bearingValue.equals("90")) {
            //走向東西
            if (selected_dipDirection.equals(compassEast)) {
                return false;
            }
        }
        if (bearingValue.equals("90")) {
            //走向東西
            if (selected_dipDirection.equals(compassWest)) {
                return false;
            }
        }
        if (bearingValue.equals("0")) {
            //走向南北
            if (selected_dipDirection.equals(compassNorth)) {
                return false;
            }
        }
        if (bearingValue.equals("0")) {
            //走向南北
            if (selected_dipDirection.equals(compassSouth)) {
                return false;
            }
        }
        // Any bearing other than the exact texts 90 and 0 is accepted, as is any other label, such
        // as 45 with an east dip direction.
        return true;
    }
    //don't input wrong format of photo No.
    private void checkPicFormat(String input_start, String input_end, EditText edittext) {
        // Accepts a single four-digit photo number, or a four-digit range whose start is not above
        // its end. It shows a dialog for anything else and passes valid input to picInput.
        if (input_start.equals("")) {
            AlertDialog.Builder dialog_nullPicNo = new AlertDialog.Builder(Input.this,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
            dialog_nullPicNo.setTitle(getString(R.string.input_da_notice))
                    .setMessage(getString(R.string.input_da_startPhotoNoEmpty))
                    .show();
        } else {
            if (input_end.equals("")) {
                // With no end, the start alone must be exactly four digits, such as 0123.
                if (!input_start.matches("[0-9]{4}")) {
                    AlertDialog.Builder dialog_wrongPicStartFormat = new AlertDialog.Builder(Input.this,
                            android.R.style.Theme_Material_Light_Dialog_Alert);
                    dialog_wrongPicStartFormat.setTitle(getString(R.string.input_da_inputError))
                            .setMessage(getString(R.string.input_da_wrongStartPhotoNoFormat))
                            .show();
                } else {
                    picInput(input_start, input_end, edittext);
                }
            } else if (!input_start.matches("[0-9]{4}")
                    || !input_end.matches("[0-9]{4}")
                    || Integer.parseInt(input_start) > Integer.parseInt(input_end)) {
                // A range needs two four-digit numbers in order, so 0015 to 0012 is refused.
                AlertDialog.Builder dialog_wrongPicFormat = new AlertDialog.Builder(Input.this,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                dialog_wrongPicFormat.setTitle(getString(R.string.input_da_inputError))
                        .setMessage(getString(R.string.input_da_wrongPhotoNoFormat))
                        .show();
            } else {
                picInput(input_start, input_end, edittext);
            }
        }
    }

    /**
     * Appends one photo number, or every number of a range, to the given list. The numbers are
     * joined by 、 separators and zero-padded to four digits.
     */
    private void picInput(String input_start, String input_end, EditText edittext) {
        int rangeCount;
        String origPicContent = String.valueOf(edittext.getText());
        String addPicContent = origPicContent;
        // rangeCount counts the range with both ends included, so 0012 to 0014 gives 3.
        if (!input_end.equals("")) {
            //範圍輸入時
            rangeCount = Integer.parseInt(input_end) - Integer.parseInt(input_start) + 1;
        } else {
            //單筆輸入
            rangeCount = 0;
        }

        if (input_end.equals("")) {
            if (origPicContent.equals("")) {
                addPicContent = addPicContent.concat(input_start);
            } else {
                addPicContent = addPicContent.concat("、").concat(input_start);
            }
        } else {
            if (origPicContent.equals("")) {
                String temp_start = input_start;
                // For an empty list, 0012 to 0014 builds 0012、0013、0014、 and the trailing
                // separator is cut off afterwards.
                for (int i=0; i < rangeCount; i++) {
                    addPicContent = addPicContent.concat(temp_start).concat("、");
                    //原先為字串格式所以需先轉為Integer in,計算結果再轉為格式化數字字串
                    temp_start = String.format("%04d",Integer.parseInt(temp_start) + 1);
                }
                // Removes the one trailing 、 left by the loop. rangeCount is at least 1 here
                // because checkPicFormat requires the start not to be above the end.
                addPicContent = addPicContent.substring(0, addPicContent.length() - 1);
            } else {
                String temp_start = input_start;
                // For a non-empty list each number is prefixed with 、, so 0001 plus 0012 to 0013
                // gives 0001、0012、0013 with no trailing separator.
                for (int i=0; i < rangeCount; i++) {
                    addPicContent = addPicContent.concat("、").concat(temp_start);
                    //原先為字串格式所以需先轉為Integer in,計算結果再轉為格式化數字字串
                    temp_start = String.format("%04d",Integer.parseInt(temp_start) + 1);
                }
            }
        }
        // Only the field changes; each caller saves afterwards.
        edittext.setText(addPicContent);
    }
    //check the num between value you want
    private void checkNumRange(EditText edt, int range) {
        // Attaches a watcher that empties the field and shows the limit whenever the typed number
        // exceeds range. The limit itself is allowed.
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.toString().isEmpty()) {
                    // The text is parsed as a decimal integer. With range 90, typing 9 then 1
                    // gives 91, which clears the field.
                    if (Integer.parseInt(charSequence.toString()) > range) {
                        // Clearing triggers this watcher again with empty text, which the isEmpty
                        // check lets through.
                        edt.setText("");
                        Toast.makeText(Input.this,
                                getString(R.string.input_msg_valueMax) + String.valueOf(range),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    //==================================== 瀏覽資料更新 ===========================================================
    //初始地圖任務頁面資訊
    //若上一頁為map.class則啟用以下資訊
    private void initialDataFromMap() {
        // Expects a serialized InvPt under "invPt2Input:" and the project name under
        // "projectName:", both keys ending in a colon.
        Intent intent = getIntent();
        // Expects the map to have set map.currentDatabase to the project database before starting
        // this screen. The point's id then picks the row to show.
        InvPt invPt = (InvPt) intent.getSerializableExtra("invPt2Input:");
        invPtFromMap_name = invPt.get調查流水號();
        invPtFromMap_longitude = invPt.get經度();
        invPtFromMap_latitude = invPt.get緯度();
        projectName2 = intent.getStringExtra("projectName:");
        currentDatabase2 = map.currentDatabase;
        LitePal.use(currentDatabase2);
        restoreID = invPt.getId();
        setDatabaseValueToView(restoreID);
        // The incoming name becomes the saved name that later renames are compared against.
        invPt_name_beforeChange = invPtFromMap_name;

    }
    //=========================================================================================================
    //透過查找資料庫以回復對應ID的內容
    private void setDatabaseValueToView(int id){
        // Copies one InvPt row into the form. Text fields take String.valueOf of each column, so a
        // null column shows as the text null. Spinners go through setSpinnerInitialSelected, after
        // stored short forms and azimuths are turned back into the labels the adapters hold.
        InvPt data = DataSupport.find(InvPt.class, id);
        pt_no.setText(String.valueOf(data.get調查流水號()));
        surveyor.setText(String.valueOf(data.get記錄者()));
        // Setting the ID text makes later saves update this row.
        ID.setText(String.valueOf(id));
        dateTime.setText(String.valueOf(data.get調查時間()));
        //岩層資料回復
        setSpinnerInitialSelected(spinner_lith, selection_lithType, String.valueOf(data.get岩類()));
        edittext_stratigraphy.setText(String.valueOf(data.get所屬地層()));
        edittext_majorRock.setText(String.valueOf(data.get主要岩性()));
        // Thickness and proportion are stored in short form and mapped back to full spinner
        // labels. An unknown value maps to the empty string, which selects entry 0.
        setSpinnerInitialSelected(spinner_major_thick, selection_thick, databaseToThickness(String.valueOf(data.get主岩性層厚())));
        edittext_minorRock.setText(String.valueOf(data.get次要岩性()));
        setSpinnerInitialSelected(spinner_minor_thick, selection_thick, databaseToThickness(String.valueOf(data.get次岩性層厚())));
        setSpinnerInitialSelected(spinner_rock_propotion, selection_rockProportion, databaseToProportion(String.valueOf(data.get層厚比例())));
        setSpinnerInitialSelected(spinner_rock_weather, selection_rockWeather, String.valueOf(data.get風化程度()));
        sed_structure.setText(String.valueOf(data.get沉積構造()));
        //構造資料復原
        setSpinnerInitialSelected(spinner_faultType, selection_faultType, String.valueOf(data.get主斷層類型()));
        edittext_fault_width.setText(String.valueOf(data.get主斷層寬度()));
        // Angle columns are shown as integers. A default 0 is what the limb checks and the
        // fold-axis calculation treat as not recorded.
        textView_fault_dipDirection.setText(String.valueOf(data.get主斷層傾向()));
        textView_fault_dip.setText(String.valueOf(data.get主斷層傾角()));
        edittext_faultDesc.setText(String.valueOf(data.get主斷層描述()));
        setSpinnerInitialSelected(spinner_foldType, selection_foldType, String.valueOf(data.get褶皺類型()));
        textView_Lfold_dipDirection.setText(String.valueOf(data.get左翼傾向()));
        textView_Lfold_dip.setText(String.valueOf(data.get左翼傾角()));
        textView_Rfold_dipDirection.setText(String.valueOf(data.get右翼傾向()));
        textView_Rfold_dip.setText(String.valueOf(data.get右翼傾角()));
        textView_foldAxisBearing.setText(String.valueOf(data.get褶皺軸傾向()));
        textView_foldAxis_plunge.setText(String.valueOf(data.get褶皺軸傾角()));
        edittext_foldDesc.setText(String.valueOf(data.get褶皺描述()));
        //產狀資料回復-自動更新資料庫，無回復跟隨動作
        textView_attitude.setText(attitudeList(String.valueOf(data.get調查流水號())));
        //顯示地質描述-資料儲存於地質描述裡所以無回復動作
        edittext_place.setText(String.valueOf(data.get位置概述()));
        edittext_desc.setText(String.valueOf(data.get地質概述()));
        edittext_specialGeology.setText(String.valueOf(data.get特殊地質()));
        edittext_geologicalDisaster.setText(String.valueOf(data.get地質災害()));
        //顯示照片資訊
        setSpinnerInitialSelected(spinner_pic_bearing,selection_lineationTraditional,
                lineationToStrike(data.get露頭攝方位()).get(0));
        // A stored azimuth is split into quadrant label and value; for example, 250 gives S_by_W
        // and 70.
        edittext_pic_bearingValue.setText(lineationToStrike(data.get露頭攝方位()).get(1));
        edittext_pic_content.setText(String.valueOf(data.get露頭攝編號()));
        setSpinnerInitialSelected(spinner_pic_Far1_bearing,selection_lineationTraditional,
                lineationToStrike(data.get遠攝1方位()).get(0));
        edittext_pic_Far1_bearingValue.setText(lineationToStrike(data.get遠攝1方位()).get(1));
        edittext_pic_Far1_content.setText(String.valueOf(data.get遠攝1編號()));
        setSpinnerInitialSelected(spinner_pic_Far2_bearing,selection_lineationTraditional,
                lineationToStrike(data.get遠攝2方位()).get(0));
        edittext_pic_Far2_bearingValue.setText(lineationToStrike(data.get遠攝2方位()).get(1));
        edittext_pic_Far2_content.setText(String.valueOf(data.get遠攝2編號()));
        //樣品顯示
        edittext_sampleNo.setText(String.valueOf(data.get採樣編號()));
        setSpinnerInitialSelected(spinner_Major_ISRM, selection_ISRM, String.valueOf(data.get主岩性ISRM()));
        edittext_Major_schimidValue.setText(String.valueOf(data.get主施密特()));
        edittext_Major_schimidAngle.setText(String.valueOf(data.get主敲角度()));
        edittext_Minor_schimidValue.setText(String.valueOf(data.get次施密特()));
        edittext_Minor_schimidAngle.setText(String.valueOf(data.get次敲角度()));
        edittext_gsi_min.setText(String.valueOf(data.getGsi_min()));
        edittext_gsi_max.setText(String.valueOf(data.getGsi_max()));
    }
    //每當有調整edittext內容文字則更新至資料庫=>使用onPause or back
    private void setViewValueToDatabase() {
        //若調查流水編號名稱有更動，更新dp Wp ID相同資料
        checkPtNameChange();
        // checkPtNameChange has already run, so a renamed point's Wp rows, photo files and photo
        // lists are updated before the lists are read below. This fresh InvPt carries only the
        // values set here, and update writes them to the row named by the ID text.
        InvPt invPt = new InvPt();
        invPt.set調查流水號(String.valueOf(pt_no.getText()));
        invPt.set記錄者(String.valueOf(surveyor.getText()));
        invPt.set所屬地層(String.valueOf(edittext_stratigraphy.getText()));
        invPt.set岩類(spinner_lith.getSelectedItem().toString());
        invPt.set主要岩性(String.valueOf(edittext_majorRock.getText()));
        // Spinner labels are shortened to the text before the first hyphen, and
        // databaseToThickness reverses this on load.
        invPt.set主岩性層厚(thicknessToDatabase(spinner_major_thick.getSelectedItem().toString()));
        invPt.set次要岩性(String.valueOf(edittext_minorRock.getText()));
        invPt.set次岩性層厚(thicknessToDatabase(spinner_minor_thick.getSelectedItem().toString()));
        invPt.set層厚比例(proportionToDatabase(spinner_rock_propotion.getSelectedItem().toString()));
        invPt.set風化程度(spinner_rock_weather.getSelectedItem().toString());
        invPt.set沉積構造(String.valueOf(sed_structure.getText()));
        invPt.set主斷層類型(spinner_faultType.getSelectedItem().toString());
        // LitePal's update skips fields that hold a Java default value, so a zero angle has to be
        // written through setToDefault. Each angle below follows this rule, and each text view
        // must hold an integer for parseInt.
        if (Integer.parseInt(String.valueOf(textView_fault_dipDirection.getText())) == 0) {
            invPt.setToDefault("主斷層傾向");
        } else {
            invPt.set主斷層傾向(Integer.parseInt(String.valueOf(textView_fault_dipDirection.getText())));
        }
        if (Integer.parseInt(String.valueOf(textView_fault_dip.getText())) == 0) {
            invPt.setToDefault("主斷層傾角");
        } else {
            invPt.set主斷層傾角(Integer.parseInt(String.valueOf(textView_fault_dip.getText())));
        }
        invPt.set主斷層寬度(String.valueOf(edittext_fault_width.getText()));
        invPt.set主斷層描述(String.valueOf(edittext_faultDesc.getText()));
        invPt.set褶皺類型(spinner_foldType.getSelectedItem().toString());
        if (Integer.parseInt(String.valueOf(textView_Lfold_dipDirection.getText())) == 0) {
            invPt.setToDefault("左翼傾向");
        } else {
            invPt.set左翼傾向(Integer.parseInt(String.valueOf(textView_Lfold_dipDirection.getText())));
        }
        if (Integer.parseInt(String.valueOf(textView_Lfold_dip.getText())) == 0) {
            invPt.setToDefault("左翼傾角");
        } else {
            invPt.set左翼傾角(Integer.parseInt(String.valueOf(textView_Lfold_dip.getText())));
        }
        if (Integer.parseInt(String.valueOf(textView_Rfold_dipDirection.getText())) == 0) {
            invPt.setToDefault("右翼傾向");
        } else {
            invPt.set右翼傾向(Integer.parseInt(String.valueOf(textView_Rfold_dipDirection.getText())));
        }
        if (Integer.parseInt(String.valueOf(textView_Rfold_dip.getText())) == 0) {
            invPt.setToDefault("右翼傾角");
        } else {
            invPt.set右翼傾角(Integer.parseInt(String.valueOf(textView_Rfold_dip.getText())));
        }
        if (Integer.parseInt(String.valueOf(textView_foldAxisBearing.getText())) == 0) {
            invPt.setToDefault("褶皺軸傾向");
        } else {
            invPt.set褶皺軸傾向(Integer.parseInt(String.valueOf(textView_foldAxisBearing.getText())));
        }
        if (Integer.parseInt(String.valueOf(textView_foldAxis_plunge.getText())) == 0) {
            invPt.setToDefault("褶皺軸傾角");
        } else {
            invPt.set褶皺軸傾角(Integer.parseInt(String.valueOf(textView_foldAxis_plunge.getText())));
        }
        invPt.set褶皺描述(String.valueOf(edittext_foldDesc.getText()));
        invPt.set位置概述(String.valueOf(edittext_place.getText()));
        invPt.set地質概述(String.valueOf(edittext_desc.getText()));
        invPt.set特殊地質(edittext_specialGeology.getText().toString());
        invPt.set地質災害(edittext_geologicalDisaster.getText().toString());
        //露頭照片
        invPt.set露頭攝編號(String.valueOf(edittext_pic_content.getText()));
        // Bearings are stored as a single azimuth 0..359. Due north converts to 0, so it is stored
        // through setToDefault like any other zero. When a quadrant label is selected, an empty
        // value field counts as 0.
        if (strikeToLineation(spinner_pic_bearing.getSelectedItem().toString(),
                String.valueOf(edittext_pic_bearingValue.getText())) == 0) {
            // A zero azimuth, whether due north or an empty value with the label N_by_E, goes
            // through setToDefault.
            invPt.setToDefault("露頭攝方位");
        } else {
            invPt.set露頭攝方位(strikeToLineation(spinner_pic_bearing.getSelectedItem().toString(),
                    String.valueOf(edittext_pic_bearingValue.getText())));
        }

        //遠攝照片
        invPt.set遠攝1編號(String.valueOf(edittext_pic_Far1_content.getText()));
        if (strikeToLineation(spinner_pic_Far1_bearing.getSelectedItem().toString(),
                String.valueOf(edittext_pic_Far1_bearingValue.getText())) == 0) {
            invPt.setToDefault("遠攝1方位");
        } else {
            invPt.set遠攝1方位(strikeToLineation(spinner_pic_Far1_bearing.getSelectedItem().toString(),
                    String.valueOf(edittext_pic_Far1_bearingValue.getText())));
        }

        invPt.set遠攝2編號(String.valueOf(edittext_pic_Far2_content.getText()));
        if (strikeToLineation(spinner_pic_Far2_bearing.getSelectedItem().toString(),
                String.valueOf(edittext_pic_Far2_bearingValue.getText())) == 0) {
            invPt.setToDefault("遠攝2方位");
        } else {
            invPt.set遠攝2方位(strikeToLineation(spinner_pic_Far2_bearing.getSelectedItem().toString(),
                    String.valueOf(edittext_pic_Far2_bearingValue.getText())));
        }
        //樣品資訊
        invPt.set採樣編號(String.valueOf(edittext_sampleNo.getText()));
        //岩石強度相關
        invPt.set主岩性ISRM(spinner_Major_ISRM.getSelectedItem().toString());
        invPt.set主施密特(String.valueOf(edittext_Major_schimidValue.getText()));
        // An empty or zero hammer angle is written as the default value; otherwise the typed
        // integer is stored.
        if (String.valueOf(edittext_Major_schimidAngle.getText()).equals("")
                || Integer.parseInt(String.valueOf(edittext_Major_schimidAngle.getText())) == 0) {
            invPt.setToDefault("主敲角度");
        } else {
            invPt.set主敲角度(Integer.parseInt(String.valueOf(edittext_Major_schimidAngle.getText())));
        }

        invPt.set次岩性ISRM(spinner_Minor_ISRM.getSelectedItem().toString());
        invPt.set次施密特(String.valueOf(edittext_Minor_schimidValue.getText()));
        if (String.valueOf(edittext_Minor_schimidAngle.getText()).equals("")
                || Integer.parseInt(String.valueOf(edittext_Minor_schimidAngle.getText())) == 0) {
            invPt.setToDefault("次敲角度");
        } else {
            invPt.set次敲角度(Integer.parseInt(String.valueOf(edittext_Minor_schimidAngle.getText())));
        }

        // The GSI bounds follow the same empty-or-zero rule.
        if (String.valueOf(edittext_gsi_min.getText()).equals("")
                || Integer.parseInt(String.valueOf(edittext_gsi_min.getText())) == 0) {
            invPt.setToDefault("gsi_min");
        } else {
            invPt.setGsi_min(Integer.parseInt(String.valueOf(edittext_gsi_min.getText())));
        }

        if (String.valueOf(edittext_gsi_max.getText()).equals("")
                || Integer.parseInt(String.valueOf(edittext_gsi_max.getText())) == 0) {
            invPt.setToDefault("gsi_max");
        } else {
            invPt.setGsi_max(Integer.parseInt(String.valueOf(edittext_gsi_max.getText())));
        }
        //判斷地圖點選是否為有位態點
        invPt.set有無位態(checkBeddingExist(String.valueOf(pt_no.getText())));
        //判斷是否有採樣
        invPt.set有無採樣(checkIfSampling(String.valueOf(edittext_sampleNo.getText())));
        //統計樣本數
        if (!String.valueOf(edittext_sampleNo.getText()).equals("")) {
            // The sample count is the number of 、-separated names, so S1、S2、S3 gives 3. An empty
            // list writes the default.
            invPt.set採樣數量(String.valueOf(edittext_sampleNo.getText()).split("、").length);
        } else {
            invPt.setToDefault("採樣數量");
        }

        // Updates the existing row by id; no new row is created here.
        invPt.update(Integer.parseInt(String.valueOf(ID.getText())));
    }

    //若調查點名稱有更動，同步更新Wp與照片
    private void checkPtNameChange() {
        // Runs only when the point number differs from the saved name. It renames the Wp rows
        // under the old name, renames photo files on disk and rewrites the three photo lists, and
        // only then advances the saved name.
        if (!pt_no.getText().toString().equals(invPt_name_beforeChange)) {
            // 更新同名WP工作
            Wp updateWp = new Wp();
            updateWp.setName(pt_no.getText().toString());
            // updateAll sets name on every Wp row whose name equals the old point name.
            updateWp.updateAll("name = ?", invPt_name_beforeChange);
            // 修改同名PHOTO檔名
            renamePhoto();
            // 更新InvPt UI顯示的檔名 pic Far1 Far2
            renamePhotoRecord(edittext_pic_content, invPt_name_beforeChange, pt_no.getText().toString());
            // The far photo lists get the same substitution as the outcrop list.
            renamePhotoRecord(edittext_pic_Far1_content, invPt_name_beforeChange, pt_no.getText().toString());
            renamePhotoRecord(edittext_pic_Far2_content, invPt_name_beforeChange, pt_no.getText().toString());
            // 修正紀錄暫存
            invPt_name_beforeChange = pt_no.getText().toString();
        }
    }

    private void renamePhotoRecord(EditText edittext, String oldName, String newName) {
        String content = edittext.getText().toString();
        // Replaces every _<old> with _<new>. For example, with old 0001 and new 0002, P_0001_01
        // becomes P_0002_01. Any other part of a name that contains _<old> is replaced as well.
        content = content.replace("_".concat(oldName), "_".concat(newName));
        edittext.setText(content);
    }

    /**
     * Renames the files in the project photo folder whose names contain _<old name>, replacing
     * that part with _<new name>. The folder path matches the one the camera listener builds.
     */
    private void renamePhoto() {
        File photoPath = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS).getPath(),
                "/GeologyRecord/photo/" + projectName2);
        //檔名中的測站部分
        String fileName = "_".concat(invPt_name_beforeChange);
        // Accepts a file when its name contains any entry of the one-element filter array.
        FilenameFilter filter = new FilenameFilter() {
            private String[] filter= {fileName};
            @Override
            public boolean accept(File path, String name) {
                for (int i = 0; i < filter.length; i++) {
                    if (name.contains(filter[i])) {
                        return true;
                    }
                }
                return false;
            }
        };
        //設定搜尋清單
        File[] photos = photoPath.listFiles(filter);
        // listFiles returns null when the folder does not exist, so a point with no photo folder
        // is skipped.
        if (photos != null && photos.length > 0) {
            for (File each : photos) {
                //修訂檔案名稱格式
                String newFileName = each.getName().replace(fileName, "_" + pt_no.getText().toString());
                // The result of renameTo is not checked, so a file that cannot be renamed keeps
                // its old name.
                each.renameTo(new File(photoPath.getPath() + "/" + newFileName));
            }
        }
    }

    private String checkBeddingExist(String pt_number) {
        // A point counts as having bedding when any Wp with its name has the bedding category
        // string.
        List<Wp> bedding = DataSupport.
                where("name = ? and ca = ?", pt_number, getString(R.string.input_ctr_bedding)).
                find(Wp.class);
        // The result is stored as the text Yes or No in 有無位態.
        return bedding.size() > 0 ? "Yes" : "No";
    }

    private String checkIfSampling(String pt_sampleNo) {
        String samplingCondition;
        // Any non-empty sample list, even a lone separator, counts as sampled.
        if (pt_sampleNo.equals("")) {
            samplingCondition = "No";
        } else {
            samplingCondition = "Yes";
        }
        return samplingCondition;
    }

    //顯示產狀內容
    private String attitudeList(String pt_number) {
        // Builds the one-line attitude summary from every Wp named after the point. Due north,
        // east, south and west are shown by name with the dip. Any other dip direction is shown in
        // quadrant form through Edit.dipDirectionToStrike, whose three parts surround the dip.
        String southStr = getString(R.string.input_ctr_dueSouth);
        String northStr = getString(R.string.input_ctr_dueNorth);
        String eastStr = getString(R.string.input_ctr_dueEast);
        String westStr = getString(R.string.input_ctr_dueWest);
        int dipDirectionInt;
        String attitudeText = "";
        String content = "";
        // Returns an empty string when the point has no Wp rows.
        List<Wp> attitude = DataSupport.where("name = ?", pt_number).find(Wp.class);
        for (Wp wp : attitude) {
            dipDirectionInt = wp.getDipDir();
            List<String> strikeCalculate = Edit.dipDirectionToStrike(dipDirectionInt);
            // A Wp with a null category adds nothing. The blank Wp from dataToEdit has an empty,
            // non-null category, so it is listed.
            if (wp.getCa() == null){
                attitudeText = "";
            } else {
                switch (dipDirectionInt) {
                    case 0:
                        attitudeText = northStr + String.valueOf(wp.getDipAngle()) +
                                getString(R.string.map_msg_Degree);
                        break;
                    case 90:
                        attitudeText = eastStr + String.valueOf(wp.getDipAngle()) +
                                getString(R.string.map_msg_Degree);
                        break;
                    case 180:
                        attitudeText = southStr + String.valueOf(wp.getDipAngle()) +
                                getString(R.string.map_msg_Degree);
                        break;
                    case 270:
                        attitudeText = westStr + String.valueOf(wp.getDipAngle()) +
                                getString(R.string.map_msg_Degree);
                        break;
                    default:
                        attitudeText = getString(R.string.input_ctr_north) +
                                strikeCalculate.get(0) + strikeCalculate.get(1) + "/" +
                                String.valueOf(wp.getDipAngle()) + strikeCalculate.get(2);
                        break;
                }
                // Each entry becomes <category>  <attitude> ; and entries appear in the order the
                // query returns them.
                content = content.concat(wp.getCa()).concat("  ").concat(attitudeText).concat(" ; ");
            }

        }
        return content;
    }

    //==============================圖片實際編號刪除===================================
    protected static void deletePhoto(String decision, String type, Photo photo) {
        // Called with a photo the user chose to delete. Only the decision yes deletes the file and
        // removes its name from the list of the given type, pic, picFar1 or picFar2. The list
        // field changes but is not saved here.
        String photoName = photo.getPhotoName();
        String photoName_comma_away = photoName + "、";
        String away_comma_photoName = "、" + photoName;
        String photoPath = photo.getPhotoPath();
        if (decision.equals("yes")) {
            new File(photoPath).delete();
            //修改edittext
            if (type.equals("pic")) {
                String edtContent = edittext_pic_content.getText().toString();
                // With several names, the 、<name> form is removed when present; otherwise <name>、
                // is removed, which covers the first entry. For example, A、B、C without B gives
                // A、C, and without A gives B、C.
                if (edtContent.split("、").length > 1) {
                    if (edtContent.contains(away_comma_photoName)) {
                        edtContent = edtContent.replace(away_comma_photoName, "");
                    } else {
                        //遇到多筆連續刪除時候，後面不帶、字
                        edtContent = edtContent.replace(photoName_comma_away, "");
                    }
                } else {
                    // A lone name leaves an empty list.
                    edtContent = edtContent.replace(photoName, "");
                }
                edittext_pic_content.setText(edtContent);
            } else if (type.equals("picFar1")) {
                String edtContent = edittext_pic_Far1_content.getText().toString();
                if (edtContent.split("、").length > 1) {
                    if (edtContent.contains(away_comma_photoName)) {
                        edtContent = edtContent.replace(away_comma_photoName, "");
                    } else {
                        //遇到多筆連續刪除時候，後面不帶、字
                        edtContent = edtContent.replace(photoName_comma_away, "");
                    }
                } else {
                    edtContent = edtContent.replace(photoName, "");
                }
                edittext_pic_Far1_content.setText(edtContent);
            } else if (type.equals("picFar2")) {
                String edtContent = edittext_pic_Far2_content.getText().toString();
                if (edtContent.split("、").length > 1) {
                    if (edtContent.contains(away_comma_photoName)) {
                        edtContent = edtContent.replace(away_comma_photoName, "");
                    } else {
                        //遇到多筆連續刪除時候，後面不帶、字
                        edtContent = edtContent.replace(photoName_comma_away, "");
                    }
                } else {
                    edtContent = edtContent.replace(photoName, "");
                }
                edittext_pic_Far2_content.setText(edtContent);
            }
        }
    }

    //刪除該調查點所有照片
    private void deleteInvPtPhoto() {
        // Deletes every file in the project photo folder whose name contains "_" plus the saved
        // point name, which an unsaved edit of pt_no does not change.
        File photoPath = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS).getPath(),
                "/GeologyRecord/photo/" + projectName2);
        //給定要被偵測的檔名、項目與轄區調查點名稱
        String fileName = "_".concat(invPt_name_beforeChange);
        // Uses the same substring filter as renamePhoto, matching _<saved name> anywhere in a file
        // name.
        FilenameFilter filter = new FilenameFilter() {
            private String[] filter= {fileName};
            @Override
            public boolean accept(File path, String name) {
                for (int i = 0; i < filter.length; i++) {
                    if (name.contains(filter[i])) {
                        return true;
                    }
                }
                return false;
            }
        };
        //設定搜尋清單
        File[] photos = photoPath.listFiles(filter);
        // A folder that does not exist gives null, and nothing is deleted.
        if (photos != null && photos.length > 0) {
            for (File each : photos) {
                each.delete();
            }
        }
    }
//=============================自動計算=====================================================
    //==========================定義舊傾向角度格式===========================
    protected static List<String> lineationToStrike(int bearing) {

        // Turns a 0..359 azimuth into a quadrant label and a 0..90 value, using labels in the
        // locale's language. The four due directions give the value 0.
        String compassNorth;
        String compassEast;
        String compassSouth;
        String compassWest;
        String compassNbyE;
        String compassSbyE;
        String compassSbyW;
        String compassNbyW;
        Locale locale = Locale.getDefault();
        String lang_country = locale.getLanguage()+"-"+locale.getCountry();
        if (lang_country.equals("zh-TW") || lang_country.equals("zh-HK")) {
            compassNorth = "正北";
            compassEast = "正東";
            compassSouth = "正南";
            compassWest = "正西";
            compassNbyE = "北偏東";
            compassSbyE = "南偏東";
            compassSbyW = "南偏西";
            compassNbyW = "北偏西";
        } else {
            compassNorth = "North";
            compassEast = "East";
            compassSouth = "South";
            compassWest = "West";
            compassNbyE = "N_by_E";
            compassSbyE = "S_by_E";
            compassSbyW = "S_by_W";
            compassNbyW = "N_by_W";
        }

        List<String> holder= new ArrayList<String>();
        String bearing_selected= new String();
        String bearingValue = new String();
        if (bearing == 0) {
            bearing_selected = compassNorth;
            bearingValue= "0";
        } else if (bearing == 90) {
            bearing_selected = compassEast;
            bearingValue= "0";
        } else if (bearing == 180) {
            bearing_selected = compassSouth;
            bearingValue= "0";
        } else if (bearing == 270) {
            bearing_selected = compassWest;
            bearingValue= "0";
        } else if (bearing > 0 && bearing < 90) {
            bearing_selected= compassNbyE;
            bearingValue= String.valueOf(bearing);
        } else if (bearing > 90 && bearing < 180) {
            bearing_selected= compassSbyE;
            bearingValue= String.valueOf(180-bearing);
        } else if (bearing > 180 && bearing < 270) {
            bearing_selected= compassSbyW;
            bearingValue= String.valueOf(bearing-180);
        } else if (bearing > 270 && bearing < 360) {
            bearing_selected= compassNbyW;
            bearingValue= String.valueOf(360-bearing);
        }
        // An azimuth outside 0..359 matches no branch and returns two empty strings.
        holder.add(bearing_selected);
        holder.add(bearingValue);
        return holder;
    }
    //=============================找出方位為線理，函式回傳為線理用整數形式==============================
    protected static int strikeToLineation(String bearing_selected, String bearingValue) {
        int azimuth;

        String compassNorth;
        String compassEast;
        String compassSouth;
        String compassWest;
        String compassNbyE;
        String compassSbyE;
        String compassSbyW;
        Locale locale = Locale.getDefault();
        String lang_country = locale.getLanguage()+"-"+locale.getCountry();
        if (lang_country.equals("zh-TW") || lang_country.equals("zh-HK")) {
            compassNorth = "正北";
            compassEast = "正東";
            compassSouth = "正南";
            compassWest = "正西";
            compassNbyE = "北偏東";
            compassSbyE = "南偏東";
            compassSbyW = "南偏西";
        } else {
            compassNorth = "North";
            compassEast = "East";
            compassSouth = "South";
            compassWest = "West";
            compassNbyE = "N_by_E";
            compassSbyE = "S_by_E";
            compassSbyW = "S_by_W";
        }

        // This is the inverse of lineationToStrike. For example, S_by_E with "50" gives 130. The
        // four due directions ignore bearingValue. An empty bearingValue counts as 0, so S_by_E
        // with "" gives 180. Any label that matches none of the cases is treated as N_by_W,
        // 360 − value.
        if (bearingValue.equals("")) bearingValue = "0";
        // For example, N_by_W with 20 gives 340, and North with any value gives 0.
        if (bearing_selected.equals(compassNorth)) {
            azimuth = 0;
        } else if (bearing_selected.equals(compassEast)) {
            azimuth = 90;
        } else if (bearing_selected.equals(compassSouth)) {
            azimuth = 180;
        } else if (bearing_selected.equals(compassWest)) {
            azimuth = 270;
        } else if (bearing_selected.equals(compassNbyE)) {
            azimuth = Integer.parseInt(bearingValue);
        } else if (bearing_selected.equals(compassSbyE)) {
            azimuth = 180 - Integer.parseInt(bearingValue);
        }  else if (bearing_selected.equals(compassSbyW)) {
            azimuth = 180 + Integer.parseInt(bearingValue);
        } else {
            //north by West
            azimuth = 360 - Integer.parseInt(bearingValue);
        }
        return azimuth;
    }

    //=======================================紀錄名稱對應資料庫名稱================================
    private String thicknessToDatabase(String thicknessSelected) {
        // Keeps the text before the first hyphen of a thickness label, or the whole label when it
        // has no hyphen. For example, A-B becomes A.
        String[] portion = thicknessSelected.split("-");
        return portion[0];
    }

    private String databaseToThickness(String data) {
        String thickness;
        // Each stored short form is matched against its resource string and mapped to the full
        // label the spinner shows.
        if (data.equals(getString(R.string.input_ctr_thick1))) {
            thickness = getString(R.string.input_ctr_thick1_c);
        }else if (data.equals(getString(R.string.input_ctr_thick2))) {
            thickness = getString(R.string.input_ctr_thick2_c);
        }else if (data.equals(getString(R.string.input_ctr_thick3))) {
            thickness = getString(R.string.input_ctr_thick3_c);
        }else if (data.equals(getString(R.string.input_ctr_thick4))) {
            thickness = getString(R.string.input_ctr_thick4_c);
        }else if (data.equals(getString(R.string.input_ctr_thick5))) {
            thickness = getString(R.string.input_ctr_thick5_c);
        }else if (data.equals(getString(R.string.input_ctr_thick6))) {
            thickness = getString(R.string.input_ctr_thick6_c);
        }else if (data.equals(getString(R.string.input_ctr_thick7))) {
            thickness = getString(R.string.input_ctr_thick7_c);
        }else {
            thickness = "";
        }
        return thickness;
    }

    /**
     * Applies the same rule as thicknessToDatabase to the proportion label.
     */
    private String proportionToDatabase(String proportionSelected) {
        String[] portion = proportionSelected.split("-");
        return portion[0];
    }

    /**
     * Only four proportion values are recognised. Anything else, including an empty column, maps
     * to the empty string.
     */
    private String databaseToProportion(String data) {
        String proportion;
        if (data.equals(getString(R.string.input_ctr_proportion1))) {
            proportion = getString(R.string.input_ctr_proportion1_c);
        }else if (data.equals(getString(R.string.input_ctr_proportion2))) {
            proportion = getString(R.string.input_ctr_proportion2_c);
        }else if (data.equals(getString(R.string.input_ctr_proportion3))) {
            proportion = getString(R.string.input_ctr_proportion3_c);
        }else if (data.equals(getString(R.string.input_ctr_proportion4))) {
            proportion = getString(R.string.input_ctr_proportion4_c);
        }else {
            proportion = "";
        }
        return proportion;
    }

    //==============================回復Spinner資料==================================================
    private void setSpinnerInitialSelected(Spinner spinner, ArrayAdapter<CharSequence> adapter, String selected) {

        //Spinner設成初始狀態
        if (selected != null && adapter.getPosition(selected) >= 0) {
            // Text that is not an entry, such as the "" of a point never opened, selects the
            // first entry, as null does.
            spinner.setSelection(adapter.getPosition(selected));
        } else {
            // A null or unknown label selects entry 0 instead of leaving the previous point's
            // selection in place.
            spinner.setSelection(0);
        }
    }


    //=============================兩翼自動求線理=====================================================
    private List<String> calculateLineation(int fold_L_dipDirection, int fold_L_dip,
                                            int fold_R_dipDirection, int fold_R_dip) {

        // Computes the trend and plunge of the line where the two fold limbs meet, and returns
        // them as [trend, plunge] integer strings. Each limb is first turned into its downward
        // pole vector (x east, y north, z up). The cross product of the two poles gives the fold
        // axis. Example: a left limb dipping 30° toward 90° and a right limb dipping 30° toward
        // 270° give ["180", "0"], a horizontal north–south axis.
        List<String> localBearingDip = new ArrayList<String>();
        //轉換為左翼直角座標
        double L_poleTrend = -Math.PI + Math.toRadians(fold_L_dipDirection);//極點方位角 (傾向−180°)，由北順時針
        // Pole trend is the dip direction minus 180 degrees, and pole plunge is 90 minus the dip.
        // For a limb dipping 30 toward 90 this gives −90 and 60 degrees.
        double L_polePlunge = Math.PI / 2 - Math.toRadians(fold_L_dip);//極點傾伏角 (90°−傾角)
        //轉換為右翼直角座標
        double R_poleTrend = -Math.PI + Math.toRadians(fold_R_dipDirection);
        double R_polePlunge = Math.PI / 2 - Math.toRadians(fold_R_dip);

        //求左翼x,y與右翼x,y平面
        double leftx = Math.cos(L_polePlunge) * Math.sin(L_poleTrend);
        // Each pole becomes a unit vector. For the 90/30 limb, x = cos60·sin(−90) = −0.5, y = 0
        // and z = −sin60 ≈ −0.866; the 270/30 limb gives x = 0.5, y = 0 and z ≈ −0.866.
        double lefty = Math.cos(L_polePlunge) * Math.cos(L_poleTrend);
        double leftz = -Math.sin(L_polePlunge);
        double rightx = Math.cos(R_polePlunge) * Math.sin(R_poleTrend);
        double righty = Math.cos(R_polePlunge) * Math.cos(R_poleTrend);
        double rightz = -Math.sin(R_polePlunge);

        //兩平面相交軸
        double fold_x = lefty * rightz - leftz * righty;
        double fold_y = leftz * rightx - leftx * rightz;
        double fold_z = leftx * righty - lefty * rightx;

        // Length of the axis vector, which makes the plunge angle independent of the vector's
        // scale.
        double norm = Math.pow((Math.pow(fold_x, 2) + Math.pow(fold_y, 2) + Math.pow(fold_z, 2)), 0.5);
        //算出角度線理方位與傾角
        double dip_rad = Math.asin(-fold_z / norm);
        // asin of the east share gives a signed angle from −90 to 90, and acos of the north share
        // gives 0 to 180. Neither alone fixes the quadrant, so both are kept; the example gives 0
        // and 180.
        double dipDirection_rad1 = Math.asin(fold_x / Math.hypot(fold_x, fold_y));
        double dipDirection_rad2 = Math.acos(fold_y / Math.hypot(fold_x, fold_y));

        double dipDirection = Math.toDegrees(dipDirection_rad1);
        double dip = Math.toDegrees(dip_rad);
        double strike = Math.toDegrees(dipDirection_rad2);

        // The three angles are rounded to whole degrees before the quadrant tests below, which
        // compare exact integer values.
        dip = (int) Math.round(dip);
        dipDirection = (int) Math.round(dipDirection);
        strike = (int) Math.round(strike);

        //利用判斷式求出線理傾向，由象限來決定傾向與走向的角度
        if (dipDirection < 90 && dipDirection > 0 && strike > 0 && strike <= 90) {
            // Northeast quadrant: the asin angle is already the trend.
            dipDirection = dipDirection;
        } else if (dipDirection < 90 && dipDirection > 0 && strike > 90 && strike < 180) {
            // Southeast: the acos angle is the trend, so 30 and 150 give 150.
            dipDirection = strike;
        } else if (dipDirection < 0 && dipDirection > -90 && strike > 90 && strike < 180) {
            // Southwest: the result equals 360 minus the acos angle, so −30 and 150 give 210.
            dipDirection = strike + (180 - strike) * 2;
        } else if (dipDirection < 0 && dipDirection > -90 && strike > 0 && strike < 90) {
            // Northwest: the asin angle plus 360, so −30 and 30 give 330.
            dipDirection = dipDirection + 360;
        } else if (dipDirection == 0) {
            // Due north or south: the acos angle, 0 or 180, is the trend. The worked example lands
            // here with 180.
            dipDirection = strike;
        } else if (strike == 90) {
            // Due east or west: an asin of 90 gives 90, and −90 gives 270.
            dipDirection = (dipDirection + 360) % 360;
        } else {
            // Any combination outside the branches above yields 999.
            dipDirection = 999;
        }


        // An upward-pointing result is flipped to the opposite downward line: the trend turns by
        // 180 and the plunge becomes positive.
        if (dip >= 0) {
            localBearingDip.add(String.valueOf((int) (dipDirection % 360)));
            localBearingDip.add(String.valueOf((int) dip));
        } else {
            localBearingDip.add(String.valueOf((int) ((dipDirection + 180) % 360)));
            localBearingDip.add(String.valueOf((int) (-dip)));
        }
        return localBearingDip;

    }

//=============================自訂項目==================================================================
    private void setCustomSelection(String category, String content) {

        // Adds content to the list of the named category, refreshes its adapter and saves a
        // CustomSelection row so processControl loads the entry next time. A category string that
        // matches none of the branches goes to the fold description list.
        if (category.equals(getString(R.string.input_ctr_igneousRock))) {
            ignTypeList.add(content);
            selection_ignType.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_metamorphicRock))) {
            metaTypeList.add(content);
            selection_metaType.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_sedRock))) {
            sedTypeList.add(content);
            selection_sedType.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_unConsolidatedMaterial))) {
            unconsolidateTypeList.add(content);
            selection_unConsolidateType.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_sedStructure))) {
            sedStrucTypeList.add(content);
            selection_sedStructure.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_location))) {
            placeList.add(content);
            selection_place.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_desc_general))) {
            desc_generalList.add(content);
            selection_description_general.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_desc_texture))) {
            desc_othersList.add(content);
            selection_description_others.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_desc_color))) {
            desc_colorList.add(content);
            selection_description_color.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_desc_particle))) {
            desc_particleList.add(content);
            selection_description_particle.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_desc_lith))) {
            desc_rockList.add(content);
            selection_description_rock.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_desc_sed))) {
            desc_sedStructureList.add(content);
            selection_description_sedStructure.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_desc_fossil))) {
            desc_fossilList.add(content);
            selection_description_fossil.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_specialGeology))) {
            specialGeologyList.add(content);
            selection_special_geology.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_disaster))) {
            geologicalDisasterList.add(content);
            selection_geologicalDisaster.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else if (category.equals(getString(R.string.input_ctr_faultDesc))) {
            faultDescList.add(content);
            selection_faultDesc.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        } else {
            foldDescList.add(content);
            selection_foldDesc.notifyDataSetChanged();
            CustomSelection customSelection = new CustomSelection();
            customSelection.setCategory(category);
            customSelection.setContent(content);
            customSelection.save();
        }
    }

    /**
     * Appends the content of every CustomSelection row in the category to list. When there are no
     * such rows, nothing is added.
     */
    private void getCustomSelectionFromDatabase(ArrayList<CharSequence> list, String category) {
        List<CustomSelection> customSelections = DataSupport.where("category = ?", category).
                find(CustomSelection.class);
        if (customSelections.size() > 0) {
            for (CustomSelection selection : customSelections) {
                list.add(selection.getContent());
            }
        }
    }

    /**
     * Refills removeCustomContentList from the database for the category and attaches a new
     * adapter over it. The remove spinner then starts at the category's first custom entry.
     */
    private void getRemoveCustomList(String category) {
        List<CustomSelection> customContent = DataSupport.where("category = ?", category).
                find(CustomSelection.class);
        // The list object is cleared rather than replaced because the add and remove buttons edit
        // this same list object.
        removeCustomContentList.clear();
        for (CustomSelection CS : customContent) {
            removeCustomContentList.add(CS.getContent());
        }
        arrayAdapter_removeCustomContent =
                new ArrayAdapter<String>(this,
                        R.layout.input_spinner_select,
                        removeCustomContentList);
        arrayAdapter_removeCustomContent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_removeCustomContent.setAdapter(arrayAdapter_removeCustomContent);
    }

    /**
     * Removes the first entry equal to content from the picker adapter of the named category. An
     * unmatched category string goes to the fold description adapter, and database rows are
     * removed separately by the caller.
     */
    private void removeCustomSelection(String category, String content) {
        if (category.equals(getString(R.string.input_ctr_igneousRock))) {
            selection_ignType.remove(content);
            selection_ignType.notifyDataSetChanged();

        } else if (category.equals(getString(R.string.input_ctr_metamorphicRock))) {
            selection_metaType.remove(content);
            selection_metaType.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_sedRock))) {
            selection_sedType.remove(content);
            selection_sedType.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_unConsolidatedMaterial))) {
            selection_unConsolidateType.remove(content);
            selection_unConsolidateType.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_sedStructure))) {
            selection_sedStructure.remove(content);
            selection_sedStructure.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_location))) {
            selection_place.remove(content);
            selection_place.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_desc_general))) {
            selection_description_general.remove(content);
            selection_description_general.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_desc_texture))) {
            selection_description_others.remove(content);
            selection_description_others.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_desc_color))) {
            selection_description_color.remove(content);
            selection_description_color.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_desc_particle))) {
            selection_description_particle.remove(content);
            selection_description_particle.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_desc_lith))) {
            selection_description_rock.remove(content);
            selection_description_rock.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_desc_sed))) {
            selection_description_sedStructure.remove(content);
            selection_description_sedStructure.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_desc_fossil))) {
            selection_description_fossil.remove(content);
            selection_description_fossil.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_specialGeology))) {
            selection_special_geology.remove(content);
            selection_special_geology.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_disaster))) {
            selection_geologicalDisaster.remove(content);
            selection_geologicalDisaster.notifyDataSetChanged();
        } else if (category.equals(getString(R.string.input_ctr_faultDesc))) {
            selection_faultDesc.remove(content);
            selection_faultDesc.notifyDataSetChanged();
        } else {
            selection_foldDesc.remove(content);
            selection_foldDesc.notifyDataSetChanged();
        }
    }


    //=========================編號顯示=============================================================
    //取得此調查點目前最大的照片編號
    private String getLastPhotoNum() {
        // Finds the highest photo number already used for this point in the project photo folder.
        File photoPath = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS).getPath(),
                "/GeologyRecord/photo/" + projectName2);
        //給定要被偵測的檔名、項目與轄區調查點名稱
        String fileName = projectName2.concat("_").concat(pt_no.getText().toString());
        // Matches files whose names contain <project>_<point> anywhere.
        FilenameFilter filter = new FilenameFilter() {
            private String[] filter= {fileName};
            @Override
            public boolean accept(File path, String name) {
                for (int i = 0; i < filter.length; i++) {
                    if (name.contains(filter[i])){
                        return true;
                    }
                }
                return false;
            }
        };
        //搜尋清單中最大的編號並回傳
        File[] photos = photoPath.listFiles(filter);
        String lastOrder;
        // listFiles returns null for a folder that does not exist; the camera listener creates the
        // folder before calling here.
        if (photos.length > 0) {
            int orderResult = 0;
            for (File each: photos) {
                String tempPath= each.getPath();
                //排序編號欄位編號
                int order = Integer.parseInt(tempPath.substring(tempPath.length()-6,tempPath.length()-4));
                // The number is the two characters before .jpg. For P_0001_07.jpg, the substring
                // from length−6 to length−4 is 07.
                if (order > orderResult) {
                    orderResult=order;
                }
            }
            // The result is two-digit text such as 07. With no files it is the single character 0,
            // which parses to the same 0.
            lastOrder = String.format("%02d", orderResult);
        } else {
            lastOrder = "0";
        }
        return lastOrder;
    }

    //從照片紀錄中過濾出目前測站內容
    private String getPicList(String picContent) {
        // Keeps only the names in a 、-separated list that contain _<current point>. For example,
        // with point 0002, P_0001_01、P_0002_01 gives P_0002_01.
        String[] picName = picContent.split("、");
        String content = "";
        for (String each: picName) {
            if (each.contains("_".concat(pt_no.getText().toString()))) {
                if (content.equals("")) {
                    content = content.concat(each);
                } else {
                    content = content.concat("、").concat(each);
                }
            }
        }
        return content;
    }

    //從SP檔取得pid
    private int getPIDFromSharedPreferences() {
        // Reads the integer PID from the private preference file data, or 0 when none has been
        // stored.
        SharedPreferences pref=getSharedPreferences("data", MODE_PRIVATE);
        //設定初始值為0
        return pref.getInt("PID",0);
    }

    //儲存至外包String，帶出該編號的ID
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back when savedInstanceState is non-null.
        super.onSaveInstanceState(outState);
        // The ID is saved as an int, so the ID text must hold a number at this point. newPhotoPath
        // and newPhotoNum are kept so that a camera result arriving after recreation still names
        // the right file.
        outState.putString("projectName2",projectName2);
        outState.putInt("ID",Integer.parseInt(String.valueOf(ID.getText())));
        outState.putString("invPt_name_beforeChange",invPt_name_beforeChange);
        outState.putString("newPhotoPath",newPhotoPath);
        outState.putString("newPhotoNum",newPhotoNum);
    }
}
