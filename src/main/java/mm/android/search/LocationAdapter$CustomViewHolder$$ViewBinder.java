/*
 * Fills the six view fields of a location row holder from its row layout and returns an unbinder
 * that nulls them all. Every lookup is required, so a row layout missing any of the ids throws
 * during bind. The item and description wrappers are stored as plain views without a cast, while
 * the icon, both labels and the action button are cast to their field types. The unbinder keeps
 * the holder until unbind clears the fields and forgets the holder, so a second call throws
 * IllegalStateException.
 */
package mm.android.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class LocationAdapter$CustomViewHolder$$ViewBinder<T extends LocationAdapter.CustomViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.item_wrapper, "field 'itemWrapper'");
    // No cast is needed: the field is typed View, and the adapter only sets its selected state.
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
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends LocationAdapter.CustomViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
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
    }
  }
}
