/*
 * Fills a ChildViewHolder's three view fields from views found by id in a source object, and
 * returns an unbinder that clears them again. bind asks the Finder for each required view and
 * casts it to the field's type before assigning it. createUnbinder supplies the Unbinder that bind
 * returns. That unbinder works once: after it nulls the fields it drops its target, so a second
 * unbind throws.
 */
package mm.android.settings.poi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class PoiListAdapter$ChildViewHolder$$ViewBinder<T extends PoiListAdapter.ChildViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // The description string passed twice names the field, so the Finder can say which field
    // failed for this id.
    target.subcategoryLabel = finder.castView(finder.findRequiredView(source, R.id.subcategory_name, "field 'subcategoryLabel'"), R.id.subcategory_name, "field 'subcategoryLabel'");
    target.subcategoryIcon = finder.castView(finder.findRequiredView(source, R.id.subcategory_icon, "field 'subcategoryIcon'"), R.id.subcategory_icon, "field 'subcategoryIcon'");
    target.visibilityStateIcon = finder.castView(finder.findRequiredView(source, R.id.state_icon, "field 'visibilityStateIcon'"), R.id.state_icon, "field 'visibilityStateIcon'");
    return unbinder;
  }

  /**
   * This is an overridable hook, so a subclass can return its own InnerUnbinder that clears extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends mm.android.settings.poi.PoiListAdapter.ChildViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The target is set to null after the first unbind, so calling unbind again reaches this
      // check and throws instead of clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * This is kept apart from the final unbind() so subclasses can extend what is cleared while
     * the once-only check stays fixed.
     */
    protected void unbind(T target) {
      target.subcategoryLabel = null;
      target.subcategoryIcon = null;
      target.visibilityStateIcon = null;
    }
  }
}
