/*
 * Connects LocationActionDlg's annotated view fields to views found in the inflated layout and
 * routes clicks on the five action buttons to returnResultAction. bind looks up each view by id,
 * stores it in the target and in the returned unbinder, and attaches a debouncing click listener.
 * The unbinder later removes those listeners and clears the fields. It works only once; a second
 * unbind throws.
 */
package mm.android.views.location;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class LocationActionDlg$$ViewBinder<T extends LocationActionDlg> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is missing from the layout; the description text only
    // feeds that error message.
    view = finder.findRequiredView(source, R.id.address_label, "field 'addressLabel'");
    // castView casts the found view to the field's declared TextView type and uses the description
    // if the type does not match.
    target.addressLabel = finder.castView(view, R.id.address_label, "field 'addressLabel'");
    view = finder.findRequiredView(source, R.id.navigate_via_point_btn, "field 'navigateViaBtn' and method 'returnResultAction'");
    target.navigateViaBtn = view;
    // The unbinder keeps its own reference to each clickable view so it can detach the listener
    // during unbind.
    unbinder.navigateViaBtnView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // produces a single returnResultAction call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.returnResultAction(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.navigate_near_point_btn, "field 'navigateNearBtn' and method 'returnResultAction'");
    target.navigateNearBtn = view;
    unbinder.navigateNearBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.returnResultAction(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_to_fav_btn, "field 'addToFavBtn' and method 'returnResultAction'");
    target.addToFavBtn = view;
    unbinder.addToFavBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.returnResultAction(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.show_on_map_btn, "field 'showOnMapBtn' and method 'returnResultAction'");
    target.showOnMapBtn = view;
    unbinder.showOnMapBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.returnResultAction(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.navigate_btn, "field 'navigateBtn' and method 'returnResultAction'");
    target.navigateBtn = view;
    unbinder.navigateBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.returnResultAction(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends LocationActionDlg> implements Unbinder {
    private T target;

    View navigateViaBtnView;

    View navigateNearBtnView;

    View addToFavBtnView;

    View showOnMapBtnView;

    View navigateBtnView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Listeners are removed through the unbinder's own references. The dialog's fields are then
     * set to null so the destroyed views are no longer referenced.
     */
    protected void unbind(T target) {
      target.addressLabel = null;
      navigateViaBtnView.setOnClickListener(null);
      target.navigateViaBtn = null;
      navigateNearBtnView.setOnClickListener(null);
      target.navigateNearBtn = null;
      addToFavBtnView.setOnClickListener(null);
      target.addToFavBtn = null;
      showOnMapBtnView.setOnClickListener(null);
      target.showOnMapBtn = null;
      navigateBtnView.setOnClickListener(null);
      target.navigateBtn = null;
    }
  }
}
