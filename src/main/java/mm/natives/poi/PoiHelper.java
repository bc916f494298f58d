package mm.natives.poi;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.brimedor.mapamap.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mm.android.MapaMapApp;
import mm.android.data.AddressModel;
import mm.android.data.PoiModel;
import mm.android.data.PoiSearchResult;
import mm.android.settings.poi.PoiExportCallback;
import mm.android.settings.poi.PoiReloadCallback;
import mm.android.settings.poi.PoiSubcategory;
import mm.android.utils.Utils;
import mm.android.views.warnings.PoiWarningListener;
import mm.natives.route.RouteManager;

import timber.log.Timber;

/**
 * Utilities for POI operations and displaying.
 */
public class PoiHelper {
	private static final String TAG = Utils.getLogTag(PoiHelper.class);

	private native static String getCategoryIconPath(String categoryId);
	private native static String getCategoryListJson();
	private native static void setSubcatVisibilityState(int subcatIndex, int state);
	private native static void setDefaultPoiVisibility(PoiReloadCallback callback);
	private native static String[] getPoiFiles();
	private native static void savePoiFile(String filename, PoiExportCallback callback, boolean includePoiUser);
	private native static void queryPoi(String subCatId, int xCoord, int yCoord, int radius, int limit, int searchByLoc, int visibility, IPoiHelperCallback callback);
	private native static void importUserPoi(String poiData, boolean clearCurrent);
	private native static String getUserPoiList();
	private native static String getCategoryIdForName(String subcategoryName);

	private static IPoiHelperCallback.PoiQueryResult poiQueryResultCallback;
	private static IPoiHelperCallback pendingQuery;
	private static IPoiHelperCallback poiHelperCallback = new IPoiHelperCallback() {

		@Override
		public void onQueryResult(String errorMsg, String poisListStr) {
			Timber.d("onQueryResult: " + errorMsg + " " + poisListStr);

			List<PoiSearchResult> resultList = new ArrayList<>();
			PoiSearchResult poiSearchResult;
			// An empty error message means success; on error the list stays empty but the pending
			// callback is still invoked with it.
			if (errorMsg.isEmpty()) {
				JsonParser parser = new JsonParser();
				JsonArray poisJsonArray = parser.parse(poisListStr).getAsJsonArray();
				for (JsonElement poiElem : poisJsonArray) {
					int distance = poiElem.getAsJsonObject().get("distance").getAsInt();
					// The cast assumes parseAddress returns a PoiModel for each location object; a
					// different subtype throws ClassCastException.
					PoiModel poimodel = (PoiModel) AddressModel.parseAddress(poiElem.getAsJsonObject().get("location").getAsJsonObject().toString());
					poiSearchResult = new PoiSearchResult(distance, poimodel);
					resultList.add(poiSearchResult);
				}
			}

			// The pending callback is cleared after one delivery, so each search answers once. A
			// later search overwrites it, so only the newest caller is answered.
			if (poiQueryResultCallback != null) {
				// Results are sorted here, not by the native core, using the ascending comparator
				// on PoiSearchResult.
				Collections.sort(resultList, PoiSearchResult.ASCENDING_COMPARATOR);
				poiQueryResultCallback.onQueryResult(resultList);
				poiQueryResultCallback = null;
			}
		}

	};

	/**
	 * Get a list of POI search areas enabled for current situation.
	 *
	 * <p>Route related search areas are available only when there's route on map.</p>
	 * @return list of POI search areas
	 */
	public static List<PoiSearchRegion> getAvailablePoiSearchRegions() {
		List<PoiSearchRegion> list = new ArrayList<PoiSearchRegion>();
		list.addAll(Arrays.asList(PoiSearchRegion.values()));

		// Route regions are removed when no route exists. Ordinals are taken from the enum values,
		// not from this filtered list, so reordering the enum changes what queryPoi receives.
		if (RouteManager.isRouteEmpty()) {
			list.remove(PoiSearchRegion.AlongRoute);
			list.remove(PoiSearchRegion.AroundRouteDestination);
		}
		return list;
	}

	
	/**
	 * Get a list of POI visibility option values
	 * <ul><li>All</li>
	 *     <li>User POI</li>	
	 *     <li>Build in POI</li>
	 * </ul>
	 * @return all POI visibility option values
	 */	
	public static List<PoiVisibilityOption> getPoiVisibilityOptions() {
		return Arrays.asList(PoiVisibilityOption.values());
	}	
	
	/**
	 * Specifies the various options of POI visibilities
	 */
	public static enum PoiVisibilityOption {
		/**
		 * Ordinal is sent to the native core as the visibility argument, so constant order must
		 * stay in step with it.
		 */
		All(R.string.poi_visibility_display_all), 
		Map(R.string.poi_visibility_display_built_in), 
		User(R.string.poi_visibility_display_user);
		
		private int nameId;

		PoiVisibilityOption(int nameId) {
			this.nameId = nameId;
		}

		public int getNameId() {
			return nameId;
		}
	}

	/**
	 * POI search areas around selected point
	 */
	public static enum PoiSearchRegion {
		/**
		 * Ordinal is sent to queryPoi as searchByLoc, so constants must not be reordered or
		 * inserted.
		 */
		AroundCurrentPos(R.string.search_poi_around_current_pos),
		NearAddress(R.string.search_poi_near_selected_address),
		AlongRoute(R.string.search_poi_along_route),
		AroundRouteDestination(R.string.search_poi_around_route_end),
		NearCoordinates(R.string.search_poi_near_coordinates);

		private int nameId;

		PoiSearchRegion(int nameId) {
			this.nameId = nameId;
		}

		public int getNameId() {
			return nameId;
		}
	}

	//
	//	---------------------------------- Warnings ----------------------------------
	//
	private static Set<PoiWarningListener> poiWarningListeners = new HashSet<>();
	public static final int SECTION_SPEED_POI_SUBCAT = 2345;

	/**
	 * Notification from native core, forward to listener in main thread.
	 *
	 * @param speedLimit current section speed limit
	 * @param cityName name of city where the POI is (not forwarded)
	 * @param typeId internal poi search id
	 * @param name POI name
	 */
	static void onPoiDetected(int speedLimit, String cityName, int typeId, String name) {
		// speedLimit and typeId go in arg1 and arg2, the name in obj; cityName is not forwarded.
		Message message = new Message();
		message.what = PoiHandler.POI_DETECTED;
		message.arg1 = speedLimit;
		message.arg2 = typeId;
		message.obj = name;
		PoiHandler.getHandler().sendMessage(message);
	}

	/**
	 * Receive POI events.
	 *
	 * @param listener the listener that will be notified
	 */
	public static void addPoiWarningListener(PoiWarningListener listener) {
		poiWarningListeners.add(listener);
	}

	/**
	 * Remove POI listener.
	 *
	 * @param listener POI listener to be set free
	 */
	public static void removePoiWarningListener(PoiWarningListener listener) {
		poiWarningListeners.remove(listener);
	}

	//
	// ---------------------------------- Settings ----------------------------------
	//

	/**
	 * Get list of POI categories current in theme.
	 *
	 * @return categories list
	 */
	public static List<PoiSubcategory> getCategories() {
		List<PoiSubcategory> result = new ArrayList<>();

		try {
			String categories = getCategoryListJson();
			// Gson returns null for a null or empty string, so callers may receive null rather
			// than the empty list.
			result = new Gson().fromJson(categories, new TypeToken<List<PoiSubcategory>>(){}.getType());
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "getCategories: ");
		}

		return result;
	}

	/**
	 * Change visibility state for POI subcategory.
	 * @param subcategoryId subcategory id
	 * @param visibilityState new visibility state for subcategory
	 */
	public static void setSubcategoryVisibilityState(int subcategoryId, int visibilityState) {
		try {
			setSubcatVisibilityState(subcategoryId, visibilityState);
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "setSubcategoryVisibilityState: ");
		}
	}

	/**
	 * Change visibility state for POI subcategory.
	 * @param subcategoryId subcategory id
	 * @param visibilityState new visibility state for subcategory
	 */
	public static void setSubcategoryVisibilityState(int subcategoryId, PoiSubcategory.STATE visibilityState) {
		// Native state is the enum ordinal, e.g. the first STATE constant maps to 0.
		setSubcategoryVisibilityState(subcategoryId, visibilityState.ordinal());
	}

	/**
	 * Reset POI visibility to default state.
	 *
	 * @param callback callback on completion
	 */
	public static void resetPoiVisibility(PoiReloadCallback callback) {
		try {
			setDefaultPoiVisibility(callback);
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "resetPoiVisibility: ");
		}
	}

	//
	// ---------------------------------- Import/Export ----------------------------------
	//

	/**
	 * Get user POI list.
	 * @return list of user POIs
	 */
	public static List<PoiModel> getUserPoi() {
		List<PoiModel> result = new ArrayList<>();
		try {
			String jsonPoi = getUserPoiList();
			// Same as getCategories: empty native output can yield null instead of an empty list.
			result = new Gson().fromJson(jsonPoi, new TypeToken<List<PoiModel>>() {}.getType());
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "getUserPoi: ");
		}
		return result;
	}

	/**
	 * Import POI file.
	 * @param filename path to file with POI data
	 * @param oldTagsAsSeen import flag passed to the native core
	 */
	public static void importPoi(String filename, boolean oldTagsAsSeen) {
		try {
			importUserPoi(filename, oldTagsAsSeen);
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "importPoi: ");
		}
	}

	/**
	 * Return array of existing POI files in theme.
	 *
	 * @return array of existing POI files
	 */
	public static String[] getStoredPoiFiles() {
		// Empty array only when the native call is unavailable; the native result is returned as
		// is.
		String[] result = new String[]{};
		try {
			result = getPoiFiles();
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "getStoredPoiFiles: ");
		}
		return result;
	}

	/**
	 * Save user POIs to file.
	 *
	 * @param filename destination file name
	 * @param callback callback
	 */
	public static void exportPoi(String filename, PoiExportCallback callback) {
		exportPoi(filename, callback, false);
	}

	/**
	 * Save POIs to file.
	 *
	 * @param filename destination file name
	 * @param callback callback
	 * @param includePoiUser should poi_user tags be included in the export
	 */
	public static void exportPoi(String filename, PoiExportCallback callback, boolean includePoiUser) {
		try {
			// The name is trimmed and upper-cased before saving, e.g. " my poi " becomes "MY POI".
			String modifiedFileName = filename.trim().toUpperCase();
			savePoiFile(modifiedFileName, callback, includePoiUser);
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "importPoi: ");
		}
	}


	/**
	 * Get path for category icon.
	 *
	 * @param subCatId Category subcategory id
	 * @return path to category icon or empty string if the native call is unavailable
	 */
	private static String getCategoryIcon(String subCatId) {
		String result = "";
		try {
			result = getCategoryIconPath(subCatId);
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "getCategoryIcon: ");
		}
		return result;
	}

	/**
	 * Load Icon bitmap
	 * Returns null if error
	 * @param subCatId Category subcategory id
	 * @return drawable with category icon
	 */

	public static Drawable loadBrandIcon(String subCatId) {
		return loadBrandIconFromDisk(getCategoryIcon(subCatId));
	}

	/**
	 * Load icon from path.
	 *
	 * @param path path to icon image
	 * @return drawable with category icon, or null on error
	 */
	public static Drawable loadBrandIconFromDisk(String path) {
		// getCategoryIcon yields an empty string when the native call is missing, which ends here
		// as null.
		if(path == null || path.isEmpty()) {
			return null;
		}

		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return new BitmapDrawable(in);
		}
		catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Stream is closed even after a successful decode, once the drawable has been built.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Gets the local category id for select subCategory name.
	 * @param subCategoryName subcategory name
	 * @return category id, "0" for the 'all' label, empty string on error
	 */
	public static String getCategoryId(String subCategoryName){
		String subCategoryId = "";

		// The localized 'all' label maps to id "0" without asking the native core.
		if(MapaMapApp.getMapaMapAppContext().getString(R.string.all_subcategory_label).equals(subCategoryName)){
			subCategoryId = "0";
		}else {
			try {
				String catId = getCategoryIdForName(subCategoryName);
				subCategoryId = catId;
			} catch (UnsatisfiedLinkError e) {
				Timber.e(e, "getCategoryId: ");
			}
		}
		Timber.d("getCategoryId: " + subCategoryId + " name " + subCategoryName);
		return subCategoryId;
	}

	/**
	 * Perform search of POI by category, supported by current theme.
	 * @param subCat requested category id
	 * @param xCoord x coordinate for the center of search range
	 * @param yCoord y coordinate for the center of search range
	 * @param searchRange search range
	 * @param maxResults maximal POI count in search result
	 * @param addressRegion search region
	 * @param visibilityOption POI visibility restrictions choosed by user
	 * @param poiQueryResultCallback receives the sorted search result
	 */
	public static void searchPoi(String subCat, int xCoord, int yCoord, int searchRange, int maxResults, PoiSearchRegion addressRegion,
			PoiVisibilityOption visibilityOption, IPoiHelperCallback.PoiQueryResult poiQueryResultCallback) {
		try {
			// Each query gets its own native callback; replies from an older query are ignored.
			final IPoiHelperCallback query = new IPoiHelperCallback() {
				@Override
				public void onQueryResult(String errorMsg, String poisListStr) {
					if (pendingQuery == this) {
						poiHelperCallback.onQueryResult(errorMsg, poisListStr);
					}
				}
			};
			// Callback is stored before the query so a synchronous native reply finds it.
			pendingQuery = query;
			PoiHelper.poiQueryResultCallback = poiQueryResultCallback;
			queryPoi(subCat, xCoord, yCoord, searchRange, maxResults, addressRegion.ordinal(), visibilityOption.ordinal(),
					query);
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "searchPoi: ");
		}
	}

	/**
	 * Receive POI events
	 */
	private static class PoiHandler extends Handler {
		private static final int POI_DETECTED = 913;
		private static PoiHandler mHandler;

		PoiHandler() {
			super(Looper.getMainLooper());
		}

		public static PoiHandler getHandler() {
			if (mHandler == null) {
				mHandler = new PoiHandler();
			}
			return mHandler;
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				case POI_DETECTED:
					for (PoiWarningListener poiWarningListener : poiWarningListeners) {
						// The city name is always sent as an empty string to listeners.
						poiWarningListener.onPoiWarningDetected(message.arg1, "", message.arg2, (String) message.obj);
					}
			}
		}
	}
}
