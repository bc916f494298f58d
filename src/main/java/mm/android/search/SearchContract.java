/*
 * Declares the contract between the location search screens and their shared presenter. Every view
 * kind extends BaseSearchView, which gives it the presenter and lets it report the location the
 * user has picked. A single Presenter serves all of them, and each view is handed to it through
 * its own attach method. The presenter then receives user actions such as field clicks, page and
 * country selection, quick-search categories, POI searches and the OK and navigation buttons. It
 * pushes data back through the view setters.
 */
package mm.android.search;

import java.util.List;
import java.util.Map;

import mm.android.data.AddressModel;
import mm.android.data.PoiSearchResult;
import mm.android.mvp.ViewModule;
import mm.android.settings.poi.PoiSubcategory;
import mm.natives.NativeLocationManager;
import mm.natives.poi.PoiHelper;

public interface SearchContract {

    interface BaseSearchView extends ViewModule {
        void setPresenter(Presenter presenter);

        AddressModel getSelectedLocation();
    }

    interface FavoriteLocationsView extends BaseSearchView {
        void setLocations(List<AddressModel> locations);
    }

    interface AddressHistoryView extends BaseSearchView {
        void setRecentLocations(List<AddressModel> locations);
    }

    interface AddressSearchView extends BaseSearchView {

        void setAddress(AddressModel address);

        void setRecentLocation(AddressModel address);

        void setCountries(Map<Integer, String> countries);

        void clearAddressFields();

        void selectAddressLocation(NativeLocationManager.GeocoderMode geocoderMode);
    }

    /**
     * Adds nothing to BaseSearchView; the map picker only needs the presenter and its selected
     * location.
     */
    interface SelectFromMapView extends BaseSearchView {

    }

    interface Presenter extends mm.android.mvp.Presenter<SelectLocationView> {

        void selectQuickSearchCategory(int position);

        void onQuickSearchCategorySelected(String categoryName);

        void getCoordinates();

        void getAddress();

        void onCountrySelected(int itemPosition);

        void onStreetInputClick();

        void onPostalInputClick();

        void onCityInputClick();

        void onStreetNumberInputClick();

        void onFunctionButtonClick();

        void onBackPressed();

        void onPageSelected(int position);

        void onComponentResumed();

        /**
         * Takes the whole POI query in one call: free text, subcategory and visibility ids, a
         * minimum and maximum distance, and the region and visibility choices that PoiLocationView
         * exposes through its getters.
         */
        void searchPoi(String textQuery, int poiSubcategoryId, int visibilityId, int minDistance,
                       int maxDistance, PoiHelper.PoiSearchRegion poiSearchRegion,
                       PoiHelper.PoiVisibilityOption poiVisibilityOption);

        void onOkBtnClick();

        void onNavigationBtnClick();

        /**
         * There is one attach method per view kind, so each page is passed in with its own view
         * type.
         */
        void attachAddressSearchView(AddressSearchView view);

        void attachCoordinatesView(CoordinatesView view);

        void attachFavoriteLocationsView(FavoriteLocationsView view);

        void attachAddressHistoryView(AddressHistoryView view);

        void attachPoiLocationView(PoiLocationView view);

        void attachSelectFromMapView(SelectFromMapView view);

    }

    /**
     * Its getters supply the query inputs. Its setters fill the category, region and visibility
     * pickers and show the loading, no-results or result states.
     */
    interface PoiLocationView extends BaseSearchView {

        String getSearchName();

        AddressModel getAddress();

        int getSubcategoryId();

        String getCategoryName();

        PoiHelper.PoiSearchRegion getSearchRegion();

        PoiHelper.PoiVisibilityOption getPoiVisibility();

        void setAddress(AddressModel addressModel);

        void showCategorySelectionDialog();

        void setQuickSearchCategories(List<String> categories);

        void setSubcategoryList(List<PoiSubcategory> subcategoryList);

        void showLoadingMsg();

        void setAvailableRegionOptions(List<PoiHelper.PoiSearchRegion> regionOptions);

        void setPoiVisibilityOptions(List<PoiHelper.PoiVisibilityOption> poiVisibilityOptions);

        void showNoResultsMsg();

        void setSearchResult(List<PoiSearchResult> poiSearchResults);
    }

    interface CoordinatesView extends BaseSearchView {

        void setDegreesMinutesSecondsFormat();

        void setDecimalDegreesFormat();

        void setCurrentLocation(double latitude, double longitude);
    }

}
