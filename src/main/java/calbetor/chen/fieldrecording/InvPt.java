/*
 * Holds every field of one survey point as a LitePal row, with one plain getter and setter pair
 * per field and no checks on any value. Text answers are Strings and the two coordinates are
 * doubles. The 傾向/傾角 pairs, 採樣數量, the 方位 fields, the 敲角度 fields and gsi_min/gsi_max are ints, so
 * an unset one reads and saves as 0. Because the class is Serializable, an instance sent through
 * an Intent arrives as a separate copy, and changes to it do not reach the sender's object.
 */
package calbetor.chen.fieldrecording;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * One survey point: a LitePal row whose fields are the columns, in the order of the tab-separated
 * export. Serializable so that map can hand a point to Input in an Intent.
 */
public class InvPt extends DataSupport implements Serializable {

    /**
     * There is no setId: LitePal assigns id when the point is first saved, and it is 0 before
     * that.
     */
    private int id;
    /**
     * Strings start as null, so a point saved before one of these is set stores NULL in that
     * column, not an empty string.
     */
    private String 調查流水號;
    private String 調查時間;
    /**
     * 經度 and 緯度 are the only doubles; both are 0.0 until set, which is also a valid coordinate.
     */
    private double 經度;
    private double 緯度;
    private String 記錄者;
    private String 所屬地層;
    private String 地層代碼;
    private String 岩類;
    private String 主要岩性;
    private String 主岩性層厚;
    private String 次要岩性;
    private String 次岩性層厚;
    private String 層厚比例;
    private String 風化程度;
    private String 沉積構造;
    private String 主斷層類型;
    /**
     * Each 傾向 field pairs with the 傾角 field that follows it and shares its prefix. Both are ints
     * and 0 until set, so an unset pair looks the same as a reading of 0 and 0.
     */
    private int 主斷層傾向;
    private int 主斷層傾角;
    private int 次斷層傾向;
    private int 次斷層傾角;
    private String 主斷層寬度;
    private String 主斷層描述;
    private String 褶皺類型;
    private int 左翼傾向;
    private int 左翼傾角;
    private int 右翼傾向;
    private int 右翼傾角;
    private int 褶皺軸傾向;
    private int 褶皺軸傾角;
    private String 褶皺描述;
    /**
     * 有無採樣 is a String while 採樣數量 is an int, and nothing ties the two, so a count can be stored
     * whatever the 有無採樣 text says.
     */
    private String 有無採樣;
    private int 採樣數量;
    private String 採樣編號;
    private int 層面傾向;
    private int 層面傾角;
    /**
     * 有無位態 is free text and is not checked against whether the 層面, 節理, 劈理 or 片理 values below are
     * filled in.
     */
    private String 有無位態;
    /**
     * The 節理, 劈理 and 片理 groups each hold three numbered 傾向/傾角 pairs, eighteen ints in all; any
     * slot left unset stays 0.
     */
    private int 節理1傾向;
    private int 節理1傾角;
    private int 節理2傾向;
    private int 節理2傾角;
    private int 節理3傾向;
    private int 節理3傾角;
    private int 劈理1傾向;
    private int 劈理1傾角;
    private int 劈理2傾向;
    private int 劈理2傾角;
    private int 劈理3傾向;
    private int 劈理3傾角;
    private int 片理1傾向;
    private int 片理1傾角;
    private int 片理2傾向;
    private int 片理2傾角;
    private int 片理3傾向;
    private int 片理3傾角;
    private String 特殊地質;
    private String 地質災害;
    /**
     * Each photo is a String 編號 paired with an int 方位: 露頭攝, then two numbered 遠攝 pairs.
     */
    private String 露頭攝編號;
    private int 露頭攝方位;
    private String 遠攝1編號;
    private int 遠攝1方位;
    private String 遠攝2編號;
    private int 遠攝2方位;
    private String 位置概述;
    private String 地質概述;
    private String 主岩性ISRM;
    private String 次岩性ISRM;
    /**
     * 主施密特 and 次施密特 are Strings, while the 主敲角度 and 次敲角度 next to them are ints.
     */
    private String 主施密特;
    private int 主敲角度;
    private String 次施密特;
    private int 次敲角度;
    /**
     * gsi_min and gsi_max are separate ints, and nothing keeps gsi_min at or below gsi_max.
     */
    private int gsi_min;
    private int gsi_max;

    public int getId() {
        return id;
    }

    /**
     * Each accessor name is the field name with get or set in front, unchanged, so renaming a
     * field means renaming both of its accessors to match.
     */
    public String get調查流水號() {
        return 調查流水號;
    }

    /**
     * Setters only store the value in this object; the change reaches the database only after
     * save() or an update call from DataSupport.
     */
    public void set調查流水號(String 調查流水號) {
        this.調查流水號 = 調查流水號;
    }

    public String get調查時間() {
        return 調查時間;
    }

    public void set調查時間(String 調查時間) {
        this.調查時間 = 調查時間;
    }

    /**
     * Returns 0.0 when no coordinate was ever set.
     */
    public double get經度() {
        return 經度;
    }

    public void set經度(double 經度) {
        this.經度 = 經度;
    }

    public double get緯度() {
        return 緯度;
    }

    public void set緯度(double 緯度) {
        this.緯度 = 緯度;
    }

    public String get記錄者() {
        return 記錄者;
    }

    public void set記錄者(String 記錄者) {
        this.記錄者 = 記錄者;
    }

    public String get所屬地層() {
        return 所屬地層;
    }

    public void set所屬地層(String 所屬地層) {
        this.所屬地層 = 所屬地層;
    }

    public String get地層代碼() {
        return 地層代碼;
    }

    public void set地層代碼(String 地層代碼) {
        this.地層代碼 = 地層代碼;
    }

    public String get岩類() {
        return 岩類;
    }

    public void set岩類(String 岩類) {
        this.岩類 = 岩類;
    }

    public String get主要岩性() {
        return 主要岩性;
    }

    public void set主要岩性(String 主要岩性) {
        this.主要岩性 = 主要岩性;
    }

    public String get主岩性層厚() {
        return 主岩性層厚;
    }

    public void set主岩性層厚(String 主岩性層厚) {
        this.主岩性層厚 = 主岩性層厚;
    }

    public String get次要岩性() {
        return 次要岩性;
    }

    public void set次要岩性(String 次要岩性) {
        this.次要岩性 = 次要岩性;
    }

    public String get次岩性層厚() {
        return 次岩性層厚;
    }

    public void set次岩性層厚(String 次岩性層厚) {
        this.次岩性層厚 = 次岩性層厚;
    }

    public String get層厚比例() {
        return 層厚比例;
    }

    public void set層厚比例(String 層厚比例) {
        this.層厚比例 = 層厚比例;
    }

    public String get風化程度() {
        return 風化程度;
    }

    public void set風化程度(String 風化程度) {
        this.風化程度 = 風化程度;
    }

    public String get沉積構造() {
        return 沉積構造;
    }

    public void set沉積構造(String 沉積構造) {
        this.沉積構造 = 沉積構造;
    }

    public String get主斷層類型() {
        return 主斷層類型;
    }

    public void set主斷層類型(String 主斷層類型) {
        this.主斷層類型 = 主斷層類型;
    }

    public int get主斷層傾向() {
        return 主斷層傾向;
    }

    /**
     * Under LitePal's update rules, a field that holds its default value (0 here) is left out of
     * an update. Setting 0 through this setter and then updating therefore leaves the stored value
     * as it was; LitePal's setToDefault is the call that writes the default.
     */
    public void set主斷層傾向(int 主斷層傾向) {
        this.主斷層傾向 = 主斷層傾向;
    }

    public int get主斷層傾角() {
        return 主斷層傾角;
    }

    public void set主斷層傾角(int 主斷層傾角) {
        this.主斷層傾角 = 主斷層傾角;
    }

    public int get次斷層傾向() {
        return 次斷層傾向;
    }

    public void set次斷層傾向(int 次斷層傾向) {
        this.次斷層傾向 = 次斷層傾向;
    }

    public int get次斷層傾角() {
        return 次斷層傾角;
    }

    public void set次斷層傾角(int 次斷層傾角) {
        this.次斷層傾角 = 次斷層傾角;
    }

    public String get主斷層寬度() {
        return 主斷層寬度;
    }

    public void set主斷層寬度(String 主斷層寬度) {
        this.主斷層寬度 = 主斷層寬度;
    }

    public String get主斷層描述() {
        return 主斷層描述;
    }

    public void set主斷層描述(String 主斷層描述) {
        this.主斷層描述 = 主斷層描述;
    }

    public String get褶皺類型() {
        return 褶皺類型;
    }

    public void set褶皺類型(String 褶皺類型) {
        this.褶皺類型 = 褶皺類型;
    }

    public int get左翼傾向() {
        return 左翼傾向;
    }

    public void set左翼傾向(int 左翼傾向) {
        this.左翼傾向 = 左翼傾向;
    }

    public int get左翼傾角() {
        return 左翼傾角;
    }

    public void set左翼傾角(int 左翼傾角) {
        this.左翼傾角 = 左翼傾角;
    }

    public int get右翼傾向() {
        return 右翼傾向;
    }

    public void set右翼傾向(int 右翼傾向) {
        this.右翼傾向 = 右翼傾向;
    }

    public int get右翼傾角() {
        return 右翼傾角;
    }

    public void set右翼傾角(int 右翼傾角) {
        this.右翼傾角 = 右翼傾角;
    }

    public int get褶皺軸傾向() {
        return 褶皺軸傾向;
    }

    public void set褶皺軸傾向(int 褶皺軸傾向) {
        this.褶皺軸傾向 = 褶皺軸傾向;
    }

    public int get褶皺軸傾角() {
        return 褶皺軸傾角;
    }

    public void set褶皺軸傾角(int 褶皺軸傾角) {
        this.褶皺軸傾角 = 褶皺軸傾角;
    }

    public String get褶皺描述() {
        return 褶皺描述;
    }

    public void set褶皺描述(String 褶皺描述) {
        this.褶皺描述 = 褶皺描述;
    }

    public String get有無採樣() {
        return 有無採樣;
    }

    public void set有無採樣(String 有無採樣) {
        this.有無採樣 = 有無採樣;
    }

    public int get採樣數量() {
        return 採樣數量;
    }

    /**
     * Accepts any int, negative values included.
     */
    public void set採樣數量(int 採樣數量) {
        this.採樣數量 = 採樣數量;
    }

    public String get採樣編號() {
        return 採樣編號;
    }

    public void set採樣編號(String 採樣編號) {
        this.採樣編號 = 採樣編號;
    }

    public int get層面傾向() {
        return 層面傾向;
    }

    public void set層面傾向(int 層面傾向) {
        this.層面傾向 = 層面傾向;
    }

    public int get層面傾角() {
        return 層面傾角;
    }

    public void set層面傾角(int 層面傾角) {
        this.層面傾角 = 層面傾角;
    }

    public String get有無位態() {
        return 有無位態;
    }

    public void set有無位態(String 有無位態) {
        this.有無位態 = 有無位態;
    }

    public int get節理1傾向() {
        return 節理1傾向;
    }

    public void set節理1傾向(int 節理1傾向) {
        this.節理1傾向 = 節理1傾向;
    }

    public int get節理1傾角() {
        return 節理1傾角;
    }

    public void set節理1傾角(int 節理1傾角) {
        this.節理1傾角 = 節理1傾角;
    }

    public int get節理2傾向() {
        return 節理2傾向;
    }

    public void set節理2傾向(int 節理2傾向) {
        this.節理2傾向 = 節理2傾向;
    }

    public int get節理2傾角() {
        return 節理2傾角;
    }

    public void set節理2傾角(int 節理2傾角) {
        this.節理2傾角 = 節理2傾角;
    }

    public int get節理3傾向() {
        return 節理3傾向;
    }

    public void set節理3傾向(int 節理3傾向) {
        this.節理3傾向 = 節理3傾向;
    }

    public int get節理3傾角() {
        return 節理3傾角;
    }

    public void set節理3傾角(int 節理3傾角) {
        this.節理3傾角 = 節理3傾角;
    }

    public int get劈理1傾向() {
        return 劈理1傾向;
    }

    public void set劈理1傾向(int 劈理1傾向) {
        this.劈理1傾向 = 劈理1傾向;
    }

    public int get劈理1傾角() {
        return 劈理1傾角;
    }

    public void set劈理1傾角(int 劈理1傾角) {
        this.劈理1傾角 = 劈理1傾角;
    }

    public int get劈理2傾向() {
        return 劈理2傾向;
    }

    public void set劈理2傾向(int 劈理2傾向) {
        this.劈理2傾向 = 劈理2傾向;
    }

    public int get劈理2傾角() {
        return 劈理2傾角;
    }

    public void set劈理2傾角(int 劈理2傾角) {
        this.劈理2傾角 = 劈理2傾角;
    }

    public int get劈理3傾向() {
        return 劈理3傾向;
    }

    public void set劈理3傾向(int 劈理3傾向) {
        this.劈理3傾向 = 劈理3傾向;
    }

    public int get劈理3傾角() {
        return 劈理3傾角;
    }

    public void set劈理3傾角(int 劈理3傾角) {
        this.劈理3傾角 = 劈理3傾角;
    }

    public int get片理1傾向() {
        return 片理1傾向;
    }

    public void set片理1傾向(int 片理1傾向) {
        this.片理1傾向 = 片理1傾向;
    }

    public int get片理1傾角() {
        return 片理1傾角;
    }

    public void set片理1傾角(int 片理1傾角) {
        this.片理1傾角 = 片理1傾角;
    }

    public int get片理2傾向() {
        return 片理2傾向;
    }

    public void set片理2傾向(int 片理2傾向) {
        this.片理2傾向 = 片理2傾向;
    }

    public int get片理2傾角() {
        return 片理2傾角;
    }

    public void set片理2傾角(int 片理2傾角) {
        this.片理2傾角 = 片理2傾角;
    }

    public int get片理3傾向() {
        return 片理3傾向;
    }

    public void set片理3傾向(int 片理3傾向) {
        this.片理3傾向 = 片理3傾向;
    }

    public int get片理3傾角() {
        return 片理3傾角;
    }

    public void set片理3傾角(int 片理3傾角) {
        this.片理3傾角 = 片理3傾角;
    }

    public String get特殊地質() {
        return 特殊地質;
    }

    public void set特殊地質(String 特殊地質) {
        this.特殊地質 = 特殊地質;
    }

    public String get地質災害() {
        return 地質災害;
    }

    public void set地質災害(String 地質災害) {
        this.地質災害 = 地質災害;
    }

    public String get露頭攝編號() {
        return 露頭攝編號;
    }

    public void set露頭攝編號(String 露頭攝編號) {
        this.露頭攝編號 = 露頭攝編號;
    }

    public int get露頭攝方位() {
        return 露頭攝方位;
    }

    public void set露頭攝方位(int 露頭攝方位) {
        // Any int is stored with no wrapping or range check, so 360 and 0 stay different values.
        this.露頭攝方位 = 露頭攝方位;
    }

    public String get遠攝1編號() {
        return 遠攝1編號;
    }

    public void set遠攝1編號(String 遠攝1編號) {
        this.遠攝1編號 = 遠攝1編號;
    }

    public int get遠攝1方位() {
        return 遠攝1方位;
    }

    public void set遠攝1方位(int 遠攝1方位) {
        this.遠攝1方位 = 遠攝1方位;
    }

    public String get遠攝2編號() {
        return 遠攝2編號;
    }

    public void set遠攝2編號(String 遠攝2編號) {
        this.遠攝2編號 = 遠攝2編號;
    }

    public int get遠攝2方位() {
        return 遠攝2方位;
    }

    public void set遠攝2方位(int 遠攝2方位) {
        this.遠攝2方位 = 遠攝2方位;
    }

    public String get位置概述() {
        return 位置概述;
    }

    public void set位置概述(String 位置概述) {
        // 位置概述 and 地質概述 are free-form Strings, with no length limit here.
        this.位置概述 = 位置概述;
    }

    public String get地質概述() {
        return 地質概述;
    }

    public void set地質概述(String 地質概述) {
        this.地質概述 = 地質概述;
    }

    public String get主岩性ISRM() {
        return 主岩性ISRM;
    }

    public void set主岩性ISRM(String 主岩性ISRM) {
        this.主岩性ISRM = 主岩性ISRM;
    }

    public String get次岩性ISRM() {
        return 次岩性ISRM;
    }

    public void set次岩性ISRM(String 次岩性ISRM) {
        this.次岩性ISRM = 次岩性ISRM;
    }

    public String get主施密特() {
        return 主施密特;
    }

    public void set主施密特(String 主施密特) {
        this.主施密特 = 主施密特;
    }

    public int get主敲角度() {
        return 主敲角度;
    }

    public void set主敲角度(int 主敲角度) {
        this.主敲角度 = 主敲角度;
    }

    public String get次施密特() {
        return 次施密特;
    }

    public void set次施密特(String 次施密特) {
        this.次施密特 = 次施密特;
    }

    public int get次敲角度() {
        return 次敲角度;
    }

    public void set次敲角度(int 次敲角度) {
        this.次敲角度 = 次敲角度;
    }

    public int getGsi_min() {
        return gsi_min;
    }

    /**
     * Stores the value as given, even if it is larger than gsi_max.
     */
    public void setGsi_min(int gsi_min) {
        this.gsi_min = gsi_min;
    }

    public int getGsi_max() {
        return gsi_max;
    }

    public void setGsi_max(int gsi_max) {
        this.gsi_max = gsi_max;
    }

}
