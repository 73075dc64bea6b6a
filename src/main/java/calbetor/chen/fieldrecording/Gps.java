/*
 * Holds one recorded GPS fix as a LitePal row, with the position as two doubles and two timestamps
 * kept as plain strings.
 */
package calbetor.chen.fieldrecording;

import org.litepal.crud.DataSupport;

/**
 * One fix of a GPS track, rows of a track sharing tkName.
 */
public class Gps extends DataSupport {

    /**
     * There is no setter: LitePal fills id when the row is saved, and it reads 0 before that.
     */
    private int id;
    private String tkName;
    private double latitude;
    private double longitude;
    /**
     * time and utcTime are free strings; nothing here parses them or checks their format.
     */
    private String time;
    private String utcTime;

    public int getId() {
        return id;
    }

    public String getTkName() {
        return tkName;
    }

    public void setTkName(String tkName) {
        this.tkName = tkName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(String utcTime) {
        this.utcTime = utcTime;
    }

}
