/*
 * Wires an AddressSearchFragment to its search layout: each of eleven ids is looked up and cast to
 * its field's type, and the country spinner plus four container views get listeners that call the
 * fragment's handler methods. The unbinder keeps those five listener-bearing views so it can
 * detach their listeners, then nulls every bound field. Any missing id makes binding throw, so the
 * layout must hold all eleven.
 */
package mm.android.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brimedor.mapamap.R;

public class AddressSearchFragment$$ViewBinder<T extends AddressSearchFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The view is both stored in the field and kept in the unbinder, because the listener set on
    // it must be removed again at unbind.
    view = finder.findRequiredView(source, R.id.search_country_spinner, "field 'countrySelectSpinner' and method 'onCountrySelected'");
    target.countrySelectSpinner = finder.castView(view, R.id.search_country_spinner, "field 'countrySelectSpinner'");
    unbinder.countrySelectView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // Only the row position reaches the fragment; parent, row view and row id are dropped, and
      // losing the selection does nothing. Setting the selection from code also arrives here when
      // the position changes.
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onCountrySelected(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.search_city_container, "field 'cityInputWrapper' and method 'onCityInputClick'");
    target.cityInputWrapper = finder.castView(view, R.id.search_city_container, "field 'cityInputWrapper'");
    unbinder.cityInputWrapperView = view;
    // DebouncingOnClickListener drops clicks that come before the previous one has been re-enabled
    // on the main thread, so rapid taps do not run the handler several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCityInputClick();
      }
    });
    // Fields bound without a method get no listener and so are not kept in the unbinder; nulling
    // the field is all their unbind needs.
    target.cityInputField = finder.castView(finder.<View>findRequiredView(source, R.id.search_city_field, "field 'cityInputField'"), R.id.search_city_field, "field 'cityInputField'");
    target.cityInputSummary = finder.castView(finder.<View>findRequiredView(source, R.id.search_city_summary, "field 'cityInputSummary'"), R.id.search_city_summary, "field 'cityInputSummary'");
    view = finder.findRequiredView(source, R.id.search_street_container, "field 'streetInputWrapper' and method 'onStreetInputClick'");
    target.streetInputWrapper = finder.castView(view, R.id.search_street_container, "field 'streetInputWrapper'");
    unbinder.streetInputWrapperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStreetInputClick();
      }
    });
    // streetInputHint is bound to the street layout id, not to a container, and carries no
    // listener.
    target.streetInputHint = finder.castView(finder.<View>findRequiredView(source, R.id.search_street_layout, "field 'streetInputHint'"), R.id.search_street_layout, "field 'streetInputHint'");
    target.streetInputField = finder.castView(finder.<View>findRequiredView(source, R.id.search_street_field, "field 'streetInputField'"), R.id.search_street_field, "field 'streetInputField'");
    view = finder.findRequiredView(source, R.id.search_number_container, "field 'numberInputWrapper' and method 'onStreetNumberInputClick'");
    target.numberInputWrapper = finder.castView(view, R.id.search_number_container, "field 'numberInputWrapper'");
    unbinder.numberInputWrapperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStreetNumberInputClick();
      }
    });
    target.numberInputField = finder.castView(finder.<View>findRequiredView(source, R.id.search_number_field, "field 'numberInputField'"), R.id.search_number_field, "field 'numberInputField'");
    view = finder.findRequiredView(source, R.id.search_postal_container, "field 'postalInputWrapper' and method 'onPostalInputClick'");
    target.postalInputWrapper = finder.castView(view, R.id.search_postal_container, "field 'postalInputWrapper'");
    unbinder.postalInputWrapperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostalInputClick();
      }
    });
    target.postalInputField = finder.castView(finder.<View>findRequiredView(source, R.id.search_postal_field, "field 'postalInputField'"), R.id.search_postal_field, "field 'postalInputField'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind, plus the five views whose listeners must be detached then.
   */
  protected static class InnerUnbinder<T extends AddressSearchFragment> implements Unbinder {
    private T target;

    View countrySelectView;

    View cityInputWrapperView;

    View streetInputWrapperView;

    View numberInputWrapperView;

    View postalInputWrapperView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A second unbind throws because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Listeners are detached through the views kept in this unbinder, since the target's fields
     * are nulled in this same pass; each listener is removed before its field is cleared.
     */
    protected void unbind(T target) {
      ((AdapterView<?>) countrySelectView).setOnItemSelectedListener(null);
      target.countrySelectSpinner = null;
      cityInputWrapperView.setOnClickListener(null);
      target.cityInputWrapper = null;
      target.cityInputField = null;
      target.cityInputSummary = null;
      streetInputWrapperView.setOnClickListener(null);
      target.streetInputWrapper = null;
      target.streetInputHint = null;
      target.streetInputField = null;
      numberInputWrapperView.setOnClickListener(null);
      target.numberInputWrapper = null;
      target.numberInputField = null;
      postalInputWrapperView.setOnClickListener(null);
      target.postalInputWrapper = null;
      target.postalInputField = null;
    }
  }
}
