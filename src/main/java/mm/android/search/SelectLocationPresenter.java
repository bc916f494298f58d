/*
 * Presenter for a paged location picker. The calling dialog's name decides which pages
 * (LocationView values) are loaded, and the selected page index routes OK, navigation,
 * function-button and resume events to the matching sub-view. Sub-views are attached one by one
 * and asked for the chosen address, and results go back through setSearchResult on the main view
 * before it closes. One page can borrow another: callingViewIndex remembers the caller, OK or back
 * returns to it, and pendingAddress carries a confirmed address to the POI page. attachView and
 * setCallingActivity must run before page events, because building the page list calls mainView.
 */
package mm.android.search;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import mm.android.MapaMapApp;
import mm.android.data.AddressModel;
import mm.android.data.PoiSearchResult;
import mm.android.utils.Utils;
import mm.natives.NativeGeocoder;
import mm.natives.NativeLocationManager;
import mm.natives.poi.IPoiHelperCallback;
import mm.natives.poi.PoiHelper;

import timber.log.Timber;

import static mm.android.search.LocationView.AddressHistoryFragment;
import static mm.android.search.LocationView.AddressSearchFragment;
import static mm.android.search.LocationView.CoordinatesFragment;
import static mm.android.search.LocationView.FavoriteLocationsFragment;
import static mm.android.search.LocationView.PoiLocationFragment;
import static mm.android.search.LocationView.SelectFromMapFragment;
import static mm.android.search.LocationView.Unknown;

/**
 * Acts both as the screen's presenter and as the callback that PoiHelper.searchPoi reports POI
 * results to.
 */
public class SelectLocationPresenter implements SearchContract.Presenter, IPoiHelperCallback.PoiQueryResult {

    /**
     * Number of quick-search category slots: selectQuickSearchCategory accepts positions 0 to 3,
     * and getQuickSearchPoiList builds exactly this many entries.
     */
    private static final int QUICK_SEARCH_POI_MAX_NUM = 4;

    private static final String TAG = Utils.getLogTag(SelectLocationPresenter.class);

    private SelectLocationView mainView;
    private SearchContract.AddressSearchView addressSearchView;
    private SearchContract.AddressHistoryView addressHistoryView;
    private SearchContract.FavoriteLocationsView favoriteLocationsView;
    private SearchContract.PoiLocationView poiLocationView;
    private SearchContract.SelectFromMapView selectFromMapView;
    private SearchContract.CoordinatesView coordinatesView;

    /**
     * Ordered page list built by composeSearchModules. Pager positions index into it, so
     * selectedPageIndex and callingViewIndex are positions in this list. It stays null until
     * setCallingActivity runs.
     */
    private ArrayList<LocationView> fragments;
    /**
     * Position of the visible page, as last reported through onPageSelected.
     */
    private int selectedPageIndex = 0;
    /**
     * Country filter for recent-address lookups. It stays -1 until the user picks a country.
     */
    private int selectedCountryId = -1;
    /**
     * Page to return to after a borrowed page is confirmed or backed out of. -1 means nothing is
     * borrowed, and it is the only state in which the navigation button acts.
     */
    private int callingViewIndex = -1;
    private String callingDialogName;
    /**
     * Quick-search slot picked in selectQuickSearchCategory, appended to the key when
     * onQuickSearchCategorySelected saves a category.
     */
    private int pendingPoiSaveIndex;
    /**
     * Address handed from a borrowed page to the POI page. An empty model means nothing is
     * pending.
     */
    private AddressModel pendingAddress = new AddressModel.Builder().build();
    /**
     * Location history, cached on the first resume of the history page and reused on later
     * resumes.
     */
    private List<AddressModel> recentLocations;
    /**
     * Prefix of the SharedPreferences keys for quick-search slots; the slot index is appended to
     * it.
     */
    private static final String QUCIK_SEARCH_CAT_KEY_TEMPLATE = "quick_search_cat0";

    @Override
    public void onComponentResumed() {
        Timber.d("onComponentResumed: ");
        resumeCurrentView();
    }

    @Override
    public void onFunctionButtonClick() {
        takeAppropriateViewFunctionBtnAction();
    }

    /**
     * A missing or empty selection only shows a prompt. Otherwise a borrowed page returns to its
     * caller, route and add-home callers get the result with an unspecified action and close, and
     * any other caller with a known page is asked which action to take.
     */
    @Override
    public void onOkBtnClick() {
        AddressModel selectedAddress = getSelectedAddress();
        if (selectedAddress != null && !selectedAddress.isEmpty()) {
            if (callingViewIndex != -1) {
                // Only the POI page reads pendingAddress, so the selection is handed over only
                // when the POI page is the caller.
                if (fragments.indexOf(PoiLocationFragment) == callingViewIndex) {
                    pendingAddress = selectedAddress;
                }
                mainView.switchToView(callingViewIndex);
                // Reset to -1 so that later OK and navigation clicks are no longer treated as
                // coming from a borrowed page.
                callingViewIndex = -1;
                mainView.unlockCurrentView();
            } else if (Dialogs.RouteMainDlg.name().equals(callingDialogName) || Dialogs.AddHomeDlg.name().equals(callingDialogName)) {
                mainView.setSearchResult(selectedAddress, LocationAction.Unspecified);
                mainView.close();
            } else if (!Unknown.equals(getCurrentView())) {
                mainView.showLocationActionDialog(selectedAddress);
            }
        } else {
            mainView.showSelectAddressPrompt();
        }
    }

    @Override
    public void onNavigationBtnClick() {
        AddressModel selectedAddress = getSelectedAddress();
        // Ignored while a page is borrowed, so navigation can only start from a page that was
        // opened directly.
        if (callingViewIndex == -1) {
            if (selectedAddress != null && !selectedAddress.isEmpty()) {
                mainView.setSearchResult(getSelectedAddress(), LocationAction.Navigate);
                mainView.close();
            } else {
                mainView.showSelectAddressPrompt();
            }
        }
    }

    /**
     * Asks the sub-view of the visible page for its selection. Returns null for Unknown and for
     * any page without a case here.
     */
    private AddressModel getSelectedAddress() {
        AddressModel selectedLocation = null;
        switch (getCurrentView()) {
            case AddressSearchFragment:
                selectedLocation = addressSearchView.getSelectedLocation();
                break;
            case AddressHistoryFragment:
                selectedLocation = addressHistoryView.getSelectedLocation();
                break;
            case FavoriteLocationsFragment:
                selectedLocation = favoriteLocationsView.getSelectedLocation();
                break;
            case PoiLocationFragment:
                selectedLocation = poiLocationView.getSelectedLocation();
                break;
            case SelectFromMapFragment:
                selectedLocation = selectFromMapView.getSelectedLocation();
                break;
            case CoordinatesFragment:
                selectedLocation = coordinatesView.getSelectedLocation();
                break;
        }
        return selectedLocation;
    }

    /**
     * The shared function button means something different on each page: reload the recent
     * address, run the POI query, or toggle full screen. The other pages do nothing, and
     * updateBottomBarButtons hides the button on the history, favourites and coordinates pages.
     */
    private void takeAppropriateViewFunctionBtnAction() {
        LocationView currentView = getCurrentView();
        switch (currentView) {
            case AddressSearchFragment:
                reloadRecentAddress();
                break;
            case FavoriteLocationsFragment:
                break;
            case AddressHistoryFragment:
                break;
            case PoiLocationFragment:
                // The loading message is shown before the query, and results come back through
                // onQueryResult.
                poiLocationView.showLoadingMsg();
                getSearchCriteriaAndQueryPoi();
                break;
            case SelectFromMapFragment:
                mainView.toggleFullScreenView();
                break;
        }
    }

    private void getSearchCriteriaAndQueryPoi() {
        String searchName = poiLocationView.getSearchName();
        AddressModel address = poiLocationView.getAddress();
        // The category name is mapped to an id string by PoiHelper and then parsed to an int.
        // Integer.valueOf throws NumberFormatException if that string is not numeric.
        int categoryId = Integer.valueOf(PoiHelper.getCategoryId(poiLocationView.getCategoryName()));
        int subCategoryId = poiLocationView.getSubcategoryId();
        PoiHelper.PoiSearchRegion searchRegion = poiLocationView.getSearchRegion();
        PoiHelper.PoiVisibilityOption poiVisibility = poiLocationView.getPoiVisibility();
        // Only the address's X and Y are sent, as the centre of the search.
        searchPoi(searchName, address.getX(), address.getY(), categoryId, subCategoryId, searchRegion, poiVisibility);
    }

    /**
     * Refreshes the data of the visible page. The map page needs nothing, and Unknown does
     * nothing.
     */
    private void resumeCurrentView() {
        switch (getCurrentView()) {
            case AddressSearchFragment:
                resumeAddressSearchView();
                break;
            case AddressHistoryFragment:
                resumeAddressHistoryView();
                break;
            case FavoriteLocationsFragment:
                resumeFavoriteHistoryView();
                break;
            case PoiLocationFragment:
                resumePoiLocationView();
                break;
            case SelectFromMapFragment:
                break;
            case CoordinatesFragment:
                resumeCoordinatesView();
            case Unknown:
                break;
        }
    }

    private void resumePoiLocationView() {
        poiLocationView.setSubcategoryList(PoiHelper.getCategories());
        poiLocationView.setQuickSearchCategories(getQuickSearchPoiList());
        poiLocationView.setAvailableRegionOptions(PoiHelper.getAvailablePoiSearchRegions());
        poiLocationView.setPoiVisibilityOptions(PoiHelper.getPoiVisibilityOptions());
        // A pending address from a borrowed page fills the POI address once. It is then reset to
        // empty so later resumes do not apply it again.
        if (!pendingAddress.isEmpty()) {
            poiLocationView.setAddress(pendingAddress);
            pendingAddress = new AddressModel.Builder().build();
        }
    }

    private List<String> getQuickSearchPoiList() {
        SharedPreferences sharedPrefs = MapaMapApp.getSharedPrefs();
        // three default category ids and one empty slot, each overridable by the user
        List<String> quickSearchCategories = new ArrayList<>();

        // Each key is the prefix plus the slot index, the same key that
        // onQuickSearchCategorySelected writes, so a saved choice replaces that slot's default.
        quickSearchCategories.add(sharedPrefs.getString(QUCIK_SEARCH_CAT_KEY_TEMPLATE + "0", "25"));
        quickSearchCategories.add(sharedPrefs.getString(QUCIK_SEARCH_CAT_KEY_TEMPLATE + "1", "15"));
        quickSearchCategories.add(sharedPrefs.getString(QUCIK_SEARCH_CAT_KEY_TEMPLATE + "2", "10"));
        quickSearchCategories.add(sharedPrefs.getString(QUCIK_SEARCH_CAT_KEY_TEMPLATE + "3", ""));
        return quickSearchCategories;
    }

    @Override
    public void selectQuickSearchCategory(int position) {
        pendingPoiSaveIndex = position;
        // A position outside 0 to 3 opens no dialog, but it is still stored in
        // pendingPoiSaveIndex.
        if (pendingPoiSaveIndex >= 0 && pendingPoiSaveIndex < QUICK_SEARCH_POI_MAX_NUM) {
            poiLocationView.showCategorySelectionDialog();
        }
    }

    @Override
    public void onQuickSearchCategorySelected(String category) {
        SharedPreferences sharedPrefs = MapaMapApp.getSharedPrefs();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the list re-read below already contains the new id.
        editor.putString(QUCIK_SEARCH_CAT_KEY_TEMPLATE + pendingPoiSaveIndex, PoiHelper.getCategoryId(category));
        editor.apply();
        poiLocationView.setQuickSearchCategories(getQuickSearchPoiList());
    }

    @Override
    public void getCoordinates() {
        // Borrows the coordinates page; confirming there returns to the page that is active now.
        borrowPage(CoordinatesFragment);
    }

    @Override
    public void getAddress() {
        // Borrows the address search page. If the POI page is the caller, confirming there fills
        // in the POI address.
        borrowPage(AddressSearchFragment);
    }

    /**
     * Switches to the page and locks it until OK or back; a page this caller lacks is not
     * borrowed.
     */
    private void borrowPage(LocationView page) {
        // For example, a PoiSearchDlg caller loads only the POI page, so indexOf returns -1 and
        // nothing is borrowed.
        int pageIndex = fragments.indexOf(page);
        if (pageIndex == -1) {
            return;
        }
        // Remember the current page before switching, because onOkBtnClick and onBackPressed
        // return to it.
        callingViewIndex = selectedPageIndex;
        mainView.switchToView(pageIndex);
        mainView.lockCurrentView();
    }

    @Override
    public void onBackPressed() {
        // Backing out of a borrowed page returns to the caller and sets an empty POI address;
        // nothing from the borrowed page is handed over.
        if (callingViewIndex != -1) {
            mainView.switchToView(callingViewIndex);
            callingViewIndex = -1;
            mainView.unlockCurrentView();
            poiLocationView.setAddress(new AddressModel.Builder().build());
        } else {
            mainView.pressBack();
        }
    }

    @Override
    public void searchPoi(String searchName, int x, int y, int categoryId, int subCategoryId, PoiHelper.PoiSearchRegion searchRegion, PoiHelper.PoiVisibilityOption option) {
        // Passes this presenter as the callback, so results arrive in onQueryResult.
        PoiHelper.searchPoi(searchName, x, y, categoryId, subCategoryId, searchRegion, option, this);
    }

    @Override
    public void onQueryResult(List<PoiSearchResult> result) {
        // The navigation and OK buttons, which loadPoiBtns hides on the POI page, reappear only
        // when a query returns at least one result.
        if (result.isEmpty()) {
            poiLocationView.showNoResultsMsg();
        } else {
            poiLocationView.setSearchResult(result);
            mainView.showNavigationButton();
            mainView.showConfirmationButton();
        }
    }

    private void resumeCoordinatesView() {
        double[] currentLocationCoordinates = new double[2];
        // The native manager fills the two-element array; elements 0 and 1 are passed in that
        // order as the current location.
        NativeLocationManager.getLastLocationCoordinates(currentLocationCoordinates);
        coordinatesView.setCurrentLocation(currentLocationCoordinates[0], currentLocationCoordinates[1]);
    }

    private void resumeFavoriteHistoryView() {
        favoriteLocationsView.setLocations(NativeLocationManager.getFavoriteLocations());
    }

    private void resumeAddressHistoryView() {
        // History is loaded once per presenter, so later resumes show the cached list even if the
        // native history changes.
        if (recentLocations == null) {
            recentLocations = NativeLocationManager.getLocationHistoryList();
        }
        addressHistoryView.setRecentLocations(recentLocations);
    }

    private void resumeAddressSearchView() {
        Timber.d("resumeAddressSearchView: ");
        addressSearchView.setCountries(NativeGeocoder.GetCountries());
        // The country list is refreshed on every resume, but the recent location is loaded only
        // when nothing is selected, so an existing selection is not replaced.
        if (addressSearchView.getSelectedLocation() == null || addressSearchView.getSelectedLocation().isEmpty()) {
            addressSearchView.setRecentLocation(NativeLocationManager.getRecentLocation(true, -1));
        }
    }

    @Override
    public void onCityInputClick() {
        // Each input click asks the address view to start selection in the matching geocoder mode.
        getAddressLocation(NativeLocationManager.GeocoderMode.GBCITYMODE);
    }

    @Override
    public void onStreetInputClick() {
        getAddressLocation(NativeLocationManager.GeocoderMode.GBSTREETMODE);
    }

    @Override
    public void onStreetNumberInputClick() {
        getAddressLocation(NativeLocationManager.GeocoderMode.GBNUMBERMODE);
    }

    @Override
    public void onPostalInputClick() {
        getAddressLocation(NativeLocationManager.GeocoderMode.GBZIPZONEMODE);
    }

    @Override
    public void onCountrySelected(int value) {
        selectedCountryId = value;
        // Entered fields are cleared, and the recent address is reloaded using the new country id
        // as filter.
        addressSearchView.clearAddressFields();
        reloadRecentAddress();
    }

    private void reloadRecentAddress() {
        addressSearchView.setRecentLocation(NativeLocationManager.getRecentLocation(false, selectedCountryId));
    }

    private void getAddressLocation(NativeLocationManager.GeocoderMode mode) {
        addressSearchView.selectAddressLocation(mode);
    }

    private LocationView getCurrentView() {
        // Returns Unknown until composeSearchModules has built a non-empty list. A caller name
        // that matches no dialog leaves the list empty, so the result stays Unknown.
        if (fragments != null && !fragments.isEmpty()) {
            return fragments.get(selectedPageIndex);
        }
        return Unknown;
    }

    /**
     * Nothing is done here; refreshing happens in onComponentResumed and onPageSelected.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void attachView(SelectLocationView view) {
        mainView = view;
    }

    @Override
    public void onViewClose() {
        // Drops all seven view references when the screen closes.
        mainView = null;
        addressSearchView = null;
        addressHistoryView = null;
        favoriteLocationsView = null;
        poiLocationView = null;
        coordinatesView = null;
        selectFromMapView = null;
    }

    public void setCallingActivity(String callingActivityName) {
        // Builds the page list for this caller, then sets the bottom bar for position 0, since
        // selectedPageIndex starts at 0.
        callingDialogName = callingActivityName;
        composeSearchModules();
        updateBottomBarButtons();
    }

    private void composeSearchModules() {
        fragments = new ArrayList<>();
        // Route and main-view callers get all six pages, favourites callers four, add-home only
        // address search, and POI search only the POI page. Any other name loads no pages.
        if (Dialogs.RouteMainDlg.name().equals(callingDialogName)) {
            fragments.add(AddressSearchFragment);
            fragments.add(AddressHistoryFragment);
            fragments.add(FavoriteLocationsFragment);
            fragments.add(PoiLocationFragment);
            fragments.add(SelectFromMapFragment);
            fragments.add(CoordinatesFragment);
        } else if (Dialogs.MainViewDlg.name().equals(callingDialogName)) {
            fragments.add(AddressSearchFragment);
            fragments.add(AddressHistoryFragment);
            fragments.add(FavoriteLocationsFragment);
            fragments.add(PoiLocationFragment);
            fragments.add(SelectFromMapFragment);
            fragments.add(CoordinatesFragment);
        } else if (Dialogs.FavMainDlg.name().equals(callingDialogName)) {
            fragments.add(AddressSearchFragment);
            fragments.add(PoiLocationFragment);
            fragments.add(SelectFromMapFragment);
            fragments.add(CoordinatesFragment);
        } else if (Dialogs.AddHomeDlg.name().equals(callingDialogName)) {
            fragments.add(AddressSearchFragment);
        } else if(Dialogs.PoiSearchDlg.name().equals(callingDialogName)) {
            fragments.add(PoiLocationFragment);
        }
        mainView.loadViews(fragments.toArray(new LocationView[0]));
    }

    @Override
    public void onPageSelected(int position) {
        Timber.d("onPageSelected: " + position);
        // The position is stored first, because resumeCurrentView and updateBottomBarButtons both
        // read the page through selectedPageIndex.
        selectedPageIndex = position;
        resumeCurrentView();
        updateBottomBarButtons();
    }

    private void updateBottomBarButtons() {
        // Navigation and OK are made visible first, then each page's loader hides or adds buttons.
        // The function button is not reset here.
        mainView.showNavigationButton();
        mainView.showConfirmationButton();
        switch (getCurrentView()) {
            case AddressSearchFragment:
                loadAddressSearchBtns();
                break;
            case AddressHistoryFragment:
                loadAddressHistoryBtns();
                break;
            case FavoriteLocationsFragment:
                loadAddressHistoryBtns();
                break;
            case PoiLocationFragment:
                loadPoiBtns();
                break;
            case SelectFromMapFragment:
                loadSelectFromMapBtns();
                break;
            case CoordinatesFragment:
                loadAddressHistoryBtns();
                break;
        }
    }

    private void loadSelectFromMapBtns() {
        mainView.showScreenToggleButton();
    }

    private void loadPoiBtns() {
        mainView.showSearchPoiButton();
        mainView.hideConfirmationButton();
        mainView.hideNavigationButton();
    }

    private void loadAddressHistoryBtns() {
        mainView.hideFunctionButton();
    }

    private void loadAddressSearchBtns() {
        // Add-home callers lose the navigation button on this page.
        if (Dialogs.AddHomeDlg.name().equals(callingDialogName)) {
            mainView.hideNavigationButton();
        }
        mainView.showRecentLocationButton();
    }

    @Override
    public void attachAddressSearchView(SearchContract.AddressSearchView view) {
        Timber.d("attachAddressSearchView: ");
        addressSearchView = view;
        addressSearchView.setPresenter(this);
    }

    @Override
    public void attachAddressHistoryView(SearchContract.AddressHistoryView view) {
        addressHistoryView = view;
        addressHistoryView.setPresenter(this);
    }

    @Override
    public void attachFavoriteLocationsView(SearchContract.FavoriteLocationsView view) {
        // Unlike the other attach methods here, the favourites and map views get no setPresenter
        // call.
        favoriteLocationsView = view;
    }

    @Override
    public void attachPoiLocationView(SearchContract.PoiLocationView view) {
        poiLocationView = view;
        poiLocationView.setPresenter(this);
    }

    @Override
    public void attachCoordinatesView(SearchContract.CoordinatesView view) {
        coordinatesView = view;
        coordinatesView.setPresenter(this);
    }

    @Override
    public void attachSelectFromMapView(SearchContract.SelectFromMapView view) {
        selectFromMapView = view;
    }

    /**
     * Receives the action picked in the dialog opened by showLocationActionDialog, reports it with
     * the address and closes.
     */
    public void onLocationActionSelected(AddressModel addressModel, LocationAction action) {
        mainView.setSearchResult(addressModel, action);
        mainView.close();
    }
}
