/*
 * A download URL with a safe flag, made parcelable so it can travel inside a DownloadItem's URL
 * list.
 */
package mm.android.logic;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadUrl implements Parcelable {
    public final String url;
    public final boolean safe;

    public DownloadUrl(String url_, boolean safe_) {
        url = url_;
        safe = safe_;
    }

    protected DownloadUrl(Parcel in) {
        url = in.readString();
        // safe is stored as a single byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        safe = in.readByte() != 0;
    }

    public static final Creator<DownloadUrl> CREATOR = new Creator<DownloadUrl>() {
        @Override
        public DownloadUrl createFromParcel(Parcel in) {
            return new DownloadUrl(in);
        }

        @Override
        public DownloadUrl[] newArray(int size) {
            return new DownloadUrl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: the URL string first, then the flag
        // byte.
        dest.writeString(url);
        dest.writeByte((byte) (safe ? 1 : 0));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("URL: ").append(url).append("\n");
        sb.append("SAFE: ").append(safe);
        return sb.toString();
    }
}
