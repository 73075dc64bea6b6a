/*
 * Shows and edits the attitude records that share one point name, stored through LitePal in
 * whichever project database LitePal.use last selected, and lists every such row in a
 * RecyclerView. The point arrives as a serialized Wp extra, and onCreate loads that row into the
 * form. The add, update, delete, stereonet, row-click and back-key paths first validate the form
 * and write it back through setViewValueToDatabase. They then call writeAttitudeToInvPt, which
 * copies the newest attitudes per category into the InvPt row keyed by the same name. Dip
 * direction is stored as one integer angle but edited as a strike bearing, an east/west side and a
 * dip quadrant, and dipDirectionToStrike and strikeToDipDirection convert between the two forms.
 * The text of the id TextView is the shared state that tells each handler whether a record is
 * loaded.
 */
package calbetor.chen.fieldrecording;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.crud.DataSupport;

/**
 * One record is loaded into the form at a time. The id TextView holds that record's row id as
 * text, or an empty string when none is loaded, and onKeyDown, onSaveInstanceState and the button
 * handlers all branch on it.
 */
public class Edit extends AppCompatActivity {
    /**
     * Coordinates of the incoming point, copied onto each new row that the add button creates.
     */
    private double wpFromMap_longitude;
    private double wpFromMap_latitude;
    /**
     * Row id read back from the saved bundle when the activity is recreated.
     */
    private int restoreID;

    private String wp_name;
    private int value_dipDirection;
    private int value_dipAngle;

    /**
     * Name the rows had when last saved. The rename branches of the add and update buttons rewrite
     * every row that still carries this name, and it starts out equal to wpFromMap_name.
     */
    private String wp_name_beforeChange;

    private TextView id_textview;


    private EditText wp_name_edit;
    private EditText bearing_value_edit;

    private String dateTime;
    private TextView datetime_textview;
    private ImageButton imgBtn_compass;

    /**
     * Row id parsed from the id TextView by setViewValueToDatabase; the form is written into this
     * row.
     */
    private int value_id;

    private Spinner spn_bearing;
    private Spinner spn_dip;
    private Spinner spn_pl_ca;
    private Spinner spn_pl_extend;
    private Spinner spn_pl_space;
    private Spinner spn_pl_condition;

    /**
     * Rows whose name equals the name field, as loaded by the latest initialDataList call; row
     * clicks index into this list by adapter position.
     */
    private List<Wp> wpItems;
    private RecyclerView items_list_view;
    private WpAdapter wpAdapter;
    private RecyclerView.LayoutManager rLayoutManager;

    private ArrayAdapter<CharSequence> arrayAdapter_bearing;
    private ArrayAdapter<CharSequence> arrayAdapter_dip;
    private ArrayAdapter<CharSequence> arrayAdapter_pl_ca;
    private ArrayAdapter<CharSequence> arrayAdapter_pl_extend;
    private ArrayAdapter<CharSequence> arrayAdapter_pl_space;
    private ArrayAdapter<CharSequence> arrayAdapter_pl_condition;

    private EditText dip_value_edit;

    /**
     * These mirror the spinner selections through the listeners in processViews;
     * setViewValueToDatabase reads the spinners again itself before writing.
     */
    private String value_pl_ca, value_pl_condition, value_pl_extend, value_pl_space, value_bearing;
    /**
     * wpFromMap_name is the point name from the intent, and the name field's TextWatcher forces
     * the field back to it, so it must be set before any code puts text into that field.
     * projectName3 is kept across recreation and handed to Stereonet.
     */
    private String wpFromMap_name, projectName3;
    private LitePalDB currentDatabase3;

    /**
     * Strike side and dip quadrant letters in the locale's wording. They must equal entries of the
     * bearing and dip spinner arrays, or setSpinnerInitialSelected cannot find them.
     */
    private String bearingDirection_tradition, dipDirection_tradition ;

    /**
     * Request code passed to startActivityForResult for Compass and matched again in
     * onActivityResult.
     */
    final private int E_COMPASS = 100 ;

    /*********************************************************************************************
     * 以下為利用序列化物件以載入地圖圖資之方法
     *********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // processViews must run before either branch, because both branches fill views and read
        // the spinner adapters it creates.
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_edit );

        setSupportActionBar( (Toolbar) findViewById( R.id.toolbar ) );


        processViews();

        // A null bundle means a fresh launch, so the point and database come from the intent;
        // otherwise the activity is being recreated and the values stored by onSaveInstanceState
        // are used.
        if ( savedInstanceState == null ) {
            /** 明確建立的案場資料庫 */
            initialDataFromInput();
            // The list is built after the row is loaded because initialDataList queries by the
            // text in the name field, which setDatabaseValueToView fills.
            initialDataList();


        } else {
            /** 解決GC問題 */
            projectName3 = savedInstanceState.getString( "projectName3" );
            // The database is reopened by project name, made current and shared through
            // map.currentDatabase again, since every later DataSupport call runs against the
            // database LitePal.use last selected.
            currentDatabase3 = LitePalDB.fromDefault( projectName3 );
            LitePal.use( currentDatabase3 );
            map.currentDatabase = currentDatabase3;

            // wpFromMap_name is restored before any setText on the name field, so the TextWatcher
            // compares against the right name.
            wpFromMap_name = savedInstanceState.getString( "wpFromMap_name" );
            wp_name_beforeChange = savedInstanceState.getString( "wp_name_beforeChange" );
            wpFromMap_longitude = savedInstanceState.getDouble( "longitude" );
            wpFromMap_latitude = savedInstanceState.getDouble( "latitude" );

            // ID is the id TextView's text as saved by onSaveInstanceState. An empty value means
            // no record was loaded, so the form is cleared instead of reloaded.
            String id = savedInstanceState.getString( "ID" );
            if (!id.equals( "" )) {
                restoreID = Integer.parseInt( id );
                setDatabaseValueToView( restoreID );
                initialDataList();
            } else {
                setViewToNone();
                // setViewToNone leaves the name field alone and no row is loaded, so the name is
                // put back from the restored wpFromMap_name before the list is queried by it.
                wp_name_edit.setText( wpFromMap_name );
                initialDataList();
            }
        }
    }


    /**
     * 與Map接軌，由聯絡物件（序列化之點位物件）取得點位名資料
     */
    private void initialDataFromInput() {
        // The extras are read under the keys "wp2Edit:" and "projectName:"; the trailing colons
        // are part of the keys.
        Intent intent = getIntent();
        Wp wp2Edit = (Wp) intent.getSerializableExtra( "wp2Edit:" );
        wpFromMap_name = wp2Edit.getName();
        wpFromMap_longitude = wp2Edit.getLongitude();
        wpFromMap_latitude = wp2Edit.getLatitude();

        projectName3 = intent.getStringExtra( "projectName:" );

        // The database here comes from map.currentDatabase rather than from the project name, and
        // it is made current before the find inside setDatabaseValueToView.
        currentDatabase3 = map.currentDatabase;
        LitePal.use( currentDatabase3 );

        // The name fields are assigned above first, because setDatabaseValueToView puts the row's
        // name into the name field and the TextWatcher replaces any text that differs from
        // wpFromMap_name.
        setDatabaseValueToView( wp2Edit.getId() );
        wp_name_beforeChange = wpFromMap_name;
    }

    /**
     * 設定資料庫數值於畫面元件
     */
    private void setDatabaseValueToView(int id) {
        // Loads the row by id and fills the form, converting the stored dip direction for display.
        // For example, a stored 200 shows bearing 70 with side W and quadrant S in the N/E/S/W
        // lettering.
        Wp wp = DataSupport.find( Wp.class, id );
        wp_name_edit.setText( wp.getName() );
        id_textview.setText( String.valueOf( id ) );
        datetime_textview.setText( wp.getDatetime() );
        // A row whose dip direction and dip angle are both 0 counts as not yet measured, as with
        // rows the add button creates, so the number fields are left empty. The spinners still get
        // the conversion of 0, which is side W and quadrant N.
        if ((wp.getDipDir()==0) &&(wp.getDipAngle()==0)){
            bearing_value_edit.setText( "" );
            dip_value_edit.setText( "" );
            bearingDirection_tradition =  Edit.dipDirectionToStrike(wp.getDipDir()).get( 1 );
            dipDirection_tradition =  Edit.dipDirectionToStrike(wp.getDipDir()).get( 2 );
        }else {
            // For a measured row the bearing text comes from the conversion; a stored 330, for
            // example, shows 60.
            bearing_value_edit.setText( Edit.dipDirectionToStrike(wp.getDipDir()).get( 0 ) );
            bearingDirection_tradition =  Edit.dipDirectionToStrike(wp.getDipDir()).get( 1 );
            dip_value_edit.setText( String.valueOf( wp.getDipAngle() ) );
            dipDirection_tradition =  Edit.dipDirectionToStrike(wp.getDipDir()).get( 2 );
        }



        // Spinners are matched by the exact stored text; a null value, as on a freshly created
        // row, selects the first entry.
        setSpinnerInitialSelected( spn_pl_ca, arrayAdapter_pl_ca, wp.getCa() );
        setSpinnerInitialSelected( spn_pl_condition, arrayAdapter_pl_condition, wp.getPlCon() );
        setSpinnerInitialSelected( spn_pl_extend, arrayAdapter_pl_extend, wp.getPlExtend() );
        setSpinnerInitialSelected( spn_pl_space, arrayAdapter_pl_space, wp.getPlspace() );
        setSpinnerInitialSelected( spn_bearing, arrayAdapter_bearing, bearingDirection_tradition );
        setSpinnerInitialSelected( spn_dip, arrayAdapter_dip, dipDirection_tradition );

    }


    /**
     * 將view的值設定到資料庫
     */
    private void setViewValueToDatabase() {
        // Copies the form into the row whose id is shown. Every caller runs checkInputValue first,
        // and it rejects an empty bearing and a dip of 0 (which empty text counts as), so the
        // parseInt calls here receive digits.
        wp_name = wp_name_edit.getText().toString();
        value_id = Integer.parseInt( id_textview.getText().toString() );
        dateTime = datetime_textview.getText().toString();

        value_bearing = bearing_value_edit.getText().toString();
        value_dipAngle = Integer.parseInt( dip_value_edit.getText().toString() );

        bearingDirection_tradition =  spn_bearing.getSelectedItem().toString();
        dipDirection_tradition =  spn_dip.getSelectedItem().toString();

        // Example: bearing 30 with side E and quadrant S gives 90 + 30 = 120.
        value_dipDirection = Edit.strikeToDipDirection( value_bearing,bearingDirection_tradition, dipDirection_tradition );


        value_pl_ca = spn_pl_ca.getSelectedItem().toString();
        value_pl_extend = spn_pl_extend.getSelectedItem().toString();
        value_pl_space = spn_pl_space.getSelectedItem().toString();
        value_pl_condition = spn_pl_condition.getSelectedItem().toString();
        // A fresh object written with update(id) changes only the fields set on it, so the row's
        // longitude, latitude and datetime stay as they were.
        Wp wp = new Wp();
        wp.setName( wp_name );
        // LitePal's update skips fields that hold their default value, so a dip direction of 0 has
        // to go through setToDefault. Bearing 90 with side W and quadrant N, for example, converts
        // to 0.
        if (value_dipDirection==0){wp.setToDefault( "dipDir" );}else wp.setDipDir( value_dipDirection );
        wp.setDipAngle( value_dipAngle );
        wp.setPlCon( value_pl_condition );
        wp.setCa( value_pl_ca );
        wp.setPlExtend( value_pl_extend );
        wp.setPlspace( value_pl_space );
        wp.update( value_id );
    }

    /**
     * 設定View為空白值
     */
    private void setViewToNone() {
        // Clears the form but leaves the name field. The empty id text then marks that no record
        // is loaded, so add creates a blank row without validating, while delete and stereonet
        // only show a toast.
        id_textview.setText( "" );
        datetime_textview.setText( "" );
        bearing_value_edit.setText( "" );
        dip_value_edit.setText( "" );
        spn_bearing.setSelection( 0 );
        spn_dip.setSelection( 0 );
        spn_pl_ca.setSelection( 0 );
        spn_pl_extend.setSelection( 0 );
        spn_pl_space.setSelection( 0 );
        spn_pl_condition.setSelection( 0 );
    }


    /**
     * 走向傳統方向（北南東西）之傾向轉換方法
     * @param DipDirection : 傾向值
     */
    protected static List<String> dipDirectionToStrike(int DipDirection){


        // Letters follow the default locale: Chinese characters for zh-TW and zh-HK, N/E/S/W
        // otherwise. strikeToDipDirection applies the same test, so a value converted one way
        // converts back within the same locale.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage() + "-" + locale.getCountry();

        String north,east,south,west;
        if ( language.equals( "zh-TW" ) || language.equals( "zh-HK" ) ) {

            north = "北";
            east = "東";
            south = "南";
            west = "西";

        }else {
            north = "N";
            east = "E";
            south = "S";
            west = "W";
        }


        // Result layout: index 0 is the strike bearing as text (0 to 90), index 1 the strike side,
        // and index 2 the dip quadrant. An input outside 0 to 359 matches no branch and leaves all
        // three entries empty.
        List<String> strike = new ArrayList<String>();
        String Bearing = new String();
        String Bearing_Direction_tradition = new String(), Dip_Direction_tradition = new String();


        // Each 45-degree band picks the strike side and the quadrant the dip leans to. Example:
        // 120 falls in 90 to 134, giving bearing 120 − 90 = 30, side E and quadrant E.
        if (DipDirection>=90 && DipDirection<135) {
            Bearing_Direction_tradition = east;
            Bearing = String.valueOf( DipDirection - 90 );
            Dip_Direction_tradition = east;}

        else if (DipDirection>=135 && DipDirection<180) {
            // Example: 150 gives bearing 60, side E and quadrant S.
            Bearing_Direction_tradition = east;
            Bearing = String.valueOf( DipDirection - 90 );
            Dip_Direction_tradition = south;}


        else if (DipDirection>=180 && DipDirection<225) {
            // Example: 200 gives bearing 270 − 200 = 70, side W and quadrant S.
            Bearing_Direction_tradition = west;
            Bearing = String.valueOf( 270-DipDirection);
            Dip_Direction_tradition = south;}


        else if (DipDirection>=225 && DipDirection<270){
            Bearing_Direction_tradition = west;
            Bearing = String.valueOf(270- DipDirection);
            Dip_Direction_tradition = west;}


        else if (DipDirection>=270 && DipDirection<315) {
            // Example: 300 gives bearing 300 − 270 = 30, side E and quadrant W.
            Bearing_Direction_tradition = east;
            Bearing = String.valueOf( DipDirection - 270 );
            Dip_Direction_tradition = west;}


        else if (DipDirection>=315 && DipDirection<360){
            Bearing_Direction_tradition = east;
            Bearing = String.valueOf( DipDirection - 270 );
            Dip_Direction_tradition = north;}


        else if (DipDirection>=0 && DipDirection<45) {
            // Example: 0 gives bearing 90, side W and quadrant N; 44 gives bearing 46 with the
            // same letters.
            Bearing_Direction_tradition = west;
            Bearing = String.valueOf( 90-DipDirection );
            Dip_Direction_tradition = north;
        }
        else if (DipDirection>=45 && DipDirection<90){
            Bearing_Direction_tradition = west;
            Bearing = String.valueOf( 90-DipDirection );
            Dip_Direction_tradition = east;}

        strike.add(Bearing);
        strike.add(Bearing_Direction_tradition);
        strike.add(Dip_Direction_tradition);

        return strike;


    }

    /**
     * 傳統方向（北南東西）傾向轉換至傾向值方法
     * @param Bearing : 走向值, Bearing_tradition: 走向東西分量, Dip_tradition: 傾向方位
     */
    protected static int strikeToDipDirection(String Bearing, String Bearing_tradition,String Dip_tradition){

        // Inverts dipDirectionToStrike. The side and quadrant are compared with the locale's
        // letters, and the bearing is then added to or subtracted from 90 or 270.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage() + "-" + locale.getCountry();
        String north,east,south,west;
        if ( language.equals( "zh-TW" ) || language.equals( "zh-HK" ) ) {

            north = "北";
            east = "東";
            south = "南";
            west = "西";

        }else {
            north = "N";
            east = "E";
            south = "S";
            west = "W";
        }

        // Any side other than the west letter takes the east branch. The bearing must be integer
        // text; parseInt throws on empty text, which checkInputValue rules out before any save.
        int dipDirection=0;

        // Example: W, 70, S gives 270 − 70 = 200, and W, 45, E gives 90 − 45 = 45.
        if (Bearing_tradition.equals(west)) {
            if (Dip_tradition.equals( north )||Dip_tradition.equals( east )){
                dipDirection = 90- Integer.parseInt(Bearing);}
            else dipDirection = 270- Integer.parseInt(Bearing);
        }

        else {
            // Example: E, 30, S gives 90 + 30 = 120. E, 60, N gives (270 + 60) % 360 = 330, and E,
            // 90, N wraps to 0 rather than 360.
            if (Dip_tradition.equals( south )||Dip_tradition.equals( east ))
                dipDirection = 90+ Integer.parseInt(Bearing);
            else dipDirection = (270 + Integer.parseInt(Bearing))%360;

        }

        return dipDirection;
    }

    /**
     * 設定Spinner項目之初步選項值
     */
    private void setSpinnerInitialSelected(Spinner spinner, ArrayAdapter<CharSequence> arrayAdapter, String DefaultValue) {
        // ArrayAdapter.getPosition returns −1 for text that is not in the array, so the value must
        // match an entry of the spinner's string-array resource exactly.
        if (DefaultValue != null) {
            spinner.setSelection( arrayAdapter.getPosition( DefaultValue ) );
        } else {
            spinner.setSelection( 0 );
        }
    }

    /**
     * 設定listener於畫面元件
     */
    private void processViews() {
        // Binds the views and installs every button, spinner and text listener. onCreate calls
        // this before loading any data, because the loaders use these fields.
        wp_name_edit = (EditText) findViewById( R.id.wp_name );
        bearing_value_edit = (EditText) findViewById( R.id.bearing_value );
        dip_value_edit = (EditText) findViewById( R.id.dip_angle_value );
        datetime_textview = (TextView) findViewById( R.id.date_time );
        id_textview = (TextView) findViewById( R.id.data_id );
        items_list_view = (RecyclerView) findViewById( R.id.wp_dataset_list );

        imgBtn_compass = (ImageButton) findViewById( R.id.imgBtn_compass );

        /** Button listener */
        Button add_set = (Button) findViewById( R.id.add_set );
        add_set.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a record loaded, add validates and saves the form into that record first.
                // It then creates a new row with the same name, the incoming coordinates and the
                // current time, and loads it; the new row's zero dip values make the form show
                // empty fields for the next measurement.
                if (!id_textview.getText().toString().equals( "" )) {

                    if (checkInputValue()) {

                        // When Input.checkDipDirection returns false for the bearing text and the
                        // selected quadrant, nothing is saved and only the dialog below is shown.
                        if (Input.checkDipDirection( bearing_value_edit.getText().toString(), spn_dip.getSelectedItem().toString() )){

                            // If the name still equals the last saved name, the rows are left as
                            // named; otherwise the else branch renames them all before saving.
                            if (wp_name_edit.getText().toString().equals( wp_name_beforeChange )) {
                                //無須執行資料修改


                                setViewValueToDatabase();
                                Calendar cal = Calendar.getInstance();

                                Wp wp = new Wp();
                                wp.setName(wp_name_edit.getText().toString());
                                wp.setLongitude(wpFromMap_longitude);
                                wp.setLatitude(wpFromMap_latitude);
                                // "kk" gives the hour as 0-23 in android.text.format.DateFormat, as "HH" does.
                                wp.setDatetime(android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss", cal.getTime()).toString());
                                // The id read after save is used to reload the stored row, which
                                // leaves the id TextView pointing at the new record for later
                                // updates and deletes.
                                wp.save();
                                int id = wp.getId();

                                //先把剛剛新增的資料顯示上去

                                setDatabaseValueToView(id);
                                //點位資訊清單存入最新調查資訊
                                writeAttitudeToInvPt( String.valueOf( wp_name_edit.getText() ) );
                                //刷新顯示清單
                                initialDataList();
                                Toast.makeText( Edit.this, getString( R.string.input_msg_addNewAttitude ), Toast.LENGTH_SHORT ).show();

                            }
                            else{

                                //執行資料修改
                                Wp updateWpName = new Wp();
                                updateWpName.setName(wp_name_edit.getText().toString());
                                // updateAll with a name condition renames every row of the point
                                // at once. wp_name_beforeChange then moves to the new name, so
                                // later saves do not rename again.
                                updateWpName.updateAll("name = ?",wp_name_beforeChange);
                                //此舉正式對資料庫進行修改
                                wp_name_beforeChange = wp_name_edit.getText().toString();
                                setViewValueToDatabase();
                                Calendar cal = Calendar.getInstance();
                                Wp wp = new Wp();
                                wp.setName(wp_name_edit.getText().toString());
                                wp.setLongitude(wpFromMap_longitude);
                                wp.setLatitude(wpFromMap_latitude);
                                wp.setDatetime(android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss", cal.getTime()).toString());
                                wp.save();
                                int id = wp.getId();

                                //先把剛剛新增的資料顯示上去
                                setDatabaseValueToView(id);

                                //點位資訊清單存入最新調查資訊
                                writeAttitudeToInvPt( String.valueOf( wp_name_edit.getText() ) );
                                //刷新顯示清單
                                initialDataList();
                                Toast.makeText( Edit.this, getString( R.string.input_msg_addNewAttitude ), Toast.LENGTH_SHORT ).show();

                            }

                        } else {

                            new AlertDialog.Builder( Edit.this, android.R.style.Theme_Material_Dialog_Alert )
                                    .setTitle( getString( R.string.input_da_notice ) )
                                    .setMessage( getString( R.string.input_da_wrongDipDirection ) )
                                    .show();

                        }


                    }
                } else {
                    // With no record loaded, nothing is saved and the form is not validated; a
                    // blank row is created at once and becomes the loaded record.
                    Calendar cal = Calendar.getInstance();
                    Wp wp = new Wp();
                    wp.setName(wp_name_edit.getText().toString());
                    wp.setLongitude(wpFromMap_longitude);
                    wp.setLatitude(wpFromMap_latitude);
                    wp.setDatetime(android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss", cal.getTime()).toString());
                    wp.save();
                    int id = wp.getId();

                    //先把剛剛新增的資料顯示上去
                    setDatabaseValueToView(id);

                    //點位資訊清單存入最新調查資訊
                    writeAttitudeToInvPt( String.valueOf( wp_name_edit.getText() ) );

                    //刷新顯示清單
                    initialDataList();
                    Toast.makeText( Edit.this, getString( R.string.input_msg_addNewAttitude ), Toast.LENGTH_SHORT ).show();

                }
            }
        } );
        Button update_set = (Button) findViewById( R.id.update_set );
        update_set.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation runs before the id check, so with an empty form the invalid-value
                // dialog appears rather than the no-data toast.
                if (checkInputValue()) {

                    if (Input.checkDipDirection( bearing_value_edit.getText().toString(), spn_dip.getSelectedItem().toString() )){

                        if (!id_textview.getText().toString().equals( "" )){


                            if (wp_name_edit.getText().toString().equals( wp_name_beforeChange )) {
                                //無須執行資料修改

                                setViewValueToDatabase();

                                //點位資訊清單存入最新調查資訊
                                writeAttitudeToInvPt( String.valueOf( wp_name_edit.getText() ) );
                                //刷新顯示清單
                                initialDataList();
                                // Update writes only into the loaded row; unlike add, it creates
                                // no new row.
                                Toast.makeText( Edit.this, getString( R.string.Edit_msg_dataUpdate ), Toast.LENGTH_SHORT ).show();

                            }
                            else{

                                //執行資料修改
                                Wp updateWpName = new Wp();
                                updateWpName.setName(wp_name_edit.getText().toString());
                                updateWpName.updateAll("name = ?",wp_name_beforeChange);
                                //此舉正式對資料庫進行修改

                                wp_name_beforeChange = wp_name_edit.getText().toString();
                                setViewValueToDatabase();
                                //點位資訊清單存入最新調查資訊
                                writeAttitudeToInvPt( String.valueOf( wp_name_edit.getText() ) );
                                //刷新顯示清單
                                initialDataList();
                                Toast.makeText( Edit.this, getString( R.string.Edit_msg_dataUpdate ), Toast.LENGTH_SHORT ).show();

                            }
                        }
                        else {
                            Toast.makeText( Edit.this, getString( R.string.Edit_msg_noDataToUpdate ), Toast.LENGTH_SHORT ).show();
                        }


                    } else {

                        new AlertDialog.Builder( Edit.this, android.R.style.Theme_Material_Dialog_Alert )
                                .setTitle( getString( R.string.input_da_notice ) )
                                .setMessage( getString( R.string.input_da_wrongDipDirection ) )
                                .show();

                    }


                }


            }
        } );
        Button delete_set = (Button) findViewById( R.id.delete_set );
        delete_set.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delete asks for confirmation. On OK the loaded row is removed, the list and
                // InvPt summary are rebuilt from what remains, and the newest remaining row of the
                // same name is loaded, or the form is cleared when none remain.
                if (!id_textview.getText().toString().equals( "" )) {

                    new android.support.v7.app.AlertDialog.Builder( Edit.this, android.R.style.Theme_Material_Dialog_Alert )
                            .setTitle( getString( R.string.map_da_confirm ) )
                            .setMessage( getString( R.string.Edit_msg_deleteAttitudeCheck ) )
                            .setPositiveButton( R.string.map_da_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    int id = Integer.parseInt( id_textview.getText().toString() );
                                    String name = wp_name_edit.getText().toString();

                                    DataSupport.delete( Wp.class, id );

                                    // Ordering by id descending puts the most recently created
                                    // remaining row at index 0.
                                    List<Wp> wpItems2 = DataSupport.select( "name" )
                                            .where( "name = ?", name )
                                            .order( "id desc" )
                                            .find( Wp.class );

                                    initialDataList();
                                    // The summary is refreshed after the delete, so the deleted
                                    // attitude drops out of it; a category with no rows left has
                                    // its columns reset to defaults.
                                    writeAttitudeToInvPt( String.valueOf( wp_name_edit.getText() ) );
                                    if (wpItems2.size() > 0) {
                                        setDatabaseValueToView( wpItems2.get( 0 ).getId() );
                                    } else {
                                        setViewToNone();
                                    }


                                }
                            } )
                            .setNegativeButton( R.string.map_da_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            } )
                            .show();


                } else {
                    Toast.makeText( Edit.this, getString( R.string.Edit_msg_noDataToDelete ), Toast.LENGTH_SHORT ).show();
                }
            }
        } );
        Button btn_stereonet = (Button) findViewById( R.id.btn_stereonet );
        btn_stereonet.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stereonet needs a loaded, valid record. The form is saved and the list refreshed
                // before Stereonet starts with the point name and project name as extras.
                if (!id_textview.getText().toString().equals( "" )) {

                    if (checkInputValue()) {

                        if (Input.checkDipDirection( bearing_value_edit.getText().toString(), spn_dip.getSelectedItem().toString() )) {

                            setViewValueToDatabase();
                            //刷新顯示清單
                            initialDataList();

                            Intent intent = new Intent( Edit.this, Stereonet.class );
                            intent.putExtra( "wp_name", wpFromMap_name );
                            intent.putExtra( "project_name", projectName3 );
                            startActivity( intent );

                        } else {

                            new AlertDialog.Builder( Edit.this, android.R.style.Theme_Material_Dialog_Alert )
                                    .setTitle( getString( R.string.input_da_notice ) )
                                    .setMessage( getString( R.string.input_da_wrongDipDirection ) )
                                    .show();

                        }


                    }


                } else {
                    Toast.makeText( Edit.this, getString( R.string.Edit_msg_noDataToStereo ), Toast.LENGTH_SHORT ).show();
                }
            }
        } );

        spn_bearing = (Spinner) findViewById( R.id.bearing_spinner );
        // Bearing entries come from R.array.bearing_selection; they must contain the side letters
        // that dipDirectionToStrike produces for the current locale, or loading a record cannot
        // select them.
        arrayAdapter_bearing = ArrayAdapter.createFromResource( this, R.array.bearing_selection, R.layout.edit_spinner_select );
        arrayAdapter_bearing.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spn_bearing.setAdapter( arrayAdapter_bearing );
        spn_bearing.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the side field in step with the spinner; onActivityResult also sets this
                // field directly before selecting the matching entry.
                bearingDirection_tradition = spn_bearing.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }

        } );
        spn_dip = (Spinner) findViewById( R.id.dip_spinner );
        // Quadrant entries come from R.array.dip_selection and must likewise hold the quadrant
        // letters produced for the current locale.
        arrayAdapter_dip = ArrayAdapter.createFromResource( this, R.array.dip_selection, R.layout.edit_spinner_select );
        arrayAdapter_dip.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spn_dip.setAdapter( arrayAdapter_dip );
        spn_dip.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dipDirection_tradition =  spn_dip.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }

        } );

        spn_pl_ca = (Spinner) findViewById( R.id.plane_CA_spinner );
        // The category text chosen here is stored through setCa and later matched by the "ca = ?"
        // queries in writeAttitudeToInvPt against the Edit_ctr_* strings.
        arrayAdapter_pl_ca = ArrayAdapter.createFromResource( this, R.array.plane_CA_selection, R.layout.edit_spinner_select );
        arrayAdapter_pl_ca.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spn_pl_ca.setAdapter( arrayAdapter_pl_ca );
        spn_pl_ca.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                value_pl_ca = spn_pl_ca.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }

        } );
        spn_pl_extend = (Spinner) findViewById( R.id.plane_extend_spinner );
        arrayAdapter_pl_extend = ArrayAdapter.createFromResource( this, R.array.plane_extend_selection, R.layout.edit_spinner_select );
        arrayAdapter_pl_extend.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spn_pl_extend.setAdapter( arrayAdapter_pl_extend );
        spn_pl_extend.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                value_pl_extend = spn_pl_extend.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }

        } );
        spn_pl_space = (Spinner) findViewById( R.id.plane_space_spinner );
        arrayAdapter_pl_space = ArrayAdapter.createFromResource( this, R.array.plane_space_selection, R.layout.edit_spinner_select );
        arrayAdapter_pl_space.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spn_pl_space.setAdapter( arrayAdapter_pl_space );
        spn_pl_space.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                value_pl_space = spn_pl_space.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }

        } );
        spn_pl_condition = (Spinner) findViewById( R.id.plane_condition_spinner );
        arrayAdapter_pl_condition = ArrayAdapter.createFromResource( this, R.array.plane_condition_selection, R.layout.edit_spinner_select );
        arrayAdapter_pl_condition.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spn_pl_condition.setAdapter( arrayAdapter_pl_condition );
        spn_pl_condition.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                value_pl_condition = spn_pl_condition.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }

        } );

        wp_name_edit.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit that makes the name differ from wpFromMap_name is undone at once, with
                // a toast. The setText call fires this watcher again, but the text then equals the
                // name, so the branch does not repeat.
                if (!s.toString().equals( wpFromMap_name )) {
                    wp_name_edit.setText( wpFromMap_name );
                    Toast.makeText( Edit.this, getString( R.string.Edit_msg_ptNoRename ), Toast.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }

        } );

        imgBtn_compass.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compass is started for a result under E_COMPASS; its answer fills the bearing,
                // both spinners and the dip angle.
                Intent intent = new Intent( Edit.this , Compass.class );
                Edit.this.startActivityForResult(intent , E_COMPASS) ;

            }
        } );

    } //processViews()結束


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only E_COMPASS results with RESULT_OK are used. The dip direction and dip arrive as
        // strings, so a returned "330" becomes bearing 60, side E and quadrant N. The form is only
        // filled here; a later button press or back press saves it.
        switch(requestCode){
            case  E_COMPASS:
                if (resultCode == RESULT_OK){
                    String dipDirection_return = data.getStringExtra( "return dipDirection" );
                    String dip_return = data.getStringExtra( "return dip");
                    List<String> Strike = dipDirectionToStrike(Integer.parseInt( dipDirection_return ));
                    bearing_value_edit.setText( Strike.get( 0 ) );
                    bearingDirection_tradition = Strike.get( 1 );
                    dipDirection_tradition = Strike.get( 2 );

                    setSpinnerInitialSelected( spn_bearing, arrayAdapter_bearing, bearingDirection_tradition );
                    setSpinnerInitialSelected( spn_dip, arrayAdapter_dip, dipDirection_tradition );

                    dip_value_edit.setText(  dip_return );

                }
                break;
            default:
                break;
        }
    }

    /**
     * 檢查輸入值是否合法，不合法時顯示警告
     */
    private boolean checkInputValue() {
        // Empty bearing or dip text counts as 0 here. The check passes only when the name is all
        // digits, the bearing is present and at most 90, and the dip is nonzero and at most 90.
        // For example, bearing 30 with dip 0 fails, while bearing 30 with dip 45 passes.
        String name = wp_name_edit.getText().toString();
        int bearing = bearing_value_edit.getText().toString().equals( "" ) ? 0 : Integer.parseInt( bearing_value_edit.getText().toString() );
        int dip = dip_value_edit.getText().toString().equals( "" ) ? 0 : Integer.parseInt( dip_value_edit.getText().toString() );


        if (!(isNumeric( name ) && bearing <= 90 && dip <= 90 && !bearing_value_edit.getText().toString().equals( "" ) && dip != 0)) {
            new android.support.v7.app.AlertDialog.Builder( Edit.this, android.R.style.Theme_Material_Dialog_Alert )
                    .setTitle( getString( R.string.map_da_warn ) )
                    .setMessage( getString( R.string.Edit_da_wrongValue ) )
                    .show();
            return false;
        } else {
            return true;
        }

    }

    public static boolean isNumeric(String str) {
        // matches() requires the whole string to be digits: "0123" passes and "A1" fails. The
        // empty string also passes, because the pattern allows zero digits.
        Pattern pattern = Pattern.compile( "[0-9]*" );
        return pattern.matcher( str ).matches();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a loaded record saves it and updates the summary before finishing. If
        // validation fails, a dialog shows and the activity stays open. With no record loaded, it
        // finishes without saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!id_textview.getText().toString().equals("")) {


                if (checkInputValue()) {

                    if (Input.checkDipDirection( bearing_value_edit.getText().toString(), spn_dip.getSelectedItem().toString() )){

                        setViewValueToDatabase();
                        //點位資訊清單存入最新調查資訊
                        writeAttitudeToInvPt( String.valueOf( wp_name_edit.getText() ) );

                        finish();

                    } else {

                        new AlertDialog.Builder( Edit.this, android.R.style.Theme_Material_Dialog_Alert )
                                .setTitle( getString( R.string.input_da_notice ) )
                                .setMessage( getString( R.string.input_da_wrongDipDirection ) )
                                .show();

                    }


                }
            } else {
                finish();
            }
        }
        // Back is consumed here; every other key goes on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown( keyCode, event );
    }

    /**
     * 一部分功能需要清單，故於此進行清單初始化，以利調用
     */
    private void initialDataList() {

        // Rows are selected by the text now in the name field, and a new layout manager and
        // adapter are built on each call, so the list shows the database as it is at call time.
        wpItems = DataSupport.where( "name = ?", wp_name_edit.getText().toString() )
                .find( Wp.class );

        rLayoutManager = new LinearLayoutManager( Edit.this );
        items_list_view.setLayoutManager( rLayoutManager );
        // The anonymous WpAdapter subclass adds a click listener to each bound row's root view,
        // capturing the position it was bound at.
        wpAdapter = new WpAdapter( wpItems, Edit.this ) {
            @Override
            public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                super.onBindViewHolder( viewHolder, position );

                viewHolder.rootView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkInputValue()) {

                            if (Input.checkDipDirection( bearing_value_edit.getText().toString(), spn_dip.getSelectedItem().toString() )) {

                                // Clicking a row saves the current form first, then loads the
                                // clicked record. Wp does not override equals, so the re-queried
                                // list never equals wpItems and the list is always rebuilt, then
                                // scrolled back to the clicked position.
                                setViewValueToDatabase();
                                //點位資訊清單存入最新調查資訊
                                writeAttitudeToInvPt( String.valueOf( wp_name_edit.getText() ) );
                                // wpItems is read through the field, so a click uses the list from
                                // the latest initialDataList call.
                                Wp clickWp = wpItems.get( position );
                                setDatabaseValueToView( clickWp.getId() );
                                List<Wp> wpItems2 = DataSupport.where( "name = ?", wp_name_edit.getText().toString() ).find( Wp.class );
                                if (!wpItems2.equals( wpItems )) {
                                    initialDataList();
                                    items_list_view.scrollToPosition( position );
                                }

                            } else {

                                new AlertDialog.Builder( Edit.this, android.R.style.Theme_Material_Dialog_Alert )
                                        .setTitle( getString( R.string.input_da_notice ) )
                                        .setMessage( getString( R.string.input_da_wrongDipDirection ) )
                                        .show();

                            }


                        }
                    }
                } );
            }

        };
        items_list_view.setAdapter( wpAdapter );
    }

    /**
     * 將最近一次編輯之調查資訊紀錄於詳細資訊列表,
     * 面判釋:層面,地理圖:層面傾傾向角,第一主要節理(節理1,有限制點位數);尚有2&3號
     * 第二主要節理(地理圖:節理2,有限制點位數);尚有3號
     * 第三主要節理(地理圖:節理3,有限制點位數)
     * 劈理(地理圖:劈理1,有限制點位數);尚有2&3號
     * 片理(地理圖:片理,有限制點位數);尚有2&3號
     */
    private void writeAttitudeToInvPt(String name) {
        // Each query picks this point's rows of one category, newest (highest id) first. Bedding
        // and fault take one row each; joint, cleavage and schistosity take up to three.
        List<Wp> wpAtt_bedding = DataSupport.where( "name = ? and ca = ?", name, getString( R.string.Edit_ctr_bedding ) ).order( "id desc" ).limit( 1 ).find( Wp.class );
        List<Wp> wpAtt_fault = DataSupport.where( "name = ? and ca = ?", name, getString( R.string.Edit_ctr_fault ) ).order( "id desc" ).limit( 1 ).find( Wp.class );
        List<Wp> wpAtt_joint = DataSupport.where( "name = ? and ca = ?", name, getString( R.string.Edit_ctr_joint ) ).order( "id desc" ).limit( 3 ).find( Wp.class );
        List<Wp> wpAtt_cleavage = DataSupport.where( "name = ? and ca = ?", name, getString( R.string.Edit_ctr_cleavage ) ).order( "id desc" ).limit( 3 ).find( Wp.class );
        List<Wp> wpAtt_schistosity = DataSupport.where( "name = ? and ca = ?", name, getString( R.string.Edit_ctr_schistosity ) ).order( "id desc" ).limit( 3 ).find( Wp.class );

        // One InvPt object collects the values for every group, so anything set for an earlier
        // group is still set on it when a later group calls updateAll.
        InvPt pointInfo = new InvPt();


        // The InvPt row keyed by this survey number gets the newest (highest id) bedding attitude,
        // and the joint, cleavage and schistosity slots the newest three, newest first. With no
        // match, both of its columns are reset to defaults, so a deleted record does not leave
        // stale values behind.
        if (wpAtt_bedding.size() == 1) {
            // LitePal's update skips fields that hold their default value, so a dip direction of 0
            // is written with setToDefault rather than the setter.
            if (wpAtt_bedding.get( 0 ).getDipDir() == 0) {
                pointInfo.setToDefault("層面傾向");
            } else
                pointInfo.set層面傾向( wpAtt_bedding.get( 0 ).getDipDir() );
            pointInfo.set層面傾角( wpAtt_bedding.get( 0 ).getDipAngle() );
            pointInfo.updateAll( "調查流水號 = ?", name );
        } else {
            pointInfo.setToDefault("層面傾向");
            pointInfo.setToDefault("層面傾角");
            pointInfo.updateAll( "調查流水號 = ?", name );
        }
        // The fault attitude follows the same rule as bedding: the newest one is copied, or both
        // columns are reset when none exists.
        if (wpAtt_fault.size() == 1) {
            if (wpAtt_fault.get( 0 ).getDipDir() == 0) {
                pointInfo.setToDefault("次斷層傾向");
            } else
                pointInfo.set次斷層傾向( wpAtt_fault.get( 0 ).getDipDir() );
            pointInfo.set次斷層傾角( wpAtt_fault.get( 0 ).getDipAngle() );
            pointInfo.updateAll( "調查流水號 = ?", name );
        } else {
            pointInfo.setToDefault("次斷層傾向");
            pointInfo.setToDefault("次斷層傾角");
            pointInfo.updateAll( "調查流水號 = ?", name );
        }
        // Slot 1 takes the newest joint, slot 2 the next and slot 3 the oldest of the three, and
        // slots without a row are reset. Example: joint rows with ids 12 and 7 fill slot 1 from id
        // 12 and slot 2 from id 7, and clear slot 3.
        switch (wpAtt_joint.size()) {

            case 1:
                if (wpAtt_joint.get( 0 ).getDipDir() == 0) {
                    pointInfo.setToDefault("節理1傾向");
                } else
                    pointInfo.set節理1傾向( wpAtt_joint.get( 0 ).getDipDir() );
                pointInfo.set節理1傾角( wpAtt_joint.get( 0 ).getDipAngle() );

                pointInfo.setToDefault("節理2傾向");
                pointInfo.setToDefault("節理2傾角");
                pointInfo.setToDefault("節理3傾向");
                pointInfo.setToDefault("節理3傾角");

                pointInfo.updateAll( "調查流水號 = ?", name );
                break;
            case 2:
                if (wpAtt_joint.get( 0 ).getDipDir() == 0) {
                    pointInfo.setToDefault("節理1傾向");
                } else
                    pointInfo.set節理1傾向( wpAtt_joint.get( 0 ).getDipDir() );


                if (wpAtt_joint.get( 1 ).getDipDir() == 0) {
                    pointInfo.setToDefault("節理2傾向");
                } else
                    pointInfo.set節理2傾向( wpAtt_joint.get( 1 ).getDipDir() );


                pointInfo.set節理1傾角( wpAtt_joint.get( 0 ).getDipAngle() );
                pointInfo.set節理2傾角( wpAtt_joint.get( 1 ).getDipAngle() );

                pointInfo.setToDefault("節理3傾向");
                pointInfo.setToDefault("節理3傾角");
                pointInfo.updateAll( "調查流水號 = ?", name );
                break;

            case 3:
                if (wpAtt_joint.get( 0 ).getDipDir() == 0) {
                    pointInfo.setToDefault("節理1傾向");
                } else
                    pointInfo.set節理1傾向( wpAtt_joint.get( 0 ).getDipDir() );

                if (wpAtt_joint.get( 1 ).getDipDir() == 0) {
                    pointInfo.setToDefault("節理2傾向");
                } else
                    pointInfo.set節理2傾向( wpAtt_joint.get( 1 ).getDipDir() );

                if (wpAtt_joint.get( 2 ).getDipDir() == 0) {
                    pointInfo.setToDefault("節理3傾向");
                } else
                    pointInfo.set節理3傾向( wpAtt_joint.get( 2 ).getDipDir() );

                pointInfo.set節理1傾角( wpAtt_joint.get( 0 ).getDipAngle() );
                pointInfo.set節理2傾角( wpAtt_joint.get( 1 ).getDipAngle() );
                pointInfo.set節理3傾角( wpAtt_joint.get( 2 ).getDipAngle() );
                pointInfo.updateAll( "調查流水號 = ?", name );
                break;

            // Reached only with zero joint rows, since the limit of 3 keeps the size between 0 and
            // 3.
            default:

                pointInfo.setToDefault("節理1傾向");
                pointInfo.setToDefault("節理1傾角");
                pointInfo.setToDefault("節理2傾向");
                pointInfo.setToDefault("節理2傾角");
                pointInfo.setToDefault("節理3傾向");
                pointInfo.setToDefault("節理3傾角");

                pointInfo.updateAll( "調查流水號 = ?", name );
                break;
        }

        // Cleavage slots are filled the same way as the joint slots, newest first.
        switch (wpAtt_cleavage.size()) {

            case 1:
                if (wpAtt_cleavage.get( 0 ).getDipDir() == 0) {
                    pointInfo.setToDefault("劈理1傾向");
                } else
                    pointInfo.set劈理1傾向( wpAtt_cleavage.get( 0 ).getDipDir() );
                pointInfo.set劈理1傾角( wpAtt_cleavage.get( 0 ).getDipAngle() );

                pointInfo.setToDefault("劈理2傾向");
                pointInfo.setToDefault("劈理2傾角");
                pointInfo.setToDefault("劈理3傾向");
                pointInfo.setToDefault("劈理3傾角");

                pointInfo.updateAll( "調查流水號 = ?", name );
                break;
            case 2:
                if (wpAtt_cleavage.get( 0 ).getDipDir() == 0) {
                    pointInfo.setToDefault("劈理1傾向");
                } else
                    pointInfo.set劈理1傾向( wpAtt_cleavage.get( 0 ).getDipDir() );
                if (wpAtt_cleavage.get( 1 ).getDipDir() == 0) {
                    pointInfo.setToDefault("劈理2傾向");
                } else
                    pointInfo.set劈理2傾向( wpAtt_cleavage.get( 1 ).getDipDir() );

                pointInfo.set劈理1傾角( wpAtt_cleavage.get( 0 ).getDipAngle() );
                pointInfo.set劈理2傾角( wpAtt_cleavage.get( 1 ).getDipAngle() );

                pointInfo.setToDefault("劈理3傾向");
                pointInfo.setToDefault("劈理3傾角");
                pointInfo.updateAll( "調查流水號 = ?", name );
                break;
            case 3:
                if (wpAtt_cleavage.get( 0 ).getDipDir() == 0) {
                    pointInfo.setToDefault("劈理1傾向");
                } else
                    pointInfo.set劈理1傾向( wpAtt_cleavage.get( 0 ).getDipDir() );
                if (wpAtt_cleavage.get( 1 ).getDipDir() == 0) {
                    pointInfo.setToDefault("劈理2傾向");
                } else
                    pointInfo.set劈理2傾向( wpAtt_cleavage.get( 1 ).getDipDir() );
                if (wpAtt_cleavage.get( 2 ).getDipDir() == 0) {
                    pointInfo.setToDefault("劈理3傾向");
                } else
                    pointInfo.set劈理3傾向( wpAtt_cleavage.get( 2 ).getDipDir() );

                pointInfo.set劈理1傾角( wpAtt_cleavage.get( 0 ).getDipAngle() );
                pointInfo.set劈理2傾角( wpAtt_cleavage.get( 1 ).getDipAngle() );
                pointInfo.set劈理3傾角( wpAtt_cleavage.get( 2 ).getDipAngle() );
                pointInfo.updateAll( "調查流水號 = ?", name );
                break;

            // Zero cleavage rows, for example after the last one is deleted, clear all three
            // cleavage slots.
            default:
                pointInfo.setToDefault("劈理1傾向");
                pointInfo.setToDefault("劈理1傾角");
                pointInfo.setToDefault("劈理2傾向");
                pointInfo.setToDefault("劈理2傾角");
                pointInfo.setToDefault("劈理3傾向");
                pointInfo.setToDefault("劈理3傾角");
                pointInfo.updateAll( "調查流水號 = ?", name );
                break;
        }

        // Schistosity slots are filled the same way as the joint slots, newest first.
        switch (wpAtt_schistosity.size()) {

            case 1:
                if (wpAtt_schistosity.get( 0 ).getDipDir() == 0) {
                    pointInfo.setToDefault("片理1傾向");
                } else
                    pointInfo.set片理1傾向( wpAtt_schistosity.get( 0 ).getDipDir() );
                pointInfo.set片理1傾角( wpAtt_schistosity.get( 0 ).getDipAngle() );

                pointInfo.setToDefault("片理2傾向");
                pointInfo.setToDefault("片理2傾角");
                pointInfo.setToDefault("片理3傾向");
                pointInfo.setToDefault("片理3傾角");

                pointInfo.updateAll( "調查流水號 = ?", name );
                break;
            case 2:
                if (wpAtt_schistosity.get( 0 ).getDipDir() == 0) {
                    pointInfo.setToDefault("片理1傾向");
                } else
                    pointInfo.set片理1傾向( wpAtt_schistosity.get( 0 ).getDipDir() );
                if (wpAtt_schistosity.get( 1 ).getDipDir() == 0) {
                    pointInfo.setToDefault("片理2傾向");
                } else
                    pointInfo.set片理2傾向( wpAtt_schistosity.get( 1 ).getDipDir() );

                pointInfo.set片理1傾角( wpAtt_schistosity.get( 0 ).getDipAngle() );
                pointInfo.set片理2傾角( wpAtt_schistosity.get( 1 ).getDipAngle() );

                pointInfo.setToDefault("片理3傾向");
                pointInfo.setToDefault("片理3傾角");
                pointInfo.updateAll( "調查流水號 = ?", name );
                break;
            case 3:
                if (wpAtt_schistosity.get( 0 ).getDipDir() == 0) {
                    pointInfo.setToDefault("片理1傾向");
                } else
                    pointInfo.set片理1傾向( wpAtt_schistosity.get( 0 ).getDipDir() );
                if (wpAtt_schistosity.get( 1 ).getDipDir() == 0) {
                    pointInfo.setToDefault("片理2傾向");
                } else
                    pointInfo.set片理2傾向( wpAtt_schistosity.get( 1 ).getDipDir() );
                if (wpAtt_schistosity.get( 2 ).getDipDir() == 0) {
                    pointInfo.setToDefault("片理3傾向");
                } else
                    pointInfo.set片理3傾向( wpAtt_schistosity.get( 2 ).getDipDir() );

                pointInfo.set片理1傾角( wpAtt_schistosity.get( 0 ).getDipAngle() );
                pointInfo.set片理2傾角( wpAtt_schistosity.get( 1 ).getDipAngle() );
                pointInfo.set片理3傾角( wpAtt_schistosity.get( 2 ).getDipAngle() );
                pointInfo.updateAll( "調查流水號 = ?", name );
                break;

            // Zero schistosity rows clear all three schistosity slots.
            default:
                pointInfo.setToDefault("片理1傾向");
                pointInfo.setToDefault("片理1傾角");
                pointInfo.setToDefault("片理2傾向");
                pointInfo.setToDefault("片理2傾角");
                pointInfo.setToDefault("片理3傾向");
                pointInfo.setToDefault("片理3傾角");
                pointInfo.updateAll( "調查流水號 = ?", name );
                break;
        }
    }

    private int getPIDFromSharedPreferences() {
        /** 以檔名"data"創建SharedPreferences，參數private代表僅app的程式可以作讀寫 */
        SharedPreferences pref = this.getSharedPreferences( "data", Context.MODE_PRIVATE );
        // Returns the int stored under "PID" in the private "data" preferences, or 0 when that key
        // has never been written.
        return pref.getInt( "PID", 0 );
    }


    /*********************************************************************************************
     * 以下為解決GC造成問題之方法
     *********************************************************************************************/
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys are the ones the restore branch of onCreate reads back. ID holds the id
        // TextView's text, empty when no record is loaded, and the coordinates keep the values
        // that add copies onto new rows.
        super.onSaveInstanceState( savedInstanceState );
        savedInstanceState.putString( "projectName3", projectName3 );
        savedInstanceState.putString( "ID", id_textview.getText().toString() );
        savedInstanceState.putString( "wpFromMap_name", wpFromMap_name );
        savedInstanceState.putString( "wp_name_beforeChange", wp_name_beforeChange );
        savedInstanceState.putDouble( "longitude", wpFromMap_longitude );
        savedInstanceState.putDouble( "latitude", wpFromMap_latitude );


    }
}
