/*
 * Connects the map picker fragment's map view, address panel and the panel's two labels to the
 * views found in its layout, and clears them again. bind looks each one up by resource id, casts
 * it to the field's type and stores it on the fragment. The returned unbinder nulls those four
 * fields when unbind is called.
 */
package mm.android.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

import mm.android.views.map.MapView;

public class SelectFromMapFragment$$ViewBinder<T extends SelectFromMapFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.map_view, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.map_view, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.address_container, "field 'addressContainer'");
    target.addressContainer = finder.castView(view, R.id.address_container, "field 'addressContainer'");
    view = finder.findRequiredView(source, R.id.title, "field 'addressTitleLabel'");
    target.addressTitleLabel = finder.castView(view, R.id.title, "field 'addressTitleLabel'");
    view = finder.findRequiredView(source, R.id.summary, "field 'addressSummaryLabel'");
    target.addressSummaryLabel = finder.castView(view, R.id.summary, "field 'addressSummaryLabel'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return their own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SelectFromMapFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Only the first unbind succeeds; after that the target reference is gone and a repeat call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mapView = null;
      target.addressContainer = null;
      target.addressTitleLabel = null;
      target.addressSummaryLabel = null;
    }
  }
}
