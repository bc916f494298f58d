/*
 * Describes one downloadable map: its name, version, mapset format, an API flag and the URLs to
 * fetch it from. As a Parcelable it can be passed between Android components, so writeToParcel and
 * the Parcel constructor must handle the same fields in the same order.
 */
package mm.android.logic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DownloadItem implements Parcelable {
    public final String name;
    /**
     * map version
     */
    public final String version;

    /**
     * mapset format version
     */
    public final int fmt;
    /**
     * urls to download from
     */
    public final ArrayList<DownloadUrl> urls;
    /**
     * This is the only field that can still change after construction.
     */
    public boolean apiState;

    public DownloadItem(String map_name, String map_version, int format, boolean api_allowed) {
        name = map_name;
        version = map_version;
        fmt = format;
        apiState = api_allowed;
        urls = new ArrayList();
    }

    protected DownloadItem(Parcel in) {
        name = in.readString();
        version = in.readString();
        fmt = in.readInt();
        // apiState travels as the string "true" or "false", and parseBoolean reads anything else,
        // null included, as false.
        apiState = Boolean.parseBoolean(in.readString());
        urls = new ArrayList();
        // The URL list is rebuilt with DownloadUrl.CREATOR, which pairs with writeTypedList in
        // writeToParcel.
        in.readTypedList(urls, DownloadUrl.CREATOR);
    }

    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    public void addUrl(DownloadUrl url) {
        urls.add(url);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(version);
        dest.writeInt(fmt);
        dest.writeString(Boolean.toString(apiState));
        dest.writeTypedList(urls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Builds multi-line text that ends with each URL's own two-line text.
        StringBuilder sb = new StringBuilder();
        sb.append("DOWNLOAD ITEM:").append("\n");
        sb.append("NAME: ").append(name).append("\n");
        sb.append("VERSION: ").append(version).append("\n");
        sb.append("FMT: ").append(fmt).append("\n");
        sb.append("API ENABLED: ").append(apiState).append("\n");
        sb.append("URLS: ").append("\n");
        for (DownloadUrl dl : urls) {
            sb.append(dl.toString()).append("\n");
        }
        return sb.toString();
    }

}
