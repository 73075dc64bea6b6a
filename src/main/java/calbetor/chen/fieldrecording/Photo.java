package calbetor.chen.fieldrecording;

/**
 * A photo of a survey point: its name (without .jpg) and the path of its file.
 */
public class Photo {

    private String photoName;
    private String photoPath;

    public Photo(String photoName, String photoPath){
        this.photoName = photoName;
        this.photoPath = photoPath;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

}
