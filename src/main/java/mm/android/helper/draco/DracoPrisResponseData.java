/*
 * Carries a status plus download items grouped by string key across Android parcels. The parcel
 * layout is the status, the entry count, then for each entry the key followed by its typed list of
 * DownloadItem. The protected Parcel constructor reads that layout back into a new HashMap.
 */
package mm.android.helper.draco;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mm.android.logic.DownloadItem;

public class DracoPrisResponseData extends DracoResponse implements Parcelable {

	public Map<String, ArrayList<DownloadItem>> map;

	public DracoPrisResponseData(int status, Map<String, ArrayList<DownloadItem>> downloadItems) {
		super(status);
		this.map = downloadItems;
	}

	/**
	 * Each entry's list is read with DownloadItem.CREATOR to match writeTypedList on the writing
	 * side; a count of 0 yields an empty map.
	 */
	protected DracoPrisResponseData(Parcel in) {
		super(in.readInt());

		int size = in.readInt();

		map = new HashMap<String, ArrayList<DownloadItem>>();

		for (int i = 0; i < size; i++) {
			ArrayList<DownloadItem> itens = new ArrayList<DownloadItem>();
			String product = in.readString();

			in.readTypedList(itens, DownloadItem.CREATOR);

			map.put(product, itens);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.getStatus());
			// The count goes before the entries so the reader knows how many key and list pairs
			// follow.
			dest.writeInt(map.size());

			for (String key : map.keySet()) {
				dest.writeString(key);
				dest.writeTypedList(map.get(key));
			}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<DracoPrisResponseData> CREATOR = new Parcelable.Creator<DracoPrisResponseData>() {
		@Override
		public DracoPrisResponseData createFromParcel(Parcel in) {
			return new DracoPrisResponseData(in);
		}

		@Override
		public DracoPrisResponseData[] newArray(int size) {
			return new DracoPrisResponseData[size];
		}
	};
}
