/*
 * Operations the location-search presenter drives on its host screen: loading the ordered pages,
 * switching and locking pages, showing or hiding bottom-bar buttons, and returning the chosen
 * address with an action.
 */
package mm.android.search;

import mm.android.data.AddressModel;
import mm.android.mvp.ViewModule;

public interface SelectLocationView extends ViewModule {

    void loadViews(LocationView... fragments);

    void close();

    void showRecentLocationButton();

    void showNavigationButton();

    void showSearchPoiButton();

    void hideConfirmationButton();

    void hideNavigationButton();

    void hideFunctionButton();

    void showConfirmationButton();

    void showScreenToggleButton();

    void showLocationActionDialog(AddressModel addressModel);

    void pressBack();

    /**
     * The position is an index into the pages passed to loadViews.
     */
    void switchToView(int position);

    void lockCurrentView();

    void unlockCurrentView();

    void toggleFullScreenView();

    void setSearchResult(AddressModel addressModel, LocationAction action);

    void showSelectAddressPrompt();
}
