/*
 * Runs the main map screen of a field-recording app. It shows a Google map, receives fused
 * location updates, and stores InvPt points, Wp rows and Gps track points in a LitePal database
 * named after the open project; most actions first check that projectName is set. Each location
 * fix updates currentGPS and the coordinate labels, can move the camera, and while logging extends
 * the live track and stores Gps rows. Custom JPG, PDF and MBTiles overlays and tile base maps can
 * be layered over the map, and a two-tap ruler measures distances. UI state is saved in
 * onSaveInstanceState and replayed in onCreate, onCreateOptionsMenu and onMapReady, which use
 * restoreStatus to tell a recreation from a fresh start.
 */
package calbetor.chen.fieldrecording;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.crud.DataSupport;

/**
 * The activity registers itself for every map, location, spinner and connection callback it
 * implements. The ruler turns the map-click and marker-click routes on and off at runtime, while
 * the other listeners stay bound for the activity's lifetime.
 */
public class map extends AppCompatActivity implements OnMapReadyCallback, AdapterView.OnItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener
        , GoogleMap.OnMarkerDragListener, GoogleMap.OnPoiClickListener,GoogleMap.OnMapClickListener,GoogleMap.OnMarkerClickListener {

    /**
     * Static, so it outlives a single activity instance. It is reassigned whenever a project is
     * created, opened or restored in onMapReady, and handed to LitePal.use each time.
     */
    protected static LitePalDB currentDatabase;
    private DrawerLayout mDrawerLayout;
    private Toolbar toolbar;
    /**
     * Null means no project is open, and the point button and most menu actions test this before
     * doing anything. Being static, it keeps its value across instances in one process; onCreate
     * clears it on a fresh start, and only a restored non-empty name replaces it on recreation.
     */
    private static String projectName;
    /**
     * The latest fix from onLocationChanged, or null before the first fix arrives. The floating
     * button refuses to add a point while it is null.
     */
    protected LatLng currentGPS;
    /**
     * The record addData created last, passed to Input through the intent.
     */
    protected InvPt invPt2Input;
    /**
     * Every permission request uses its own code, so onRequestPermissionsResult can resume exactly
     * the action that asked: the two location codes differ in whether the camera also jumps, and
     * the three storage codes lead to new project, open project and custom map.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 100;
    private static final int REQUEST_LOCATION_PERMISSION_2 = 101;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 200;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_2 = 201;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_3 = 202;

    /**
     * One marker per InvPt row, in the order findAll returns them. initialMapMarkers always
     * rebuilds the whole array, and clearMapMarkers removes every entry and sets it back to null.
     */
    private Marker[] markers;
    /**
     * Label markers built by setMarkerText with the same row order as markers; rebuilt as a whole
     * each time.
     */
    private Marker[] markerTexts;
    /**
     * The blue live-track polyline. drawCurrentTrack removes and replaces it on every logged fix.
     */
    private Polyline currentTrack;
    /**
     * One red polyline per distinct track name, from loadHistoryTrack; null whenever no history is
     * on the map, which the remove button and project switches test.
     */
    private Polyline[] historyTracks;

    /**
     * Ruler endpoints. start is taken by the first tap after the ruler opens and end by every
     * later tap; both are reset to null when the ruler is opened or closed.
     */
    private LatLng start ;
    private LatLng end ;
    /**
     * Markers and line drawn for the ruler, removed and nulled together with start and end.
     */
    private Marker markerStart ;
    private Marker markerEnd ;
    private Polyline line ;


    // 用來存點資料，實作畫出動態軌跡的功能
    private ArrayList<LatLng> trkPts;
    /**
     * Mirrors of the marker switches. initialMapMarkers receives these values, so toggling a
     * switch changes the markers only after they are rebuilt.
     */
    private boolean marker_draggable;
    private LatLng marker_drag_start;
    private boolean marker_show;
    private boolean show_markerInfo;
    /**
     * show_current_track sets the live polyline's visibility; show_trackControl records whether
     * the track panel is open and is saved for recreation.
     */
    private boolean show_current_track, show_trackControl;
    /**
     * Rebuilt by configLocationRequest whenever logging is toggled, because the 3 m displacement
     * filter depends on track_logging.
     */
    private LocationRequest locationRequest;
    /**
     * While true, onStop keeps the client connected and onLocationChanged both draws and stores
     * each fix.
     */
    private boolean track_logging;

    /**
     * Null until onMapReady runs; onLocationChanged and processLastLocation guard against that,
     * but most other callers assume the map is ready.
     */
    private GoogleMap mMap;
    private UiSettings uiSettings;
    private Switch zoom_button_switch;
    private Switch compass_switch;
    private GoogleApiClient googleApiClient;
    private Switch scroll_gestures_switch;
    private Switch zoom_gestures_switch;
    private Switch tilt_gestures_switch;
    private Switch rotate_gestures_switch;
    private Switch mylocation_layer_switch;
    private Switch mylocation_button_switch;
    private TextView longitude_text;
    private TextView latitude_text;
    /**
     * A string flag, "yes" until the first camera jump to the last known location has been
     * requested.
     */
    private String firstLaunch;
    private Switch map_automove_switch;
    /**
     * When true, every fix re-centres the camera with bearing and tilt reset to zero.
     */
    private boolean map_moving;
    private Switch mapMarker_show_switch;
    private Switch mapMarker_draggable_switch;
    private Switch trackLogging_switch;
    private Switch showTrack_switch;
    /**
     * One adapter per custom map type, swapped into the dialog's spinner when the radio choice
     * changes.
     */
    private ArrayAdapter<String> adapCustomMapList_jpg, adapCustomMapList_pdf, adapCustomMapList_mbtiles;

    /**
     * customMapType is set to ".jpg" in onCreate and keeps the radio choice from the last
     * custom-map dialog, so the next dialog opens on the same type.
     */
    private String customMap_name, customMapType;
    private String restoreProjectName;
    /**
     * The JPG or PDF overlay, or null. The MBTiles overlay is kept separately in customTileMap.
     * overlayCustomMap removes both before adding one, so at most one is on the map.
     */
    private GroundOverlay customMap;
    private Button btn_transparency;
    private Button btn_setResampling;
    private Button btn_removeHistoryTrack;
    private SeekBar seekBar_transparency;
    /**
     * Overlay transparency from 0 to 1. It is 0.2 by default and again after any overlay is
     * removed, and the seek bar sets it to progress/100.
     */
    private float t_value=0.2F;
    private TableLayout transparency_control ;
    private ImageView image_legend ;
    /**
     * The tile base map chosen through spinner position 5, drawn at zIndex 1 under the custom
     * overlays at zIndex 10.
     */
    private TileOverlay WMTS_BaseMap;
    private TileProvider WMTS_tileProvider;

    private TableLayout track_table ;
    private ImageButton imgBtn_showMarkerInfo, imgBtn_track , imgBtn_ruler ;
    private Button btn_loadHistoryTrack;
    private Button btn_exportGPX;
    private TableLayout measure_table ;

    private Button btn_measure_off;
    /**
     * The MBTiles overlay; the transparency controls fall back to it when customMap is null.
     */
    private TileOverlay customTileMap;


    private EditText edittext_map_resampling ;
    /**
     * Downsampling factor from 1 to 10, loaded from shared preferences (default 1). It divides
     * both the decoded JPG and the rendered PDF size.
     */
    private int sampling_scale ;
    private TextView measure_distance_text;



    //Check if activity is restore：
    private boolean restoreMarker_show, restoreMarker_draggable, restoreMap_moving, restoreShow_trackControl, restoreTrack_logging, restoreShow_current_track, restoreShow_markerInfo ;
    /**
     * "yes" from a recreation until the first spinner selection; onItemSelected sets it back to
     * "no", so only the first selection after a restore reuses the saved tile layer.
     */
    private String restoreStatus = "no";
    private String restoreCustomMapType;
    private String restoreCustomMap_name ;
    /**
     * Spinner position of the base map, saved for recreation and reapplied in onCreateOptionsMenu.
     */
    private int restoreMapTypePosition = 0;
    /**
     * Display name of the chosen tile layer, which lets position 5 be restored without showing the
     * selection dialog again.
     */
    private String restoreWMTSName = "";




    /**
     * Reads saved state first, builds the views and listeners, and starts the asynchronous map
     * load. The map-dependent restore steps wait for onMapReady, and the location client connects
     * in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved flags go into the restore* fields rather than the live ones, because the switches
        // and the map only exist after onMapReady; there they are copied over and applied.
        if (savedInstanceState != null) {
            restoreProjectName = savedInstanceState.getString("projectName");
            restoreMap_moving = savedInstanceState.getBoolean("map_moving");
            restoreMarker_show = savedInstanceState.getBoolean("marker_show");
            restoreMarker_draggable = savedInstanceState.getBoolean("marker_draggable");
            restoreShow_trackControl = savedInstanceState.getBoolean("show_trackControl");
            restoreShow_current_track = savedInstanceState.getBoolean("show_current_track");
            restoreTrack_logging = savedInstanceState.getBoolean("track_logging");
            restoreShow_markerInfo = savedInstanceState.getBoolean("show_markerInfo");
            restoreCustomMap_name = savedInstanceState.getString("customMapName");
            restoreCustomMapType = savedInstanceState.getString("customMapType");
            t_value = savedInstanceState.getFloat("transparencyValue");
            restoreMapTypePosition = savedInstanceState.getInt("mapTypePosition");
            restoreWMTSName = savedInstanceState.getString("WMTSName");
            // onSaveInstanceState writes "" when no project was open, so an empty name leaves the
            // static projectName as it is.
            if (!restoreProjectName.equals("")) {
                projectName = restoreProjectName;
            }
            restoreStatus = "yes" ;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // A fresh start resets the live flags. marker_show is not reset here; it becomes true
        // through the switch listener when initialMapControllers checks the marker switch.
        if (restoreStatus.equals("no")) {
            marker_draggable = false;
            projectName = null;
            currentGPS = null;
            show_markerInfo = false ;
            show_trackControl = false;
            track_logging = false;
            show_current_track = true;
            map_moving = false ;
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        // Adds a point at the current fix only when a project is open and a fix exists; otherwise
        // a warning dialog names the missing one.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (projectName == null) {
                    new android.app.AlertDialog.Builder(map.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setTitle(R.string.map_da_warn)
                            .setMessage(getString(R.string.map_da_no_project))
                            .show();
                } else if(currentGPS == null){
                    new android.app.AlertDialog.Builder(map.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setTitle(R.string.map_da_warn)
                            .setMessage(getString(R.string.map_da_no_gps))
                            .show();
                } else {
                    addData();
                    Toast.makeText(map.this, getString(R.string.map_msg_newPoint), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // getMapAsync calls back onMapReady later, so mMap stays null for the rest of onCreate.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(map.this);

        // Read before processControllers, which shows this value in the resampling field.
        sampling_scale = getResamplingParameter();

        // The order matters: the views must be found before processControllers attaches listeners
        // to them, and the client must be built before onStart calls connect on it.
        createDefaultPath();
        processViews();
        processControllers();
        configGoogleApiClient();
        configLocationRequest();

        this.start = null ;
        this.end = null ;
        this.markerStart = null ;
        this.markerEnd = null ;
        firstLaunch = "yes";
        customMapType = ".jpg";
        // A fresh instance starts on LitePal's default database until a project is chosen.
        useDefaultDB();
        // Records the current process id; the exit dialog in onKeyDown writes 0 under the same
        // key.
        savePIDtoSharedPreferences(android.os.Process.myPid());
    }

    /**
     * Switches LitePal to its default database when storage is writable: always below API 23, and
     * from API 23 only if WRITE_EXTERNAL_STORAGE is already granted. Otherwise LitePal stays on
     * whatever database it was using.
     */
    private void useDefaultDB() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                LitePal.useDefault();
            }
        } else {
            LitePal.useDefault();
        }
    }

    /**
     * Builds the GeologyRecord tree under the public Documents directory, with map, photo, stereo
     * and GPX subfolders. A folder with the older non-ASCII name is first renamed to GeologyRecord
     * so its contents carry over. From API 23 the method does nothing without the storage
     * permission; both branches otherwise run the same steps.
     */
    private void createDefaultPath() {
        //檢查歷史資料夾，如果存在就更改名稱：
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                if (!sdDir.exists()) {
                    // mkdir makes one level only, so each parent is created before its children:
                    // Documents, then GeologyRecord, then the four subfolders.
                    sdDir.mkdir();
                }
                File path_old = new File(sdDir.getPath().concat("/地質記錄/"));
                File path_new = new File(sdDir.getPath().concat("/GeologyRecord/"));
                if (path_old.exists()) {
                    path_old.renameTo(path_new);
                }

                //Create geological record path:
                File path;
                File path2;
                File path3;
                File path4;
                File path5;
                path = new File(sdDir.getPath().concat("/GeologyRecord/"));
                if (!path.exists()) {
                    path.mkdir();
                }
                path2 = new File(path.getPath().concat("/map/"));
                if (!path2.exists()) {
                    path2.mkdir();
                }
                path3 = new File(path.getPath().concat("/photo/"));
                if (!path3.exists()) {
                    path3.mkdir();
                }
                path4 = new File(path.getPath().concat("/stereo/"));
                if (!path4.exists()) {
                    path4.mkdir();
                }
                path5 = new File(path.getPath().concat("/GPX/"));
                if (!path5.exists()) {
                    path5.mkdir();
                }
            }
        } else {
            File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if (!sdDir.exists()) {
                sdDir.mkdir();
            }
            File path_old = new File(sdDir.getPath().concat("/地質記錄/"));
            File path_new = new File(sdDir.getPath().concat("/GeologyRecord/"));
            if (path_old.exists()) {
                path_old.renameTo(path_new);
            }

            //Create geological record path:
            File path;
            File path2;
            File path3;
            File path4;
            File path5;
            path = new File(sdDir.getPath().concat("/GeologyRecord/"));
            if (!path.exists()) {
                path.mkdir();
            }
            path2 = new File(path.getPath().concat("/map/"));
            if (!path2.exists()) {
                path2.mkdir();
            }
            path3 = new File(path.getPath().concat("/photo/"));
            if (!path3.exists()) {
                path3.mkdir();
            }
            path4 = new File(path.getPath().concat("/stereo/"));
            if (!path4.exists()) {
                path4.mkdir();
            }
            path5 = new File(path.getPath().concat("/GPX/"));
            if (!path5.exists()) {
                path5.mkdir();
            }
        }
    }

    /**
     * Creates an InvPt at currentGPS and opens Input on it. The new name is the highest 調查流水號 plus
     * one, zero-padded to four digits: if the top row is "0041", the new one is "0042", and an
     * empty table starts at "0001". The collector is copied from that top row. The caller must
     * ensure currentGPS is non-null, which the floating button does.
     */
    private void addData() {
        String invPt_name;
        String collector;
        double longitude;
        double latitude;
        String dateTime;

        if (DataSupport.findAll(InvPt.class).size() == 0) {
            invPt_name = String.format("%04d", 1);
            collector = "";
        } else {
            // Names are zero-padded to four digits, so sorting the text column in descending order
            // puts the largest number first.
            InvPt Last_pt = DataSupport.order("調查流水號 desc").find(InvPt.class).get(0);
            // A top name that is not an integer, for example from an imported file, makes parseInt
            // throw NumberFormatException.
            invPt_name = String.format("%04d", Integer.parseInt(Last_pt.get調查流水號()) + 1);
            // String.valueOf turns a null 記錄者 into the text "null" rather than failing.
            collector = String.valueOf(Last_pt.get記錄者());
        }
        CharSequence invPt_time = DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance().getTime());
        dateTime = invPt_time.toString();
        longitude = currentGPS.longitude;
        latitude = currentGPS.latitude;
        // The row is saved before Input opens, so it stays in the project even if nothing is
        // entered there.
        invPt2Input = dbAddPtData(invPt_name, collector, longitude, latitude, dateTime);
        Intent intent = new Intent(this, Input.class);
        // Both extra keys end with a colon, and onInfoWindowClick uses the same keys, so any
        // reader has to match them exactly.
        intent.putExtra("invPt2Input:", invPt2Input);
        intent.putExtra("projectName:", projectName);
        startActivity(intent);

    }

    /**
     * Every text field except 風化程度 is set to "" rather than left null. exportDataToTXT
     * concatenates them directly (it guards 風化程度), and initialMapMarkers and getInfoWindow call
     * equals on 有無位態. Returns the saved record so addData can hand it to Input.
     */
    protected static InvPt dbAddPtData(String name, String collector, double longitude, double latitude, String dateTime) {
        InvPt invPt = new InvPt();
        invPt.set調查流水號(name);
        invPt.set經度(longitude);
        invPt.set緯度(latitude);
        invPt.set調查時間(dateTime);
        invPt.set記錄者(collector);
        invPt.set所屬地層("");
        invPt.set地層代碼("");
        invPt.set岩類("");
        invPt.set主要岩性("");
        invPt.set主岩性層厚("");
        invPt.set次要岩性("");
        invPt.set次岩性層厚("");
        invPt.set層厚比例("");
        invPt.set沉積構造("");
        invPt.set主斷層類型("");
        invPt.set主斷層寬度("");
        invPt.set主斷層描述("");
        invPt.set褶皺類型("");
        invPt.set褶皺描述("");
        invPt.set有無採樣("");
        invPt.set採樣編號("");
        invPt.set有無位態("");
        invPt.set特殊地質("");
        invPt.set露頭攝編號("");
        invPt.set遠攝1編號("");
        invPt.set遠攝2編號("");
        invPt.set位置概述("");
        invPt.set地質概述("");
        invPt.set主岩性ISRM("");
        invPt.set次岩性ISRM("");
        invPt.set主施密特("");
        invPt.set次施密特("");
        invPt.set地質災害("");
        // save writes into the database LitePal is currently using, which is the open project's.
        invPt.save();
        return invPt;
    }

    /**
     * Binds every view field once; processControllers and onMapReady rely on these references
     * being set.
     */
    private void processViews() {
        zoom_button_switch = (Switch) findViewById(R.id.zoom_button_switch);
        compass_switch = (Switch) findViewById(R.id.compass_switch);
        scroll_gestures_switch = (Switch) findViewById(R.id.scroll_gestures_switch);
        zoom_gestures_switch = (Switch) findViewById(R.id.zoom_gestures_switch);
        tilt_gestures_switch = (Switch) findViewById(R.id.tilt_gestures_switch);
        rotate_gestures_switch = (Switch) findViewById(R.id.rotate_gestures_switch);
        mylocation_layer_switch = (Switch) findViewById(R.id.mylocation_layer_switch);
        mylocation_button_switch = (Switch) findViewById(R.id.mylocation_button_switch);
        map_automove_switch = (Switch) findViewById(R.id.map_automove);
        mapMarker_show_switch = (Switch) findViewById(R.id.marker_show_switch);
        mapMarker_draggable_switch = (Switch) findViewById(R.id.marker_draggable);
        longitude_text = (TextView) findViewById(R.id.longitude_text);
        latitude_text = (TextView) findViewById(R.id.latitude_text);
        btn_transparency = (Button) findViewById(R.id.btn_transparency);
        seekBar_transparency = (SeekBar) findViewById(R.id.seekBar_transparency);
        transparency_control = (TableLayout) findViewById(R.id.transparency_control);
        btn_setResampling = (Button) findViewById(R.id.btn_setResampling);
        edittext_map_resampling = (EditText) findViewById(R.id.edittext_map_resampling);
        imgBtn_showMarkerInfo = (ImageButton) findViewById(R.id.btn_showMarkerInfo);
        imgBtn_track = (ImageButton) findViewById(R.id.btn_track);
        track_table = (TableLayout)findViewById(R.id.track_table);
        trackLogging_switch = (Switch)findViewById(R.id.trackLogging_switch);
        showTrack_switch = (Switch)findViewById(R.id.showTrack_switch);
        btn_loadHistoryTrack = (Button)findViewById(R.id.btn_loadHistoryTrack);
        btn_removeHistoryTrack = (Button)findViewById(R.id.btn_removeHistoryTrack);
        btn_exportGPX = (Button)findViewById(R.id.btn_exportGPX);
        image_legend = (ImageView)findViewById(R.id.legend);
        measure_distance_text = (TextView)findViewById(R.id.measure_distance_text);
        imgBtn_ruler = (ImageButton)findViewById(R.id.btn_measure);
        btn_measure_off = (Button)findViewById(R.id.btn_measure_off);
        measure_table = (TableLayout)findViewById(R.id.measure_table);

        // Loads a banner ad; the builder registers several device hashes as test devices.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("77DB4CD4677F979699F7F2040D4DD500")
                .addTestDevice("61379D0C6FB0252E39D08700F7F0B884")
                .addTestDevice("2AEC2151F57405B0DAE278AD961E212D")
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Attaches the listeners for the transparency, resampling, marker-info, track and ruler
     * controls. Each one reads or writes the shared fields that the map callbacks also use.
     */
    private void processControllers() {
        seekBar_transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Transparency is applied only when the finger lifts. progress is a float, so
            // progress/100 is float division: progress 35 gives 0.35. The JPG/PDF overlay takes
            // precedence, and the tile overlay is used only when no ground overlay exists.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (customMap!=null) {
                    float progress = seekBar.getProgress();
                    t_value = progress / 100;
                    customMap.setTransparency(t_value);
                } else if (customTileMap!=null) {
                    float progress = seekBar.getProgress();
                    t_value = progress / 100;
                    customTileMap.setTransparency(t_value);
                }
            }
        });
        btn_transparency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transparency_control.setVisibility(View.GONE);
            }
        });



        // Shows the stored factor when the screen opens.
        edittext_map_resampling.setText(String.valueOf(sampling_scale));

        edittext_map_resampling.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Values outside 1–10, such as 0 or 12, are replaced with "1" and a toast. setText
                // runs this watcher again, which then accepts 1. An empty field is skipped so it
                // can be cleared while typing.
                if (!(s.toString().isEmpty())) {
                    int value = Integer.parseInt(s.toString());
                    if (value > 10||value<1) {
                        edittext_map_resampling.setText("1");
                        Toast.makeText(map.this, getString(R.string.map_msg_resamplingValueCheck), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_setResampling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is rejected; otherwise the factor is saved and used by the next
                // JPG or PDF load, and overlays already on the map keep their size.
                if (edittext_map_resampling.getText().toString().equals("")) {
                    Toast.makeText(map.this, getString(R.string.map_msg_resamplingValueEmpty), Toast.LENGTH_SHORT).show();
                } else {
                    sampling_scale = Integer.parseInt(edittext_map_resampling.getText().toString());
                    saveResamplingParameter(sampling_scale);
                    edittext_map_resampling.setVisibility(View.GONE);
                    btn_setResampling.setVisibility(View.GONE);
                }
            }
        });

        imgBtn_showMarkerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels are toggled only with an open project and at least one marker; markers is
                // null until initialMapMarkers has run.
                if (projectName!=null) {
                    if (markers!=null) {
                        if (markers.length > 0) {
                            show_markerInfo = !show_markerInfo;
                            if (show_markerInfo) {
                                setMarkerText(show_markerInfo);
                                imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info_on);
                            } else {
                                setMarkerText(show_markerInfo);
                                imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info);
                            }
                        } else {
                            Toast.makeText(map.this, getString(R.string.map_msg_noWayPoint), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(map.this, getString(R.string.map_msg_noWayPoint), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(map.this, getString(R.string.map_msg_noProject), Toast.LENGTH_SHORT).show();
                }

            }
        });

        imgBtn_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows or hides the track panel; logging is controlled by its own switch.
                show_trackControl = !show_trackControl;
                if(show_trackControl){
                    track_table.setVisibility(View.VISIBLE);
                }else {
                    track_table.setVisibility(View.GONE);
                }
            }
        });

        btn_loadHistoryTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Gps query runs before the project check, against whichever database LitePal
                // is using at the time.
                List<Gps> gpss = DataSupport.findAll(Gps.class);
                if (projectName!=null) {
                    if (gpss.size() > 0) {
                        loadHistoryTrack();
                        Toast.makeText(map.this, getString(R.string.map_msg_loadGPSTrack), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(map.this, getString(R.string.map_msg_noTrackInDatabase), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(map.this, getString(R.string.map_msg_noProject), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_removeHistoryTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no history tracks are drawn.
                if (historyTracks!=null) {
                    removeHistoryTrack();
                    Toast.makeText(map.this, getString(R.string.map_msg_trunOffGPStrack), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_exportGPX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Gps> gpss = DataSupport.findAll(Gps.class);
                if (projectName!=null) {
                    if (gpss.size() > 0) {
                        exportHistoryTrackToGPX();
                        Toast.makeText(map.this, getString(R.string.map_msg_exportGPStrack), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(map.this, getString(R.string.map_msg_noTrackInDatabase), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(map.this, getString(R.string.map_msg_noProject), Toast.LENGTH_SHORT).show();
                }

            }
        });

        imgBtn_ruler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the ruler clears any earlier measurement, then routes map taps and
                // marker taps to this activity's measuring handlers and disables POI toasts until
                // the ruler is closed.
                measure_table.setVisibility(View.VISIBLE);
                measure_distance_text.setText(getString(R.string.map_msg_clickMeasureStart));
                //clear previous
                start = null;
                end = null;
                if (line != null) {
                    line.remove();
                    line = null;
                }
                if (markerStart != null) {
                    markerStart.remove();
                    markerStart = null;
                }
                if (markerEnd != null) {
                    markerEnd.remove();
                    markerEnd = null;
                }

                // With the marker-click listener set, marker taps become ruler points instead of
                // opening info windows.
                mMap.setOnMapClickListener(map.this);
                mMap.setOnPoiClickListener(null);
                mMap.setOnMarkerClickListener(map.this);
            }
        });

        // Closing the ruler clears the measurement and restores the listener set that onMapReady
        // installs.
        btn_measure_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear previous
                start = null;
                end = null;
                measure_table.setVisibility(View.GONE);
                if (line != null) {
                    line.remove();
                    line = null;
                }
                if (markerStart != null) {
                    markerStart.remove();
                    markerStart = null;
                }
                if (markerEnd != null) {
                    markerEnd.remove();
                    markerEnd = null;
                }
                mMap.setOnMapClickListener(null);
                mMap.setOnPoiClickListener(map.this);
                mMap.setOnMarkerClickListener(null);
            }
        });
    }

    /**
     * Builds the client once; a second call keeps the existing one. onStart connects it, and
     * onConnected then starts location updates.
     */
    private synchronized void configGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Asks for high-accuracy fixes every 2 s. While logging, a 3 m smallest displacement also
     * holds back fixes closer than that to the previous one. The request is rebuilt whenever the
     * logging switch changes.
     */
    private void configLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if(track_logging){
            locationRequest.setSmallestDisplacement(3);
        }
    }

    /**
     * Toggles the my-location layer, asking for fine location first on API 23+ when it is missing.
     * The result returns under REQUEST_LOCATION_PERMISSION, and only a grant calls
     * processMyLocation.
     */
    public void requestLocationPermissionForLayer() {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        } else {
            processMyLocation();
        }
    }

    /**
     * Called from onConnected. With permission, the first call after onCreate also jumps the
     * camera to the last known location, and every call registers for updates.
     */
    public void requestLocationPermissionForUpdates() {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION_2);
        } else {
            if (firstLaunch.equals("yes")) {
                processLastLocation();
                firstLaunch = "no";
            }
            processLocationUpdate();
        }
    }

    /**
     * Each of these three storage wrappers runs its action at once when storage is writable, and
     * otherwise asks with its own code that onRequestPermissionsResult maps back to the same
     * action.
     */
    public void requestStoragePermissionForNewProject() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
            } else {
                createNewProject();
            }
        } else {
            createNewProject();
        }
    }

    public void requestStoragePermissionForOldProject() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_2);
            } else {
                selectOldProject();
            }
        } else {
            selectOldProject();
        }
    }

    public void requestStoragePermissionForCustomMap() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_3);
            } else {
                overlayCustomMap();
            }
        } else {
            overlayCustomMap();
        }
    }

    /**
     * Turns the my-location layer on when fine location is already granted and ticks its switch.
     * The tick fires the switch listener, which runs requestLocationPermissionForLayer and so
     * processMyLocation.
     */
    public void setShowMyLocationToDefault(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission
                    .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                mylocation_layer_switch.setChecked(true);
            }
        } else {
            mMap.setMyLocationEnabled(true);
            mylocation_layer_switch.setChecked(true);
        }
    }

    /**
     * Resumes the action that asked, or shows a toast when the first result is denied. Each
     * request here asks for one permission, so only grantResults[0] is read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                processMyLocation();
            } else {
                Toast.makeText(this, getString(R.string.map_msg_noGPSPermission), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_LOCATION_PERMISSION_2) {
            // After the grant, the first camera jump and the location updates run together,
            // matching the granted path of requestLocationPermissionForUpdates.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                processLastLocation();
                processLocationUpdate();
                firstLaunch = "no";
            } else {
                Toast.makeText(this, getString(R.string.map_msg_noGPSPermission), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.map_msg_getStoragePermission), Toast.LENGTH_SHORT).show();
                createNewProject();
            } else {
                Toast.makeText(this, getString(R.string.map_msg_noStoragePermission), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.map_msg_getStoragePermission), Toast.LENGTH_SHORT).show();
                selectOldProject();
            } else {
                Toast.makeText(this, getString(R.string.map_msg_noStoragePermission), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.map_msg_getStoragePermission), Toast.LENGTH_SHORT).show();
                overlayCustomMap();
            } else {
                Toast.makeText(this, getString(R.string.map_msg_noStoragePermission), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reconnects the client whenever the activity becomes visible; onConnected follows
     * asynchronously and requests updates again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient.isConnected() == false) {
            Log.d("GPS", "googleApiClient reconnect");
            googleApiClient.connect();
        }
    }

    /**
     * Rebuilds markers and labels from the database each time the activity returns from being
     * stopped, so the map matches the stored rows.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        initialMapMarkers(marker_show,marker_draggable);
        setMarkerText(show_markerInfo);
    }

    /**
     * While logging, the client stays connected so fixes keep arriving after the screen is left;
     * otherwise it disconnects and onStart reconnects it.
     */
    @Override
    public void onStop() {
        if(track_logging == false) {
            Log.d("GPS", "track is not logging!!");
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }
        super.onStop();
    }

    /**
     * From API 26 the tracking service runs only while logging, so it is stopped here together
     * with the client.
     */
    @Override
    public void onDestroy() {
        if(Build.VERSION.SDK_INT >= 26){
            if(track_logging) {
                stopGPSTrackingService();
            }
        }
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Connection is the point where location requests can first be made, so updates are requested
     * here rather than in onCreate.
     */
    @Override
    public void onConnected(Bundle bundle) {
        requestLocationPermissionForUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("mapActivity", "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("mapActivity", "onConnectionFailed: " + connectionResult.getErrorMessage());
    }

    @Override
    public void onLocationChanged(Location location) {
        // The zoom is truncated to a whole level, so 15.7 becomes 15 and following the user can
        // step the camera out. A fix before onMapReady has no map, and auto-move and logging are
        // still off then.
        float nowZoom = mMap != null ? mMap.getCameraPosition().zoom : 0;
        int zoomLevel = (int) nowZoom;

        double currentLongitude = location.getLongitude();
        double currentLatitude = location.getLatitude();
        longitude_text.setText(String.format("%.6f", currentLongitude));
        latitude_text.setText(String.format("%.6f", currentLatitude));
        // Every fix replaces currentGPS, which the add-point button and the logging switch read.
        currentGPS = new LatLng(currentLatitude, currentLongitude);
        if (map_moving == true) {
            CameraPosition camPos = new CameraPosition.Builder()
                    .target(currentGPS)
                    .zoom(zoomLevel)
                    .bearing(0)
                    .tilt(0)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
        }
        // Fixes are drawn and stored only with an open project; trackName was set when logging was
        // switched on, so all rows of one session share that name.
        if (this.track_logging == true && projectName != null) {
            drawCurrentTrack(currentGPS, this.show_current_track);
            if (Build.VERSION.SDK_INT >= 26) {
                saveTrackToDatabase(currentGPS,this.trackName);
            } else {
                saveTrackToDatabase(currentGPS, trackName);
            }
        }
    }

    /**
     * The layer follows the switch; callers reach this only after the permission check, so the
     * declared SecurityException is not expected.
     */
    private void processMyLocation() throws SecurityException {
        boolean showGPSLocation = mylocation_layer_switch.isChecked();
        mMap.setMyLocationEnabled(showGPSLocation);
    }

    /**
     * Registers this activity as the listener. Calling again with the same listener replaces its
     * earlier request, which is how a rebuilt locationRequest takes effect.
     */
    private void processLocationUpdate() throws SecurityException {
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

    }

    private void processLastLocation() throws SecurityException {
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        // getLastLocation returns null when no fix is known yet, and the camera is then left where
        // it is. It is also left when the client connects before onMapReady has delivered mMap.
        if (currentLocation != null && mMap != null) {
            // The current zoom is kept, truncated to a whole level, while bearing and tilt are
            // reset.
            int zoomLevel = (int) mMap.getCameraPosition().zoom;

            double currentLongitude = currentLocation.getLongitude();
            double currentLatitude = currentLocation.getLatitude();
            longitude_text.setText(String.format("%.6f", currentLongitude));
            latitude_text.setText(String.format("%.6f", currentLatitude));
            LatLng target = new LatLng(currentLatitude, currentLongitude);

            CameraPosition camPos = new CameraPosition.Builder()
                    .target(target)
                    .zoom(zoomLevel)
                    .bearing(0)
                    .tilt(0)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
        }
    }

    /**
     * Puts the map-type spinner into the toolbar. On recreation the saved position is selected
     * again; the spinner then reports it through onItemSelected, where position 5 can redraw the
     * saved tile layer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar, menu);
        MenuItem map_type = menu.findItem(R.id.map_select);
        map_type.setActionView(R.layout.map_spinner);
        View menu_layout = map_type.getActionView();
        Spinner spinner_map = (Spinner) menu_layout.findViewById(R.id.map_type);
        spinner_map.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> adapter_map = ArrayAdapter.createFromResource(this, R.array.map_type,
                android.R.layout.simple_spinner_dropdown_item);
        spinner_map.setAdapter(adapter_map);
        // Positions outside 0–5 leave the spinner on its default entry.
        if(restoreStatus.equals("yes")){
            switch (restoreMapTypePosition) {
                case 0 :
                    spinner_map.setSelection(0);
                    break ;
                case 1 :
                    spinner_map.setSelection(1);
                    break ;
                case 2 :
                    spinner_map.setSelection(2);
                    break ;
                case 3 :
                    spinner_map.setSelection(3);
                    break ;
                case 4 :
                    spinner_map.setSelection(4);
                    break ;
                case 5 :
                    spinner_map.setSelection(5);
                    break ;
            }
        }
        return true;
    }

    /**
     * Dispatches toolbar and menu actions; actions that read or write project data first check
     * projectName. Always returns true, so every item counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                mDrawerLayout.openDrawer(GravityCompat.START);
                break ;
            case R.id.select_custom_map :
                requestStoragePermissionForCustomMap();
                break;
            case R.id.set_map_transparency :
                if (customMap != null) {
                    // Transparency 0–1 is shown on the bar as 0–100: an overlay at 0.2 shows
                    // progress 20.
                    int progress_now = (int) (customMap.getTransparency() * 100);
                    seekBar_transparency.setProgress(progress_now);
                    transparency_control.setVisibility(View.VISIBLE);
                }else if (customTileMap != null) {
                    int progress_now = (int) (customTileMap.getTransparency() * 100);
                    seekBar_transparency.setProgress(progress_now);
                    transparency_control.setVisibility(View.VISIBLE);
                }else {
                    Toast.makeText(map.this, getString(R.string.map_msg_overlayCustomMapFirst), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.set_map_resampling :
                edittext_map_resampling.setVisibility(View.VISIBLE);
                btn_setResampling.setVisibility(View.VISIBLE);
                break;
            case R.id.remove_custom_map :
                // Removes whichever overlay exists, resets transparency to 0.2 and clears the
                // restore fields so a recreation does not load the overlay again.
                if (customMap != null) {
                    customMap.remove();
                    customMap = null;
                    t_value = 0.2F;
                    transparency_control.setVisibility(View.GONE);
                    Toast.makeText(map.this, getString(R.string.map_msg_removeCustomMap), Toast.LENGTH_SHORT).show();
                    restoreCustomMap_name = "" ;
                    restoreCustomMapType = "" ;
                }
                if (customTileMap != null) {
                    customTileMap.remove();
                    customTileMap = null;
                    t_value = 0.2F;
                    transparency_control.setVisibility(View.GONE);
                    Toast.makeText(map.this, getString(R.string.map_msg_removeCustomMap), Toast.LENGTH_SHORT).show();
                    restoreCustomMap_name = "" ;
                    restoreCustomMapType = "" ;
                }
                break;
            case R.id.pan_to_last_point:
                if(projectName != null) {
                    panToLastPoint();
                }else {
                    Toast.makeText(this, getString(R.string.map_msg_openProjectFirst), Toast.LENGTH_SHORT).show();
                }
                break ;
            case R.id.add_waypoint :
                if (projectName != null) {
                    manual_add_point();
                } else {
                    Toast.makeText(this, getString(R.string.map_msg_noProjectToAddPoint), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.readme:
                startActivity(new Intent(this, Note.class));
                break;
            case R.id.new_project:
                requestStoragePermissionForNewProject();
                break;
            case R.id.old_project :
                requestStoragePermissionForOldProject();
                break;
            case R.id.import_project:
                if (projectName != null) {
                    importTXT();
                } else {
                    Toast.makeText(this, getString(R.string.map_msg_noProjectToImport), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.export_project:
                if (projectName != null) {
                    new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setTitle(getString(R.string.map_da_exportConfirm))
                            .setMessage(getString(R.string.map_da_exportProject1) + projectName + getString(R.string.map_da_exportProject2))
                            .setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    exportDataToTXT();
                                    Toast.makeText(map.this, getString(R.string.map_msg_projectExport1) + projectName + getString(R.string.map_msg_projectExport2), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(R.string.map_da_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else {
                    Toast.makeText(this, getString(R.string.map_msg_noProjectToExport), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.delete_all:
                if (projectName !=null) {
                    new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setTitle(R.string.map_da_confirm)
                            .setMessage(R.string.map_da_deleteAllPoints)
                            .setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Deletes every InvPt and Wp row of the open project; Gps
                                    // track rows are kept. The markers and labels are then rebuilt
                                    // from the emptied tables.
                                    DataSupport.deleteAll(InvPt.class);
                                    DataSupport.deleteAll(Wp.class);
                                    initialMapMarkers(marker_show, marker_draggable);
                                    setMarkerText(show_markerInfo);
                                }
                            })
                            .setNegativeButton(R.string.map_da_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else {
                    Toast.makeText(this, getString(R.string.map_msg_noProjectToDelete), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.delete:
                if (projectName != null) {
                    new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setTitle(R.string.map_da_projectDeleteConfirm)
                            .setMessage(getString(R.string.map_da_deleteProject1)+projectName+getString(R.string.map_da_deleteProject2))
                            .setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Deletes the project's database files, then returns to the
                                    // default database and clears every marker, label and history
                                    // track. Labels are switched off first so the toggle starts
                                    // from off next time.
                                    delDB(projectName);
                                    Toast.makeText(map.this, getString(R.string.map_msg_projectExport1) + projectName + getString(R.string.map_msg_projectDeleted), Toast.LENGTH_SHORT).show();
                                    projectName=null;
                                    toolbar.setTitle(getString(R.string.title_activity_map));
                                    LitePal.useDefault();
                                    if (show_markerInfo) {
                                        show_markerInfo = !show_markerInfo;
                                        setMarkerText(show_markerInfo);
                                        imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info);
                                    }
                                    clearMapMarkers();
                                    clearMarkerTexts();
                                    if (historyTracks != null) {
                                        removeHistoryTrack();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.map_da_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else {
                    Toast.makeText(this, getString(R.string.map_msg_noProjectToDelete), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows a dialog to pick a custom map from the GeologyRecord/map folder. The three file lists
     * are read once when the dialog opens; the radio group swaps the spinner's list and records
     * the type in customMapType. On OK any overlay already on the map is removed, and the chosen
     * file is drawn with the current t_value.
     */
    private void overlayCustomMap() {
        View customMapView = getLayoutInflater().inflate(R.layout.select_map, null);
        final Spinner selectCustomMapSpinner = (Spinner) customMapView.findViewById(R.id.select_map_spinner);
        final RadioGroup mapTypeGroup = (RadioGroup) customMapView.findViewById(R.id.radio_group_mapType);
        final RadioButton mapType_jpg = (RadioButton) customMapView.findViewById(R.id.radio_btn_jpg);
        final RadioButton mapType_pdf = (RadioButton) customMapView.findViewById(R.id.radio_btn_pdf);
        final RadioButton mapType_mbtiles = (RadioButton) customMapView.findViewById(R.id.radio_btn_mbtiles);
        final List<String> customMaps_jpg = getCustomMapList(".jpg");
        final List<String> customMaps_pdf = getCustomMapList(".pdf");
        final List<String> customMaps_mbtiles = getCustomMapList(".mbtiles");
        adapCustomMapList_jpg = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, customMaps_jpg);
        adapCustomMapList_pdf = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, customMaps_pdf);
        adapCustomMapList_mbtiles = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, customMaps_mbtiles);
        // The dialog opens on the type chosen last time; onCreate starts it at ".jpg".
        if (customMapType.equals(".jpg")) {
            selectCustomMapSpinner.setAdapter(adapCustomMapList_jpg);
            mapType_jpg.setChecked(true);
            mapType_pdf.setChecked(false);
            mapType_mbtiles.setChecked(false);
        } else if (customMapType.equals(".pdf")) {
            selectCustomMapSpinner.setAdapter(adapCustomMapList_pdf);
            mapType_pdf.setChecked(true);
            mapType_jpg.setChecked(false);
            mapType_mbtiles.setChecked(false);
        } else if (customMapType.equals(".mbtiles")) {
            selectCustomMapSpinner.setAdapter(adapCustomMapList_mbtiles);
            mapType_pdf.setChecked(false);
            mapType_jpg.setChecked(false);
            mapType_mbtiles.setChecked(true);
        }
        mapTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (mapTypeGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_btn_jpg:
                        customMapType = ".jpg";
                        selectCustomMapSpinner.setAdapter(adapCustomMapList_jpg);
                        break;
                    case R.id.radio_btn_pdf:
                        customMapType = ".pdf";
                        selectCustomMapSpinner.setAdapter(adapCustomMapList_pdf);
                        break;
                    case R.id.radio_btn_mbtiles:
                        customMapType = ".mbtiles";
                        selectCustomMapSpinner.setAdapter(adapCustomMapList_mbtiles);
                        break;
                }
            }
        });
        new AlertDialog.Builder(this)
                .setView(customMapView)
                .setTitle(R.string.map_da_customMap)
                .setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Existing overlays are removed before the list is checked, so OK with an
                        // empty list still clears the map.
                        if (customMap != null) {
                            customMap.remove();
                            customMap = null;
                            t_value = 0.2F;
                        }
                        if (customTileMap != null) {
                            customTileMap.remove();
                            customTileMap = null;
                            t_value = 0.2F;
                        }
                        if (customMapType.equals(".jpg")) {
                            if (customMaps_jpg.size() == 0) {
                                Toast.makeText(map.this, getString(R.string.map_msg_customMapFolder), Toast.LENGTH_SHORT).show();
                            } else {
                                customMap_name = selectCustomMapSpinner.getSelectedItem().toString();
                                setCustomMapJPG(customMap_name, t_value);
                                // The name and type are remembered for onSaveInstanceState only
                                // after a file was chosen.
                                restoreCustomMap_name = customMap_name;
                                restoreCustomMapType = customMapType;
                            }
                        } else if (customMapType.equals(".pdf")) {
                            if (customMaps_pdf.size() == 0) {
                                Toast.makeText(map.this, getString(R.string.map_msg_customMapFolder), Toast.LENGTH_SHORT).show();
                            } else {
                                customMap_name = selectCustomMapSpinner.getSelectedItem().toString();
                                setCustomMapPDF(customMap_name, t_value);
                                restoreCustomMap_name = customMap_name;
                                restoreCustomMapType = customMapType;
                            }
                        } else if (customMapType.equals(".mbtiles")) {
                            if (customMaps_mbtiles.size() == 0) {
                                Toast.makeText(map.this, getString(R.string.map_msg_customMapFolder), Toast.LENGTH_SHORT).show();
                            } else {
                                customMap_name = selectCustomMapSpinner.getSelectedItem().toString();
                                setCustomMapMbtiles(customMap_name, t_value);
                                restoreCustomMap_name = customMap_name;
                                restoreCustomMapType = customMapType;
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.map_da_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(map.this, getString(R.string.map_msg_customMapCancel), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Pans to the row findLast returns, the last one stored by LitePal, which is not always the
     * one with the highest 調查流水號. The zoom is kept as a whole level.
     */
    private void panToLastPoint(){
        if (DataSupport.findAll(InvPt.class).size()==0){
            Toast.makeText(this, getString(R.string.map_msg_noPointInProject), Toast.LENGTH_SHORT).show();
        } else {
            InvPt lastInvPt = DataSupport.findLast(InvPt.class);
            int zoomLevel = (int) mMap.getCameraPosition().zoom;
            double lng = lastInvPt.get經度();
            double lat = lastInvPt.get緯度();
            LatLng target = new LatLng(lat, lng);
            CameraPosition camPos = new CameraPosition.Builder()
                    .target(target)
                    .zoom(zoomLevel)
                    .bearing(0)
                    .tilt(0)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
        }
    }

    /**
     * Reads GeologyRecord/map/<name>.mbtiles through ExpandedMBTilesTileProvider with 256×256
     * tiles. zIndex 10 draws it above the tile base map at zIndex 1.
     */
    private void setCustomMapMbtiles(String customMapName, float transparent_value) {
        File mbtilesPath ;
        mbtilesPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath().concat("/GeologyRecord/map/").concat(customMapName).concat(".mbtiles"));
        ExpandedMBTilesTileProvider mbtiles_provider = new ExpandedMBTilesTileProvider(mbtilesPath,256, 256);
        TileOverlayOptions overlayOptions = new TileOverlayOptions().tileProvider(mbtiles_provider).zIndex(10).transparency(transparent_value);
        customTileMap = mMap.addTileOverlay(overlayOptions);

    }

    private void setCustomMapJPG(String customMapName, float transparent_value) {
        int frontPos = 0;
        File customMapPath, worldFilePath, worldFileXPath, chosenWorldFilePath;
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        customMapPath = new File(sdDir.getPath().concat("/GeologyRecord/map/").concat(customMapName).concat(".jpg"));
        worldFilePath = new File(sdDir.getPath().concat("/GeologyRecord/map/").concat(customMapName).concat(".jgw"));
        worldFileXPath = new File(sdDir.getPath().concat("/GeologyRecord/map/").concat(customMapName).concat(".jgwx"));
        chosenWorldFilePath = null;
        // When both .jgw and .jgwx exist, .jgw is used.
        if (worldFilePath.exists() == true) {
            chosenWorldFilePath = worldFilePath;
        } else if (worldFileXPath.exists() == true) {
            chosenWorldFilePath = worldFileXPath;
        }
        if (worldFilePath.exists() == true || worldFileXPath.exists() == true) {
            List<String> worldFile = new ArrayList<>();
            try {
                // If the read fails, the list has fewer than six lines and the get calls below
                // throw IndexOutOfBoundsException.
                FileReader fr = new FileReader(chosenWorldFilePath);
                BufferedReader br = new BufferedReader(fr);
                String line;
                while ((line = br.readLine()) != null) {
                    worldFile.add(line);
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            BitmapFactory.Options option  = new BitmapFactory.Options();
            // The image's full size is read first. The decoder may round inSampleSize down to a
            // power of two, and it drops the remainder of the division, so the bounds below use
            // the full size rather than the decoded size times sampling_scale.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(customMapPath.toString(), option);
            float imageWidth = option.outWidth;
            float imageHeight = option.outHeight;
            option.inJustDecodeBounds = false;
            // inSampleSize shrinks the decoded bitmap to save memory.
            option.inSampleSize = sampling_scale;
            Bitmap imgBitMap = BitmapFactory.decodeFile(customMapPath.toString(),option);
            float bitmapWidth = imgBitMap.getWidth();
            float bitmapHeight = imgBitMap.getHeight();
            float scale = 1;
            float west = (Float.parseFloat(worldFile.get(4 + frontPos)) * scale);
            // The world file's pixel size applies to the full image. Example: pixel height -0.0001
            // and full height 800 give south = north - 0.0001 × 800 = north - 0.08.
            float south = (Float.parseFloat(worldFile.get(5 + frontPos)) * scale) + (Float.parseFloat(worldFile.get(3 + frontPos)) * scale) * (imageHeight);
            // Example: pixel width 0.0001 and full width 1000 give east = west + 0.0001 × 1000 =
            // west + 0.1.
            float east = (Float.parseFloat(worldFile.get(4 + frontPos)) * scale) + (Float.parseFloat(worldFile.get(0 + frontPos)) * scale * (imageWidth));
            float north = (Float.parseFloat(worldFile.get(5 + frontPos)) * scale);
            BitmapDescriptor image = BitmapDescriptorFactory.fromBitmap(imgBitMap);
            // LatLngBounds takes the south-west corner first and the north-east corner second.
            LatLngBounds bounds = new LatLngBounds(new LatLng(south, west)       // South west corner
                    , new LatLng(north, east));
            GroundOverlayOptions overlayOptions = new GroundOverlayOptions().image(image)
                    .zIndex(10)
                    .transparency(transparent_value)
                    .positionFromBounds(bounds);
            customMap = mMap.addGroundOverlay(overlayOptions) ;
        } else {
            new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(R.string.map_da_error)
                    .setMessage(getString(R.string.map_msg_noTFW1)+customMapName+getString(R.string.map_msg_noTFW2))
                    .show();
        }
    }

    /**
     * Renders page 0 of the PDF to a bitmap, then scans the file's text line by line for the first
     * line with the GEO measure bounds. Its GPTS array gives the corner coordinates. A file
     * without that text gets an error dialog, and any exception is only printed.
     */
    private void setCustomMapPDF(String customMapName, final float transparencyValue) {
        File customMapPath;
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        customMapPath = new File(sdDir.getPath().concat("/GeologyRecord/map/").concat(customMapName).concat(".pdf"));

        try {
            final Bitmap imgBitMap = getBitmap(customMapPath);
            try {

                // The file is read as text, so the GEO line is found only where those words appear
                // literally in the file's bytes.
                FileReader fr = new FileReader(customMapPath.toString());
                BufferedReader br = new BufferedReader(fr);
                String line;
                String line_GEO = "";
                while ((line = br.readLine()) != null) {
                    if (line.contains("/Type/Measure/Subtype/GEO/Bounds")) {
                        line_GEO = line;
                        break;
                    }
                }
                br.close();
                if (line_GEO.equals("")) {
                    new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setTitle(R.string.map_da_error)
                            .setMessage(customMapName + ".pdf" + getString(R.string.map_msg_pdfMapCheck))
                            .show();
                } else {
                    // The text between GPTS and /LPTS is cut down to the numbers. For "[22.5 120.1
                    // 23.5 120.1 23.5 121.0 22.5 121.0 ]", substring drops the leading '[' and the
                    // last two characters, leaving eight numbers split on single spaces. Indices 0
                    // and 1 give SW latitude 22.5 and longitude 120.1, index 2 gives NE latitude
                    // 23.5, and index 5 gives NE longitude 121.0.
                    String gptsText = line_GEO.split("GPTS")[1].split("/LPTS")[0];
                    String geoPosition = gptsText.substring(1, gptsText.lastIndexOf("]") -1);
                    final float SW_X, SW_Y, NE_X, NE_Y;
                    String[] geoPositionSplit = geoPosition.split(" ");
                    SW_X = Float.parseFloat(geoPositionSplit[1]);
                    SW_Y = Float.parseFloat(geoPositionSplit[0]);
                    NE_X = Float.parseFloat(geoPositionSplit[5]);
                    NE_Y = Float.parseFloat(geoPositionSplit[2]);


                    //取得地圖:
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            BitmapDescriptor image = BitmapDescriptorFactory.fromBitmap(imgBitMap);
                            LatLngBounds bounds = new LatLngBounds(new LatLng(SW_Y, SW_X)       // South west corner
                                    , new LatLng(NE_Y, NE_X));
                            GroundOverlayOptions overlayOptions = new GroundOverlayOptions().image(image)
                                    .zIndex(10)
                                    .transparency(transparencyValue)
                                    .positionFromBounds(bounds);
                            customMap = mMap.addGroundOverlay(overlayOptions) ;
                        }
                    }, 1000);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders page 0 at three times its point size, divided by sampling_scale: a 612×792 point
     * page at factor 2 gives 918×1188 pixels. RGB_565 uses two bytes per pixel. Returns null if
     * PDFium raises IOException.
     */
    public Bitmap getBitmap(File file) {
        Bitmap bitmap = null;
        PdfiumCore pdfiumCore = new PdfiumCore(getBaseContext());
        try {
            ParcelFileDescriptor fd = openFile(file);
            PdfDocument pdfDocument = pdfiumCore.newDocument(fd);
            int index = 0;
            pdfiumCore.openPage(pdfDocument, index);
            int width = pdfiumCore.getPageWidthPoint(pdfDocument, index);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, index);
            float scale = 3 ;
            width = (int)(width*scale);
            height = (int)(height*scale);
            width = width / sampling_scale;
            height = height / sampling_scale;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, index, 0, 0, width, height);
            pdfiumCore.closeDocument(pdfDocument); // important!
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns null when the file cannot be opened; the exception is only printed.
     */
    public static ParcelFileDescriptor openFile(File file){
        ParcelFileDescriptor fileDescriptor = null ;
        try {
            fileDescriptor = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileDescriptor ;
    }

    /**
     * Lists names in GeologyRecord/map whose file name contains the extension anywhere, with the
     * extension cut off. Eight characters are removed for ".mbtiles" and four otherwise:
     * "a.mbtiles" gives "a" and "b.pdf" gives "b". The result is sorted, and it is empty when the
     * folder does not exist.
     */
    private List<String> getCustomMapList(final String mapType) {
        CharSequence path;
        File mapFolder;
        File[] customMapFiles;
        path = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)).concat("/GeologyRecord/map/");
        mapFolder = new File(path.toString());
        List<String> list = new ArrayList<>();
        if (mapFolder.exists()) {
            FilenameFilter filter = new FilenameFilter() {
                private String[] filter = {mapType};

                public boolean accept(File dir, String name) {
                    for (int i = 0; i < filter.length; i++) {
                        if (name.contains(filter[i])) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            customMapFiles = mapFolder.listFiles(filter);
            for (int i = 0; i < customMapFiles.length; i++) {
                int start;
                int end;
                start = customMapFiles[i].toString().lastIndexOf("/") + 1;
                if (mapType.equals(".mbtiles")){
                    end = customMapFiles[i].toString().length() - 8 ;
                } else {end = customMapFiles[i].toString().length() - 4 ;}
                String customMapName;
                customMapName = customMapFiles[i].toString().substring(start, end);
                list.add(customMapName);
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Writes the open project to two tab-separated files in GeologyRecord, "<project>-wp.txt" and
     * "<project>-invPt.txt". Each has a header line from resources and CRLF line ends, and both
     * are overwritten. The column order is the one txtToDatabase_wp and txtToDatabase_invPt read
     * back, so an exported pair can be imported again.
     */
    private void exportDataToTXT() {
        FileWriter fw;
        BufferedWriter bw;
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (!sdDir.exists()) {
            sdDir.mkdir();
        }
        File path_old = new File(sdDir.getPath().concat("/地質記錄/"));
        File path_new = new File(sdDir.getPath().concat("/GeologyRecord/"));
        if (path_old.exists()) {
            path_old.renameTo(path_new);
        }
        File path;
        path = new File(sdDir.getPath().concat("/GeologyRecord/"));
        if (!path.exists()) {
            path.mkdir();
        }
        String wpPath = path.getPath().concat("/").concat(projectName).concat("-wp.txt");
        String invPtPath = path.getPath().concat("/").concat(projectName).concat("-invPt.txt");
        try {
            fw = new FileWriter(wpPath, false);
            bw = new BufferedWriter(fw);
            bw.write(getString(R.string.map_wpTXT_head));
            bw.write("\r\n");
            List<Wp> wps = DataSupport.findAll(Wp.class);
            for (Wp wp : wps) {
                // Wp rows without a getCa value are left out of the export.
                if (wp.getCa() == null) {
                    continue;
                }
                bw.write(wp.getName().concat("\t").concat(wp.getDatetime()).concat("\t")
                        .concat(String.valueOf(wp.getLongitude())).concat("\t").concat(String.valueOf(wp.getLatitude())).concat("\t")
                        .concat(wp.getCa()).concat("\t").concat(String.valueOf(wp.getDipDir())).concat("\t")
                        .concat(String.valueOf(wp.getDipAngle())).concat("\t").concat(wp.getPlExtend()).concat("\t")
                        .concat(wp.getPlspace()).concat("\t").concat(wp.getPlCon()));
                bw.write("\r\n");
            }
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fw = new FileWriter(invPtPath, false);
            bw = new BufferedWriter(fw);
            bw.write(getString(R.string.map_invPtTXT_head));
            bw.write("\r\n");
            List<InvPt> invPts = DataSupport.findAll(InvPt.class);
            for (InvPt p : invPts) {
                // dbAddPtData does not set 風化程度, so it may be null; it and 地質災害 are guarded
                // here. Every other string field must be non-null, because concat throws
                // NullPointerException on a null argument or receiver.
                String p_geodisaster = (p.get地質災害() == null) ? "" : p.get地質災害().replaceAll("[\n\r]", "");
                String p_weatherlevel = (p.get風化程度() == null) ? "" : p.get風化程度();

                // Newlines are stripped from the free-text fields so each record stays on one
                // line; 72 columns are written, in the same order as indices 0–71 on import.
                bw.write(p.get調查流水號().concat("\t").concat(p.get調查時間()).concat("\t")
                        .concat(String.valueOf(p.get經度())).concat("\t").concat(String.valueOf(p.get緯度())).concat("\t")
                        .concat(p.get記錄者()).concat("\t").concat(p.get所屬地層()).concat("\t")
                        .concat(p.get地層代碼()).concat("\t").concat(p.get岩類()).concat("\t")
                        .concat(p.get主要岩性()).concat("\t").concat(p.get主岩性層厚()).concat("\t")
                        .concat(p.get次要岩性()).concat("\t").concat(p.get次岩性層厚()).concat("\t")
                        .concat(p.get層厚比例()).concat("\t").concat(p_weatherlevel).concat("\t")
                        .concat(p.get沉積構造().replaceAll("[\n\r]", "")).concat("\t")
                        .concat(p.get主斷層類型()).concat("\t").concat(String.valueOf(p.get主斷層傾向())).concat("\t")
                        .concat(String.valueOf(p.get主斷層傾角())).concat("\t").concat(String.valueOf(p.get次斷層傾向())).concat("\t")
                        .concat(String.valueOf(p.get次斷層傾角())).concat("\t").concat(String.valueOf(p.get主斷層寬度())).concat("\t")
                        .concat(p.get主斷層描述().replaceAll("[\n\r]", "")).concat("\t")
                        .concat(p.get褶皺類型()).concat("\t").concat(String.valueOf(p.get左翼傾向())).concat("\t")
                        .concat(String.valueOf(p.get左翼傾角())).concat("\t").concat(String.valueOf(p.get右翼傾向())).concat("\t")
                        .concat(String.valueOf(p.get右翼傾角())).concat("\t").concat(String.valueOf(p.get褶皺軸傾向())).concat("\t")
                        .concat(String.valueOf(p.get褶皺軸傾角())).concat("\t").concat(p.get褶皺描述().replaceAll("[\n\r]", "")).concat("\t")
                        .concat(p.get有無採樣()).concat("\t").concat(String.valueOf(p.get採樣數量())).concat("\t")
                        .concat(p.get採樣編號().replaceAll("[\n\r]", "")).concat("\t")
                        .concat(String.valueOf(p.get層面傾向())).concat("\t").concat(String.valueOf(p.get層面傾角())).concat("\t")
                        .concat(p.get有無位態()).concat("\t").concat(String.valueOf(p.get節理1傾向())).concat("\t")
                        .concat(String.valueOf(p.get節理1傾角())).concat("\t").concat(String.valueOf(p.get節理2傾向())).concat("\t")
                        .concat(String.valueOf(p.get節理2傾角())).concat("\t").concat(String.valueOf(p.get節理3傾向())).concat("\t")
                        .concat(String.valueOf(p.get節理3傾角())).concat("\t").concat(String.valueOf(p.get劈理1傾向())).concat("\t")
                        .concat(String.valueOf(p.get劈理1傾角())).concat("\t").concat(String.valueOf(p.get劈理2傾向())).concat("\t")
                        .concat(String.valueOf(p.get劈理2傾角())).concat("\t").concat(String.valueOf(p.get劈理3傾向())).concat("\t")
                        .concat(String.valueOf(p.get劈理3傾角())).concat("\t").concat(String.valueOf(p.get片理1傾向())).concat("\t")
                        .concat(String.valueOf(p.get片理1傾角())).concat("\t").concat(String.valueOf(p.get片理2傾向())).concat("\t")
                        .concat(String.valueOf(p.get片理2傾角())).concat("\t").concat(String.valueOf(p.get片理3傾向())).concat("\t")
                        .concat(String.valueOf(p.get片理3傾角())).concat("\t").concat(p.get特殊地質().replaceAll("[\n\r]", "")).concat("\t")
                        .concat(p_geodisaster).concat("\t").concat(p.get露頭攝編號().replaceAll("[\n\r]", "")).concat("\t")
                        .concat(String.valueOf(p.get露頭攝方位())).concat("\t").concat(p.get遠攝1編號().replaceAll("[\n\r]", "")).concat("\t")
                        .concat(String.valueOf(p.get遠攝1方位())).concat("\t").concat(p.get遠攝2編號().replaceAll("[\n\r]", "")).concat("\t")
                        .concat(String.valueOf(p.get遠攝2方位())).concat("\t").concat(p.get位置概述()).concat("\t")
                        .concat(p.get地質概述().replaceAll("[\n\r]", "")).concat("\t")
                        .concat(p.get主岩性ISRM()).concat("\t").concat(p.get次岩性ISRM()).concat("\t")
                        .concat(p.get主施密特()).concat("\t").concat(String.valueOf(p.get主敲角度())).concat("\t")
                        .concat(p.get次施密特()).concat("\t").concat(String.valueOf(p.get次敲角度())).concat("\t")
                        .concat(String.valueOf(p.getGsi_min())).concat("\t").concat(String.valueOf(p.getGsi_max())));
                bw.write("\r\n");
            }
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a LitePal database by name from the app's external databases folder. From API 28 it
     * removes the .db, -shm and -wal files; below it removes the .db and -journal files.
     */
    private void delDB(String dbName) {
        File databasePath;
        File shmPath;
        File journalPath;
        File walPath;
        databasePath = new File(String.valueOf(this.getExternalFilesDir("/databases/")).concat("/").concat(dbName).concat(".db"));
        journalPath = new File(String.valueOf(this.getExternalFilesDir("/databases/")).concat("/").concat(dbName).concat(".db-journal"));
        shmPath = new File(String.valueOf(this.getExternalFilesDir("/databases/")).concat("/").concat(dbName).concat(".db-shm"));
        walPath = new File(String.valueOf(this.getExternalFilesDir("/databases/")).concat("/").concat(dbName).concat(".db-wal"));
        Log.d("database", String.valueOf(databasePath));
        if (Build.VERSION.SDK_INT >= 28) {
            databasePath.delete();
            shmPath.delete();
            walPath.delete();
        } else {
            databasePath.delete();
            journalPath.delete();
        }
    }

    /**
     * Positions 0–4 select a Google map type and remove any tile base map and legend. Position 5
     * sets the type to none and adds a tile base map: after a recreation it reuses the saved name
     * without a dialog, and otherwise it opens selectWMTS. Every selection ends the restore phase.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            if (WMTS_BaseMap!=null){
                WMTS_BaseMap.remove();
                WMTS_BaseMap = null;
            }
            image_legend.setVisibility(View.GONE);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            restoreMapTypePosition = 0;
        } else if (position == 1) {
            if (WMTS_BaseMap!=null){
                WMTS_BaseMap.remove();
                WMTS_BaseMap = null;}
            image_legend.setVisibility(View.GONE);
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            restoreMapTypePosition = 1;
        } else if (position == 2) {
            if (WMTS_BaseMap!=null){
                WMTS_BaseMap.remove();
                WMTS_BaseMap = null;}
            image_legend.setVisibility(View.GONE);
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            restoreMapTypePosition = 2;
        } else if (position == 3) {
            if (WMTS_BaseMap!=null){
                WMTS_BaseMap.remove();
                WMTS_BaseMap = null;}
            image_legend.setVisibility(View.GONE);
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            restoreMapTypePosition = 3;
        } else if (position == 4) {
            if (WMTS_BaseMap!=null){
                WMTS_BaseMap.remove();
                WMTS_BaseMap = null;}
            image_legend.setVisibility(View.GONE);
            mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            restoreMapTypePosition = 4;
        } else if (position == 5) {
            // During a restore with no saved name, position 5 does nothing and the map keeps its
            // current type.
            if(restoreStatus.equals("yes")){
                if(!restoreWMTSName.equals("")){
                    mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                    processWMTS(getWMTS_url(restoreWMTSName));
                    restoreMapTypePosition = 5;
                }
            }else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                selectWMTS();
                restoreMapTypePosition = 5;
            }
        }
        restoreStatus = "no" ;
    }

    /**
     * Offers the tile layers from a string array. OK builds the layer and stores its name for
     * recreation. Cancel only shows a toast, so the map type stays none, which onItemSelected has
     * already set.
     */
    private void selectWMTS() {
        ArrayList mapType_WMTS = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.WMTS_type)));
        View wmts_select = getLayoutInflater().inflate(R.layout.select_project, null);
        final Spinner selectWMTSSpinner = (Spinner) wmts_select.findViewById(R.id.select_project_spinner);
        ArrayAdapter adapWMTSList = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, mapType_WMTS);
        selectWMTSSpinner.setAdapter(adapWMTSList);
        new AlertDialog.Builder(this)
                .setView(wmts_select)
                .setTitle("選擇WMTS底圖")
                .setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String wmts_name = selectWMTSSpinner.getSelectedItem().toString();
                        processWMTS(getWMTS_url(wmts_name));
                        restoreWMTSName = wmts_name ;
                    }
                })
                .setNegativeButton(R.string.map_da_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(map.this, "取消WMTS底圖", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Maps each display name to a tile URL template with three %d slots and shows the matching
     * legend image for the two layers that have one. A name not in the list returns an empty
     * template.
     */
    private String getWMTS_url(String wmts_name) {
        String wmts_url="";
        if(wmts_name.equals("NLSC-正射影像")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/PHOTO2/default/GoogleMapsCompatible/%d/%d/%d.png";
            image_legend.setVisibility(View.GONE);
        } else if(wmts_name.equals("NLSC-正射影像(混合)")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/PHOTO_MIX/default/GoogleMapsCompatible/%d/%d/%d.jpg";
            image_legend.setVisibility(View.GONE);
        } else if(wmts_name.equals("NLSC-1/25000地形圖")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/B25000/default/GoogleMapsCompatible/%d/%d/%d.png";
            image_legend.setVisibility(View.GONE);
        } else if(wmts_name.equals("NLSC-1/5000地形圖")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/B5000/default/GoogleMapsCompatible/%d/%d/%d.png";
            image_legend.setVisibility(View.GONE);
        } else if(wmts_name.equals("NLSC-段籍圖")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/LANDSECT/default/GoogleMapsCompatible/%d/%d/%d.png";
            image_legend.setVisibility(View.GONE);
        } else if(wmts_name.equals("NLSC-國土利用調查成果圖")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/LUIMAP/default/GoogleMapsCompatible/%d/%d/%d.png";
            image_legend.setVisibility(View.GONE);
        } else if(wmts_name.equals("NLSC-國土利用調查成果圖2級分類")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/LUIMAP2/default/GoogleMapsCompatible/%d/%d/%d.png";
            image_legend.setVisibility(View.GONE);
        } else if(wmts_name.equals("NLSC-國土利用調查成果圖3級分類")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/LUIMAP3/default/GoogleMapsCompatible/%d/%d/%d.png";
            image_legend.setVisibility(View.GONE);
        } else if(wmts_name.equals("NLSC-坡度圖(30度坡)")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/MOI_SLOPEP_GT30/default/GoogleMapsCompatible/%d/%d/%d.png";
            image_legend.setVisibility(View.GONE);
        } else if(wmts_name.equals("NLSC-坡度圖(7級)")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/MOI_SLOPEP_LV7/default/GoogleMapsCompatible/%d/%d/%d.png";
            image_legend.setVisibility(View.VISIBLE);
            image_legend.setImageResource(R.drawable.slope_7grade);
        } else if(wmts_name.equals("NLSC-坡向圖")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/MOI_ASPECT/default/GoogleMapsCompatible/%d/%d/%d.png";
            image_legend.setVisibility(View.VISIBLE);
            image_legend.setImageResource(R.drawable.slope_aspect);
        } else if(wmts_name.equals("NLSC-等高線圖")){
            wmts_url = "https://wmts.nlsc.gov.tw/wmts/MOI_CONTOUR/default/GoogleMapsCompatible/%d/%d/%d.png";
            image_legend.setVisibility(View.GONE);
        } else if(wmts_name.equals("中研院-日治台灣堡圖(1904)")){
            wmts_url = "http://gis.sinica.edu.tw/tileserver/file-exists.php?img=JM20K_1904-jpg-%d-%d-%d";
            image_legend.setVisibility(View.GONE);
        }
        return wmts_url;
    }

    /**
     * Lists the project databases and opens the chosen one: LitePal switches to it on external
     * storage, markers are rebuilt from its rows, history tracks are removed and labels are
     * switched off. OK with no projects only shows a toast.
     */
    private void selectOldProject() {
        final List<String> project_list = getProjectList();
        View oldProject = getLayoutInflater().inflate(R.layout.select_project, null);
        final Spinner selectProjectSpinner = (Spinner) oldProject.findViewById(R.id.select_project_spinner);
        ArrayAdapter adapProjectList = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, project_list);
        selectProjectSpinner.setAdapter(adapProjectList);
        new AlertDialog.Builder(this)
                .setView(oldProject)
                .setTitle(R.string.map_da_openProject)
                .setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (project_list.size() == 0) {
                            Toast.makeText(map.this, getString(R.string.map_msg_noOldProject), Toast.LENGTH_SHORT).show();
                        } else {
                            projectName = selectProjectSpinner.getSelectedItem().toString();
                            currentDatabase = LitePalDB.fromDefault(projectName);
                            currentDatabase.setExternalStorage(true);
                            LitePal.use(currentDatabase);
                            toolbar.setTitle(projectName);
                            initialMapMarkers(marker_show,marker_draggable);
                            if (historyTracks!=null){
                                removeHistoryTrack();
                            }
                            if (show_markerInfo) {
                                show_markerInfo = !show_markerInfo;
                                setMarkerText(show_markerInfo);
                                imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info);
                            }
                            Toast.makeText(map.this, getString(R.string.map_msg_oldProjectOpen1)  + projectName + getString(R.string.map_msg_oldProjectOpen2), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.map_da_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(map.this, getString(R.string.map_msg_cancelOpenProject), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Adds a point at typed coordinates without opening Input. The name and collector follow the
     * same rule as addData and are fixed when the dialog opens. Non-numeric text makes parseDouble
     * throw; values outside checkManualInput's range get a toast; a valid point is stored, centred
     * on and drawn.
     */
    private void manual_add_point() {
        String invPt_name;
        String collector;
        String dateTime;

        if (DataSupport.findAll(InvPt.class).size() == 0) {
            invPt_name = String.format("%04d", 1);
            collector = "";
        } else {
            InvPt Last_pt = DataSupport.order("調查流水號 desc").find(InvPt.class).get(0);
            invPt_name = String.format("%04d", Integer.parseInt(Last_pt.get調查流水號()) + 1);
            collector = String.valueOf(Last_pt.get記錄者());
        }
        Log.d("manual_input", invPt_name);
        CharSequence invPt_time = DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance().getTime());
        dateTime = String.valueOf(invPt_time);
        View dialog_add_point_layout = getLayoutInflater().inflate(R.layout.manual_input_point, null);
        TextView tv_manual_point_no = (TextView) dialog_add_point_layout.findViewById(R.id.tv_manual_point_no);
        EditText manual_longitude = (EditText) dialog_add_point_layout.findViewById(R.id.edt_manual_longitude);
        EditText manual_latitude = (EditText) dialog_add_point_layout.findViewById(R.id.edt_manual_latitude);
        tv_manual_point_no.setText(invPt_name);
        manual_longitude.setText("");
        manual_latitude.setText("");
        new AlertDialog.Builder(this)
                .setView(dialog_add_point_layout)
                .setTitle("")
                .setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("manual_input", manual_longitude.getText().toString());
                        if (!(manual_longitude.getText().toString().equals("")) && !(manual_latitude.getText().toString().equals(""))) {
                            double longitude = Double.parseDouble(manual_longitude.getText().toString());
                            double latitude = Double.parseDouble(manual_latitude.getText().toString());
                            if(checkManualInput(longitude, latitude)) {
                                Toast.makeText(map.this, invPt_name, Toast.LENGTH_SHORT).show();
                                dbAddPtData(invPt_name, collector, longitude, latitude, dateTime);
                                int zoomLevel = (int) mMap.getCameraPosition().zoom;
                                LatLng target = new LatLng(latitude, longitude);
                                CameraPosition camPos = new CameraPosition.Builder()
                                        .target(target)
                                        .zoom(zoomLevel)
                                        .bearing(0)
                                        .tilt(0)
                                        .build();
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
                                initialMapMarkers(marker_show, marker_draggable);
                            } else {
                                Toast.makeText(map.this, getString(R.string.map_msg_wrongGeographic), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(map.this, getString(R.string.map_msg_noGeographic), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.map_da_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(map.this, getString(R.string.map_msg_cancelAddPoint), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Imports one point file and one Wp file, picked from the .txt files in GeologyRecord. Rows
     * are added to the open project without removing existing ones, so importing the same pair
     * twice stores every row twice.
     */
    private void importTXT() {
        final List<String> txt_list = getTXTList();
        View importFilesView = getLayoutInflater().inflate(R.layout.import_txt, null);
        final Spinner selectPointTXTSpinner = (Spinner) importFilesView.findViewById(R.id.select_point_txt);
        final Spinner selectAttitudeTXTSpinner = (Spinner) importFilesView.findViewById(R.id.select_attitude_txt);
        ArrayAdapter adapTXTList = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, txt_list);
        selectPointTXTSpinner.setAdapter(adapTXTList);
        selectAttitudeTXTSpinner.setAdapter(adapTXTList);
        new AlertDialog.Builder(this)
                .setView(importFilesView)
                .setTitle("")
                .setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (txt_list.size() == 0) {
                            Toast.makeText(map.this, getString(R.string.map_msg_noTxtToImport), Toast.LENGTH_SHORT).show();
                        } else {
                            String invPtTXT_name = selectPointTXTSpinner.getSelectedItem().toString();
                            String wpTXT_name = selectAttitudeTXTSpinner.getSelectedItem().toString();
                            txtToDatabase_invPt(invPtTXT_name);
                            txtToDatabase_wp(wpTXT_name);
                            initialMapMarkers(marker_show, marker_draggable);
                            Toast.makeText(map.this, getString(R.string.map_msg_txtImported), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.map_da_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(map.this, getString(R.string.map_msg_txtImportCancel), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Reads a tab-separated file whose first line is a header and saves one Wp per following line.
     * split with limit -1 keeps trailing empty fields, so a line ending in tabs still yields ten
     * columns. A header-only file gives a toast; an empty or unreadable file saves nothing and
     * shows nothing.
     */
    private void txtToDatabase_wp(String wpTXT_name) {
        Wp wp;
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File wpTXT_path = new File(sdDir.getPath().concat("/GeologyRecord/").concat(wpTXT_name).concat(".txt"));
        Log.d("txtImport", wpTXT_path.getPath());
        List<String> txtList = new ArrayList<>();
        try {
            FileReader fr = new FileReader(wpTXT_path);
            BufferedReader br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                txtList.add(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (txtList.size()==1){
            Toast.makeText(this, wpTXT_name.concat(getString(R.string.map_msg_noAttitudeData)), Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 1; i < txtList.size(); i++) {
                String[] row = txtList.get(i).split("\\t", -1);
                Log.d("txtImport", String.valueOf(row.length));
                Log.d("txtImport", txtList.get(i));
                for (int k = 0; k < row.length; k++) {
                    Log.d("txtImport", row[k]);
                }
                wp = new Wp();
                wp.setName(row[0]);
                wp.setDatetime(row[1]);
                wp.setLongitude(Double.parseDouble(row[2]));
                wp.setLatitude(Double.parseDouble(row[3]));
                wp.setCa(row[4]);
                wp.setDipDir(Integer.parseInt(row[5]));
                wp.setDipAngle(Integer.parseInt(row[6]));
                wp.setPlExtend(row[7]);
                wp.setPlspace(row[8]);
                wp.setPlCon(row[9]);
                wp.save();
            }
        }
    }

    /**
     * Reads the 72-column point format that exportDataToTXT writes and saves one InvPt per line
     * after the header. Each row is saved before the next is parsed, so a bad integer throws
     * NumberFormatException and leaves the rows before it in the database.
     */
    private void txtToDatabase_invPt(String invPtTXT_name) {
        InvPt invPt;
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File invPtTXT_path = new File(sdDir.getPath().concat("/GeologyRecord/").concat(invPtTXT_name).concat(".txt"));
        List<String> txtList = new ArrayList<>();
        try {
            FileReader fr = new FileReader(invPtTXT_path);
            BufferedReader br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                txtList.add(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (txtList.size()==1){
            Toast.makeText(this, invPtTXT_name.concat(getString(R.string.map_msg_noPointData)), Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 1; i < txtList.size(); i++) {
                String[] row = txtList.get(i).split("\\t", -1);
                invPt = new InvPt();
                invPt.set調查流水號(row[0]);
                invPt.set調查時間(row[1]);
                invPt.set經度(Double.parseDouble(row[2]));
                invPt.set緯度(Double.parseDouble(row[3]));
                invPt.set記錄者(row[4]);
                invPt.set所屬地層(row[5]);
                invPt.set地層代碼(row[6]);
                invPt.set岩類(row[7]);
                invPt.set主要岩性(row[8]);
                invPt.set主岩性層厚(row[9]);
                invPt.set次要岩性(row[10]);
                invPt.set次岩性層厚(row[11]);
                invPt.set層厚比例(row[12]);
                invPt.set風化程度(row[13]);
                invPt.set沉積構造(row[14]);
                invPt.set主斷層類型(row[15]);
                invPt.set主斷層傾向(Integer.parseInt(row[16]));
                invPt.set主斷層傾角(Integer.parseInt(row[17]));
                invPt.set次斷層傾向(Integer.parseInt(row[18]));
                invPt.set次斷層傾角(Integer.parseInt(row[19]));
                invPt.set主斷層寬度(row[20]);
                invPt.set主斷層描述(row[21]);
                invPt.set褶皺類型(row[22]);
                invPt.set左翼傾向(Integer.parseInt(row[23]));
                invPt.set左翼傾角(Integer.parseInt(row[24]));
                invPt.set右翼傾向(Integer.parseInt(row[25]));
                invPt.set右翼傾角(Integer.parseInt(row[26]));
                invPt.set褶皺軸傾向(Integer.parseInt(row[27]));
                invPt.set褶皺軸傾角(Integer.parseInt(row[28]));
                invPt.set褶皺描述(row[29]);
                invPt.set有無採樣(row[30]);
                invPt.set採樣數量(Integer.parseInt(row[31]));
                invPt.set採樣編號(row[32]);
                invPt.set層面傾向(Integer.parseInt(row[33]));
                invPt.set層面傾角(Integer.parseInt(row[34]));
                invPt.set有無位態(row[35]);
                invPt.set節理1傾向(Integer.parseInt(row[36]));
                invPt.set節理1傾角(Integer.parseInt(row[37]));
                invPt.set節理2傾向(Integer.parseInt(row[38]));
                invPt.set節理2傾角(Integer.parseInt(row[39]));
                invPt.set節理3傾向(Integer.parseInt(row[40]));
                invPt.set節理3傾角(Integer.parseInt(row[41]));
                invPt.set劈理1傾向(Integer.parseInt(row[42]));
                invPt.set劈理1傾角(Integer.parseInt(row[43]));
                invPt.set劈理2傾向(Integer.parseInt(row[44]));
                invPt.set劈理2傾角(Integer.parseInt(row[45]));
                invPt.set劈理3傾向(Integer.parseInt(row[46]));
                invPt.set劈理3傾角(Integer.parseInt(row[47]));
                invPt.set片理1傾向(Integer.parseInt(row[48]));
                invPt.set片理1傾角(Integer.parseInt(row[49]));
                invPt.set片理2傾向(Integer.parseInt(row[50]));
                invPt.set片理2傾角(Integer.parseInt(row[51]));
                invPt.set片理3傾向(Integer.parseInt(row[52]));
                invPt.set片理3傾角(Integer.parseInt(row[53]));
                invPt.set特殊地質(row[54]);
                invPt.set地質災害(row[55]);
                invPt.set露頭攝編號(row[56]);
                invPt.set露頭攝方位(Integer.parseInt(row[57]));
                invPt.set遠攝1編號(row[58]);
                invPt.set遠攝1方位(Integer.parseInt(row[59]));
                invPt.set遠攝2編號(row[60]);
                invPt.set遠攝2方位(Integer.parseInt(row[61]));
                invPt.set位置概述(row[62]);
                invPt.set地質概述(row[63]);
                invPt.set主岩性ISRM(row[64]);
                invPt.set次岩性ISRM(row[65]);
                invPt.set主施密特(row[66]);
                invPt.set主敲角度(Integer.parseInt(row[67]));
                invPt.set次施密特(row[68]);
                invPt.set次敲角度(Integer.parseInt(row[69]));
                invPt.setGsi_min(Integer.parseInt(row[70]));
                invPt.setGsi_max(Integer.parseInt(row[71]));
                invPt.save();
            }
        }
    }

    /**
     * Removes every marker from the map and sets the array to null, which the marker-info button
     * reads as no points.
     */
    private void clearMapMarkers() {
        if(markers != null){
            for(int i=0; i<markers.length; i++) {
                markers[i].remove();
            }
            markers = null ;
        }
    }

    private void clearMarkerTexts() {
        if(markerTexts != null) {
            for (int i = 0; i < markerTexts.length; i++) {
                markerTexts[i].remove();
            }
            markerTexts = null ;
        }
    }

    /**
     * Rebuilds all point markers from the InvPt table. A row whose 有無位態 is "Yes" gets the dip
     * icon, flat and anchored at its bottom centre, rotated clockwise by 層面傾向 degrees; other rows
     * get the default pin. The title is the 調查流水號, which getInfoWindow, onInfoWindowClick and
     * onMarkerDragEnd use to find the row.
     */
    private void initialMapMarkers(boolean show, boolean draggable) {
        clearMapMarkers();
        List<InvPt> list_invPt = new ArrayList<>();
        list_invPt = DataSupport.findAll(InvPt.class);
        BitmapDescriptor dipIcon_image = BitmapDescriptorFactory.fromResource(R.drawable.dip);
        markers = new Marker[list_invPt.size()];
        for (int i = 0; i < list_invPt.size(); i++) {
            if (list_invPt.get(i).get有無位態().equals("Yes")){
                markers[i] = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(list_invPt.get(i).get緯度(), list_invPt.get(i).get經度()))
                        .title(list_invPt.get(i).get調查流水號())
                        .visible(show)
                        .icon(dipIcon_image)
                        .flat(true)
                        .anchor(0.5f, 1f)
                        .rotation(list_invPt.get(i).get層面傾向())
                        .draggable(draggable));
            } else{
                markers[i] = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(list_invPt.get(i).get緯度(), list_invPt.get(i).get經度()))
                        .title(list_invPt.get(i).get調查流水號())
                        .visible(show)
                        .draggable(draggable));
            }
        }
    }

    /**
     * Rebuilds one text-icon marker per InvPt at zIndex 1. Called with false it still creates the
     * labels, only hidden. Each label carries the same title as its point, so tapping it opens
     * that point's info window.
     */
    private void setMarkerText(boolean show) {
        clearMarkerTexts();
        List<InvPt> list_invPt = new ArrayList<>();
        list_invPt = DataSupport.findAll(InvPt.class);
        markerTexts = new Marker[list_invPt.size()];
        for(int i=0; i<list_invPt.size(); i++) {
            TextView tv = new TextView(this);
            tv.setText(list_invPt.get(i).get調查流水號());
            IconGenerator iconGenerator = new IconGenerator(this);
            iconGenerator.setContentView(tv);
            Bitmap textMarkerIcon = iconGenerator.makeIcon();
            markerTexts[i] = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(list_invPt.get(i).get緯度(), list_invPt.get(i).get經度()))
                    .visible(show)
                    .title(list_invPt.get(i).get調查流水號())
                    .icon(BitmapDescriptorFactory.fromBitmap(textMarkerIcon))
                    .zIndex(1f)
            );
        }
    }

    /**
     * Lists project names from the app's external databases folder. Files whose name contains
     * ".db" are kept with the last three characters cut: "site.db" gives "site". Files whose
     * extension contains a dash, such as "site.db-journal", are skipped, as is any name containing
     * "fieldrecording", which delDB removes on exit.
     */
    private List<String> getProjectList() {
        File databaseFolder = new File(String.valueOf(this.getExternalFilesDir("/databases/")));
        FilenameFilter filter = new FilenameFilter() {
            private String[] filter = {".db"};
            public boolean accept(File dir, String name) {
                for (int i = 0; i < filter.length; i++) {
                    if (name.contains(filter[i])) {
                        return true;
                    }
                }
                return false;
            }
        };
        File[] databaseList = databaseFolder.listFiles(filter);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < databaseList.length; i++) {
            int start = databaseList[i].toString().lastIndexOf("/") + 1;
            int end = databaseList[i].toString().length() - 3;
            String databaseName = databaseList[i].toString().substring(start, end);
            int extensionStart = databaseList[i].toString().lastIndexOf(".") + 1;
            int pathLength = databaseList[i].toString().length();
            if (databaseList[i].toString().substring(extensionStart, pathLength).contains("-") || databaseName.contains("fieldrecording")) {
                continue;
            }
            list.add(databaseName);
        }
        return list;
    }

    /**
     * Lists .txt files in GeologyRecord with the last four characters cut, so "site-wp.txt" gives
     * "site-wp".
     */
    private List<String> getTXTList() {
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File txtFolder = new File(sdDir.getPath().concat("/GeologyRecord/"));
        FilenameFilter filter = new FilenameFilter() {
            private String[] filter = {".txt"};
            public boolean accept(File dir, String name) {
                for (int i = 0; i < filter.length; i++) {
                    if (name.contains(filter[i])) {
                        return true;
                    }
                }
                return false;
            }
        };
        File[] txtList = txtFolder.listFiles(filter);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < txtList.length; i++) {
            int start = txtList[i].toString().lastIndexOf("/") + 1;
            int end = txtList[i].toString().length() - 4;
            String txtName = txtList[i].toString().substring(start, end);
            list.add(txtName);
        }
        return list;
    }

    /**
     * Creates a project from the typed name. A name whose .db file already exists, or an empty
     * name, only gets a toast. Otherwise LitePal switches to a database of that name, and markers,
     * labels and history tracks are cleared. The label flag is reset without redrawing, since
     * there are no labels left.
     */
    private void createNewProject() {
        View newProjectView = getLayoutInflater().inflate(R.layout.open_project, null);
        new AlertDialog.Builder(this)
                .setView(newProjectView)
                .setTitle(R.string.map_da_createNewProject)
                .setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText newProjectName=(EditText)newProjectView.findViewById(R.id.newProjectName);
                        String name = newProjectName.getText().toString();
                        if (checkProjectExist(name)) {
                            Toast.makeText(map.this, getString(R.string.map_da_projectExist), Toast.LENGTH_SHORT).show();
                        } else {
                            if (name.equals("") || name == null) {
                                Toast.makeText(map.this, getString(R.string.map_da_projectNameEmpty), Toast.LENGTH_SHORT).show();
                            } else {
                                projectName = name;
                                Toast.makeText(map.this, getString(R.string.map_da_createProject1) + projectName + getString(R.string.map_da_createProject2), Toast.LENGTH_SHORT).show();
                                currentDatabase = LitePalDB.fromDefault(projectName);
                                currentDatabase.setExternalStorage(true);
                                LitePal.use(currentDatabase);
                                toolbar.setTitle(projectName);
                                if (historyTracks!=null){
                                    removeHistoryTrack();
                                }
                                clearMarkerTexts();
                                clearMapMarkers();
                                if (show_markerInfo) {
                                    show_markerInfo = !show_markerInfo;
                                    imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info);
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.map_da_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(map.this, getString(R.string.map_da_cancel), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Looks for "<name>.db" in the external files databases folder, the same folder getProjectList
     * lists.
     */
    private boolean checkProjectExist(String projectName) {
        String databaseName = projectName + ".db";
        File databasePath = new File(new File(String.valueOf(this.getExternalFilesDir(null))).toString().concat("/databases/").concat(databaseName));
        if (databasePath.exists() == true) {
            return true;
        }
        return false;
    }

    /**
     * Stores the map, adds an invisible marker at a fixed default coordinate and starts the camera
     * there at zoom 10. It then wires one listener to every switch and sets the switches to their
     * defaults; listeners come first, so the defaults run through the handlers. Last, it applies
     * saved state from a recreation, since markers and overlays need the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng defaultLocation = new LatLng(25.051798, 121.563557);
        mMap.addMarker(new MarkerOptions().position(defaultLocation).title("Default Location").visible(false));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 10));
        uiSettings = mMap.getUiSettings();
        // One listener serves every switch, told apart by reference.
        CompoundButton.OnCheckedChangeListener switch_change = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView == zoom_button_switch) {
                    uiSettings.setZoomControlsEnabled(isChecked);
                } else if (buttonView == compass_switch) {
                    uiSettings.setCompassEnabled(isChecked);
                } else if (buttonView == scroll_gestures_switch) {
                    uiSettings.setScrollGesturesEnabled(isChecked);
                } else if (buttonView == zoom_gestures_switch) {
                    uiSettings.setZoomGesturesEnabled(isChecked);
                } else if (buttonView == tilt_gestures_switch) {
                    uiSettings.setTiltGesturesEnabled(isChecked);
                } else if (buttonView == rotate_gestures_switch) {
                    uiSettings.setRotateGesturesEnabled(isChecked);
                } else if (buttonView == mylocation_layer_switch) {
                    requestLocationPermissionForLayer();
                } else if (buttonView == mylocation_button_switch) {
                    uiSettings.setMyLocationButtonEnabled(isChecked);
                } else if (buttonView == map_automove_switch) {
                    // Later fixes read this flag, so the change applies from the next fix.
                    map_moving = map_automove_switch.isChecked();
                } else if (buttonView == mapMarker_show_switch) {
                    // Rebuilding is the only way the new visibility or drag setting reaches
                    // markers that already exist.
                    marker_show = mapMarker_show_switch.isChecked();
                    if (projectName != null) {
                        initialMapMarkers(marker_show, marker_draggable);
                    }
                } else if (buttonView == mapMarker_draggable_switch) {
                    marker_draggable = mapMarker_draggable_switch.isChecked();
                    if (projectName != null) {
                        initialMapMarkers(marker_show, marker_draggable);
                    }
                } else if (buttonView == trackLogging_switch) {
                    // track_logging is set before configLocationRequest, so the rebuilt request
                    // gains or drops the 3 m filter before it is registered again. After a
                    // recreation the client may not be connected yet; onConnected then registers
                    // the rebuilt request, and logging goes on without waiting for a new fix.
                    track_logging = trackLogging_switch.isChecked();
                    configLocationRequest();
                    if (googleApiClient.isConnected()) {
                        processLocationUpdate();
                    }
                    if (track_logging) {
                        if(projectName != null){
                            // Logging starts only with a fix, except during a restore, where the
                            // fix may not have arrived yet. Every start, restored or not, names
                            // the track by the current time, so a recreation begins a new track
                            // name.
                            if(currentGPS != null || restoreStatus.equals("yes")){
                                Calendar cal = Calendar.getInstance();
                                CharSequence time = DateFormat.format("yyyy-MM-dd kk:mm:ss", cal.getTime());
                                trackName = String.valueOf(time);
                                imgBtn_track.setImageResource(R.drawable.ic_track_on);
                                if(Build.VERSION.SDK_INT >= 26){
                                    startGPSTrackingService();
                                }
                            }else{
                                Toast.makeText(map.this,"尚未取得GPS資訊",Toast.LENGTH_SHORT).show();
                                trackLogging_switch.setChecked(false);
                                track_logging = false ;
                            }
                        }else{
                            Toast.makeText(map.this,"專案尚未開啟，無法記錄",Toast.LENGTH_SHORT).show();
                            trackLogging_switch.setChecked(false);
                            track_logging = false ;
                        }
                    } else {
                        // Switching off removes the live polyline and its points; Gps rows already
                        // stored stay in the database.
                        imgBtn_track.setImageResource(R.drawable.ic_track);
                        if(Build.VERSION.SDK_INT >= 26){
                            stopGPSTrackingService();
                        }
                        if (currentTrack != null) {
                            currentTrack.remove();
                            currentTrack = null ;
                            trkPts = null ;
                        }
                    }
                } else if (buttonView == showTrack_switch) {
                    // Only changes visibility; points keep being logged while hidden.
                    show_current_track = showTrack_switch.isChecked();
                    if(currentTrack != null){
                        currentTrack.setVisible(show_current_track);
                    }
                }
            }
        };
        zoom_button_switch.setOnCheckedChangeListener(switch_change);
        compass_switch.setOnCheckedChangeListener(switch_change);
        mylocation_button_switch.setOnCheckedChangeListener(switch_change);
        mylocation_layer_switch.setOnCheckedChangeListener(switch_change);
        scroll_gestures_switch.setOnCheckedChangeListener(switch_change);
        zoom_gestures_switch.setOnCheckedChangeListener(switch_change);
        tilt_gestures_switch.setOnCheckedChangeListener(switch_change);
        rotate_gestures_switch.setOnCheckedChangeListener(switch_change);
        map_automove_switch.setOnCheckedChangeListener(switch_change);
        mapMarker_show_switch.setOnCheckedChangeListener(switch_change);
        mapMarker_draggable_switch.setOnCheckedChangeListener(switch_change);
        trackLogging_switch.setOnCheckedChangeListener(switch_change);
        showTrack_switch.setOnCheckedChangeListener(switch_change);
        // This checks mylocation_layer_switch through setShowMyLocationToDefault, which runs
        // requestLocationPermissionForLayer via the listener.
        this.initialMapControllers();
        //自訂Info Window
        mMap.setInfoWindowAdapter(this);
        //設定Info Window點擊事件
        mMap.setOnInfoWindowClickListener(this);
        //設定Marker拖拉監聽器
        mMap.setOnMarkerDragListener(this);
        //設定POI監聽器
        mMap.setOnPoiClickListener(this);
        //設定MAP點擊監聽器
        mMap.setOnMapClickListener(null);
        //設定Marker點擊監聽器
        mMap.setOnMarkerClickListener(null);
        // Restores the live flags from the restore fields and ticks the switches, which runs their
        // handlers: the logging switch starts a new track and the service. An empty or null
        // project name falls back to the defaults and keeps only the camera-follow setting.
        if(restoreStatus.equals("yes")) {
            if (projectName != null) {
                if (!projectName.equals("")) {
                    // This restore uses LitePalDB.fromDefault without setExternalStorage, unlike
                    // selectOldProject and createNewProject.
                    currentDatabase = LitePalDB.fromDefault(projectName);
                    LitePal.use(currentDatabase);
                    toolbar.setTitle(projectName);
                    marker_show = restoreMarker_show;
                    marker_draggable = restoreMarker_draggable;
                    show_current_track = restoreShow_current_track;
                    track_logging = restoreTrack_logging;
                    show_trackControl = restoreShow_trackControl;
                    show_markerInfo = restoreShow_markerInfo;
                    map_moving = restoreMap_moving;
                    mapMarker_show_switch.setChecked(marker_show);
                    mapMarker_draggable_switch.setChecked(marker_draggable);
                    trackLogging_switch.setChecked(track_logging);
                    showTrack_switch.setChecked(show_current_track);
                    map_automove_switch.setChecked(map_moving);
                    initialMapMarkers(marker_show, marker_draggable);
                    if(show_trackControl){
                        track_table.setVisibility(View.VISIBLE);
                    }
                    if( show_markerInfo){
                        setMarkerText(show_markerInfo);
                        imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info_on);
                    }
                } else {
                    marker_show = true;
                    marker_draggable = false;
                    show_markerInfo = false;
                    show_trackControl = false;
                    track_logging = false;
                    show_current_track = true;
                    map_moving = restoreMap_moving;
                    map_automove_switch.setChecked(map_moving);
                }
            } else {
                marker_show = true;
                marker_draggable = false;
                show_markerInfo = false;
                show_trackControl = false;
                track_logging = false;
                show_current_track = true;
                map_moving = restoreMap_moving;
                map_automove_switch.setChecked(map_moving);
            }
            // A saved overlay is redrawn with the saved transparency, choosing the loader from the
            // saved type.
            if(restoreCustomMap_name != ""){
                customMap_name = restoreCustomMap_name ;
                customMapType = restoreCustomMapType ;
                if(customMapType.equals(".jpg")){
                    setCustomMapJPG(customMap_name, t_value);
                }else if(customMapType.equals(".pdf")){
                    setCustomMapPDF(customMap_name, t_value);
                }else if(customMapType.equals(".mbtiles")) {
                    setCustomMapMbtiles(customMap_name, t_value);
                }
            }
        }
    }

    /**
     * Sets each switch to the map's current UI setting or to the app default. Every setChecked
     * that changes a switch runs switch_change, which copies the value into the matching field.
     */
    private void initialMapControllers() {
        zoom_button_switch.setChecked(uiSettings.isZoomControlsEnabled());
        compass_switch.setChecked(uiSettings.isCompassEnabled());
        scroll_gestures_switch.setChecked(uiSettings.isScrollGesturesEnabled());
        zoom_gestures_switch.setChecked(uiSettings.isZoomGesturesEnabled());
        tilt_gestures_switch.setChecked(uiSettings.isTiltGesturesEnabled());
        rotate_gestures_switch.setChecked(uiSettings.isRotateGesturesEnabled());
        map_automove_switch.setChecked(false);
        mapMarker_show_switch.setChecked(true);
        mapMarker_draggable_switch.setChecked(false);
        trackLogging_switch.setChecked(false);
        showTrack_switch.setChecked(true);
        uiSettings.setMyLocationButtonEnabled(true);
        mylocation_button_switch.setChecked(uiSettings.isMyLocationButtonEnabled());
        setShowMyLocationToDefault();
    }

    /**
     * Back opens an exit dialog. Confirming writes PID 0, deletes the default "fieldrecording"
     * database files and finishes the activity; onDestroy then disconnects and, while logging,
     * stops the service.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(R.string.map_da_confirm)
                    .setMessage(R.string.map_da_existSystem)
                    .setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            savePIDtoSharedPreferences(0);
                            Log.d("PIDtest", "defaultPID:"+String.valueOf(0));
                            delDB("fieldrecording");
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.map_da_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
        // Back is consumed here; every other key goes on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the whole info window for a point marker from the first InvPt whose 調查流水號 equals the
     * marker title. A dip direction of exactly 0, 90, 180 or 270 is written as a compass word with
     * the dip angle. Any other direction uses the three parts Edit.dipDirectionToStrike returns.
     * Points without "Yes" in 有無位態 show a no-bedding line.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.info_window, null);
        TextView info_title = (TextView) infoWindow.findViewById(R.id.info_title);
        TextView info_content = (TextView) infoWindow.findViewById(R.id.info_content);
        String markerInfo_name = marker.getTitle();
        List<InvPt> invPtList = DataSupport.where("調查流水號 = ?", markerInfo_name).find(InvPt.class);
        double longitude = invPtList.get(0).get經度();
        double latitude = invPtList.get(0).get緯度();
        int dipDir = invPtList.get(0).get層面傾向();
        List<String> strikeString = Edit.dipDirectionToStrike(dipDir);
        String info_string;
        if (invPtList.get(0).get有無位態().equals("Yes")) {
            String bedding;
            switch (dipDir){
                case 0 :
                    bedding = getString(R.string.map_msg_North) + String.valueOf(invPtList.get(0).get層面傾角()) + getString(R.string.map_msg_Degree);
                    break ;
                case 90 :
                    bedding = getString(R.string.map_msg_East) + String.valueOf(invPtList.get(0).get層面傾角()) + getString(R.string.map_msg_Degree);
                    break ;
                case 180 :
                    bedding = getString(R.string.map_msg_South) + String.valueOf(invPtList.get(0).get層面傾角()) + getString(R.string.map_msg_Degree);
                    break ;
                case 270 :
                    bedding = getString(R.string.map_msg_West) + String.valueOf(invPtList.get(0).get層面傾角()) + getString(R.string.map_msg_Degree);
                    break;
                default:
                    bedding = getString(R.string.map_msg_N) + strikeString.get(0) + strikeString.get(1) + "/" + String.valueOf(invPtList.get(0).get層面傾角()) + strikeString.get(2);
                    break;
            }
            info_string = ""
                    .concat(invPtList.get(0).get主要岩性()).concat("/")
                    .concat(invPtList.get(0).get次要岩性()).concat("\n")
                    .concat(getString(R.string.map_data_bedding)).concat(bedding).concat("\n")
                    .concat(getString(R.string.map_data_longitude)).concat(String.format("%.6f", longitude)).concat("\n")
                    .concat(getString(R.string.map_data_latitude)).concat(String.format("%.6f", latitude)).concat("\n");
        } else {
            info_string = ""
                    .concat(invPtList.get(0).get主要岩性()).concat("/")
                    .concat(invPtList.get(0).get次要岩性()).concat("\n")
                    .concat(getString(R.string.map_data_noBedding)).concat("\n")
                    .concat(getString(R.string.map_data_longitude)).concat(String.format("%.6f", longitude)).concat("\n")
                    .concat(getString(R.string.map_data_latitude)).concat(String.format("%.6f", latitude)).concat("\n");

        }
        info_title.setText(markerInfo_name);
        info_content.setText(info_string);
        return infoWindow;
    }

    /**
     * Opens Input on the tapped point's row, with the same extra keys as addData.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        String name = marker.getTitle();
        InvPt inputData = DataSupport.where("調查流水號 = ?", name).find(InvPt.class).get(0);
        Intent intent = new Intent(map.this, Input.class);
        intent.putExtra("invPt2Input:", inputData) ;
        intent.putExtra("projectName:", projectName);
        startActivity(intent);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        marker_drag_start = marker.getPosition();
    }

    /**
     * Shows the dragged marker's coordinates live in the GPS labels; the next fix overwrites them.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        longitude_text.setText(String.format("%.6f", marker.getPosition().longitude));
        latitude_text.setText(String.format("%.6f", marker.getPosition().latitude));
    }

    /**
     * Asks before storing a dragged position. On OK the new coordinates go to every InvPt and Wp
     * row with that name, and only the two coordinate fields set on the fresh objects are written.
     * Cancel rebuilds the markers from the database, which moves the marker back.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        final LatLng marker_drag_end = marker.getPosition();
        final String name = marker.getTitle();
        AlertDialog.Builder dialog_marker_drag = new AlertDialog.Builder(this);
        dialog_marker_drag.setTitle(getString(R.string.map_da_ptDrag1)+name+getString(R.string.map_da_ptDrag2));
        dialog_marker_drag.setMessage(R.string.map_da_ptDragConfirm);
        dialog_marker_drag.setPositiveButton(R.string.map_da_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InvPt invPt = new InvPt();
                invPt.set緯度(marker_drag_end.latitude);
                invPt.set經度(marker_drag_end.longitude);
                invPt.updateAll("調查流水號 = ?", name);
                Wp wp = new Wp();
                wp.setLatitude(marker_drag_end.latitude);
                wp.setLongitude(marker_drag_end.longitude);
                wp.updateAll("name = ?", name);
                // The labels are rebuilt so they follow the moved point; the marker is already
                // where it was dropped.
                setMarkerText(show_markerInfo);
            }
        });
        dialog_marker_drag.setNegativeButton(R.string.map_da_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initialMapMarkers(marker_show,marker_draggable);
            }
        });
        dialog_marker_drag.show();
    }

    /**
     * Never consulted, because getInfoWindow always returns a view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    // 繪製即時位置軌跡
    private void drawCurrentTrack(LatLng latLng,boolean track_visible) {
        if (this.currentTrack != null) {
            this.currentTrack.remove();
        }
        if (trkPts == null) {
            trkPts = new ArrayList<LatLng>();
        }
        trkPts.add(latLng);
        PolylineOptions trackOptions = new PolylineOptions();
        trackOptions.addAll(trkPts);
        trackOptions.color(Color.BLUE);
        trackOptions.visible(track_visible);
        this.currentTrack = mMap.addPolyline(trackOptions);
        this.currentTrack.setWidth(10);
    }
    
    /**
     * Stores one fix under the track name. The local time uses kk for the hour. The UTC text is
     * the local clock minus a fixed 8 hours, whatever the device zone: 14:30 local is written as
     * 06:30Z.
     */
    private void saveTrackToDatabase(LatLng gps,String tkName) {
        Calendar cal = Calendar.getInstance();
        CharSequence time = DateFormat.format("yyyy-MM-dd kk:mm:ss", cal.getTime());
        String datetime = time.toString();
        cal.add(Calendar.HOUR, -8);
        CharSequence utc = DateFormat.format("yyyy-MM-dd'T'kk:mm:ss'Z'", cal.getTime());
        String utctime = utc.toString();
        Gps gps2db = new Gps();
        gps2db.setTkName(tkName);
        gps2db.setLatitude(gps.latitude);
        gps2db.setLongitude(gps.longitude);
        gps2db.setTime(datetime);
        gps2db.setUtcTime(utctime);
        gps2db.save();
    }

    /**
     * Draws every stored track in red, one polyline per distinct tkName and each ordered by id,
     * after removing any drawn earlier. The names come from a HashSet, so their order follows no
     * rule.
     */
    private void loadHistoryTrack() {
        removeHistoryTrack();
        List<Gps> gpss = DataSupport.findAll(Gps.class);
        Set<String> trackNameSet = new HashSet<String>();
        for(Gps gps : gpss){
            trackNameSet.add(gps.getTkName());
        }
        int trackNumber = trackNameSet.size();
        Toast.makeText(this, String.valueOf(trackNumber)+" track(s)", Toast.LENGTH_SHORT).show();
        List<String> trackNameList = new ArrayList<>();
        trackNameList.addAll(trackNameSet);
        historyTracks = new Polyline[trackNameList.size()];
        for(int i=0 ; i<trackNameList.size() ; i++){
            List<Gps> gps_track_i = new ArrayList<>();
            List<LatLng> pts = new ArrayList<>();
            gps_track_i = DataSupport.where("tkName = ?", trackNameList.get(i)).order("id").find(Gps.class);
            for(Gps gps : gps_track_i){
                pts.add(new LatLng(gps.getLatitude(),gps.getLongitude()));
            }
            historyTracks[i] = mMap.addPolyline(new PolylineOptions().addAll(pts).color(Color.RED).width(10).visible(true));
            pts.clear();
        }
    }

    private void removeHistoryTrack() {
        if(historyTracks != null) {
            for (int i = 0; i < historyTracks.length; i++) {
                historyTracks[i].remove();
            }
            historyTracks = null ;
        }
    }

    /**
     * Writes every stored track into "<project>.gpx" in GeologyRecord/GPX, overwriting it. Each
     * track becomes a trk with its name and index and one trkseg of points ordered by id; each
     * trkpt carries the stored UTC text as time and the row id as name. The XML is written on a
     * single line.
     */
    private void exportHistoryTrackToGPX() {
        List<Gps> gpss = DataSupport.findAll(Gps.class);
        Set<String> trackNameSet = new HashSet<String>();
        for(Gps gps : gpss){
            trackNameSet.add(gps.getTkName());
        }
        List<String> trackNameList = new ArrayList<>();
        trackNameList.addAll(trackNameSet);
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (!sdDir.exists()) {
            sdDir.mkdir();
        }
        File path_old = new File(sdDir.getPath().concat("/地質記錄/"));
        File path_new = new File(sdDir.getPath().concat("/GeologyRecord/"));
        if (path_old.exists()) {
            path_old.renameTo(path_new);
        }
        File path;
        path = new File(sdDir.getPath().concat("/GeologyRecord/"));
        if (!path.exists()) {
            path.mkdir();
        }
        File gpxPath;
        gpxPath = new File(path.getPath().concat("/GPX/"));
        if (!gpxPath.exists()) {
            gpxPath.mkdir();
        }

        // The file is named after the project, so each project keeps one GPX file, replaced on
        // every export.
        String gpxFile = gpxPath.getPath().concat("/").concat(projectName).concat(".gpx");

        try {
            FileWriter fw = new FileWriter(gpxFile, false);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>"
                    +"<gpx version=\"1.1\" creator=\"GeologyRecordAPP\">");
            for(int i=0;i<trackNameList.size();i++){
                String tkName = trackNameList.get(i);
                bw.append("<trk>"
                        +"<name>"+tkName+"</name>"
                        +"<number>"+String.valueOf(i)+"</number>"
                        +"<trkseg>");
                List<Gps> gps_track_i = new ArrayList<>() ;
                gps_track_i = DataSupport.where("tkName = ?", tkName).order("id").find(Gps.class);
                for(Gps gps : gps_track_i) {
                    double lat = gps.getLatitude();
                    double lng = gps.getLongitude();
                    String utc_time = gps.getUtcTime();
                    String name = String.valueOf(gps.getId());
                    bw.append("<trkpt lat=\""+String.valueOf(lat)+"\" lon=\""+String.valueOf(lng)+"\">"
                                    +"<time>"+utc_time+"</time>"
                                    +"<name>"+name+"</name>"
                                    +"</trkpt>"
                            );
                }
                bw.append("</trkseg></trk>");
            }
            bw.append("</gpx>");
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }

    //軌跡記錄：
    private String trackName;

    /**
     * Shares the "data" preferences file with the resampling setting; apply writes asynchronously.
     */
    private void savePIDtoSharedPreferences(int pid){
        SharedPreferences sharedPreferences = getSharedPreferences("data",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("PID",pid);
        editor.apply();
    }

    /**
     * Returns 0 when no PID has been stored.
     */
    private int getPIDFromSharedPreferences(){
        SharedPreferences sharedPreferences = getSharedPreferences("data",MODE_PRIVATE);
        return sharedPreferences.getInt("PID",0);
    }

    /**
     * Defaults to 1, meaning full resolution, when nothing has been saved.
     */
    private int getResamplingParameter() {
        SharedPreferences sharedPreferences = getSharedPreferences("data",MODE_PRIVATE);
        return sharedPreferences.getInt("resamplingParameter",1);
    }

    private void saveResamplingParameter(int scale) {
        SharedPreferences sharedPreferences = getSharedPreferences("data",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("resamplingParameter",scale);
        editor.apply();
    }

    //Service Start
    private void startGPSTrackingService() {
        Intent service = new Intent(this,GPSTrackingService.class);
        startService(service);
    }

    //Service End
    private void stopGPSTrackingService() {
        Intent service = new Intent(this,GPSTrackingService.class);
        stopService(service);
    }

    /**
     * Replaces the tile base map with one built from a URL template, with 256×256 tiles at zIndex
     * 1. The template checked in the first branch is filled as z, x, y; every other template as z,
     * y, x, so tile x=3, y=5, z=7 fills its slots with 7, 5, 3. Zoom levels outside 0–19 return
     * null, and the map draws no tile there.
     */
    private void processWMTS(String wmts_url) {
        if (WMTS_BaseMap != null) {
            WMTS_BaseMap.remove();
        }
        final String urlTemplate = wmts_url;
        WMTS_tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                String url ;
                /* Define the URL pattern for the tile images */
                if(urlTemplate.equals("http://gis.sinica.edu.tw/tileserver/file-exists.php?img=JM20K_1904-jpg-%d-%d-%d")){
                    url = String.format(urlTemplate, z, x, y);
                }else {
                    url = String.format(urlTemplate, z, y, x);
                }
                if (!checkTileExists(x, y, z)) {
                    return null;
                }

                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    // Only a malformed template reaches this catch, and it is rethrown as an
                    // unchecked error.
                    throw new AssertionError(e);
                }

            }

            /*
             * Check that the tile server supports the requested zoom level.
             */
            private boolean checkTileExists(int x, int y, int zoom) {
                int minZoom = 0;
                int maxZoom = 19;
                if ((zoom < minZoom || zoom > maxZoom)) {
                    return false;
                }
                return true;
            }
        };
        TileOverlayOptions WMTS_options = new TileOverlayOptions().tileProvider(WMTS_tileProvider).zIndex(1);
        WMTS_BaseMap = mMap.addTileOverlay(WMTS_options);
    }

    /**
     * Active except while the ruler is open, which removes this listener.
     */
    @Override
    public void onPoiClick(PointOfInterest poi) {
        Toast.makeText(this, poi.name, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives taps only while the ruler is open. The first tap sets start; each later tap moves
     * end, redraws its marker and the line, and shows the great-circle distance in metres to two
     * decimals.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        BitmapDescriptor orangePoint = BitmapDescriptorFactory.fromResource(R.drawable.measure_point);
        if (start == null) {
            start = latLng;
            drawMeasureMarker_start(start);
        } else {
            end = latLng;
            drawMeasureMarker_end(end);
        }
        if (end == null) {
            measure_distance_text.setText(R.string.map_msg_clickMeasureEnd);
        } else {
            double distance = SphericalUtil.computeDistanceBetween(start, end);
            String output = String.format("%.2f", distance);
            measure_distance_text.setText("meters: "+output);
            drawMeasureLine(start, end);
        }
    }

    private void drawMeasureMarker_start(LatLng latLng) {
        BitmapDescriptor orangePoint = BitmapDescriptorFactory.fromResource(R.drawable.measure_point);
        markerStart = mMap.addMarker(new MarkerOptions().position(latLng).visible(true).icon(orangePoint).anchor(0.5f, 0.5f).draggable(false));
    }

    /**
     * The previous end marker is removed first, so only one exists at a time.
     */
    private void drawMeasureMarker_end(LatLng latLng) {
        BitmapDescriptor orangePoint = BitmapDescriptorFactory.fromResource(R.drawable.measure_point);
        if (markerEnd != null) {
            markerEnd.remove();
            markerEnd = null;
        }
        markerEnd = mMap.addMarker(new MarkerOptions().position(latLng).visible(true).icon(orangePoint).anchor(0.5f, 0.5f).draggable(false));
    }

    /**
     * The previous line is removed first, so only the current start-to-end segment stays drawn.
     */
    private void drawMeasureLine(LatLng latLng1, LatLng latLng2) {
        if (line != null) {
            line.remove();
            line = null;
        }
        line = mMap.addPolyline(new PolylineOptions().add(latLng1).add(latLng2).color(Color.GREEN).width(10));
    }

    /**
     * While the ruler is open, a marker tap adds its exact position as a ruler point, following
     * the same start-then-end rule as map taps. Returning true consumes the tap, so no info window
     * opens and the camera does not move.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng point = marker.getPosition();
        if (start == null) {
            start = point;
            drawMeasureMarker_start(start);
        } else {
            end = point;
            drawMeasureMarker_end(end);
        }
        if (end == null) {
            measure_distance_text.setText(R.string.map_msg_clickMeasureEnd);
        } else {
            //draw the distance between two points
            double distance = SphericalUtil.computeDistanceBetween(start, end);
            String output = String.format("%.2f", distance);
            measure_distance_text.setText("meters: "+output);
            drawMeasureLine(start, end);
        }
        return true;
    }

    /**
     * Saves the flags that onCreate reads back. A missing project is written as "", which onCreate
     * treats as none. The overlay name and type are saved only while an overlay is on the map, so
     * a removed one is not reloaded.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //記錄marker顯示狀態：
        if (projectName != null) {
            outState.putString("projectName", projectName);
        } else {
            outState.putString("projectName", "");
        }
        outState.putBoolean("marker_show", marker_show);
        outState.putBoolean("marker_draggable", marker_draggable);
        outState.putBoolean("map_moving", map_moving);
        outState.putBoolean("show_trackControl", show_trackControl);
        outState.putBoolean("track_logging", track_logging);
        outState.putBoolean("show_current_track", show_current_track);
        outState.putBoolean("show_markerInfo", show_markerInfo);
        outState.putFloat("transparencyValue", t_value);
        if (customMap == null && customTileMap == null) {
            outState.putString("customMapName", "");
            outState.putString("customMapType","");
        } else {
            outState.putString("customMapName", restoreCustomMap_name);
            outState.putString("customMapType",restoreCustomMapType);
        }
        outState.putInt("mapTypePosition",restoreMapTypePosition);
        outState.putString("WMTSName",restoreWMTSName);
    }

    /**
     * Accepts longitudes from −180 to 180 and latitudes within ±84.5, both inclusive: (121.5,
     * 25.0) passes and (121.5, 85.0) fails.
     */
    private boolean checkManualInput(double longitude, double latitude) {
        if(longitude >= -180 && longitude <= 180 && latitude >= -84.5 && latitude <= 84.5){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
