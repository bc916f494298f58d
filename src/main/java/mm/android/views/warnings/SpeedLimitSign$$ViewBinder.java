/*
 * Finds the speed_limit_sign view in the given source, casts it to TextView and stores it in the
 * target's sign field, then returns an unbinder that sets that field back to null.
 */
package mm.android.views.warnings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class SpeedLimitSign$$ViewBinder<T extends SpeedLimitSign> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    ((T) target).sign = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.speed_limit_sign, "field 'sign'"), R.id.speed_limit_sign, "field 'sign'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SpeedLimitSign> implements Unbinder {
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
      target.sign = null;
    }
  }
}
