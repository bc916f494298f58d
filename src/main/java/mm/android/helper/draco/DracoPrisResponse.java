/*
 * Pairs a response status with a list of download items; the constructor replaces the field's
 * initial empty list with the list passed in, even when that is null.
 */
package mm.android.helper.draco;

import java.util.ArrayList;

import mm.android.logic.DownloadItem;

public class DracoPrisResponse extends DracoResponse {

	ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();

	public DracoPrisResponse(int status, ArrayList<DownloadItem> downloadItems) {
		super(status);
		this.downloadItems = downloadItems;
	}
	
	public ArrayList<DownloadItem> getDownloadItems() {
		return downloadItems;
	}

}
