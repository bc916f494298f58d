/*
 * Fills a GroupViewHolder's label and icon fields from the views with ids category_name and
 * category_icon, and returns an unbinder that nulls both fields. Each view is looked up as
 * required, then cast to the field's type. The returned unbinder may be called only once; a repeat
 * call throws IllegalStateException.
 */
package mm.android.settings.poi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class PoiListAdapter$GroupViewHolder$$ViewBinder<T extends PoiListAdapter.GroupViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.categoryLabel = finder.castView(finder.findRequiredView(source, R.id.category_name, "field 'categoryLabel'"), R.id.category_name, "field 'categoryLabel'");
    target.categoryIcon = finder.castView(finder.findRequiredView(source, R.id.category_icon, "field 'categoryIcon'"), R.id.category_icon, "field 'categoryIcon'");
    return unbinder;
  }

  /**
   * Subclasses can override this to supply an InnerUnbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends mm.android.settings.poi.PoiListAdapter.GroupViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * This is separate from the final unbind() so overrides add cleanup without bypassing the
     * once-only guard.
     */
    protected void unbind(T target) {
      target.categoryLabel = null;
      target.categoryIcon = null;
    }
  }
}
