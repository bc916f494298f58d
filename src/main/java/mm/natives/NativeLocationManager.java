/*
 * Wraps the native location store: favourites, history, recent locations, address search, POIs and
 * tracking. AddressModel values go to native code as JSON and come back as JSON lists parsed by
 * parseLocations. Most wrappers catch and log UnsatisfiedLinkError and return an empty list or a
 * default value. Search results come from NativeGeocoder.GetLocationList, and their trailing
 * letters-left element is moved into the static leftLetters before the rest is parsed. POI ids
 * returned by native code are kept in shared preferences as a semicolon-separated list, so replace
 * mode can remove earlier POIs.
 */
package mm.natives;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mm.android.MapaMapApp;
import mm.android.data.AddressModel;
import mm.android.data.AddressModelListDeserializer;
import mm.android.utils.Utils;

import timber.log.Timber;

public class NativeLocationManager {

	/**
	 * 0 marks an invalid city or street, while an invalid country is -1.
	 */
	private static final int BAD_ID = 0;
	public static final int BAD_CITY_ID = BAD_ID;
	public static final int BAD_STREET_ID = BAD_ID; 
    public static final int BAD_COUNTRY_ID = -1;
    /**
     * Native coordinates are integers scaled by one million.
     */
    private static final double COORDS_FACTOR = 1000000.;
    private static final String POI_STORED_IDS = "poi_stored_ids";
	private static final String POI_ID_SEPARATOR = ";";
	private static final int POI_REPLACE_MODE = 1;
    private static final String TAG = Utils.getLogTag(NativeLocationManager.class);

	/**
	 * Holds the letters left from the latest successful search; it starts empty.
	 */
	private static String leftLetters = "";

    /**
     * Ordinals are passed to native code as mode numbers, so the order of the constants matters.
     */
    public static enum GeocoderMode
	{
		GBNONE,		
	       	GBCITYMODE,
		GBSTREETMODE,  
		GBNUMBERMODE,		
		GBZIPZONEMODE,
        GBCROSSMODE,
	        GBADMINCITYMODE,
		GBADMINSTREETMODE,
	        GBCOUNTRYMODE,
	        GBFAVOURITESMODE,
	        GBHISTORYMODE
	};

	public static void addFavoriteLocation(String label, AddressModel address) {
        // Empty addresses are not sent.
        if(!address.isEmpty()) {
            try {
                addLocationToFavorites(label, address.toJson());
            } catch (UnsatisfiedLinkError e) {
                Timber.e(e, "addFavoriteLocation: ");
            }
        }
    }

    public static void removeHistoryItem(AddressModel itemToDelete) {
        if(!itemToDelete.isEmpty()) {
            try {
                removeRecentLocation(itemToDelete.toJson());
            } catch (UnsatisfiedLinkError e) {
                Timber.e(e, "removeHistoryItem: ");
            }
        }
    }

	public static void removeFavoriteLocation(AddressModel fav) {
		try{
			deleteFavLocation(fav.toJson());
		}catch (UnsatisfiedLinkError e) {
			Timber.e(e, "removeFavoriteLocation: ");
		}
	}

	/**
	 * Native code receives the favourite's current name and the new name.
	 */
	public static void renameFavoriteLocation(String name, AddressModel fav) {
		try{
			renameFavLoc(fav.getName(), name);
		}catch (UnsatisfiedLinkError e) {
			Timber.e(e, "renameFavoriteLocation: ");
		}
	}

    /**
     * Fills the given array with the two coordinates of the last location.
     */
	public static void getLastLocationCoordinates(double[] coordinates) {
        // The caller must pass an array of at least two elements. 52229700 from native code
        // becomes 52.2297. On a link error the array is left untouched.
        int[] positionArray;
        try {
            positionArray = getRecentCoordinates();

            double value = positionArray[0];
            value = value / COORDS_FACTOR;
            coordinates[0] = value;

            value = positionArray[1];
            value = value / COORDS_FACTOR;
            coordinates[1] = value;
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "getLastLocationCoordinates: ");
        }
	}

	/**
	 * UnsatisfiedLinkError is not caught here.
	 */
	public static void stopTracking() {
		StopTracking();
	}

	/**
	 * Because the return sits in finally, any exception from the try is discarded and retVal
	 * returned, which is -1 unless the native call succeeded.
	 */
	public static long getRoadOid(double x, double y) {
		long retVal = -1;
		try {
			retVal = isRoadAvailableNative(x, y);
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "getRoadOid: ");
		} finally {
			return retVal;
		}
	}

    public static void showMapView() {
        try {
            ShowMapView();
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "showMapView: ");
        }

    }

    /**
     * Null or empty input gives an empty list, and malformed JSON is logged and also gives an
     * empty list. The registered adapter decides how each element becomes an AddressModel.
     */
    public static List<AddressModel> parseLocations(String locations) {
        List<AddressModel> retVal = new ArrayList<AddressModel>();
        if(!TextUtils.isEmpty(locations)) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Type addressListType = new TypeToken<List<AddressModel>>(){}.getType();
            gsonBuilder.registerTypeAdapter(addressListType, new AddressModelListDeserializer());
            Gson converter = gsonBuilder.create();
            // deserialize the List<AddressModel> from a JSON string
            try {
                retVal = converter.fromJson(locations, addressListType);
            } catch (JsonSyntaxException e) {
                Timber.e(e, "parseLocations: ");
            }
        }
        return retVal;
    }

    /**
     * toCharArray returns a new array each time.
     */
    public static char[] getLeftLetters() {
        return leftLetters.toCharArray();
    }

	public static List<AddressModel> getSearchedLocationList(int maxCount, int geocoderMode, String letters) {
        List<AddressModel> retVal = new ArrayList<AddressModel>();
        String locations = null;
        try {
            locations = NativeGeocoder.GetLocationList(maxCount, geocoderMode, letters);
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "getSearchedLocationList: ");
        }
        if(!TextUtils.isEmpty(locations)) {
			// parseLeftLetters rewrites this buffer in place, so afterwards it holds only the
			// address entries.
			StringBuffer buf = new StringBuffer(locations);
			leftLetters = parseLeftLetters(buf);
			Timber.d( "leftLetters: " + leftLetters);
			retVal.addAll(parseLocations(buf.toString()));
        }
		return retVal;
	}

	/**
	 * [{a},{b},{"lettersleft":"xy"}] returns "XY" and leaves [{a},{b}] in the buffer. If the text
	 * is not an array or does not parse, the previous leftLetters is returned and the buffer is
	 * unchanged.
	 */
	private static String parseLeftLetters(StringBuffer locations) {
		final String defaultValue = leftLetters;
    	String retVal = defaultValue;
		JsonParser parser = new JsonParser();
		if(!TextUtils.isEmpty(locations)) {
			JsonElement lastItem = null;
			try {
				lastItem = parser.parse(locations.toString());
				if (lastItem.isJsonArray()) {
					final JsonArray jArray = lastItem.getAsJsonArray();
					lastItem = jArray.get(jArray.size() - 1);
					retVal = lastItem.getAsJsonObject().get("lettersleft").getAsString().toUpperCase();
					jArray.remove(jArray.get(jArray.size() - 1));
					locations.delete(0, locations.length()).append(jArray.toString());
				} else {
					Timber.e( "parseLeftLetters: not json array");
				}
			} catch (JsonSyntaxException e) {
				Timber.e(e, "parseLeftLetters: json : " + locations + " error : ");
			}
		}
		return retVal;
	}


    /**
     * Mode 1 removes every stored POI through native code and starts a new id list; other modes
     * append. Each JSON object is added and any id other than -1 is recorded. If the JSON does not
     * parse, the method returns before saving, so the stored list stays as it was.
     */
    public static void AddPoiList(String poi, int mode) {
		String poiIds = Utils.getSharedPrefs(MapaMapApp.getMapaMapAppContext()).getString(POI_STORED_IDS, "");
		if(POI_REPLACE_MODE == mode) {
			// Empty preferences split into one empty string, whose NumberFormatException is logged
			// and skipped.
			String [] arrIds = poiIds.split(POI_ID_SEPARATOR);
			for(String id : arrIds) {
				try {
					RemovePoi(Integer.parseInt(id));
				} catch (NumberFormatException e) {
					Timber.e(e, "AddPoiList: removing ");
				}
			}
			poiIds = "";
		}
    	Gson gson = new Gson();
		JsonObject [] objects;
		try {
			objects = gson.fromJson(poi, JsonObject[].class);
		} catch (com.google.gson.JsonSyntaxException e) {
			return;
		}
		if(objects == null) return;

		for(JsonObject object : objects) {
			int id = AddPoi(object.toString());
			if(id != -1) {
				// Ids 5 and 9 give "5;9;".
				poiIds += id + POI_ID_SEPARATOR;
			}
		}

		Utils.getSharedPrefs(MapaMapApp.getMapaMapAppContext())
				.edit()
				.putString(POI_STORED_IDS, poiIds)
				.commit();
	}

    /**
     * When native code returns nothing or is not linked, the result is a new model carrying only
     * the country id.
     */
    public static AddressModel getRecentLocation(boolean isDestination, int countryID) {
        AddressModel retVal = new AddressModel();
        retVal.setCountryID(countryID);
        String recent = null;
        try {
            recent = getRecentLocationNative(isDestination, countryID);
            if (!TextUtils.isEmpty(recent)) {
                retVal = AddressModel.parseAddress(recent);
            } else {
                Timber.d( "getRecentLocation: EMPTY");
            }
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "getRecentLocation: ");
        }
        return retVal;
    }

	public static List<AddressModel> getRecentlySearchedLocations(GeocoderMode geocoderMode, AddressModel address) {
		List<AddressModel> retVal = new ArrayList<AddressModel>();
        // Country id -1 means no country, so native code is not called and an empty list is
        // returned.
        if(address != null && address.getCountryID() != -1) {
            String jsonList = null;
            try {
                jsonList = getRecentlySearchedLocations(geocoderMode.ordinal(), address.toJson());
            } catch (UnsatisfiedLinkError e) {
                Timber.e(e, "getSearchedLocationList: ");
            }
            // jsonList is still null after a link error, and parseLocations turns that into an
            // empty list.
            retVal = parseLocations(jsonList);
        }
		return retVal;
	}

	

	public static List<AddressModel> getLocationHistoryList() {
		List<AddressModel> retVal = new ArrayList<AddressModel>();
        String jsonList = null;
        try {
            jsonList = getRecentLocationHistoryList();
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "getLocationHistoryList: ");
        }
        retVal = parseLocations(jsonList);
		return retVal;
	}

	public static List<AddressModel> getFavoriteLocations() {
		List<AddressModel> retVal = new ArrayList<AddressModel>();
        String jsonList = null;
        try {
            jsonList = getFavoriteLocationsList();
        } catch (UnsatisfiedLinkError e) {
            Timber.e(e, "getLocationHistoryList: ");
        }
        retVal = parseLocations(jsonList);
		return retVal;
	}

	public native static void acceptCurrentSuggesterSelection(int r, String letters);
	public native static void showCurrentLocation();
	
	private native static void ShowMapView();

	private native static int[] getRecentCoordinates();

	/**
	 * dataSource is a GeocoderMode ordinal.
	 */
	private native static String getRecentlySearchedLocations(int dataSource, String formattedAddress);

	private native static String getRecentLocationNative(boolean isDestination, int countryID);

	private native static String getRecentLocationHistoryList();

	private native static String getFavoriteLocationsList();

	private native static long isRoadAvailableNative(double x, double y);

    private native static void addLocationToFavorites(String label, String address);

	private native static void deleteFavLocation(String address);

	private native static void renameFavLoc(String address_from, String address_to);

    private native static void removeRecentLocation(String address);

    //	POI support
	public native static void RemovePoi(int poiID);

	/**
	 * AddPoiList treats a return of -1 as a POI that was not added.
	 */
	private native static int AddPoi(String poi);

    public native static void RemoveTrafficEvent(long eventID);

    private native static void StopTracking();
	
}
