package mm.natives.poi;

import java.util.List;

import mm.android.data.PoiSearchResult;

/**
 * Callback for queryPoi Native call
 * Provides single callback for onQueryResult
 */
public interface IPoiHelperCallback {
	/**
	 * Receives the result location of an onQueryResult Call
	 * @param errorMessage an empty string if successful or an error message
	 * @param poisListStr the result List of POIs
	 */
	void onQueryResult (String errorMessage, String poisListStr);


	/**
	 * Receives a list of PoiSearchResults when query is complete
	 */
	public interface PoiQueryResult {
		/**
		 * Callback invoked with search result
		 * @param resultList search result from query
		 */
		public void onQueryResult(List<PoiSearchResult> resultList);
	}
}
