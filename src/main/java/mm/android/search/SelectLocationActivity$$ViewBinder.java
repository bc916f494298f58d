/*
 * Binds the views of SelectLocationActivity's layout to its fields and wires its navigation,
 * function and confirm buttons to their click handlers, on top of the toolbar bindings the parent
 * binder makes. bind runs the parent's bind first and extends the unbinder it returns. That
 * unbinder keeps the three clickable views so unbind can detach their listeners before clearing
 * every field this class set. Each lookup is required, so a layout lacking any of these ids fails
 * at bind time, with the quoted field name in the message.
 */
package mm.android.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.brimedor.mapamap.R;

import mm.android.utils.CustomToolbarActivity$$ViewBinder;
import mm.android.views.NonSwipeableViewPager;

public class SelectLocationActivity$$ViewBinder<T extends SelectLocationActivity> extends CustomToolbarActivity$$ViewBinder<T> {

    public Unbinder bind(Finder finder, T target, Object source) {
        // The cast holds only if the parent's bind returns the object made by createUnbinder
        // below, which is an InnerUnbinder of this class.
        SelectLocationActivity$$ViewBinder.InnerUnbinder unbinder = (SelectLocationActivity$$ViewBinder.InnerUnbinder)super.bind(finder, target, source);
        target.appBarLayout = (AppBarLayout)finder.castView((View)finder.findRequiredView(source, R.id.app_bar_layout, "field 'appBarLayout'"), R.id.app_bar_layout, "field 'appBarLayout'");
        target.tabLayout = (TabLayout)finder.castView((View)finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'"), R.id.tabs, "field 'tabLayout'");
        target.contentPager = (NonSwipeableViewPager)finder.castView((View)finder.findRequiredView(source, R.id.content_pager, "field 'contentPager'"), R.id.content_pager, "field 'contentPager'");
        // One lookup serves both the field and the click handler. The view is also kept on the
        // unbinder because the listener set on it must be removed later.
        View view = (View)finder.findRequiredView(source, R.id.navigate_btn, "field 'navigationButton' and method 'onNavigationBtnClick'");
        target.navigationButton = (ImageView)finder.castView(view, R.id.navigate_btn, "field 'navigationButton'");
        unbinder.navigateButtonView = view;
        // The debouncing listener drops further clicks that arrive before the main thread has
        // moved past the current one, so a quick double tap reaches the activity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onNavigationBtnClick();
            }
        });
        view = (View)finder.findRequiredView(source, R.id.functional_btn, "field 'functionalButton' and method 'onFunctionButtonClick'");
        target.functionalButton = (ImageView)finder.castView(view, R.id.functional_btn, "field 'functionalButton'");
        unbinder.functionalButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onFunctionButtonClick();
            }
        });
        view = (View)finder.findRequiredView(source, R.id.search_confirm_btn, "field 'searchConfirmButton' and method 'onSearchConfirmBtnClick'");
        target.searchConfirmButton = (ImageView)finder.castView(view, R.id.search_confirm_btn, "field 'searchConfirmButton'");
        unbinder.searchConfirmButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onSearchConfirmBtnClick();
            }
        });
        target.bottomBar = (ViewGroup)finder.castView((View)finder.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'"), R.id.bottom_bar, "field 'bottomBar'");
        return unbinder;
    }

    protected SelectLocationActivity$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
        return new SelectLocationActivity$$ViewBinder.InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends SelectLocationActivity> extends CustomToolbarActivity$$ViewBinder.InnerUnbinder<T> {
        View functionalButtonView;
        View navigateButtonView;
        View searchConfirmButtonView;

        protected InnerUnbinder(T target) {
            super(target);
        }

        /**
         * The parent unbinds first. Listeners are cleared before the fields are nulled, so the
         * views no longer hold listeners that call into the target activity.
         */
        protected void unbind(T target) {
            super.unbind(target);
            target.appBarLayout = null;
            target.tabLayout = null;
            target.contentPager = null;
            this.navigateButtonView.setOnClickListener(null);
            target.navigationButton = null;
            this.functionalButtonView.setOnClickListener(null);
            target.functionalButton = null;
            this.searchConfirmButtonView.setOnClickListener(null);
            target.searchConfirmButton = null;
            target.bottomBar = null;
        }
    }
}
