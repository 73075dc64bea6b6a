/*
 * Lists the photos recorded for one survey entry and opens each in SinglePhoto, where it can be
 * deleted. onCreate takes the '、'-joined photo names, photo_CA and the project name from the
 * launching intent, or from saved state after recreation. It turns the names into existing .jpg
 * files and hands them to a PhotoAdapter. A tap stores the photo in the static deletePhoto and its
 * index in delete_item_position. SinglePhoto reads those statics, and its result tells
 * onActivityResult whether to drop the row. onSaveInstanceState writes the current list back in
 * the same joined form.
 */
package calbetor.chen.fieldrecording;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowPhoto extends AppCompatActivity {

    private String photoListFromInput;
    private String project;
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private LinearLayoutManager layoutManager;

    private List<Photo> photoList = new ArrayList<>();

    /**
     * Static so that SinglePhoto can read the photo being viewed; it is set on every tap, before
     * SinglePhoto starts.
     */
    protected static Photo deletePhoto;
    /**
     * Saved across recreation so that a deletion result still removes the right row.
     */
    private int delete_item_position;

    /**
     * Request code that pairs startActivityForResult with the check in onActivityResult.
     */
    private final int DELETE_PHOTO = 100;

    /**
     * Static and read by SinglePhoto when deleting; filled only in initialDataFromInput.
     */
    protected static String photo_CA;
    protected static String confirm_deletePhoto;
    private String restorePhotoList, restorePhotoCA, restoreProject;
    /**
     * Becomes "yes" when onCreate gets a saved Bundle; initialDataFromInput uses it to choose its
     * source, then resets it.
     */
    private String restoreStatus = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            restorePhotoList = savedInstanceState.getString("photoList");
            restorePhotoCA = savedInstanceState.getString("photoCA");
            restoreStatus = "yes";
            restoreProject = savedInstanceState.getString("project");
            delete_item_position = savedInstanceState.getInt("deletePosition");
        }

        setContentView(R.layout.activity_show_photo);

        // Order matters: the RecyclerView must be found, and photoList filled, before
        // initialPhotoList builds the adapter around them.
        processView();

        initialDataFromInput();

        initialPhotoList();

    }

    private void processView(){

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView_photo);

    }

    private void initialDataFromInput(){


        if (restoreStatus.equals("no")) {
            Intent it = getIntent();

            photoListFromInput = it.getStringExtra("extra_data");
            photo_CA = it.getStringExtra("photo_CA");
            project = it.getStringExtra("projectName");
        }
        else if (restoreStatus.equals("yes")){
            photoListFromInput = restorePhotoList;
            photo_CA = restorePhotoCA;
            restoreStatus = "no";
            project = restoreProject;
        }

        // onSaveInstanceState joins with the same '、', so a restored string splits the same way.
        String[] photoNames = photoListFromInput.split("、");


        File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File photoFolder = new File(sd, "GeologyRecord");

        for(String eachPhoto: photoNames){

            // Entries without '_' are skipped with no message.
            if(eachPhoto.contains("_")){

                // Example: project "P" and name "A_1" give <public
                // Documents>/GeologyRecord/photo/P/A_1.jpg.
                String photoPath = photoFolder.getPath().concat("/photo/").concat(project).concat("/").concat(eachPhoto).concat(".jpg");

                // A missing file gets a toast and is left out, so it also drops out of any later
                // saved state.
                if(new File(photoPath).exists()){

                    Photo aPhoto = new Photo(eachPhoto, photoPath);

                    photoList.add(aPhoto);

                }
                else{

                    Toast.makeText(this, getString(R.string.ShowPhoto_msg_photoNoExist1)+eachPhoto+getString(R.string.ShowPhoto_msg_photoNoExist2), Toast.LENGTH_SHORT).show();

                }

            }

        }

        // This one toast covers both an empty input and the case where every file is missing.
        if(photoList.size()==0){

            Toast.makeText(this, getString(R.string.ShowPhoto_msg_noBuildPhoto), Toast.LENGTH_SHORT).show();

        }

    }

    private void initialPhotoList(){

        layoutManager = new LinearLayoutManager(ShowPhoto.this);

        recyclerView.setLayoutManager(layoutManager);


        // Keeps PhotoAdapter's own binding and adds a row-wide click listener on top.
        adapter = new PhotoAdapter(photoList, ShowPhoto.this){

            @Override
            public void onBindViewHolder(final PhotoAdapter.ViewHolder viewHolder, final int position) {

                super.onBindViewHolder(viewHolder, position);

                viewHolder.rootView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view){

                        // the bound position goes stale once an item above has been removed
                        int currentPosition = viewHolder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION) {
                            return;
                        }

                        deletePhoto = photoList.get(currentPosition);

                        delete_item_position = currentPosition;

                        Intent intent = new Intent(ShowPhoto.this, SinglePhoto.class);
                        intent.putExtra("photoName", deletePhoto.getPhotoName());
                        intent.putExtra("photoPath", deletePhoto.getPhotoPath());
                        // The answer returns to onActivityResult under DELETE_PHOTO.
                        startActivityForResult(intent, DELETE_PHOTO);
                    }

                });

            }

        };

        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK with "yes" removes the row; SinglePhoto's back button finishes without a
        // result, so the list stays unchanged.
        if (requestCode == DELETE_PHOTO && resultCode == RESULT_OK) {

            confirm_deletePhoto = data.getStringExtra("delete_confirm");

            if(confirm_deletePhoto.equals("yes")){

                photoList.remove(delete_item_position);

                // Later rows shift up by one, which is why the click handler asks for
                // getAdapterPosition on each click.
                adapter.notifyItemRemoved(delete_item_position);

            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Rebuilt from the current list, so deleted photos are not restored; photos "A_1" and
        // "A_2" give "A_1、A_2".
        String photo_All = "";

        for (Photo aPhoto : photoList) {

            String photo_name = aPhoto.getPhotoName();

            // The first name goes in without a separator, so the string never starts with '、'.
            if (photo_All.equals("")) {

                photo_All = photo_All.concat(photo_name);
            } else {

                photo_All = photo_All.concat("、").concat(photo_name);

            }

        }

        outState.putString("photoList", photo_All);
        outState.putString("photoCA", photo_CA);
        outState.putString("project", project);
        outState.putInt("deletePosition", delete_item_position);

    }

}
