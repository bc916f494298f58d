/*
 * Looks up each required child view of a RoutePointsAdapter.RoutePointHolder through the Finder,
 * casts it and stores it on the holder's fields, then resolves the selected-row background colour
 * from the source's context and theme. bind returns an InnerUnbinder that keeps the target. The
 * first unbind call clears the five view fields and drops the target, so a second call throws.
 */
package mm.android.route;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.R;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

public class RoutePointsAdapter$RoutePointHolder$$ViewBinder<T extends RoutePointsAdapter.RoutePointHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created through the overridable factory below, so a subclass can return an unbinder that
    // also clears its own fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails when the id is absent from the source; the description string names
    // the field in that failure.
    target.icon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.icon, "field 'icon'"), R.id.icon, "field 'icon'");
    target.id = (TextView) finder.castView((View) finder.findRequiredView(source, com.brimedor.mapamap.R.id.list_pos, "field 'id'"), com.brimedor.mapamap.R.id.list_pos, "field 'id'");
    target.deleteBtn = (ImageView) finder.castView((View) finder.findRequiredView(source, com.brimedor.mapamap.R.id.delete_btn, "field 'deleteBtn'"), com.brimedor.mapamap.R.id.delete_btn, "field 'deleteBtn'");
    target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    target.summary = (TextView) finder.castView((View) finder.findRequiredView(source, com.brimedor.mapamap.R.id.summary, "field 'summary'"), com.brimedor.mapamap.R.id.summary, "field 'summary'");
    Context context = finder.getContext(source);
    // The colour is an int resolved once per bind and is not reset by unbind.
    target.selectedBgColor = Utils.getColor(context.getResources(), context.getTheme(), com.brimedor.mapamap.R.color.lightly_dimmed_white);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends RoutePointsAdapter.RoutePointHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is dropped after the first unbind, so this check makes a repeated unbind throw.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.icon = null;
      target.id = null;
      target.deleteBtn = null;
      target.title = null;
      target.summary = null;
    }
  }
}
