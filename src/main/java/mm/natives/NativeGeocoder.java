/*
 * Exposes the native geocoder to Java. GetCountries turns the native flat array of id and name
 * pairs into a map sorted by id. It returns an empty map when the library is not linked or the
 * array is null.
 */
package mm.natives;

import java.util.Map;
import java.util.TreeMap;

import mm.android.utils.Utils;

import timber.log.Timber;

public class NativeGeocoder {
	private static final String TAG = Utils.getLogTag(NativeGeocoder.class);

	public static Map<Integer, String> GetCountries(){
        TreeMap<Integer, String> retVal = new TreeMap<Integer, String>();
		String []countries = null;
        try {
			countries = GetCountryList();
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e, "GetCountries: ");
		}
        if(countries != null) {
            for (int i = 0; i < countries.length; i += 2) {
                // {"1","A","7","B"} gives {1=A, 7=B}. A repeated id keeps the later name, and a
                // non-numeric id throws NumberFormatException.
                retVal.put(Integer.parseInt(countries[i]), countries[i + 1]);
            }
        }
		return retVal;
	}
    //  returns a flat array of pairs: country id followed by country name
	private native static String [] GetCountryList();
	/**
	 * Returns a JSON array whose last element holds the letters left;
	 * NativeLocationManager.getSearchedLocationList parses it.
	 */
	public native static String GetLocationList(int maxCount, int geocoderMode, String letters);
}
