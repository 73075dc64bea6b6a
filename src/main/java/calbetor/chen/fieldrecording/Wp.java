/*
 * Holds one plane measurement as a LitePal row: position, a datetime string, the strings ca,
 * plExtend, plspace and plCon, and the dip direction and angle as ints. Every setter stores its
 * value with no check.
 */
package calbetor.chen.fieldrecording;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * One measured plane (attitude) of a survey point, rows linked to the point by name. Serializable
 * so that Input can hand a record to Edit in an Intent.
 */
public class Wp extends DataSupport implements Serializable {

    /**
     * There is no setter: LitePal assigns id on the first save, and it reads 0 before that.
     */
    private int id;
    private String name;
    /**
     * datetime is kept as an unparsed string.
     */
    private String datetime;
    private double longitude;
    private double latitude;
    private String ca;
    /**
     * Both ints default to 0, so a row saved without a dip direction or angle stores 0, the same
     * as a measured 0.
     */
    private int dipDir;
    private int dipAngle;
    private String plExtend;
    private String plspace;
    private String plCon;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Because the link to the point is by name only, changing name on a saved row and updating it
     * moves the row to whichever point has the new name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCa() {
        return ca;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public int getDipDir() {
        return dipDir;
    }

    /**
     * Any int is stored; for example, 400 is kept as given and not reduced to 40.
     */
    public void setDipDir(int dipDir) {
        this.dipDir = dipDir;
    }

    public int getDipAngle() {
        return dipAngle;
    }

    public void setDipAngle(int dipAngle) {
        this.dipAngle = dipAngle;
    }

    public String getPlExtend() {
        return plExtend;
    }

    public void setPlExtend(String plExtend) {
        this.plExtend = plExtend;
    }

    public String getPlspace() {
        return plspace;
    }

    public void setPlspace(String plspace) {
        this.plspace = plspace;
    }

    public String getPlCon() {
        return plCon;
    }

    public void setPlCon(String plCon) {
        this.plCon = plCon;
    }

}
