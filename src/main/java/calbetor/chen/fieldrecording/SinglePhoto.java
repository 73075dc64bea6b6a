/*
 * Shows one photo, decoded at half size and turned by its recorded rotation, in a zoomable view
 * with back and delete buttons. The name and path come from ShowPhoto's intent, or from saved
 * state after recreation. A confirmed delete passes ShowPhoto's static photo_CA and deletePhoto to
 * Input.deletePhoto. It then copies three photo-number texts from Input's static fields into the
 * InvPt row whose id Input.ID shows. Finally it returns "yes" with RESULT_OK so that ShowPhoto
 * removes the row.
 */
package calbetor.chen.fieldrecording;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import org.litepal.LitePal;
import org.litepal.LitePalDB;

public class SinglePhoto extends AppCompatActivity {

    private String photoName;
    private String photoPath;
    private ScaleImage singlePhotoScale;

    /**
     * Stays empty until the positive dialog button sets it to "yes"; only then is anything
     * returned.
     */
    private String confirm_deletePhoto = "";
    private Button btn_deletePhoto;
    private Button btn_back;

    private String restorePhotoName, restorePhotoPath;
    private String restoreStatus = "no";

    private LitePalDB currentDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null Bundle means the activity is being recreated, so the saved name and path
        // replace the intent extras.
        if (savedInstanceState != null) {
            restorePhotoName = savedInstanceState.getString("photoName");
            restorePhotoPath = savedInstanceState.getString("photoPath");
            restoreStatus = "yes";
        }

        setContentView(R.layout.activity_single_photo);

        processView();

        // Must follow processView, because it draws into singlePhotoScale.
        initialDataFromShowPhoto();

        processController();

    }

    private void processView(){

        singlePhotoScale = (ScaleImage)findViewById(R.id.scale_img_photo);
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_deletePhoto = (Button)findViewById(R.id.btn_deletePhoto);

    }

    private void processController(){

        // LitePal is switched to the database held by map before any delete can trigger
        // updateDatabase, so the update goes to that database.
        currentDatabase = map.currentDatabase;
        LitePal.use(currentDatabase);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Finishing without setResult returns RESULT_CANCELED, so ShowPhoto keeps the
                // photo in its list.
                finish();

            }

        });

        btn_deletePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(SinglePhoto.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setTitle(getString(R.string.map_da_confirm))
                        .setMessage(getString(R.string.SinglePhoto_da_deletePhotoConfirm))
                        .setPositiveButton(getString(R.string.map_da_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                confirm_deletePhoto = "yes";

                                // The photo to delete comes from ShowPhoto's statics, not from
                                // this activity's photoName and photoPath.
                                Input.deletePhoto(confirm_deletePhoto, ShowPhoto.photo_CA, ShowPhoto.deletePhoto);

                                // Runs after the delete call and copies whatever photo-number
                                // texts Input then holds.
                                updateDatabase();

                                Intent intent = new Intent();
                                intent.putExtra("delete_confirm", confirm_deletePhoto);
                                setResult(RESULT_OK, intent);

                                finish();

                            }

                        })
                        .setNegativeButton(getString(R.string.map_da_cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }

                        }).show();

            }

        });

    }

    private void initialDataFromShowPhoto() {

        if (restoreStatus.equals("no")){

            Intent it = getIntent();
            photoName = it.getStringExtra("photoName");
            photoPath = it.getStringExtra("photoPath");

        }
        else if(restoreStatus.equals("yes")){

            photoName = restorePhotoName;
            photoPath = restorePhotoPath;
            restoreStatus = "no";

        }

        final BitmapFactory.Options options = new BitmapFactory.Options();

        // Halves the width and height, so the image uses about a quarter of the memory; a
        // 4000x3000 file decodes to 2000x1500.
        options.inSampleSize = 2;

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
        // The rotation found for the file is applied before the bitmap reaches the zoomable view.
        int photoDegree = PhotoAdapter.getBitmapDegree(photoPath);
        bitmap = PhotoAdapter.rotateBitmapByDegree(bitmap, photoDegree);

        singlePhotoScale.setmBitmap(bitmap);
        singlePhotoScale.build_image();

    }

    private void updateDatabase(){

        // The new InvPt carries just these three values; update with the parsed Input.ID writes
        // them into the row with that id, and parseInt throws if the text is not an integer.
        InvPt aInvPt = new InvPt();
        aInvPt.set露頭攝編號(String.valueOf(Input.edittext_pic_content.getText()));
        aInvPt.set遠攝1編號(String.valueOf(Input.edittext_pic_Far1_content.getText()));
        aInvPt.set遠攝2編號(String.valueOf(Input.edittext_pic_Far2_content.getText()));
        aInvPt.update(Integer.parseInt(String.valueOf(Input.ID.getText())));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Only the name and path need saving; the values used for deletion stay in ShowPhoto's
        // statics.
        outState.putString("photoName", photoName);
        outState.putString("photoPath", photoPath);

    }

}
