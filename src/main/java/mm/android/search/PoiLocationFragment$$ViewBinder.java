/*
 * Connects PoiLocationFragment to its inflated layout. bind looks up each required view by
 * resource id, casts it and stores it in the matching fragment field. It also attaches listeners
 * that pass spinner selections, the return-button click, and quick-search button clicks and long
 * presses on to the fragment's handler methods. Each view that got a listener is also recorded in
 * an InnerUnbinder, which bind returns. Calling unbind on that object later detaches those
 * listeners and nulls the fragment's view fields, and it may run only once per bind.
 */
package mm.android.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

/**
 * The type parameter lets a subclass of the fragment reuse these bindings; source is whatever
 * object the Finder searches for the ids.
 */
public class PoiLocationFragment$$ViewBinder<T extends mm.android.search.PoiLocationFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so that each view receiving a listener can be recorded on it
    // as soon as it is found.
    PoiLocationFragment$$ViewBinder.InnerUnbinder<T> innerUnbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is absent, putting the description text in its message,
    // so every id bound here must exist in the layout being searched.
    view = (View) finder.findRequiredView(source, R.id.poi_search_name, "field 'poiNameInputField'");
    // castView throws if the found view is not of the field's type, again naming the field in the
    // error.
    target.poiNameInputField = (EditText) finder.castView(view, R.id.poi_search_name, "field 'poiNameInputField'");
    view = (View) finder.findRequiredView(source, R.id.quick_search_container, "field 'quickSearchContainer'");
    target.quickSearchContainer = (ViewGroup) finder.castView(view, R.id.quick_search_container, "field 'quickSearchContainer'");
    view = (View) finder.findRequiredView(source, R.id.poi_search_category_spinner, "field 'categorySpinner' and method 'onCategorySelected'");
    target.categorySpinner = (Spinner) finder.castView(view, R.id.poi_search_category_spinner, "field 'categorySpinner'");
    // Recorded so unbind can remove the selection listener attached on the next line.
    innerUnbinder.categorySpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position reaches the fragment, which keeps selected indices rather than item
        // objects.
        target.onCategorySelected(position);
      }

      // An empty selection is ignored, so the fragment's stored index keeps its last value.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = (View) finder.findRequiredView(source, R.id.poi_search_subcategory_spinner, "field 'subcategoriesSpinner' and method 'onSubcategorySelected'");
    target.subcategoriesSpinner = (Spinner) finder.castView(view, R.id.poi_search_subcategory_spinner, "field 'subcategoriesSpinner'");
    // Same pattern as the category spinner: store the view for unbind, then forward each position
    // to the fragment.
    innerUnbinder.subcategorySpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onSubcategorySelected(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = (View) finder.findRequiredView(source, R.id.poi_search_region_spinner, "field 'regionSearchSpinner' and method 'onSearchRegionSelected'");
    target.regionSearchSpinner = (Spinner) finder.castView(view, R.id.poi_search_region_spinner, "field 'regionSearchSpinner'");
    // The region spinner follows the same pattern, passing the position on to
    // onSearchRegionSelected.
    innerUnbinder.regionSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onSearchRegionSelected(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = (View) finder.findRequiredView(source, R.id.poi_search_visibility_spinner, "field 'poiVisibilitySpinner' and method 'onPoiVisibilityOptionSelected'");
    target.poiVisibilitySpinner = (Spinner) finder.castView(view, R.id.poi_search_visibility_spinner, "field 'poiVisibilitySpinner'");
    // The visibility spinner also forwards only its position.
    innerUnbinder.visibilitySpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onPoiVisibilityOptionSelected(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = (View) finder.findRequiredView(source, R.id.result_container, "field 'resultContainer'");
    target.resultContainer = (LinearLayout) finder.castView(view, R.id.result_container, "field 'resultContainer'");
    view = (View) finder.findRequiredView(source, R.id.returnBtn, "field 'returnBtn' and method 'hideResultList'");
    target.returnBtn = (TextView) finder.castView(view, R.id.returnBtn, "field 'returnBtn'");
    // Recorded because a click listener is attached to it below.
    innerUnbinder.returnBtnView = view;
    // DebouncingOnClickListener drops a click that arrives right after another handled click, so a
    // quick double tap calls hideResultList once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.hideResultList();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.search_container, "field 'searchContainer'");
    target.searchContainer = (LinearLayout) finder.castView(view, R.id.search_container, "field 'searchContainer'");
    view = (View) finder.findRequiredView(source, R.id.poi_locations_list, "field 'poiListView'");
    target.poiListView = (RecyclerView) finder.castView(view, R.id.poi_locations_list, "field 'poiListView'");
    // The four quick-search buttons have no fragment field. They share the same two handlers,
    // which tell the buttons apart by the clicked view's index in quickSearchContainer.
    view = (View) finder.findRequiredView(source, R.id.quick_poi_search_btn_0, "method 'onQuickSearchBtnClick' and method 'onQuickSearchBtnLongPress'");
    innerUnbinder.quickSearchButton0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onQuickSearchBtnClick(clicked);
      }
    });
    // The fragment's return value is passed back; true marks the long press as consumed, so no
    // click is delivered after it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.onQuickSearchBtnLongPress(clicked);
      }
    });
    // Same wiring as button 0, repeated for each of the remaining buttons.
    view = (View) finder.findRequiredView(source, R.id.quick_poi_search_btn_1, "method 'onQuickSearchBtnClick' and method 'onQuickSearchBtnLongPress'");
    innerUnbinder.quickSearchButton1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onQuickSearchBtnClick(clicked);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.onQuickSearchBtnLongPress(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.quick_poi_search_btn_2, "method 'onQuickSearchBtnClick' and method 'onQuickSearchBtnLongPress'");
    innerUnbinder.quickSearchButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onQuickSearchBtnClick(clicked);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.onQuickSearchBtnLongPress(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.quick_poi_search_btn_3, "method 'onQuickSearchBtnClick' and method 'onQuickSearchBtnLongPress'");
    innerUnbinder.quickSearchButton3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onQuickSearchBtnClick(clicked);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.onQuickSearchBtnLongPress(clicked);
      }
    });
    // The caller must keep this object and call unbind exactly once when the views are discarded.
    return innerUnbinder;
  }

  /** Creates the unbinder for the given target. */
  protected PoiLocationFragment$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    // Subclasses can override this hook to return their own InnerUnbinder that clears extra
    // bindings.
    return new PoiLocationFragment$$ViewBinder.InnerUnbinder<>(target);
  }

  /**
   * Holds the fragment and every view that received a listener, so those listeners can still be
   * removed after the fragment's fields are nulled.
   */
  protected static class InnerUnbinder<T extends mm.android.search.PoiLocationFragment> implements Unbinder {
    /**
     * Becomes null after the first unbind; that null is how a repeated unbind is detected.
     */
    private T target;

    /**
     * Views kept only for listener removal; bound views without listeners are not stored here
     * because unbind just nulls their fields on the target.
     */
    View returnBtnView;

    View categorySpinnerView;

    View subcategorySpinnerView;

    View regionSpinnerView;

    View visibilitySpinnerView;

    View quickSearchButton0;

    View quickSearchButton1;

    View quickSearchButton2;

    View quickSearchButton3;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A second call throws IllegalStateException instead of touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference lets the fragment be collected even while this unbinder object is
      // still held.
      this.target = null;
    }

    /**
     * Each listener is removed before its field is nulled. The anonymous listeners capture target,
     * so any view that outlives the fragment would otherwise keep it reachable.
     */
    protected void unbind(T target) {
      target.poiNameInputField = null;
      target.quickSearchContainer = null;
      ((AdapterView<?>) categorySpinnerView).setOnItemSelectedListener(null);
      target.categorySpinner = null;
      ((AdapterView<?>) subcategorySpinnerView).setOnItemSelectedListener(null);
      target.subcategoriesSpinner = null;
      ((AdapterView<?>) regionSpinnerView).setOnItemSelectedListener(null);
      target.regionSearchSpinner = null;
      ((AdapterView<?>) visibilitySpinnerView).setOnItemSelectedListener(null);
      target.poiVisibilitySpinner = null;
      target.resultContainer = null;
      returnBtnView.setOnClickListener(null);
      target.returnBtn = null;
      target.searchContainer = null;
      target.poiListView = null;
      // Both the click and the long-click listener must be cleared on each of the four buttons,
      // because bind set both.
      quickSearchButton0.setOnClickListener(null);
      quickSearchButton0.setOnLongClickListener(null);
      quickSearchButton1.setOnClickListener(null);
      quickSearchButton1.setOnLongClickListener(null);
      quickSearchButton2.setOnClickListener(null);
      quickSearchButton2.setOnLongClickListener(null);
      quickSearchButton3.setOnClickListener(null);
      quickSearchButton3.setOnLongClickListener(null);
    }
  }
}
