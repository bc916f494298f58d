/*
 * Finds the poiWarningContainer view in the given source, casts it to ViewGroup and stores it in
 * the target's mainContainer field, then returns an unbinder that sets that field back to null.
 */
package mm.android.views.warnings;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class PoiWarningAssistant$$ViewBinder<T extends PoiWarningAssistant> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    ((T) target).mainContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.poiWarningContainer, "field 'mainContainer'"), R.id.poiWarningContainer, "field 'mainContainer'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PoiWarningAssistant> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding works once: target is nulled after the first call, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mainContainer = null;
    }
  }
}
