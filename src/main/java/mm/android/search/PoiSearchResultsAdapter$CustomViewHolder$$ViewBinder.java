/*
 * Fills the seven view fields of a POI search result row holder from its layout, and later clears
 * them again. bind looks each view up by resource id in the given source, casts it to the field's
 * type where the field is narrower than View, and stores it on the target. It returns an unbinder
 * that holds that same target. Calling unbind on that object nulls all seven fields and then drops
 * its reference, so it can be used once per bind.
 */
package mm.android.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class PoiSearchResultsAdapter$CustomViewHolder$$ViewBinder<T extends PoiSearchResultsAdapter.CustomViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, but it is only returned once every required view
    // has been found and assigned.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field name is passed along so that a missing view can be reported by the field
    // that needed it.
    view = finder.findRequiredView(source, R.id.item_wrapper, "field 'itemWrapper'");
    target.itemWrapper = view;
    view = finder.findRequiredView(source, R.id.description_wrapper, "field 'descriptionContainer'");
    target.descriptionContainer = view;
    view = finder.findRequiredView(source, R.id.poi_icon, "field 'poiIcon'");
    target.poiIcon = finder.castView(view, R.id.poi_icon, "field 'poiIcon'");
    view = finder.findRequiredView(source, R.id.poi_title, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.poi_title, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.poi_summary, "field 'summaryLabel'");
    target.summaryLabel = finder.castView(view, R.id.poi_summary, "field 'summaryLabel'");
    view = finder.findRequiredView(source, R.id.action_btn, "field 'actionBtn'");
    target.actionBtn = finder.castView(view, R.id.action_btn, "field 'actionBtn'");
    view = finder.findRequiredView(source, R.id.distance_label, "field 'distanceLabel'");
    target.distanceLabel = finder.castView(view, R.id.distance_label, "field 'distanceLabel'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PoiSearchResultsAdapter.CustomViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind on the same object fails here rather than silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.itemWrapper = null;
      target.descriptionContainer = null;
      target.poiIcon = null;
      target.titleLabel = null;
      target.summaryLabel = null;
      target.actionBtn = null;
      target.distanceLabel = null;
    }
  }
}
