/*
 * Extends AddressModel with point-of-interest data: an object id, category, subcategory and brand
 * numbers, phone, web and info text, a user-created flag and an icon path. Several fields carry
 * Gson SerializedName keys, so JSON with those keys fills them directly, while the rest are set
 * through setters. A POI's description joins its subcategory name and its city.
 */
package mm.android.data;

import com.google.gson.annotations.SerializedName;

import java.io.File;

import mm.android.helper.Conf;
import mm.android.utils.Utils;

public class PoiModel extends AddressModel {

    private static final String TAG = Utils.getLogTag(PoiModel.class);

    @SerializedName("userpoi")
    private boolean userPoi;

    private long oid;
    @SerializedName("category_id")
    private int category;
    private int subcategory;
    /**
     * brand has no setter, so it keeps its default of 0 unless it is filled from JSON.
     */
    private int brand;

    private String phone;
    private String www;
    private String info;

    @SerializedName("subcategory_name")
    private String subcategoryName;

    @SerializedName("icon_res_id")
    private String iconSrc;

    public PoiModel(){
        // Provides a no-argument constructor and builds the base part from a new Builder.
        super(new Builder());
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setSubcategory(int subcategory) {
        this.subcategory = subcategory;
    }

    public void setPhoneNum(String phone) {
        this.phone = phone;
    }

    public void setWebPage(String www) {
        this.www = www;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setUserPoi(boolean userPoi) {
        this.userPoi = userPoi;
    }

    public void setSubcategoryName(String s) {
        subcategoryName = s;
    }

    public long getOid() {
        return oid;
    }

    public int getCategory() {
        return category;
    }

    public int getSubcategory() {
        return subcategory;
    }

    public int getBrand() {
        return brand;
    }

    public String getIconSrcPath() {
        // Strips the base directory and its separator to leave a path relative to it. For example,
        // "/data/icons/a.png" with base "/data" gives "icons/a.png". Throws NullPointerException
        // if no icon path was set.
        return iconSrc.replace(Conf.getBasePath() + File.separator, "");
    }

    public String getIconFilePath() {
        return iconSrc;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public String getPhone() {
        return phone;
    }

    public String getWww() {
        return www;
    }

    public String getInfo() {
        return info;
    }

    public boolean isUserPoi() {
        return userPoi;
    }

    @Override
    public String getDescription() {
        // Example: subcategory Cafe in city Oslo gives "Cafe, Oslo".
        return getSubcategoryName() + ", " + getCityName();
    }
}
