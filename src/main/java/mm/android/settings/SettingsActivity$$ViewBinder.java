/*
 * Binds the toolbar view onto a SettingsActivity and clears it again. bind assigns target.toolbar
 * from the required toolbar id and returns an unbinder whose unbind nulls that field.
 * createUnbinder and the protected unbind(T) let subclass binders add their own bindings, as
 * AppInfoActivity$$ViewBinder's superclass pattern shows.
 */
package mm.android.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SettingsActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws IllegalStateException; target is nulled afterwards so that a repeat
      // call is caught here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Subclass unbinders override this and call super so that their fields are cleared as well.
     */
    protected void unbind(T target) {
      target.toolbar = null;
    }
  }
}
