/*
 * Lets the user pick a location on one of several tabbed search pages and returns it to the caller
 * as an activity result. The activity is the passive view of a SelectLocationPresenter: lifecycle
 * events, back presses, page changes, button clicks and dialog choices go to the presenter. The
 * presenter drives the screen back through the view methods to load pages, switch and lock them,
 * show or hide buttons, set the result and close. loadViews builds the pager from a list of
 * LocationView values, and the adapter attaches each page fragment it produces to the presenter as
 * that page's sub-view. The presenter is created on the first onResume and released in onDestroy.
 */
package mm.android.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.brimedor.mapamap.R;

import java.util.ArrayList;
import java.util.List;

import mm.android.data.AddressModel;
import mm.android.utils.CustomToolbarActivity;
import mm.android.utils.Utils;
import mm.android.views.NonSwipeableViewPager;
import mm.android.views.location.LocationActionDlg;

public class SelectLocationActivity extends CustomToolbarActivity
        implements SelectLocationView, LocationActionDlg.Callback, ViewPager.OnPageChangeListener {
    private static final String TAG = Utils.getLogTag(SelectLocationActivity.class);
    /**
     * Optional extra: when present and non-empty, it replaces the default search title in the
     * toolbar.
     */
    public static final String EXTRA_ACTIVITY_TITLE = "activity_title";
    public static final String EXTRA_CALLING_DIALOG = "calling_dialog";
    AppBarLayout appBarLayout;
    TabLayout tabLayout;
    NonSwipeableViewPager contentPager;

    public ImageView functionalButton;

    public ImageView navigationButton;

    public ImageView searchConfirmButton;

    public ViewGroup bottomBar;


    private SelectLocationPresenter presenter;

    /**
     * Result extras: the first key holds the chosen address as JSON, and the second holds the
     * chosen action when one is given.
     */
    public static final String LOC_SEARCH_RESULT = "location_search_result";
    public static final String LOC_EXTRA_ACTION = "extra_loc_action";
    public static final int REQUEST_CODE = 104;
    public static final int GET_HOME_LOC_REQ = 120;

    /**
     * Shared between the presenter, which sets it through lockCurrentView and unlockCurrentView,
     * and the tab touch listeners, which read it on every touch.
     */
    private boolean isPageLocked = false;

    /**
     * The layout is set before super.onCreate so the parent's setup runs with it in place.
     * ButterKnife.bind follows so both the parent's toolbar fields and this class's views resolve
     * against that layout. setToolbarTitle comes last because it needs the support action bar to
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        setContentView(R.layout.select_destination_layout);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setToolbarTitle();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        presenter.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is created on the first resume only and kept until onDestroy, so later
        // resumes reuse it together with the views already attached to it.
        if (presenter == null) {
            initPresenter();
        }
        presenter.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is told the view is closing and then dropped, so this activity no longer
        // reaches it after destruction.
        super.onDestroy();
        presenter.onViewClose();
        presenter = null;

    }


    @Override
    public void onBackPressed() {
        // Back presses are routed to the presenter, which can call pressBack to get the platform's
        // default back handling.
        presenter.onBackPressed();
    }

    @Override
    public void pressBack() {
        super.onBackPressed();
    }

    @Override
    public void toggleFullScreenView() {
        // Tabs and toolbar are flipped separately. Starting from both visible, one call hides both
        // with GONE, freeing their space, and the next call shows both again.
        tabLayout.setVisibility(tabLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

    }

    @Override
    public void showScreenToggleButton() {
        // The single function button serves three modes, set here and by showRecentLocationButton
        // and showSearchPoiButton. Only the icon changes, and every click still goes to
        // presenter.onFunctionButtonClick, which must know the current mode.
        functionalButton.setVisibility(View.VISIBLE);
        functionalButton.setImageResource(R.drawable.ic_zoom_out_map_white_36dp);
    }


    private void initPresenter() {
        presenter = new SelectLocationPresenter();
        presenter.attachView(this);
        Bundle bundle = getIntent().getExtras();
        // Without any extras the presenter gets an empty string. With extras that lack the key,
        // getString returns null instead.
        String callingActivity = bundle != null ? bundle.getString(EXTRA_CALLING_DIALOG) : "";
        presenter.setCallingActivity(callingActivity);
    }

    /**
     * Stores the result but does not finish; the activity ends only when close is called. The
     * address must be non-null, and the action extra is added only when an action is given.
     */
    @Override
    public void setSearchResult(AddressModel searchFilter, LocationAction action) {
        Intent intent = new Intent();
        intent.putExtra(LOC_SEARCH_RESULT, searchFilter.toJson());
        if (action != null)
            intent.putExtra(LOC_EXTRA_ACTION, action);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void showSelectAddressPrompt() {
        Utils.showToast(R.string.select_address_prompt);
    }

    @Override
    public void hideFunctionButton() {
        functionalButton.setVisibility(View.INVISIBLE);
    }

    private void setToolbarTitle() {
        String toolbarTitle = getString(R.string.search_activity_title);
        // The extra wins only when non-empty; an empty title string falls back to
        // search_activity_title.
        if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString(EXTRA_ACTIVITY_TITLE))) {
            toolbarTitle = getIntent().getExtras().getString(EXTRA_ACTIVITY_TITLE);
        }
        getSupportActionBar().setTitle(toolbarTitle);
    }

    /**
     * Assumes the TabLayout's first child is the strip holding one view per tab, in order, and
     * that the tabs already exist, which setupWithViewPager in loadViews provides. Each tab gets
     * an inflated label with its adapter title and icon.
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                // Returning true consumes the touch, so while isPageLocked is set a tap on any tab
                // cannot select another page. Returning false lets the tab handle the touch
                // normally.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return isPageLocked;
                }
            });

            TextView tabLabel = (TextView) LayoutInflater.from(this).inflate(R.layout.search_tab_layout, null);
            tabLabel.setText(contentPager.getAdapter().getPageTitle(i));
            // The icon is drawn on the label's left side. The cast works because loadViews
            // installs a ViewPagerAdapter before this runs.
            tabLabel.setCompoundDrawablesWithIntrinsicBounds(((ViewPagerAdapter) contentPager.getAdapter()).getPageIconRes(i),0,0, 0);
            tabLabel.setCompoundDrawablePadding(2);
            tabLayout.getTabAt(i).setCustomView(tabLabel);
        }
    }

    private void setupTabTouchListener() {
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            // Consume tab touches while the current page is locked
            tab.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return isPageLocked;
                }
            });
        }
    }

    @Override
    public void showNavigationButton() {
        // Posting defers the change to the main thread's queue, so the presenter may call this
        // from any thread. The same holds for the other posted show and hide methods.
        navigationButton.post(new Runnable() {
            @Override
            public void run() {
                navigationButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideNavigationButton() {
        navigationButton.post(new Runnable() {
            @Override
            public void run() {
                navigationButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void showRecentLocationButton() {
        functionalButton.setVisibility(View.VISIBLE);
        functionalButton.setImageResource(R.drawable.ic_cached_white_48dp);
    }

    @Override
    public void showSearchPoiButton() {
        functionalButton.setVisibility(View.VISIBLE);
        functionalButton.setImageResource(R.drawable.ic_search_white_48dp);
    }

    @Override
    public void switchToView(int pageIndex) {
        contentPager.setCurrentItem(pageIndex, true);
    }

    @Override
    public void lockCurrentView() {
        // Takes effect on the next tab touch, because the listeners read the flag each time.
        isPageLocked = true;
    }

    @Override
    public void unlockCurrentView() {
        isPageLocked = false;
    }

    @Override
    public void showConfirmationButton() {
        searchConfirmButton.post(new Runnable() {
            @Override
            public void run() {
                searchConfirmButton.setVisibility(View.VISIBLE);
                searchConfirmButton.setImageResource(R.drawable.ic_confirm);
            }
        });
    }

    @Override
    public void hideConfirmationButton() {
        searchConfirmButton.post(new Runnable() {
            @Override
            public void run() {
                searchConfirmButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Order matters: the adapter must be set before setupWithViewPager creates the tabs from its
     * titles, and the tabs must exist before their labels and touch listeners are customized. The
     * starting page is reported through a post because the listener added here is not told about
     * it; posting also lets the pager settle first.
     */
    @Override
    public void loadViews(LocationView... views) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), views);
        contentPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(contentPager);
        setupTabIcons();
        setupTabTouchListener();
        contentPager.addOnPageChangeListener(this);
        contentPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(contentPager.getCurrentItem());
            }
        });
    }

    public void onFunctionButtonClick() {
        presenter.onFunctionButtonClick();
    }

    public void onSearchConfirmBtnClick() {
        presenter.onOkBtnClick();
    }

    public void onNavigationBtnClick() {
        presenter.onNavigationBtnClick();
    }

    @Override
    public void showLocationActionDialog(AddressModel searchFilter) {
        // A choice made in this dialog arrives through onActionSelected below, the
        // LocationActionDlg.Callback method, which hands it to the presenter.
        LocationActionDlg actionDlg = LocationActionDlg.newInstance(searchFilter);
        actionDlg.show(getSupportFragmentManager(), "locationActionDlg");
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onActionSelected(AddressModel searchFilter, LocationAction action) {
        presenter.onLocationActionSelected(searchFilter, action);
    }


    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and later ask for the same
     * position again, so fragment creation and presenter attachment can run more than once per
     * page. The title and icon lists are parallel to views: entry i describes page i, so the order
     * of the values passed to loadViews is the tab order.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<Integer> mFragmentIconList = new ArrayList<>();
        private final LocationView[] views;


        ViewPagerAdapter(FragmentManager manager, LocationView[] views) {
            super(manager);
            this.views = views;
            loadTitlesAndIcons();
        }


        /**
         * Example: views [AddressSearchFragment, FavoriteLocationsFragment] gives titles
         * [search_activity_title, favorite_places] and icons [home, star]. The lists must end up
         * as long as views, since getPageTitle reads them by position and instantiateFragment
         * overwrites them by position.
         */
        private void loadTitlesAndIcons() {
            String title = null;
            int iconRes = 0;
            for (LocationView view : views) {
              switch (view) {
                    case AddressSearchFragment:
                        title = getText(R.string.search_activity_title).toString();
                        iconRes = R.drawable.baseline_home_white_24;
                        mFragmentTitleList.add(title);
                        mFragmentIconList.add(iconRes);
                        break;
                    case AddressHistoryFragment:
                        title = getText(R.string.address_history_title).toString();
                        iconRes = R.drawable.baseline_history_white_24;
                        mFragmentTitleList.add(title);
                        mFragmentIconList.add(iconRes);
                        break;
                    case FavoriteLocationsFragment:
                        title = getText(R.string.favorite_places).toString();
                        iconRes = R.drawable.baseline_star_white_24;
                        mFragmentTitleList.add(title);
                        mFragmentIconList.add(iconRes);
                        break;
                    case PoiLocationFragment:
                        title = getText(R.string.poi_location_search).toString();
                        iconRes = R.drawable.baseline_pin_drop_white_24;
                        mFragmentTitleList.add(title);
                        mFragmentIconList.add(iconRes);
                        break;
                    case SelectFromMapFragment:
                        title = getText(R.string.select_point_on_map).toString();
                        iconRes = R.drawable.baseline_map_white_24;
                        mFragmentTitleList.add(title);
                        mFragmentIconList.add(iconRes);
                        break;
                    case CoordinatesFragment:
                        title = getText(R.string.coordinates_search).toString();
                        iconRes = R.drawable.baseline_my_location_white_24;
                        mFragmentTitleList.add(title);
                        mFragmentIconList.add(iconRes);
                        break;
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = instantiateFragment(position);
            return fragment;
        }

        /**
         * Creates a new fragment for the value at position and rewrites that position's title and
         * icon. set needs the index to exist already, which loadTitlesAndIcons ensures.
         */
        private Fragment instantiateFragment(int position) {
            Fragment fragment = null;
            String title = null;
            int iconRes = 0;
            switch (views[position]) {
                case AddressSearchFragment:
                    fragment = new AddressSearchFragment();
                    title = getText(R.string.search_activity_title).toString();
                    iconRes = R.drawable.baseline_home_white_24;
                    break;
                case AddressHistoryFragment:
                    fragment = new AddressHistoryFragment();
                    title = getText(R.string.address_history_title).toString();
                    iconRes = R.drawable.baseline_history_white_24;
                    break;
                case FavoriteLocationsFragment:
                    fragment = new FavoriteLocationsFragment();
                    title = getText(R.string.favorite_places).toString();
                    iconRes = R.drawable.baseline_star_white_24;
                    break;
                case PoiLocationFragment:
                    fragment = new PoiLocationFragment();
                    title = getText(R.string.poi_location_search).toString();
                    iconRes = R.drawable.baseline_pin_drop_white_24;
                    break;
                case SelectFromMapFragment:
                    fragment = new SelectFromMapFragment();
                    title = getText(R.string.select_point_on_map).toString();
                    iconRes = R.drawable.baseline_map_24;
                    break;
                case CoordinatesFragment:
                    fragment = new CoordinatesFragment();
                    title = getText(R.string.coordinates_search).toString();
                    iconRes = R.drawable.baseline_my_location_white_24;
                    break;
            }
            mFragmentTitleList.set(position, title);
            mFragmentIconList.set(position, iconRes);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either a fragment the manager restored or a new one from getItem, so
            // every page, fresh or restored, is attached to the presenter here. Each fragment
            // class must implement the matching SearchContract view for its cast to succeed.
            Object fragment = super.instantiateItem(container, position);
            switch (views[position]) {
                case AddressSearchFragment:
                    presenter.attachAddressSearchView((SearchContract.AddressSearchView) fragment);
                    break;
                case AddressHistoryFragment:
                    presenter.attachAddressHistoryView((SearchContract.AddressHistoryView) fragment);
                    break;
                case FavoriteLocationsFragment:
                    presenter.attachFavoriteLocationsView((SearchContract.FavoriteLocationsView) fragment);
                    break;
                case PoiLocationFragment:
                    presenter.attachPoiLocationView((SearchContract.PoiLocationView) fragment);
                    break;
                case SelectFromMapFragment:
                    presenter.attachSelectFromMapView((SearchContract.SelectFromMapView) fragment);
                    break;
                case CoordinatesFragment:
                    presenter.attachCoordinatesView((SearchContract.CoordinatesView) fragment);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // One page per LocationView passed to loadViews.
            return views.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        int getPageIconRes(int position) {
            return mFragmentIconList.get(position);
        }
    }
}
