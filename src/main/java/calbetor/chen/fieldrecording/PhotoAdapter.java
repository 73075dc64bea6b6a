package calbetor.chen.fieldrecording;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

/**
 * Lists photos with a thumbnail and the photo's name. Keeps the list it is given, so a caller that
 * removes an item only has to notify.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

    private List<Photo> items;
    private Context context;


    public PhotoAdapter(List<Photo> items, Context context){
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_list_items, viewGroup, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

        Photo photo = items.get(i);

        // The thumbnail is decoded at an eighth of the width and height, then turned the way the
        // file's EXIF orientation asks.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPhotoPath(), options);

        if (bitmap != null) {
            bitmap = rotateBitmapByDegree(bitmap, getBitmapDegree(photo.getPhotoPath()));
        }

        viewHolder.photo_image.setImageBitmap(bitmap);
        viewHolder.photo_name.setText(photo.getPhotoName());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The clockwise angle (0, 90, 180 or 270) that the JPEG's EXIF orientation asks for; 0 when the
     * file has none or cannot be read.
     */
    public static int getBitmapDegree(String path) {

        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            degree = 0;
        }

        return degree;
    }

    /**
     * Returns the bitmap turned clockwise by degree. A new bitmap replaces the old one, which is
     * recycled.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        Bitmap returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

        if (returnBm != bm) {
            bm.recycle();
        }

        return returnBm;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView photo_image;
        protected TextView photo_name;
        /**
         * Kept so that subclasses or callers can attach click handlers to the whole row.
         */
        protected View rootView;

        public ViewHolder(View v) {
            super(v);

            this.rootView = v;

            photo_image = (ImageView)v.findViewById(R.id.photo_image);
            photo_name = (TextView)v.findViewById(R.id.photo_name);
        }
    }


}
