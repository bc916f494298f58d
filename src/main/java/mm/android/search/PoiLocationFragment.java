/*
 * Shows a point-of-interest search form and its result list, acting as the view side of a
 * SearchContract presenter. The presenter fills the spinners and quick-search buttons through the
 * set methods and reads the user's choices back through the get methods. The fragment stores
 * selected positions and looks items up in its option lists when the presenter asks. Category
 * selection drives the subcategory spinner, with an "all" entry at index 0 of both lists. Results
 * replace the form with the list until the return button brings the form back, and positions and
 * typed text are carried across recreation in the saved-state bundle.
 */
package mm.android.search;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brimedor.mapamap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import mm.android.data.AddressModel;
import mm.android.data.PoiModel;
import mm.android.data.PoiSearchResult;
import mm.android.settings.poi.PoiSubcategory;
import mm.android.utils.SingleLabelAdapter;
import mm.android.utils.Utils;
import mm.natives.poi.PoiHelper;

import timber.log.Timber;

public class PoiLocationFragment extends Fragment implements SearchContract.PoiLocationView,
        PoiSearchResultsAdapter.InfoActionCallback {
    private static final String TAG = Utils.getLogTag(PoiLocationFragment.class);

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String SEARCH_REGION_ID_KEY = "search_region";
    private static final String SUBCATEGORY_INDEX_KEY = "subcategory_index";
    private static final String POI_NAME_INPUT = "poi_name";
    private static final String POI_VISIBILITY_OPTION_INDEX_KEY = "poi_visibility";
    private static final String CATEGORY_INDEX_KEY = "category_index";

    /**
     * Assigned by the view binder and nulled again when unbind runs in onDestroyView, so they are
     * usable only between onCreateView and onDestroyView.
     */
    ViewGroup quickSearchContainer;
    Spinner categorySpinner;
    Spinner subcategoriesSpinner;
    EditText poiNameInputField;
    Spinner regionSearchSpinner;
    Spinner poiVisibilitySpinner;
    LinearLayout resultContainer;
    TextView returnBtn;
    RecyclerView poiListView;
    LinearLayout searchContainer;

    /**
     * Backing list of subcategoryAdapter. It is cleared and refilled in place, so the adapter
     * shows the new labels after notifyDataSetChanged without being recreated.
     */
    private List<String> subcategoryNames = new ArrayList<>();
    private SearchContract.Presenter presenter;
    private SingleLabelAdapter subcategoryAdapter;
    /**
     * Refers to the list stored in poiCategoryMap for the selected category, with subcategoryAll
     * at index 0; selectedSubcategoryIndex indexes into it.
     */
    private List<PoiSubcategory> poiSubcategories = new ArrayList<>();
    private int selectedSubcategoryIndex = 0;
    private PoiSubcategory subcategoryAll;
    private Unbinder unbinder;
    private int currentSearchRegionIndex = 0;
    private int currentPoiVisibilityOptionIndex = 0;
    /**
     * Default-built address until setAddress replaces it; quick search reads its X and Y
     * coordinates.
     */
    private AddressModel address = new AddressModel.Builder().build();
    /**
     * Sorted category names with the "all" label inserted at index 0, so spinner positions and
     * selectedCategoryIndex index into it directly.
     */
    private ArrayList<String> categoryNames;
    private int selectedCategoryIndex = 0;
    /**
     * Maps each category name to its subcategories; the TreeMap keeps the names sorted, which
     * fixes the spinner order.
     */
    private SortedMap<String, List<PoiSubcategory>> poiCategoryMap;
    private List<PoiHelper.PoiSearchRegion> regionOptions;
    private List<PoiHelper.PoiVisibilityOption> visibilityOptions;
    /**
     * One entry per quick-search button, by position; an empty string means no category has been
     * assigned to that button.
     */
    private List<String> quickSearchCategories;
    /**
     * Set when state is restored, so the first category change keeps the restored subcategory
     * index instead of resetting it to 0.
     */
    private boolean isRetrievingLocation = false;
    /**
     * The same list object is handed to resultsAdapter, so it is refilled in place and never
     * replaced.
     */
    private List<PoiSearchResult> searchResults = new ArrayList<>();
    private PoiSearchResultsAdapter resultsAdapter;

    public PoiLocationFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.v("onResume: address " + address);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Timber.v("onCreateView: ");
        View root = inflater.inflate(R.layout.poi_search_layout, container, false);
        // Binding must happen before the restore block, which writes into poiNameInputField.
        unbinder = ButterKnife.bind(this, root);

        // Only positions and text are restored here. The spinners show them once the presenter
        // supplies options and the set methods call setSelection.
        if (savedInstanceState != null) {
            currentSearchRegionIndex = savedInstanceState.getInt(SEARCH_REGION_ID_KEY);
            selectedSubcategoryIndex = savedInstanceState.getInt(SUBCATEGORY_INDEX_KEY);
            currentPoiVisibilityOptionIndex = savedInstanceState.getInt(POI_VISIBILITY_OPTION_INDEX_KEY);
            poiNameInputField.setText(savedInstanceState.getString(POI_NAME_INPUT));
            selectedCategoryIndex = savedInstanceState.getInt(CATEGORY_INDEX_KEY);
            isRetrievingLocation = true;
        }

        // subcategoryAll must exist before setSubcategoryList runs, because that method reads its
        // name.
        setupFakeCategories();
        setupPoiList();

        return root;
    }

    private void setupPoiList() {
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        poiListView.setLayoutManager(lm);
    }

    // pseudo-subcategory standing for "all subcategories"
    private void setupFakeCategories() {
        subcategoryAll = new PoiSubcategory();
        // getSubcategoryId returns this id 0 for the "all" entry, the same value it returns when
        // no subcategory list is loaded.
        subcategoryAll.setSubcategoryId(0);
        subcategoryAll.setSubcategoryName(getString(R.string.all_subcategory_label));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields and listeners; a second call would throw, so binding happens once
        // per onCreateView.
        unbinder.unbind();
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSubcategoryList(List<PoiSubcategory> subcategoryList) {
        // The map is created once and never cleared, so a later call adds its subcategories to the
        // lists already present.
        if (poiCategoryMap == null) {
            poiCategoryMap = new TreeMap<>();
        }

        // Groups subcategories by category name. For example, A1 and A2 in category A and B1 in
        // category B give A to [A1, A2] and B to [B1].
        for (PoiSubcategory s : subcategoryList) {
            List<PoiSubcategory> subcategories = poiCategoryMap.get(s.getCategoryName());
            if (subcategories == null) {
                subcategories = new ArrayList<PoiSubcategory>();
            }
            subcategories.add(s);
            poiCategoryMap.put(s.getCategoryName(), subcategories);
        }

        categoryNames = new ArrayList<>(poiCategoryMap.keySet());
        // With that example the spinner shows [all label, A, B]. Position 0 matches no map key
        // unless a real category has the same name.
        categoryNames.add(0, subcategoryAll.getSubcategoryName());

        SingleLabelAdapter sla = new SingleLabelAdapter(getContext(), categoryNames, R.layout.single_label_item, R.layout.simple_selected_spinner_item);
        categorySpinner.setAdapter(sla);
        // Reapplies the restored or previous position, which must be within the new list's size.
        categorySpinner.setSelection(selectedCategoryIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.v("onSaveInstanceState: ");
        outState.putInt(SEARCH_REGION_ID_KEY, currentSearchRegionIndex);
        outState.putInt(SUBCATEGORY_INDEX_KEY, selectedSubcategoryIndex);
        outState.putInt(POI_VISIBILITY_OPTION_INDEX_KEY, currentPoiVisibilityOptionIndex);
        if (poiNameInputField != null && poiNameInputField.getText() != null) {
            outState.putString(POI_NAME_INPUT, poiNameInputField.getText().toString());
        }
        outState.putInt(CATEGORY_INDEX_KEY, selectedCategoryIndex);
    }

    /**
     * Resets the subcategory to 0 only when the category actually changes, except once after a
     * restore, when the restored subcategory is kept. The flag is cleared on every call, whether
     * or not the category changed. For example, without a restore, moving from category 1 to
     * category 3 sets selectedSubcategoryIndex to 0, while reselecting 3 keeps it.
     */
    public void onCategorySelected(int categorySelectedIndex) {
        if (selectedCategoryIndex != categorySelectedIndex) {
            selectedCategoryIndex = categorySelectedIndex;
            if (!isRetrievingLocation) {
                selectedSubcategoryIndex = 0;
            } else { // saved state was restored, keep its subcategory index just once
                isRetrievingLocation = false;
            }
        }
        isRetrievingLocation = false;

        // For position 0 the "all" label normally has no map entry, so null is passed and the
        // subcategory spinner is disabled.
        List<PoiSubcategory> poiSubcategories = poiCategoryMap.get(categoryNames.get(selectedCategoryIndex));
        loadSubcategories(poiSubcategories);
    }

    private void loadSubcategories(List<PoiSubcategory> poiSubcategories) {

        // Clearing first means the null branch leaves the adapter with no labels to show.
        subcategoryNames.clear();
        this.poiSubcategories = poiSubcategories;

        if (this.poiSubcategories != null) {

            // The "all" entry is inserted into the map's own list, so it stays there. The contains
            // check stops it from being added again each time the category is reselected.
            if (!this.poiSubcategories.contains(subcategoryAll)) {
                this.poiSubcategories.add(0, subcategoryAll);
            }

            for (PoiSubcategory subcategory : this.poiSubcategories) {
                subcategoryNames.add(subcategory.getSubcategoryName());
            }

            // The adapter is created only when it is missing or the spinner has no adapter, as
            // after view recreation; otherwise it keeps wrapping subcategoryNames.
            if (subcategoryAdapter == null || subcategoriesSpinner.getAdapter() == null) {
                subcategoryAdapter = new SingleLabelAdapter(getContext(),
                        subcategoryNames, R.layout.single_label_item, R.layout.simple_selected_spinner_item);
                subcategoriesSpinner.setAdapter(subcategoryAdapter);
            }

            subcategoryAdapter.notifyDataSetChanged();
            // The position is 0 after a category change or the restored value, and it must be
            // below the new list's size.
            subcategoriesSpinner.setSelection(selectedSubcategoryIndex);

            subcategoriesSpinner.setEnabled(true);
        } else {
            subcategoriesSpinner.setEnabled(false);
            if (subcategoryAdapter != null) {
                subcategoryAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onSubcategorySelected(int subcategory) {
        // Stores only the position; getSubcategoryId maps it to an id when asked.
        selectedSubcategoryIndex = subcategory;
    }

    @Override
    public void setAvailableRegionOptions(List<PoiHelper.PoiSearchRegion> regions) {
        regionOptions = regions;

        List<String> labels = new ArrayList<>();

        // Labels come from each region's string resource in list order, so spinner position equals
        // list index.
        for (PoiHelper.PoiSearchRegion region : regionOptions) {
            labels.add(getText(region.getNameId()).toString());
        }

        SingleLabelAdapter sla = new SingleLabelAdapter(getContext(), labels, R.layout.single_label_item, R.layout.simple_selected_spinner_item);
        regionSearchSpinner.setAdapter(sla);
        regionSearchSpinner.setSelection(currentSearchRegionIndex);
    }

    /**
     * Acts only when the position changes, so a report of the already selected position does
     * nothing. Choosing a near-address or near-coordinates region asks the presenter for that
     * location; any other region just stores the position.
     */
    public void onSearchRegionSelected(int item) {
        if (currentSearchRegionIndex != item) {
            currentSearchRegionIndex = item;

            switch (regionOptions.get(item)) {
                case NearAddress:
                    presenter.getAddress();
                    break;
                case NearCoordinates:
                    presenter.getCoordinates();
                    break;
            }
        }
    }

    @Override
    public void setPoiVisibilityOptions(List<PoiHelper.PoiVisibilityOption> visibilityOptions) {
        this.visibilityOptions = visibilityOptions;

        List<String> labels = new ArrayList<>();

        // Labels follow list order, so the stored position indexes visibilityOptions directly in
        // getPoiVisibility.
        for (PoiHelper.PoiVisibilityOption option : this.visibilityOptions) {
            labels.add(getText(option.getNameId()).toString());
        }

        SingleLabelAdapter sla = new SingleLabelAdapter(getContext(), labels, R.layout.single_label_item, R.layout.simple_selected_spinner_item);
        poiVisibilitySpinner.setAdapter(sla);
        poiVisibilitySpinner.setSelection(currentPoiVisibilityOptionIndex);
    }

    public void onPoiVisibilityOptionSelected(int item) {
        currentPoiVisibilityOptionIndex = item;
    }

    @Override
    public void setQuickSearchCategories(List<String> categories) {

        quickSearchCategories = categories;

        // Button i in quickSearchContainer gets the icon for category i, and a null icon leaves
        // the button's current image. The container needs at least as many children as there are
        // categories, since getChildAt returns null past the end.
        for (int i = 0; i < categories.size(); i++) {
            ImageView b = (ImageView) quickSearchContainer.getChildAt(i);
            Drawable brandIcon = PoiHelper.loadBrandIcon(categories.get(i));
            if (brandIcon != null) {
                b.setImageDrawable(brandIcon);
            }
        }
    }

    @Override
    public void showCategorySelectionDialog() {
        // Offers only the map's real category names, without the "all" label; the chosen name goes
        // to the presenter.
        ArrayList<String> categoryNames = new ArrayList<>();
        categoryNames.addAll(poiCategoryMap.keySet());

        ItemSelectDlg dialog = ItemSelectDlg.newInstance(getText(R.string.select_category_prompt).toString(),
                categoryNames, new ItemSelectDlg.Callback() {
                    @Override
                    public void onItemSelected(String poiCategory) {
                        presenter.onQuickSearchCategorySelected(poiCategory);
                    }
                });

        dialog.show(getFragmentManager(), "poiCategoryDialog");
    }

    @Override
    public void setAddress(AddressModel addressModel) {
        address = addressModel;
        // If the address comes back empty while the near-address region is selected, the spinner
        // moves to position 0. Its listener then reports 0 to onSearchRegionSelected, which
        // updates currentSearchRegionIndex.
        if (address.isEmpty() && PoiHelper.PoiSearchRegion.NearAddress.equals(regionOptions.get(currentSearchRegionIndex))) {
            regionSearchSpinner.setSelection(0);
        }
    }

    @Override
    public void setSearchResult(final List<PoiSearchResult> results) {
        // View.post runs showQueryResults on the main thread, so the presenter can deliver results
        // from another thread.
        searchContainer.post(new Runnable() {
            @Override
            public void run() {
                showQueryResults(results);
            }
        });
    }

    /**
     * Replaces the form with the result list. The adapter is created once around searchResults and
     * afterwards only refreshed; it is set on the RecyclerView again if a recreated view has no
     * adapter.
     */
    private void showQueryResults(List<PoiSearchResult> results) {
        searchContainer.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);

        searchResults.clear();
        searchResults.addAll(results);

        if (resultsAdapter == null) {
            resultsAdapter = new PoiSearchResultsAdapter(getContext(), searchResults);
            poiListView.setAdapter(resultsAdapter);
            resultsAdapter.setInfoActionCallback(this);
        } else {
            if (poiListView.getAdapter() != resultsAdapter) {
                poiListView.setAdapter(resultsAdapter);
            }
            resultsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getSearchName() {
        // Requires the views to be bound, between onCreateView and onDestroyView.
        return poiNameInputField.getText().toString();
    }

    @Override
    public AddressModel getAddress() {
        return address;
    }

    @Override
    public String getCategoryName() {
        // Returns the "all" label when position 0 is selected.
        return categoryNames.get(selectedCategoryIndex);
    }

    @Override
    public int getSubcategoryId() {
        // Yields 0 when no list is loaded, for example under the "all" category, and also when the
        // "all" entry at index 0 is selected.
        int subcategoryId = 0;
        if (poiSubcategories != null && !poiSubcategories.isEmpty()) {
            subcategoryId = poiSubcategories.get(selectedSubcategoryIndex).getSubcategoryId();
        }
        return subcategoryId;
    }

    @Override
    public PoiHelper.PoiSearchRegion getSearchRegion() {
        return regionOptions.get(currentSearchRegionIndex);
    }

    @Override
    public PoiHelper.PoiVisibilityOption getPoiVisibility() {
        return visibilityOptions.get(currentPoiVisibilityOptionIndex);
    }

    @Override
    public AddressModel getSelectedLocation() {
        // Returns null until results have been shown at least once.
        if (resultsAdapter == null) {
            return null;
        } else {
            return resultsAdapter.getSelectedItem();
        }
    }

    @Override
    public void showNoResultsMsg() {
        // Posted like results, whereas showLoadingMsg shows its toast directly and so must be
        // called on the main thread.
        searchContainer.post(new Runnable() {
            @Override
            public void run() {
                showMsg(R.string.no_results);
            }
        });
    }

    @Override
    public void showLoadingMsg() {
        showMsg(R.string.searching_prompt);
    }

    private void showMsg(int msgId) {
        // A long toast centred on the screen.
        Toast t = Toast.makeText(getContext(), msgId, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    private void quickSearchPOI(String category) {
        // Quick search sends an empty name, the current address coordinates, the category string
        // parsed as an integer, and subcategory 0. A category that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        presenter.searchPoi("", address.getX(), address.getY(), Integer.valueOf(category), 0,
                regionOptions.get(currentSearchRegionIndex),
                visibilityOptions.get(currentPoiVisibilityOptionIndex));
    }

    public void onQuickSearchBtnClick(View button) {
        // The clicked button's position in quickSearchContainer selects its category. An empty
        // entry asks the presenter to choose one; otherwise the search starts at once. For
        // example, with categories ["5", "", "", ""], a click on the third button gives id 2 and
        // an empty entry.
        int id = quickSearchContainer.indexOfChild(button);
        if (quickSearchCategories.get(id).isEmpty()) {
            presenter.selectQuickSearchCategory(id);
        } else {
            quickSearchPOI(quickSearchCategories.get(id));
        }
    }

    public boolean onQuickSearchBtnLongPress(View button) {
        int id = quickSearchContainer.indexOfChild(button);
        // A long press always reassigns the button's category, even if one is set, and returns
        // true so no click follows.
        presenter.selectQuickSearchCategory(id);
        return true;
    }

    @Override
    public void onInfo(PoiModel poi) {
        PoiInfoDlg dlg = PoiInfoDlg.newInstance(poi);
        dlg.show(getFragmentManager(), "poiInfoDlg");
    }

    public void hideResultList() {
        // Empties the shared list and the adapter's selection before showing the form again, so
        // the old selection is not kept for the next search.
        searchResults.clear();
        resultsAdapter.clearSelection();
        resultsAdapter.notifyDataSetChanged();

        searchContainer.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
    }

}
