/*
 * Adds an object id and an icon path, read from icon_res_id, to an AddressModel.
 */
package mm.android.data;

import com.google.gson.annotations.SerializedName;

import java.io.File;

import mm.android.helper.Conf;
import mm.android.utils.Utils;

public class TrafficEventModel extends AddressModel {

    private static final String TAG = Utils.getLogTag(TrafficEventModel.class);

    private long oid;

    @SerializedName("icon_res_id")
    private String iconId;

    public long getOid() {
        return oid;
    }

    public String getIconId() {
        return iconId;
    }

    public String getIconSrcPath() {
        // Strips the base directory prefix to give a relative path; a null icon path throws
        // NullPointerException.
        return iconId.replace(Conf.getBasePath() + File.separator, "");
    }
}
