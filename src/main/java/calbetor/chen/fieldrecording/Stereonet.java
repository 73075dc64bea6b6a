/*
 * Draws a stereonet of the attitudes stored for one waypoint and exports the picture as a JPEG.
 * onCreate loads that waypoint's Wp rows once into per-category lists, binds the views, then sets
 * the show_ flags, paints and listeners. Switches and analysis buttons only change those flags.
 * Nothing appears until drawStereoNet rebuilds the bitmap from the flags and lists. Every plotting
 * step has an equal-angle (Wulff) form and an equal-area (Schmidt) form, chosen by the stereoType
 * string that the radio group sets. The friction-angle text feeds the cones and topple limits and
 * is kept in SharedPreferences across pauses.
 */
package calbetor.chen.fieldrecording;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.crud.DataSupport;

/**
 * Started with the extras project_name and wp_name. It takes its database from map.currentDatabase
 * and writes exports under the public Documents directory.
 */
public class Stereonet extends AppCompatActivity {

    private ImageView stereonetView;
    /**
     * Replaced by a new bitmap on every draw and null until the first one, which is the condition
     * btn_stereo_save checks before exporting.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private ImageButton btn_stereo_help, btn_stereoType;
    private Button btn_wedge, btn_plane, btn_topple, btn_stereoDraw, btn_exportStereo, btn_stereoSetting, btn_stereoConfirm, btn_stereoType_ok;
    private TextView textView_stereoNo, textView_stereoNet_note;
    private EditText editText_friction_angle;
    /**
     * Computed at the start of each drawStereoNet and read by every draw helper, so the helpers
     * give correct positions only when called from inside drawStereoNet after these are set.
     */
    private float center_x, center_y, circle_radius;
    private String wpFromEditName;
    /**
     * Holds "Schmidt" or "Wulff". Every projection test compares against "Wulff", so any other
     * value takes the Schmidt branch.
     */
    private String stereoType;
    private int viewWidth, viewHeight;
    /**
     * Created once in initialPaint. paint_limit is shared by both friction cones and all topple
     * limits, and paint_grid also draws the daylight envelope, so changing either changes several
     * layers.
     */
    private Paint paint_grid, paint_text, paint_slope, paint_bedding, paint_joint, paint_cleavage, paint_schistosity, paint_fault, paint_unknown, paint_limit;
    /**
     * These flags are what drawStereoNet reads. The switches only mirror them, through the switch
     * listener in one direction and setSwitchCheckedStatus in the other.
     */
    private boolean show_slope, show_plane, show_pole, show_grid, show_friction, show_friction2, show_daylight, show_toppleLimit;
    private boolean show_bedding, show_joint, show_cleavage, show_schistosity, show_fault,show_legend;
    private List<Wp> all_list, slope_list, bedding_list, joint_list, cleavage_list, schistosity_list, fault_list, unknown_list;
    /**
     * Emptied and refilled from the current flags on every drawLegend call, so it never carries
     * entries over from an earlier draw.
     */
    private List<String> legend_list;
    private TableLayout stereo_table, table_stereoType;
    private Switch sw_show_plane, sw_show_pole, sw_show_grid, sw_show_friction, sw_show_friction2, sw_show_daylight, sw_show_toppleLimit;
    private Switch sw_show_slope, sw_show_bedding, sw_show_joint, sw_show_cleavage, sw_show_schistosity, sw_show_fault, sw_show_legend;
    private RadioButton radioWulff, radioSchmidt;
    private RadioGroup radioGroup_stereoType;
    private LitePalDB currentDatabase;
    private String projectName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stereonet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        legend_list = new ArrayList<>();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The order here matters. stereoType must be set before processControl, whose
        // initialRadioButtonSetting reads it. initialDataFromEdit must run before both later calls
        // because initialStereoSetting and the listeners test the list sizes.
        stereoType = "Schmidt";
        initialDataFromEdit();
        processViews();
        processControl();

    }

    private void initialDataFromEdit() {
        // LitePal.use switches the active database before the queries. Categories are matched
        // against the current locale's resource strings, and records with ca "" form unknown_list.
        // all_list holds every record of the waypoint. The lists are loaded once, here.
        projectName = getIntent().getStringExtra("project_name");
        wpFromEditName = getIntent().getStringExtra("wp_name");
        currentDatabase = map.currentDatabase;
        LitePal.use(currentDatabase);
        all_list = DataSupport.where("name = ?", wpFromEditName).find(Wp.class);
        // Each category list matches ca exactly against the localized label. A row whose ca is
        // neither one of these labels nor empty appears only in all_list, so it counts for the
        // plane and pole switches but is never plotted.
        slope_list = DataSupport.where("name = ? and ca = ?", wpFromEditName, getString(R.string.Stereo_ctr_slope)).find(Wp.class);
        bedding_list = DataSupport.where("name = ? and ca = ?", wpFromEditName, getString(R.string.Stereo_ctr_bedding)).find(Wp.class);
        joint_list = DataSupport.where("name = ? and ca = ?", wpFromEditName, getString(R.string.Stereo_ctr_joint)).find(Wp.class);
        cleavage_list = DataSupport.where("name = ? and ca = ?", wpFromEditName, getString(R.string.Stereo_ctr_cleavage)).find(Wp.class);
        schistosity_list = DataSupport.where("name = ? and ca = ?", wpFromEditName, getString(R.string.Stereo_ctr_schistosity)).find(Wp.class);
        fault_list = DataSupport.where("name = ? and ca = ?", wpFromEditName, getString(R.string.Stereo_ctr_fault)).find(Wp.class);
        unknown_list = DataSupport.where("name = ? and ca = ?", wpFromEditName, "").find(Wp.class);
    }

    /**
     * Binds every view the listeners and draw code use. processControl dereferences these fields,
     * so this must run first.
     */
    private void processViews() {
        stereonetView = (ImageView) findViewById(R.id.imgView_stereoNet);
        btn_stereo_help = (ImageButton) findViewById(R.id.btn_stereo_help);
        btn_wedge = (Button) findViewById(R.id.btn_wedge);
        btn_plane = (Button) findViewById(R.id.btn_plane);
        btn_topple = (Button) findViewById(R.id.btn_topple);
        btn_stereoDraw = (Button) findViewById(R.id.btn_stereo_draw);
        btn_exportStereo = (Button) findViewById(R.id.btn_stereo_save);
        btn_stereoSetting = (Button) findViewById(R.id.btn_stereo_setting);
        btn_stereoConfirm = (Button) findViewById(R.id.btn_stereo_setting_confirm);
        textView_stereoNo = (TextView) findViewById(R.id.stereo_no);
        textView_stereoNet_note = (TextView) findViewById(R.id.textview_stereonetNote);
        editText_friction_angle = (EditText) findViewById(R.id.editText_friction_angle);
        sw_show_plane = (Switch) findViewById(R.id.sw_show_plane);
        sw_show_pole = (Switch) findViewById(R.id.sw_show_pole);
        sw_show_grid = (Switch) findViewById(R.id.sw_show_grid);
        sw_show_friction = (Switch) findViewById(R.id.sw_show_friction);
        sw_show_friction2 = (Switch) findViewById(R.id.sw_show_friction2);
        sw_show_daylight = (Switch) findViewById(R.id.sw_show_daylight);
        sw_show_toppleLimit = (Switch) findViewById(R.id.sw_show_toppleLimit);
        sw_show_slope = (Switch) findViewById(R.id.sw_show_slope);
        sw_show_bedding = (Switch) findViewById(R.id.sw_show_bedding);
        sw_show_joint = (Switch) findViewById(R.id.sw_show_joint);
        sw_show_schistosity = (Switch) findViewById(R.id.sw_show_schistosity);
        sw_show_cleavage = (Switch) findViewById(R.id.sw_show_cleavage);
        sw_show_fault = (Switch) findViewById(R.id.sw_show_fault);
        sw_show_legend = (Switch) findViewById(R.id.sw_show_legend);
        stereo_table = (TableLayout) findViewById(R.id.stereo_table);
        // The box is filled from the stored preference before checkNumRange attaches its watcher
        // at the end of processControl, so this first value does not go through the range check.
        editText_friction_angle.setText(String.valueOf(getFrictionAngleParameter()));
        btn_stereoType = (ImageButton) findViewById(R.id.btn_stereo_type);
        table_stereoType = (TableLayout) findViewById(R.id.table_stereoType);
        radioSchmidt = (RadioButton) findViewById(R.id.radioButton_Schmidt);
        radioGroup_stereoType = (RadioGroup) findViewById(R.id.radioGroup_stereoType);
        radioWulff = (RadioButton) findViewById(R.id.radioButton_Wulff);
        btn_stereoType_ok = (Button) findViewById(R.id.btn_stereoType_ok);
    }

    /**
     * Flags and switch states are set in initialStereoSetting before any listener is attached, so
     * those setChecked calls trigger no callbacks. Paints are created before any button can start
     * a draw.
     */
    private void processControl() {
        textView_stereoNo.setText(wpFromEditName);
        initialStereoSetting();
        initialRadioButtonSetting();
        initialPaint();
        // Each branch copies its switch state into its flag. Where a layer needs data, turning it
        // on with an empty list shows a toast and forces the switch back off. That
        // setChecked(false) calls this listener again for the same switch, and the second pass
        // just stores false. No branch redraws; the flags take effect on the next drawStereoNet.
        CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton == sw_show_plane) {
                    show_plane = sw_show_plane.isChecked();
                    if (all_list.size() == 0) {
                        Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_noAttitude), Toast.LENGTH_LONG).show();
                        sw_show_plane.setChecked(false);
                        show_plane = false;
                    }
                } else if (compoundButton == sw_show_pole) {
                    show_pole = sw_show_pole.isChecked();
                    if (all_list.size() == 0) {
                        Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_noAttitude), Toast.LENGTH_LONG).show();
                        sw_show_pole.setChecked(false);
                        show_pole = false;
                    }
                } else if (compoundButton == sw_show_grid) {
                    show_grid = sw_show_grid.isChecked();
                } else if (compoundButton == sw_show_friction) {
                    show_friction = sw_show_friction.isChecked();
                } else if (compoundButton == sw_show_friction2) {
                    show_friction2 = sw_show_friction2.isChecked();
                } else if (compoundButton == sw_show_daylight) {
                    // Daylight, topple limit and slope are all drawn from slope_list.get(0), so
                    // each is refused while slope_list is empty. This keeps the get(0) calls in
                    // drawStereoNet in range.
                    show_daylight = sw_show_daylight.isChecked();
                    if (slope_list.size() == 0) {
                        Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_noSlopeAttitude), Toast.LENGTH_LONG).show();
                        sw_show_daylight.setChecked(false);
                        show_daylight = false;
                    }
                } else if (compoundButton == sw_show_toppleLimit) {
                    show_toppleLimit = sw_show_toppleLimit.isChecked();
                    if (slope_list.size() == 0) {
                        Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_noSlopeAttitude), Toast.LENGTH_LONG).show();
                        sw_show_toppleLimit.setChecked(false);
                        show_toppleLimit = false;
                    }
                } else if (compoundButton == sw_show_slope) {
                    show_slope = sw_show_slope.isChecked();
                    if (slope_list.size() == 0) {
                        Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_noSlopeAttitude), Toast.LENGTH_LONG).show();
                        sw_show_slope.setChecked(false);
                        show_slope = false;
                    }
                } else if (compoundButton == sw_show_bedding) {
                    show_bedding = sw_show_bedding.isChecked();
                    if (bedding_list.size() == 0) {
                        Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_noBeddingAttitude), Toast.LENGTH_LONG).show();
                        sw_show_bedding.setChecked(false);
                        show_bedding = false;
                    }
                } else if (compoundButton == sw_show_joint) {
                    show_joint = sw_show_joint.isChecked();
                    if (joint_list.size() == 0) {
                        Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_noJointAttitude), Toast.LENGTH_LONG).show();
                        sw_show_joint.setChecked(false);
                        show_joint = false;
                    }
                } else if (compoundButton == sw_show_cleavage) {
                    show_cleavage = sw_show_cleavage.isChecked();
                    if (cleavage_list.size() == 0) {
                        Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_noCleavageAttitude), Toast.LENGTH_LONG).show();
                        sw_show_cleavage.setChecked(false);
                        show_cleavage = false;
                    }
                } else if (compoundButton == sw_show_schistosity) {
                    show_schistosity = sw_show_schistosity.isChecked();
                    if (schistosity_list.size() == 0) {
                        Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_noSchistAttitude), Toast.LENGTH_LONG).show();
                        sw_show_schistosity.setChecked(false);
                        show_schistosity = false;
                    }
                } else if (compoundButton == sw_show_fault) {
                    show_fault = sw_show_fault.isChecked();
                    if (fault_list.size() == 0) {
                        Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_noFaultAttitude), Toast.LENGTH_LONG).show();
                        sw_show_fault.setChecked(false);
                        show_fault = false;
                    }
                } else if (compoundButton == sw_show_legend) {
                    show_legend = sw_show_legend.isChecked();
                }
            }
        };
        // One listener serves all fourteen switches and tells them apart by object identity, not
        // by id.
        sw_show_plane.setOnCheckedChangeListener(switchListener);
        sw_show_pole.setOnCheckedChangeListener(switchListener);
        sw_show_grid.setOnCheckedChangeListener(switchListener);
        sw_show_friction.setOnCheckedChangeListener(switchListener);
        sw_show_friction2.setOnCheckedChangeListener(switchListener);
        sw_show_daylight.setOnCheckedChangeListener(switchListener);
        sw_show_toppleLimit.setOnCheckedChangeListener(switchListener);
        sw_show_slope.setOnCheckedChangeListener(switchListener);
        sw_show_bedding.setOnCheckedChangeListener(switchListener);
        sw_show_joint.setOnCheckedChangeListener(switchListener);
        sw_show_cleavage.setOnCheckedChangeListener(switchListener);
        sw_show_schistosity.setOnCheckedChangeListener(switchListener);
        sw_show_fault.setOnCheckedChangeListener(switchListener);
        sw_show_legend.setOnCheckedChangeListener(switchListener);
        // One click listener for ten buttons, dispatched by view id. Every path that reaches
        // drawStereoNet first checks that the friction text is not empty, because drawStereoNet
        // parses that text whenever a cone or topple flag is on.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_stereo_setting:
                        stereo_table.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_stereo_setting_confirm:
                        stereo_table.setVisibility(View.GONE);
                        // Confirming draws as the Draw button does, friction check included.
                        onClick(btn_stereoDraw);
                        break;
                    case R.id.btn_stereo_help:
                        Intent intent = new Intent(Stereonet.this, StereoHelp.class);
                        startActivity(intent);
                        break;
                    case R.id.btn_plane:
                        if (!editText_friction_angle.getText().toString().equals("")) {
                            if (slope_list.size() > 0) {
                                textView_stereoNet_note.setText(getString(R.string.Stereo_tv_planarAnalysis));
                                // Planar setup: poles instead of planes, the cone at the friction
                                // angle, and the slope's daylight envelope. Category flags are
                                // only raised here, for non-empty lists, and never lowered, so a
                                // category the user switched off comes back on if it has rows.
                                show_plane = false;
                                show_pole = true;
                                show_grid = true;
                                show_friction2 = false;
                                show_friction = true;
                                show_daylight = true;
                                show_toppleLimit = false;
                                show_slope = true;
                                if (bedding_list.size() > 0) show_bedding = true;
                                if (joint_list.size() > 0) show_joint = true;
                                if (cleavage_list.size() > 0) show_cleavage = true;
                                if (schistosity_list.size() > 0) show_schistosity = true;
                                if (fault_list.size() > 0) show_fault = true;
                                // Each changed switch calls the switch listener. Its empty-list
                                // checks leave these flags alone, because each data flag was
                                // raised only for a non-empty list and slope_list is known to be
                                // non-empty here.
                                setSwitchCheckedStatus();
                                drawStereoNet(stereonetView);
                            } else {
                                new AlertDialog.Builder(Stereonet.this, android.R.style.Theme_Material_Dialog_Alert)
                                        .setTitle(getString(R.string.input_da_notice))
                                        .setMessage(getString(R.string.Stereo_msg_noSlopeToAnalyze))
                                        .show();
                            }
                        } else {
                            new AlertDialog.Builder(Stereonet.this, android.R.style.Theme_Material_Dialog_Alert)
                                    .setTitle(getString(R.string.input_da_notice))
                                    .setMessage(getString(R.string.Stereo_msg_noFrictionToAnalyze))
                                    .show();
                        }
                        break;
                    case R.id.btn_wedge:
                        if (!editText_friction_angle.getText().toString().equals("")) {
                            if (slope_list.size() > 0) {
                                textView_stereoNet_note.setText(getString(R.string.Stereo_tv_wedgeAnalysis));
                                // Wedge setup: planes instead of poles, and only the second cone,
                                // at 90 minus the friction angle. The first cone and the daylight
                                // envelope are turned off.
                                show_plane = true;
                                show_pole = false;
                                show_grid = true;
                                show_friction2 = true;
                                show_friction = false;
                                show_daylight = false;
                                show_toppleLimit = false;
                                show_slope = true;
                                if (bedding_list.size() > 0) show_bedding = true;
                                if (joint_list.size() > 0) show_joint = true;
                                if (cleavage_list.size() > 0) show_cleavage = true;
                                if (schistosity_list.size() > 0) show_schistosity = true;
                                if (fault_list.size() > 0) show_fault = true;
                                setSwitchCheckedStatus();
                                drawStereoNet(stereonetView);
                            } else {
                                new AlertDialog.Builder(Stereonet.this, android.R.style.Theme_Material_Dialog_Alert)
                                        .setTitle(getString(R.string.input_da_notice))
                                        .setMessage(getString(R.string.Stereo_msg_noSlopeToAnalyze))
                                        .show();
                            }
                        } else {
                            new AlertDialog.Builder(Stereonet.this, android.R.style.Theme_Material_Dialog_Alert)
                                    .setTitle(getString(R.string.input_da_notice))
                                    .setMessage(getString(R.string.Stereo_msg_noFrictionToAnalyze))
                                    .show();
                        }
                        break;
                    case R.id.btn_topple:
                        if (!editText_friction_angle.getText().toString().equals("")) {
                            if (slope_list.size() > 0) {
                                // Compares the first slope's dip with the friction angle. Example:
                                // dip 25 with friction 30 gives -5, so only the message is shown
                                // and the note, flags and figure stay as they were.
                                if (slope_list.get(0).getDipAngle() - Integer.parseInt(editText_friction_angle.getText().toString()) < 0) {
                                    Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_noTopplePotential), Toast.LENGTH_LONG).show();
                                } else {
                                    // Topple setup: poles, the topple-limit great circle and its
                                    // two lateral small circles. Both friction cones and the
                                    // daylight envelope are off.
                                    textView_stereoNet_note.setText(getString(R.string.Stereo_tv_toppleAnalysis));
                                    show_plane = false;
                                    show_pole = true;
                                    show_grid = true;
                                    show_friction2 = false;
                                    show_friction = false;
                                    show_daylight = false;
                                    show_toppleLimit = true;
                                    show_slope = true;
                                    if (bedding_list.size() > 0) show_bedding = true;
                                    if (joint_list.size() > 0) show_joint = true;
                                    if (cleavage_list.size() > 0) show_cleavage = true;
                                    if (schistosity_list.size() > 0) show_schistosity = true;
                                    if (fault_list.size() > 0) show_fault = true;
                                    setSwitchCheckedStatus();
                                    drawStereoNet(stereonetView);
                                }
                            } else {
                                new AlertDialog.Builder(Stereonet.this, android.R.style.Theme_Material_Dialog_Alert)
                                        .setTitle(getString(R.string.input_da_notice))
                                        .setMessage(getString(R.string.Stereo_msg_noSlopeToAnalyze))
                                        .show();
                            }
                        } else {
                            new AlertDialog.Builder(Stereonet.this, android.R.style.Theme_Material_Dialog_Alert)
                                    .setTitle(getString(R.string.input_da_notice))
                                    .setMessage(getString(R.string.Stereo_msg_noFrictionToAnalyze))
                                    .show();
                        }
                        break;
                    case R.id.btn_stereo_draw:
                        if (!editText_friction_angle.getText().toString().equals("")) {
                            // Draws with the flags as they stand. It also sets the note to the
                            // generic analysis label, which is what later makes btn_stereo_save
                            // give the file a running number instead of a fixed name.
                            textView_stereoNet_note.setText(getString(R.string.Stereo_msg_stereoAnalysis));
                            drawStereoNet(stereonetView);
                        } else {
                            new AlertDialog.Builder(Stereonet.this, android.R.style.Theme_Material_Dialog_Alert)
                                    .setTitle(getString(R.string.input_da_notice))
                                    .setMessage(getString(R.string.Stereo_msg_noFrictionToAnalyze))
                                    .show();
                        }
                        break;
                    case R.id.btn_stereo_save:
                        // mBitmap is null until the first drawStereoNet, so saving before any draw
                        // only shows a toast.
                        if (mBitmap != null) {
                            String stereoNumber;
                            String stereoName;
                            String note = textView_stereoNet_note.getText().toString();
                            // Exports go to GeologyRecord/stereo/<projectName> under the public
                            // Documents directory. Each level is created if it is missing.
                            File rootofPicture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                            if (!rootofPicture.exists()) rootofPicture.mkdir();//檢查路徑是否存在，若不存在則建立該資料夾
                            File rootOfOldGeology = new File(rootofPicture.getPath().concat("/地質記錄/"));
                            File rootOfGeologyRecord = new File(rootofPicture.getPath().concat("/GeologyRecord/"));
                            // When a folder named as in rootOfOldGeology exists, it is renamed to
                            // GeologyRecord before the export folders are made, so its contents
                            // end up inside the tree used below.
                            if (rootOfOldGeology.exists()){
                                rootOfOldGeology.renameTo(rootOfGeologyRecord);
                            }
                            if (!rootOfGeologyRecord.exists()) rootOfGeologyRecord.mkdir();
                            File ExportPicturePath = new File(rootofPicture.getPath().concat("/GeologyRecord/stereo/").concat(projectName));
                            if (!ExportPicturePath.exists()) ExportPicturePath.mkdirs();
                            // Generic draws get a running two-digit number: getLastStereoNum
                            // returns the highest number already exported for this waypoint and
                            // one is added. Example: files numbered 01 and 03 give 04; no match
                            // gives "0", then 1, then "01". Analysis notes give a fixed name, so
                            // exporting the same analysis again writes over that file.
                            if (note.equals(getString(R.string.Stereo_msg_stereoAnalysis))) {
                                String stereoNum = getLastStereoNum();
                                int newNum = Integer.parseInt(stereoNum) + 1;
                                stereoNumber = String.format("%02d", newNum);
                                // Name layout: project_waypoint_<label><NN>_<projection>.jpg.
                                // getLastStereoNum reads the two characters straight after the
                                // label.
                                stereoName = projectName.concat("_").concat(wpFromEditName).concat("_").concat(getString(R.string.Stereo_msg_stereoAnalysis)).concat(stereoNumber).concat("_").concat(stereoType).concat(".jpg");
                            } else {
                                stereoName = projectName.concat("_").concat(wpFromEditName).concat("_").concat(note).concat("_").concat(stereoType).concat(".jpg");
                            }
                            File exportStereo = new File(ExportPicturePath, stereoName);
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(exportStereo);
                                // Writes JPEG at the highest quality setting, 100. The stream is
                                // closed here on success and again in finally, which covers the
                                // path where compress or flush throws.
                                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                                Toast.makeText(Stereonet.this, stereoName + getString(R.string.Stereo_msg_exportStereo1) + projectName + getString(R.string.Stereo_msg_exportStereo2), Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // The toast adds the exception message after the generic error
                                // string, so the user sees why the write failed.
                                Toast.makeText(Stereonet.this, getString(R.string.map_da_error) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
                            } finally {
                                try {
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_drawStereoFirst), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.btn_stereo_type:
                        table_stereoType.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_stereoType_ok:
                        table_stereoType.setVisibility(View.GONE);
                        // Confirming the projection redraws only when a friction value is present,
                        // the same condition the other draw paths use.
                        if (!editText_friction_angle.getText().toString().equals("")) {
                            drawStereoNet(stereonetView);
                        } else {
                            new AlertDialog.Builder(Stereonet.this, android.R.style.Theme_Material_Dialog_Alert)
                                    .setTitle(getString(R.string.input_da_notice))
                                    .setMessage(getString(R.string.Stereo_msg_noFrictionToAnalyze))
                                    .show();
                        }
                }
            }
        };
        btn_stereoSetting.setOnClickListener(buttonListener);
        btn_wedge.setOnClickListener(buttonListener);
        btn_plane.setOnClickListener(buttonListener);
        btn_topple.setOnClickListener(buttonListener);
        btn_stereoDraw.setOnClickListener(buttonListener);
        btn_exportStereo.setOnClickListener(buttonListener);
        btn_stereoConfirm.setOnClickListener(buttonListener);
        btn_stereo_help.setOnClickListener(buttonListener);
        btn_stereoType.setOnClickListener(buttonListener);
        btn_stereoType_ok.setOnClickListener(buttonListener);
        // Only records the chosen projection; the redraw waits for btn_stereoType_ok. An id
        // outside the two cases leaves stereoType unchanged.
        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radioButton_Wulff:
                        stereoType = "Wulff";
                        break;
                    case R.id.radioButton_Schmidt:
                        stereoType = "Schmidt";
                        break;
                }
            }
        };
        radioGroup_stereoType.setOnCheckedChangeListener(radioListener);
        // Caps the friction box at 80; checkNumRange shows what happens above that.
        checkNumRange(editText_friction_angle, 80);
    }

    /**
     * Rebuilds the whole figure on a new bitmap sized to the ImageView, so nothing from an earlier
     * draw remains. Layers go down in a fixed order, each over the previous: grid, slope,
     * categories, uncategorised rows, cones, daylight envelope, topple limits, legend. Every
     * slope_list.get(0) here is reached only with a non-empty list, because show_slope,
     * show_daylight and show_toppleLimit become true only after a size check.
     */
    private void drawStereoNet(ImageView stereonetView) {
        if (mBitmap != null) mBitmap = null;
        if (mCanvas != null) mCanvas = null;
        viewWidth = stereonetView.getWidth();
        viewHeight = stereonetView.getHeight();
        if (viewWidth > viewHeight - 50) {
            // Integer arithmetic leaves a 10 px margin on each side of the width, or below the net
            // when the height, less the 60 px above the net, is the smaller. Example 1080×1600:
            // (1080 - 20)/2 = 530.
            circle_radius = (viewHeight - 70) / 2;
        } else circle_radius = (viewWidth - 20) / 2;
        // The subtraction reduces center_y to circle_radius + 60, so the net's top edge is always
        // 60 px below the bitmap top. Example: a 1600 px high view with radius 530 gives y_offset
        // 210 and center_y 590.
        float y_offset = (float) (viewHeight / 2) - circle_radius - 60;
        center_x = viewWidth / 2;
        center_y = viewHeight / 2 - y_offset;
        mBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        stereonetView.setImageBitmap(mBitmap);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.argb(0xFF, 0xD7, 0xD7, 0xD7));
        // The primitive circle is drawn on every draw, even with the grid switched off.
        mCanvas.drawCircle(center_x, center_y, circle_radius, paint_grid);
        if (show_grid) {
            mCanvas.drawLine(center_x, center_y - circle_radius, center_x, center_y + circle_radius, paint_grid);
            mCanvas.drawLine(center_x - circle_radius, center_y, center_x + circle_radius, center_y, paint_grid);
            // step 10 with angle 1 to 8 gives grid curves every 10° from 10 to 80. These are great
            // circles dipping toward 90 and 270 and small circles about the 0 and 180 axes, 32
            // curves in all. The two diameters above take the place of the 90° great circle and
            // 90° small circle.
            for (int step = 10, angle = 1; angle < 90 / step; angle++) {
                if (stereoType.equals("Wulff")) {
                    drawGreatCircle(90, angle * step, paint_grid);
                    drawGreatCircle(270, angle * step, paint_grid);
                    drawSmallCircle(0, angle * step, paint_grid);
                    drawSmallCircle(180, angle * step, paint_grid);
                } else {
                    drawSchmidtGreatCircle(90, angle * step, paint_grid);
                    drawSchmidtGreatCircle(270, angle * step, paint_grid);
                    drawSchmidtSmallCircle(0, angle * step, paint_grid);
                    drawSchmidtSmallCircle(180, angle * step, paint_grid);
                }
            }
        }
        // Only the first slope row is plotted, with the thicker black slope paint. Its pole is
        // drawn only when show_pole is on.
        if (show_slope) {
            if (stereoType.equals("Wulff")) {
                drawGreatCircle(slope_list.get(0).getDipDir(), slope_list.get(0).getDipAngle(), paint_slope);
            } else {
                drawSchmidtGreatCircle(slope_list.get(0).getDipDir(), slope_list.get(0).getDipAngle(), paint_slope);
            }
            if (show_pole) {
                if (stereoType.equals("Wulff")) {
                    drawPole(slope_list.get(0).getDipDir(), slope_list.get(0).getDipAngle(), paint_slope);
                } else {
                    drawSchmidtPole(slope_list.get(0).getDipDir(), slope_list.get(0).getDipAngle(), paint_slope);
                }
            }
        }
        // Each category uses its own paint for both its planes and its poles. show_plane and
        // show_pole switch planes and poles for all categories at once.
        if (show_bedding) {
            if (show_plane) {
                for (Wp wp : bedding_list) {
                    if (stereoType.equals("Wulff")) {
                        drawGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_bedding);
                    } else {
                        drawSchmidtGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_bedding);
                    }

                }
            }
            if (show_pole) {
                for (Wp wp : bedding_list) {
                    if (stereoType.equals("Wulff")) {
                        drawPole(wp.getDipDir(), wp.getDipAngle(), paint_bedding);
                    } else {
                        drawSchmidtPole(wp.getDipDir(), wp.getDipAngle(), paint_bedding);
                    }

                }
            }
        }
        if (show_joint) {
            if (show_plane) {
                for (Wp wp : joint_list) {
                    if (stereoType.equals("Wulff")) {
                        drawGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_joint);
                    } else {
                        drawSchmidtGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_joint);
                    }

                }
            }
            if (show_pole) {
                for (Wp wp : joint_list) {
                    if (stereoType.equals("Wulff")) {
                        drawPole(wp.getDipDir(), wp.getDipAngle(), paint_joint);
                    } else {
                        drawSchmidtPole(wp.getDipDir(), wp.getDipAngle(), paint_joint);
                    }

                }
            }
        }
        if (show_cleavage) {
            if (show_plane) {
                for (Wp wp : cleavage_list) {
                    if (stereoType.equals("Wulff")) {
                        drawGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_cleavage);
                    } else {
                        drawSchmidtGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_cleavage);
                    }

                }
            }
            if (show_pole) {
                for (Wp wp : cleavage_list) {
                    if (stereoType.equals("Wulff")) {
                        drawPole(wp.getDipDir(), wp.getDipAngle(), paint_cleavage);
                    } else {
                        drawSchmidtPole(wp.getDipDir(), wp.getDipAngle(), paint_cleavage);
                    }

                }
            }
        }
        if (show_schistosity) {
            if (show_plane) {
                for (Wp wp : schistosity_list) {
                    if (stereoType.equals("Wulff")) {
                        drawGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_schistosity);
                    } else {
                        drawSchmidtGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_schistosity);
                    }

                }
            }
            if (show_pole) {
                for (Wp wp : schistosity_list) {
                    if (stereoType.equals("Wulff")) {
                        drawPole(wp.getDipDir(), wp.getDipAngle(), paint_schistosity);
                    } else {
                        drawSchmidtPole(wp.getDipDir(), wp.getDipAngle(), paint_schistosity);
                    }

                }
            }
        }
        if (show_fault) {
            if (show_plane) {
                for (Wp wp : fault_list) {
                    if (stereoType.equals("Wulff")) {
                        drawGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_fault);
                    } else {
                        drawSchmidtGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_fault);
                    }

                }
            }
            if (show_pole) {
                for (Wp wp : fault_list) {
                    if (stereoType.equals("Wulff")) {
                        drawPole(wp.getDipDir(), wp.getDipAngle(), paint_fault);
                    } else {
                        drawSchmidtPole(wp.getDipDir(), wp.getDipAngle(), paint_fault);
                    }
                }
            }
        }
        // Rows with an empty category have no switch of their own. They are plotted whenever
        // show_plane or show_pole is on.
        if (show_plane) {
            for (Wp wp : unknown_list) {
                if (stereoType.equals("Wulff")) {
                    drawGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_unknown);
                } else {
                    drawSchmidtGreatCircle(wp.getDipDir(), wp.getDipAngle(), paint_unknown);
                }

            }
        }
        if (show_pole) {
            for (Wp wp : unknown_list) {
                if (stereoType.equals("Wulff")) {
                    drawPole(wp.getDipDir(), wp.getDipAngle(), paint_unknown);
                } else {
                    drawSchmidtPole(wp.getDipDir(), wp.getDipAngle(), paint_unknown);
                }

            }
        }
        // show_friction draws the cone at the friction angle from the centre, and show_friction2
        // below draws it at 90 minus that angle. Example with 30: the first circle lies 30° from
        // the centre, the second 60°.
        if (show_friction) {
            double friction = Double.parseDouble(editText_friction_angle.getText().toString());
            if (stereoType.equals("Wulff")) {
                drawFrictionCone(friction, paint_limit);

            } else {
                drawSchmidtFrictionCone(friction, paint_limit);
            }
        }
        if (show_friction2) {
            double friction = 90 - Double.parseDouble(editText_friction_angle.getText().toString());
            if (stereoType.equals("Wulff")) {
                drawFrictionCone(friction, paint_limit);
            } else {
                drawSchmidtFrictionCone(friction, paint_limit);
            }
        }
        // The envelope uses the thin grid paint, which the legend's daylight entry also looks up.
        if (show_daylight) {
            if (stereoType.equals("Wulff")) {
                drawDaylightEnvelope(slope_list.get(0).getDipDir(), slope_list.get(0).getDipAngle(), paint_grid);
            } else {
                drawSchmidtDaylightEnvelope(slope_list.get(0).getDipDir(), slope_list.get(0).getDipAngle(), paint_grid);
            }

        }
        // The topple overlay is the limit great circle plus two lateral small circles, all drawn
        // in paint_limit.
        if (show_toppleLimit) {
            double friction = Double.parseDouble(editText_friction_angle.getText().toString());
            if (stereoType.equals("Wulff")) {
                drawToppleLimit(slope_list.get(0).getDipDir(), slope_list.get(0).getDipAngle(), friction);
                drawToppleLateralLimit(slope_list.get(0).getDipDir());
            } else {
                drawSchmidtToppleLimit(slope_list.get(0).getDipDir(), slope_list.get(0).getDipAngle(), friction);
                drawSchmidtToppleLateralLimit(slope_list.get(0).getDipDir());
            }
        }
        // The legend is drawn last, so its lines lie on top of anything below the net.
        if (show_legend) drawLegend();

    }


    /**
     * 繪製大圓
     *
     * @param axisDip   大圓傾向
     * @param axisAngle 大圓傾角
     * @param paint     繪圖用
     */
    private void drawGreatCircle(double axisDip, double axisAngle, Paint paint) {
        //宣告，並初始化座標軸
        double radius, r, alpha, Xb, Yb;
        // The two terms add up to R / cos(dip). Example: dip 30 and R 530 give 306.0 + 306.0 =
        // 612.0 as the arc radius. r below, 306.0, is how far the arc's centre lies from the net
        // centre, on the side opposite the dip direction.
        radius = circle_radius * Math.tan(Math.toRadians(axisAngle)) +    //大圓半徑算法
                circle_radius * Math.tan(Math.toRadians(45 - (axisAngle / 2)));
        r = circle_radius * Math.tan(Math.toRadians(axisAngle));         //大圓軸到圓心距離
        // At dip 0, r is 0 and the sweep is 180, which gives the half of the primitive on the
        // dip-direction side. drawToppleLimit passes 0 for non-positive limits and gets exactly
        // this half circle.
        alpha = 180 - 2 * axisAngle;                                     //弧長角
        Xb = center_x - Math.sin(Math.toRadians(axisDip)) * r;          //大圓軸的在極射切面上的x利y軸座標值
        Yb = center_y + r * Math.cos(Math.toRadians(axisDip));
        // Canvas angles run clockwise from +x, so azimuth A is canvas angle A - 90, and the arc is
        // centred on the dip direction. Example: dip 30 toward 90 gives start -60 and sweep 120,
        // and the arc's midpoint lands 306 px east of centre, which equals R·tan(45 - dip/2).
        float startAngle = (float) (axisDip - alpha / 2 - 90);
        float sweepAngle = (float) alpha;
        RectF oval = new RectF((float) (Xb - radius), (float) (Yb - radius), (float) (Xb + radius), (float) (Yb + radius));
        // At 90 the tangent is unbounded, so a vertical plane is drawn as the diameter along its
        // strike instead of an arc.
        if (axisAngle == 90) {
            float startX = (float) (center_x + circle_radius * Math.sin(Math.toRadians(axisDip - 90)));
            float stopX = (float) (center_x + circle_radius * Math.sin(Math.toRadians(axisDip + 90)));
            float startY = (float) (center_y - circle_radius * Math.cos(Math.toRadians(axisDip - 90)));
            float stopY = (float) (center_y - circle_radius * Math.cos(Math.toRadians(axisDip + 90)));
            mCanvas.drawLine(startX, startY, stopX, stopY, paint);
        } else {
            mCanvas.drawArc(oval, startAngle, sweepAngle, false, paint);
        }

    }

    /**
     * 繪製小圓
     *
     * @param axisDip   小圓軸方位
     * @param axisAngle 小圓半頂角
     * @param paint     繪圖用
     */
    private void drawSmallCircle(double axisDip, double axisAngle, Paint paint) {
        //宣告，並初始化座標軸
        double radius, Oh, Xb, Yb;
        // A cone of half-angle a about a horizontal axis projects to a circle of radius R·tan(a),
        // centred R / cos(a) out along the axis azimuth, beyond the primitive. Example: a 60 and R
        // 530 give radius 918.0, centred 1060 px from the net centre.
        radius = circle_radius * Math.tan(Math.toRadians(axisAngle));                    //小圓半徑
        Oh = circle_radius / Math.cos(Math.toRadians(axisAngle));                        //小圓座標點到大圓圓心的距離
        Xb = center_x + Math.sin(Math.toRadians(axisDip)) * Oh;                         //小圓的在極射切面上的x利y軸座標值
        Yb = center_y - Math.cos(Math.toRadians(axisDip)) * Oh;
        // The sweep of 180 - 2a is centred on canvas angle axisDip + 90, the direction from that
        // outer centre back toward the net centre. The circle meets the primitive at right angles,
        // so the arc runs from primitive to primitive; with a 60 the sweep is 60°.
        float startAngle = (float) (axisDip + 180 - 90 - (180 - 2 * axisAngle) / 2);
        float sweepAngle = (float) (180 - 2 * axisAngle);
        RectF oval = new RectF((float) (Xb - radius), (float) (Yb - radius), (float) (Xb + radius), (float) (Yb + radius));
        mCanvas.drawArc(oval, startAngle, sweepAngle, false, paint);


    }

    /**
     * 繪製極點
     *
     * @param axisDip   平面傾向
     * @param axisAngle 平面傾角
     * @param paint     繪圖用
     */
    private void drawPole(double axisDip, double axisAngle, Paint paint) {
        //宣告，並初始化座標軸
        double radius, Xb, Yb;
        // A pole plunges 90 - dip, and its equal-angle distance reduces to R·tan(dip/2). It lies
        // opposite the dip direction. Example: dip 30 with R 530 gives 142.0.
        radius = circle_radius * Math.tan(Math.toRadians(axisAngle / 2));   //軸到圓心距離
        Xb = center_x - Math.sin(Math.toRadians(axisDip)) * radius;           //軸的x利y軸座標值
        Yb = center_y + radius * Math.cos(Math.toRadians(axisDip));
        // The pole marker is a 6 px radius circle in the category paint, and a stroke paint leaves
        // it hollow.
        mCanvas.drawCircle((float) Xb, (float) Yb, 6, paint);
    }

    /**
     * 繪製斜坡坡面---危岩會出現的範圍
     *
     * @param dipDirection 該平面傾向
     * @param dipAngle     該平面傾角
     * @param paint        繪圖用
     */
    private void drawDaylightEnvelope(double dipDirection, double dipAngle, Paint paint) {
        final int dr = 1;
        double radius, angle, apparentDip;
        Path path = new Path();

        // Traces 181 points at 1° steps over azimuths from dipDirection - 90 to + 90. At each
        // azimuth, apparentDip is the slope's dip seen in that direction, and the point goes where
        // drawPole would put the pole of a plane with that dip and azimuth. The path starts and
        // ends at the centre, where the apparent dip is 0 along strike, and passes through the
        // slope's own pole at ang 90.
        for (int ang = 0; ang < 180 + dr; ang += dr) {
            apparentDip = Math.toDegrees(Math.atan(Math.tan(Math.toRadians(dipAngle)) * Math.sin(Math.toRadians(ang))));
            angle = dipDirection - 90 + ang;
            //---畫平面---
            radius = circle_radius * Math.tan(Math.toRadians(apparentDip / 2));
            //計算出平面上每一點相對於圓心的座標
            float ax1 = (float) (center_x - Math.sin(Math.toRadians(angle)) * radius);
            float ay1 = (float) (center_y + Math.cos(Math.toRadians(angle)) * radius);
            if (ang == 0) {
                path.moveTo(ax1, ay1);
            } else {
                path.lineTo(ax1, ay1);

            }

        }
        mCanvas.drawPath(path, paint);


    }

    /**
     * 繪製Wulff摩擦角限制
     *
     * @param frictionAngle 摩擦角
     * @param paint         繪圖用
     */
    private void drawFrictionCone(double frictionAngle, Paint paint) {
        // R·tan(φ/2) is the equal-angle distance of a direction φ from vertical, the same formula
        // drawPole uses. Example: 30 with R 530 gives 142.0.
        double radius = circle_radius * Math.tan(Math.toRadians(frictionAngle / 2));   //軸到圓心距離
        mCanvas.drawCircle(center_x, center_y, (float) radius, paint);

    }


    /**
     * 繪製Wulff翻覆界限
     *
     * @param dipDirection  斜坡傾向
     * @param dipAngle      斜坡傾角
     * @param frictionAngle 摩擦角
     */
    private void drawToppleLimit(double dipDirection, double dipAngle, double frictionAngle) {
        // The limit circle dips dipAngle - frictionAngle toward the slope's own dip direction. A
        // zero or negative result is drawn as dip 0, the half primitive on the dip side.
        double TLA;
        TLA = dipAngle - frictionAngle;
        if (TLA > 0) {
            drawGreatCircle(dipDirection, TLA, paint_limit);
        } else {
            drawGreatCircle(dipDirection, 0, paint_limit);
        }


    }


    /**
     * 繪製Wulff翻覆界限側向邊界
     *
     * @param dipDirection 斜坡傾向
     */
    private void drawToppleLateralLimit(double dipDirection) {
        //---繪製小圓，中心角為60度---
        drawSmallCircle(dipDirection - 90, 60, paint_limit);
        // The two axes lie along the slope strike, 90° either side of the dip direction. Each 60°
        // cone meets the primitive 60° from its axis, so the arcs reach it at dipDirection ± 30
        // and leave a 60° window centred on the dip direction.
        drawSmallCircle(dipDirection + 90, 60, paint_limit);

    }

    /**
     * 以下為施密特網繪圖
     */
    private void drawSchmidtGreatCircle(double axisDip, double axisAngle, Paint paint) {
        //宣告，並初始化座標軸
        double radius, apparentDip, angle;
        float Xb, Yb;
        final int dr = 2;
        Path path = new Path();
        if (axisAngle == 90) {
            float startX = (float) (center_x + circle_radius * Math.sin(Math.toRadians(axisDip - 90)));
            float stopX = (float) (center_x + circle_radius * Math.sin(Math.toRadians(axisDip + 90)));
            float startY = (float) (center_y - circle_radius * Math.cos(Math.toRadians(axisDip - 90)));
            float stopY = (float) (center_y - circle_radius * Math.cos(Math.toRadians(axisDip + 90)));
            mCanvas.drawLine(startX, startY, stopX, stopY, paint);
        } else {
            // Sampled every 2°, giving 91 points from one strike end to the other. Each point is
            // the line in the plane at azimuth axisDip - 90 + ang, plunging at the apparent dip
            // there, placed at the equal-area distance √2·R·sin(45 - plunge/2). Example: dip 30
            // with R 530 puts the strike ends on the primitive and the midpoint 374.8 from centre,
            // against 306 on the Wulff net.
            for (int ang = 0; ang <= 180; ang += dr) {
                apparentDip = Math.toDegrees(Math.atan(Math.tan(Math.toRadians(axisAngle)) * Math.sin(Math.toRadians(ang))));
                angle = axisDip - 90 + ang;
                radius = Math.pow(2, 0.5) * circle_radius * Math.sin(Math.toRadians(45 - apparentDip / 2));
                Xb = (float) (center_x + Math.sin(Math.toRadians(angle)) * radius);
                Yb = (float) (center_y - radius * Math.cos(Math.toRadians(angle)));//注意，螢幕y軸與座標系之y軸反相
                if (ang == 0) {
                    path.moveTo(Xb, Yb);
                } else {
                    path.lineTo(Xb, Yb);
                }
            }
            mCanvas.drawPath(path, paint);
        }
    }

    private void drawSchmidtSmallCircle(double axisDip, double axisAngle, Paint paint) {
        //宣告，並初始化座標軸
        double radius, azimuthOffset, angle, plungeRadians;
        float Xb, Yb;
        final int dr = 1;
        Path path = new Path();
        for (int ang = 0; ang <= 180; ang += dr) {
            // angle sweeps azimuths from axisDip - a to axisDip + a over 181 points, and
            // azimuthOffset is the azimuth offset from the cone axis.
            angle = (axisDip - axisAngle) + (ang * (axisAngle / 90));
            azimuthOffset = Math.abs(axisDip - angle);
            // A line at azimuth offset δ from a horizontal axis, with plunge p, is at angle θ from
            // the axis where cos θ = cos p · cos δ, so p = acos(cos a / cos δ). At δ = a the
            // plunge is 0 and the point is on the primitive; at δ = 0 it is a. Example: a 60 puts
            // the middle point at 0.366·R from centre.
            plungeRadians = Math.acos(Math.cos(Math.toRadians(axisAngle)) / Math.cos(Math.toRadians(azimuthOffset)));
            // Math.toRadians(45) keeps the subtraction in radians, because plungeRadians is already
            // in radians.
            radius = Math.pow(2, 0.5) * circle_radius * Math.sin(Math.toRadians(45) - plungeRadians / 2);
            Xb = (float) (center_x + Math.sin(Math.toRadians(angle)) * radius);
            Yb = (float) (center_y - radius * Math.cos(Math.toRadians(angle)));
            if (ang == 0) {
                path.moveTo(Xb, Yb);
            } else {
                path.lineTo(Xb, Yb);
            }
        }
        mCanvas.drawPath(path, paint);
    }

    private void drawSchmidtPole(double axisDip, double axisAngle, Paint paint) {
        //宣告，並初始化座標軸
        double radius, Xb, Yb, plunge, angle;
        // The pole trends opposite the dip direction and plunges 90 - dip. Example: dip 30 with R
        // 530 gives plunge 60 and distance √2·530·sin 15 = 194.0, against 142.0 on the Wulff net.
        angle = axisDip + 180;
        plunge = 90 - axisAngle;
        radius = Math.pow(2, 0.5) * circle_radius * Math.sin(Math.toRadians(45 - plunge / 2));   //軸到圓心距離
        Xb = center_x + Math.sin(Math.toRadians(angle)) * radius;                     //軸的x利y軸座標值
        Yb = center_y - radius * Math.cos(Math.toRadians(angle));
        mCanvas.drawCircle((float) Xb, (float) Yb, 6, paint);
    }

    private void drawSchmidtFrictionCone(double frictionAngle, Paint paint) {
        double radius, plunge;
        // Equal-area counterpart of drawFrictionCone. Plunge 90 - φ puts the circle at
        // √2·R·sin(φ/2), so 30 with R 530 gives 194.0.
        plunge = 90 - frictionAngle;
        radius = Math.pow(2, 0.5) * circle_radius * Math.sin(Math.toRadians(45 - plunge / 2));
        mCanvas.drawCircle(center_x, center_y, (float) radius, paint);
    }

    private void drawSchmidtDaylightEnvelope(double dipDirection, double dipAngle, Paint paint) {
        final int dr = 1;
        double radius, angle, polePlunge;
        Path path = new Path();
        float ax1, ay1;
        //---畫平面---
        for (int ang = 0; ang < 180 + dr; ang += dr) {
            // Same locus as drawDaylightEnvelope in equal-area form. Each point is the pole of a
            // plane with the slope's apparent dip in that azimuth, so the pole plunges 90 minus
            // that dip and its trend gets + 180 below.
            polePlunge = 90 - Math.toDegrees(Math.atan(Math.tan(Math.toRadians(dipAngle)) * Math.sin(Math.toRadians(ang))));
            angle = dipDirection - 90 + ang + 180;
            radius = Math.pow(2, 0.5) * circle_radius * Math.sin(Math.toRadians(45 - polePlunge / 2));
            ax1 = (float) (center_x + Math.sin(Math.toRadians(angle)) * radius);
            ay1 = (float) (center_y - radius * Math.cos(Math.toRadians(angle)));
            if (ang == 0) {
                path.moveTo(ax1, ay1);
            } else {
                path.lineTo(ax1, ay1);
            }

        }
        mCanvas.drawPath(path, paint);
    }


    private void drawSchmidtToppleLimit(double dipDirection, double dipAngle, double friction) {
        double TLA;
        // Example: slope dip 70 with friction 30 draws a 40° great circle. A zero or negative value
        // is drawn as dip 0, as in drawToppleLimit.
        TLA = dipAngle - friction;
        if (TLA > 0) {
            drawSchmidtGreatCircle(dipDirection, TLA, paint_limit);
        } else {
            drawSchmidtGreatCircle(dipDirection, 0, paint_limit);
        }
    }

    /**
     * Equal-area form of drawToppleLateralLimit, with the same 60° cones about the two strike
     * axes.
     */
    private void drawSchmidtToppleLateralLimit(double dipDirection) {
        //---繪製小圓，中心角為60度---
        drawSchmidtSmallCircle(dipDirection - 90, 60, paint_limit);
        drawSchmidtSmallCircle(dipDirection + 90, 60, paint_limit);
    }

    /**
     * 繪製圖例，左方為途和顏色說明，右方為文字說明
     */
    private void drawLegend() {
        Paint myPaint;
        // Clearing on each call keeps labels from earlier draws out of the list.
        if (legend_list.size() > 0) legend_list.clear();
        int top = (isTablet(this)) ? 100 : 150;
        int left = 40;
        // The net spans y 60 to 60 + 2R, so the first row sits top - 60 px below the net: 90 px on
        // phones, 40 on tablets. Example: 1080×1600 with R 530 on a phone puts the first row at y
        // 1210. Rows are viewWidth / 12 apart, 90 px here.
        int height = (int) (top + circle_radius * 2);
        int lineLength = viewWidth / 12;
        int lineSpace = viewWidth / 12;
        if (show_slope) legend_list.add(getString(R.string.Stereo_ctr_slope));
        if (show_bedding) legend_list.add(getString(R.string.Stereo_ctr_bedding));
        if (show_joint) legend_list.add(getString(R.string.Stereo_ctr_joint));
        if (show_fault) legend_list.add(getString(R.string.Stereo_ctr_fault));
        if (show_cleavage) legend_list.add(getString(R.string.Stereo_ctr_cleavage));
        if (show_schistosity) legend_list.add(getString(R.string.Stereo_ctr_schistosity));
        // The other-category entry depends only on unknown_list having rows, not on any flag. The
        // two English labels below are matched literally in choosePaint.
        if (unknown_list.size() > 0) legend_list.add(getString(R.string.Stereo_ctr_other));
        if (show_daylight) legend_list.add("daylight envelope");
        if (show_friction || show_friction2 || show_toppleLimit) legend_list.add("critical limit");
        if (legend_list.size() > 0) {
            for (int index = 0, row = 0; index < legend_list.size(); index++) {
                // A row that would end within 20 px of the bottom starts a new column three line
                // lengths to the right, with row reset to 0. Example: rows 90 px apart from 1210
                // in a 1600 px view fit at 1210 to 1570, so the sixth entry wraps.
                if (viewHeight - (height + lineSpace * row) - 20 < 0) {
                    left += 3 * lineLength;
                    row = 0;
                }
                myPaint = choosePaint(legend_list.get(index));
                mCanvas.drawLine(left, height + lineSpace * row, left + lineLength, height + lineSpace * row, myPaint);
                // Each label starts 30 px past the end of its sample line and is vertically
                // centred on it.
                drawTextCentered(legend_list.get(index), left + lineLength + 30, height + lineSpace * row, paint_text, mCanvas);
                row++;
            }
        }

    }

    /**
     * Maps a legend label back to its plot paint by comparing strings. A label that matches
     * nothing returns the new default Paint created first.
     */
    private Paint choosePaint(String content) {
        Paint myPaint = new Paint();
        if (content.equals(getString(R.string.Stereo_ctr_slope))) {
            myPaint = paint_slope;
        }
        if (content.equals(getString(R.string.Stereo_ctr_bedding))) {
            myPaint = paint_bedding;
        }
        if (content.equals(getString(R.string.Stereo_ctr_joint))) {
            myPaint = paint_joint;
        }
        if (content.equals(getString(R.string.Stereo_ctr_cleavage))) {
            myPaint = paint_cleavage;
        }
        if (content.equals(getString(R.string.Stereo_ctr_schistosity))) {
            myPaint = paint_schistosity;
        }
        if (content.equals(getString(R.string.Stereo_ctr_fault))) {
            myPaint = paint_fault;
        }
        if (content.equals(getString(R.string.Stereo_ctr_other))) {
            myPaint = paint_unknown;
        }
        if (content.equals("daylight envelope")) {
            myPaint = paint_grid;
        }
        if (content.equals("critical limit")) {
            myPaint = paint_limit;
        }
        return myPaint;
    }

    /**
     * This method is used to make initial setting for switches.
     */
    private void initialStereoSetting() {
        // Starting state: grid and legend on, all analysis overlays off, plane and pole on when
        // the waypoint has any row, and each category on exactly when its list is non-empty. No
        // listener is attached yet, so the closing sync fires no callbacks.
        show_grid = true;
        show_friction = false;
        show_friction2 = false;
        show_daylight = false;
        show_toppleLimit = false;
        show_legend = true;
        if (all_list.size() > 0) {
            show_plane = true;
            show_pole = true;
        } else {
            show_plane = false;
            show_pole = false;
        }
        if (slope_list.size() > 0) {
            show_slope = true;
        } else {
            show_slope = false;
        }
        if (bedding_list.size() > 0) {
            show_bedding = true;
        } else {
            show_bedding = false;
        }
        if (joint_list.size() > 0) {
            show_joint = true;
        } else {
            show_joint = false;
        }
        if (cleavage_list.size() > 0) {
            show_cleavage = true;
        } else {
            show_cleavage = false;
        }
        if (schistosity_list.size() > 0) {
            show_schistosity = true;
        } else {
            show_schistosity = false;
        }
        if (fault_list.size() > 0) {
            show_fault = true;
        } else {
            show_fault = false;
        }
        setSwitchCheckedStatus();
    }

    private void initialRadioButtonSetting() {
        // Runs before the radio listener is attached, so selecting the button here does not reach
        // it.
        if (stereoType.equals("Schmidt")) {
            radioSchmidt.setChecked(true);
        } else {
            radioWulff.setChecked(true);
        }
    }

    private void initialPaint() {
        // Data layers use 8 px strokes, grid and daylight 2 px, and limits a 12 px magenta stroke.
        // Text size is 20 dp on tablets and 14 dp otherwise, converted to pixels.
        paint_grid = new Paint();
        paint_grid.setColor(Color.BLACK);
        paint_grid.setStyle(Paint.Style.STROKE);
        paint_grid.setStrokeWidth(2);
        paint_slope = new Paint();
        paint_slope.setColor(Color.BLACK);
        paint_slope.setStyle(Paint.Style.STROKE);
        paint_slope.setStrokeWidth(8);
        paint_bedding = new Paint();
        paint_bedding.setColor(Color.GREEN);
        paint_bedding.setStyle(Paint.Style.STROKE);
        paint_bedding.setStrokeWidth(8);
        paint_joint = new Paint();
        paint_joint.setColor(Color.BLUE);
        paint_joint.setStyle(Paint.Style.STROKE);
        paint_joint.setStrokeWidth(8);
        paint_cleavage = new Paint();
        paint_cleavage.setColor(Color.RED);
        paint_cleavage.setStyle(Paint.Style.STROKE);
        paint_cleavage.setStrokeWidth(8);
        paint_schistosity = new Paint();
        paint_schistosity.setColor(Color.argb(0xFF, 0x80, 0x40, 0x40));
        paint_schistosity.setStyle(Paint.Style.STROKE);
        paint_schistosity.setStrokeWidth(8);
        paint_fault = new Paint();
        paint_fault.setColor(Color.YELLOW);
        paint_fault.setStyle(Paint.Style.STROKE);
        paint_fault.setStrokeWidth(8);
        paint_unknown = new Paint();
        paint_unknown.setColor(Color.argb(0xFF, 0x8C, 0xC1, 0xED));
        paint_unknown.setStyle(Paint.Style.STROKE);
        paint_unknown.setStrokeWidth(8);
        paint_limit = new Paint();
        paint_limit.setColor(Color.MAGENTA);
        paint_limit.setStyle(Paint.Style.STROKE);
        paint_limit.setStrokeWidth(12);
        paint_text = new Paint();
        paint_text.setColor(Color.BLACK);
        int default_pixel = (isTablet(this)) ? dpToPx(this, 20) : dpToPx(this, 14);
        paint_text.setTextSize(default_pixel);
    }

    private void setSwitchCheckedStatus() {
        // Pushes every flag onto its switch. Once listeners are attached, each switch whose state
        // actually changes calls the switch listener, which copies the same value back into its
        // flag.
        sw_show_plane.setChecked(show_plane);
        sw_show_pole.setChecked(show_pole);
        sw_show_grid.setChecked(show_grid);
        sw_show_friction.setChecked(show_friction);
        sw_show_friction2.setChecked(show_friction2);
        sw_show_daylight.setChecked(show_daylight);
        sw_show_toppleLimit.setChecked(show_toppleLimit);
        sw_show_slope.setChecked(show_slope);
        sw_show_bedding.setChecked(show_bedding);
        sw_show_joint.setChecked(show_joint);
        sw_show_cleavage.setChecked(show_cleavage);
        sw_show_schistosity.setChecked(show_schistosity);
        sw_show_fault.setChecked(show_fault);
        sw_show_legend.setChecked(show_legend);
    }

    /**
     * 數字範圍檢查 - 最大值
     *
     * @param max
     */
    private void checkNumRange(final EditText edt, final int max) {
        // Checks the text on every change. A value above max is replaced by "30", and a toast
        // shows the maximum. The setText call runs the watcher again on "30", which passes.
        // Example with max 80: typing 85 leaves 30 in the box.
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    if (Integer.parseInt(s.toString()) > max) {
                        edt.setText("30");
                        Toast.makeText(Stereonet.this, getString(R.string.Stereo_msg_valueMax) + String.valueOf(max), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static int pxTodp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by display density and adds 0.5 before truncating to round to the nearest pixel.
        // Example: 100 px at density 3.0 gives 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Multiplies by display density and adds 0.5 before truncating. Example: 14 dp at density
        // 3.0 gives 42.
        return (int) (dp * scale + 0.5f);
    }

    public static boolean isTablet(Context context) {
        // True for the large and xlarge size classes, read from the size bits of screenLayout.
        // This decides the text size and the legend's top gap.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private String getLastStereoNum() {
        String stereoNum;
        File[] children;
        // Looks in the same folder that btn_stereo_save writes to. listFiles returns null when
        // that folder does not exist, which the null check below turns into "0".
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath(), "/GeologyRecord/stereo/" + projectName);
        final String stereoNamePrefix = projectName.concat("_").concat(wpFromEditName).concat("_").concat(getString(R.string.Stereo_msg_stereoAnalysis));
        children = file.listFiles(new FilenameFilter() {
            private String[] prefixes = new String[]{stereoNamePrefix};

            @Override
            public boolean accept(File dir, String name) {
                for (int i = 0; i < prefixes.length; i++) {
                    // contains rather than startsWith, so the prefix may appear anywhere in the
                    // file name.
                    if (name.contains(prefixes[i])) {
                        return true;
                    }
                }
                return false;
            }
        });
        if (children != null && children.length > 0) {
            int lastStereoNum = 0;
            for (File child : children) {
                // the two-digit number follows the analysis prefix in the file name
                String fileName = child.getName();
                int start = fileName.indexOf(stereoNamePrefix) + stereoNamePrefix.length();
                // Wulff and Schmidt exports share one counter, because the projection name comes
                // after the number.
                int thisStereoNum = Integer.parseInt(fileName.substring(start, start + 2));
                if (thisStereoNum > lastStereoNum) {
                    lastStereoNum = thisStereoNum;
                }
            }
            // Returns the highest number found, with %02d padding. Example: matches numbered 02
            // and 05 return "05".
            stereoNum = String.format("%02d", lastStereoNum);
        } else {
            stereoNum = "0";
        }
        return stereoNum;
    }

    private void drawTextCentered(String text, int x, int y, Paint paint, Canvas canvas) {
        // ascent is negative and descent positive, so subtracting their mean lowers the baseline
        // by about half the text height. Example: ascent -30 and descent 8 put the baseline 11 px
        // below y.
        int yPos = (int) ((y) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(text, x, yPos, paint);
    }

    @Override
    public void onPause() {
        super.onPause();
        int frictionAngle;
        // Saves on every pause, and stores 30 when the box is empty, so the next onCreate always
        // finds a value to fill the box.
        if (editText_friction_angle.getText().toString().equals("")) {
            frictionAngle = 30;
        } else {
            frictionAngle = Integer.parseInt(editText_friction_angle.getText().toString());
        }
        saveFrictionAngleParameter(frictionAngle);
    }

    private int getFrictionAngleParameter() {
        // Reads the key frictionAngle from the private preferences file "data", returning 30 when
        // the key is absent.
        return getSharedPreferences("data", MODE_PRIVATE).getInt("frictionAngle", 30);
    }

    private void saveFrictionAngleParameter(int frictionAngle) {
        SharedPreferences.Editor shareData = getSharedPreferences("data", MODE_PRIVATE).edit();
        shareData.putInt("frictionAngle", frictionAngle);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        shareData.apply();
    }

}
