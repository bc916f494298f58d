/*
 * Binds TruckSettingsActivity's five wheel controls and five value text views by their layout ids,
 * and clears them again on unbind. bind first lets the CustomToolbarActivity binder handle the
 * fields it knows and then looks up each view here. unbind likewise runs the parent's unbind
 * before setting these fields to null.
 */
package mm.android.route;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.brimedor.mapamap.R;

import mm.android.utils.CustomToolbarActivity$$ViewBinder;

public class TruckSettingsActivity$$ViewBinder<T extends TruckSettingsActivity> extends CustomToolbarActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The cast holds because createUnbinder is overridden below, so the parent's bind creates this
    // class's InnerUnbinder.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    // findRequiredView fails when the id is missing from the layout; the quoted field name only
    // describes that failure.
    view = finder.findRequiredView(source, R.id.total_mass_controler, "field 'totalMassControler'");
    // castView converts the found view to the field's declared type: HorizontalWheelView for the
    // controller ids, and TextView for the field ids further down.
    target.totalMassControler = finder.castView(view, R.id.total_mass_controler, "field 'totalMassControler'");
    view = finder.findRequiredView(source, R.id.top_speed_controler, "field 'topSpeedControler'");
    target.topSpeedControler = finder.castView(view, R.id.top_speed_controler, "field 'topSpeedControler'");
    view = finder.findRequiredView(source, R.id.axle_load_controler, "field 'axleLoadControler'");
    target.axleLoadControler = finder.castView(view, R.id.axle_load_controler, "field 'axleLoadControler'");
    view = finder.findRequiredView(source, R.id.vehicle_width_controler, "field 'widthControler'");
    target.widthControler = finder.castView(view, R.id.vehicle_width_controler, "field 'widthControler'");
    view = finder.findRequiredView(source, R.id.vehicle_height_controler, "field 'heightControler'");
    target.heightControler = finder.castView(view, R.id.vehicle_height_controler, "field 'heightControler'");
    view = finder.findRequiredView(source, R.id.total_mass_field, "field 'totalMassField'");
    target.totalMassField = finder.castView(view, R.id.total_mass_field, "field 'totalMassField'");
    view = finder.findRequiredView(source, R.id.axle_load_field, "field 'axleLoadField'");
    target.axleLoadField = finder.castView(view, R.id.axle_load_field, "field 'axleLoadField'");
    view = finder.findRequiredView(source, R.id.vehicle_height_field, "field 'vehicleHeightField'");
    target.vehicleHeightField = finder.castView(view, R.id.vehicle_height_field, "field 'vehicleHeightField'");
    view = finder.findRequiredView(source, R.id.vehicle_width_field, "field 'vehicleWidthField'");
    target.vehicleWidthField = finder.castView(view, R.id.vehicle_width_field, "field 'vehicleWidthField'");
    view = finder.findRequiredView(source, R.id.top_speed_field, "field 'topSpeedField'");
    target.topSpeedField = finder.castView(view, R.id.top_speed_field, "field 'topSpeedField'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    // Returning the subtype lets the parent's bind return an unbinder that also clears this
    // activity's fields.
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends TruckSettingsActivity> extends CustomToolbarActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    /**
     * Sets the bound fields to null after the parent clears its own, so the activity holds no view
     * references once unbound.
     */
    @Override protected void unbind(T target) {
      super.unbind(target);
      target.totalMassControler = null;
      target.topSpeedControler = null;
      target.axleLoadControler = null;
      target.widthControler = null;
      target.heightControler = null;
      target.totalMassField = null;
      target.axleLoadField = null;
      target.vehicleHeightField = null;
      target.vehicleWidthField = null;
      target.topSpeedField = null;
    }
  }
}
