/*
 * Finds the truck limit widget container, the label container, the limit and unit labels and the
 * restriction icon by id in the given source and stores them in the target's fields, casting the
 * labels to TextView and the icon to ImageView. The returned unbinder sets all five fields back to
 * null.
 */
package mm.android.views.warnings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class TruckLimitSign$$ViewBinder<T extends TruckLimitSign> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // Each lookup goes through findRequiredView, so all five views must be present in the inflated
    // layout.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    ((T) target).truckLimitWidget = (View) finder.findRequiredView(source, R.id.truck_limit_widget_container, "field 'truckLimitWidget'");
    ((T) target).labelContainer = (View) finder.findRequiredView(source, R.id.label_container, "field 'labelContainer'");
    ((T) target).limitLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.limit_label, "field 'limitLabel'"), R.id.limit_label, "field 'limitLabel'");
    ((T) target).limitUnitLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.limit_unit_label, "field 'limitUnitLabel'"), R.id.limit_unit_label, "field 'limitUnitLabel'");
    ((T) target).restrictionIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.restriction_icon, "field 'restrictionIcon'"), R.id.restriction_icon, "field 'restrictionIcon'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends TruckLimitSign> implements Unbinder {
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
      target.truckLimitWidget = null;
      target.labelContainer = null;
      target.limitLabel = null;
      target.limitUnitLabel = null;
      target.restrictionIcon = null;
    }
  }
}
