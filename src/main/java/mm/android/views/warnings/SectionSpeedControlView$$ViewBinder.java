/*
 * Finds the speed, distance and distance-unit labels of a SectionSpeedControlView by id in the
 * given source, casts each to TextView and stores it in the target's fields. The returned unbinder
 * sets the same three fields back to null.
 */
package mm.android.views.warnings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class SectionSpeedControlView$$ViewBinder<T extends SectionSpeedControlView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // Each lookup goes through findRequiredView, so all three labels must be present in the
    // inflated layout.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    ((T) target).speedLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.section_speed_control_speed_lbl, "field 'speedLabel'"), R.id.section_speed_control_speed_lbl, "field 'speedLabel'");
    ((T) target).distanceLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.section_speed_control_dist_lbl, "field 'distanceLabel'"), R.id.section_speed_control_dist_lbl, "field 'distanceLabel'");
    ((T) target).distanceUnitLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.section_speed_control_dist_unit_lbl, "field 'distanceUnitLabel'"), R.id.section_speed_control_dist_unit_lbl, "field 'distanceUnitLabel'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SectionSpeedControlView> implements Unbinder {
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
      target.speedLabel = null;
      target.distanceLabel = null;
      target.distanceUnitLabel = null;
    }
  }
}
