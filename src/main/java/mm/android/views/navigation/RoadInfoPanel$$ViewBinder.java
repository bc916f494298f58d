/*
 * Binds RoadInfoPanel's labels, containers and toll icon to the inflated road info layout. Taps on
 * the stop button and the location container go to panel callbacks through debounced listeners.
 * Every view bound here is required, so the layout must contain all eight ids or binding throws.
 * The returned unbinder clears the fields and detaches both listeners, and it can run once only.
 */
package mm.android.views.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class RoadInfoPanel$$ViewBinder<T extends RoadInfoPanel> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.streetLabel, "field 'streetLabel'");
    target.streetLabel = finder.castView(view, R.id.streetLabel, "field 'streetLabel'");
    view = finder.findRequiredView(source, R.id.cityLabel, "field 'cityLabel'");
    target.cityLabel = finder.castView(view, R.id.cityLabel, "field 'cityLabel'");
    // The field's type means the view found under this id must be a LinearLayout, or binding
    // fails.
    view = finder.findRequiredView(source, R.id.roadNumberContainer, "field 'roadNumberContainer'");
    target.roadNumberContainer = finder.castView(view, R.id.roadNumberContainer, "field 'roadNumberContainer'");
    view = finder.findRequiredView(source, R.id.chainageContainer, "field 'chainageContainer'");
    target.chainageContainer = finder.castView(view, R.id.chainageContainer, "field 'chainageContainer'");
    view = finder.findRequiredView(source, R.id.chainageLabel, "field 'chainageLabel'");
    target.chainageLabel = finder.castView(view, R.id.chainageLabel, "field 'chainageLabel'");
    view = finder.findRequiredView(source, R.id.tollIndicator, "field 'tollIndicator'");
    target.tollIndicator = finder.castView(view, R.id.tollIndicator, "field 'tollIndicator'");
    // The description names the callback method rather than a field, because only the unbinder
    // keeps this button.
    view = finder.findRequiredView(source, R.id.stopBtn, "method 'onStopBtnClick'");
    unbinder.stopBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStopBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.locationContainer, "method 'onLocationContainerClick'");
    unbinder.locationContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLocationContainerClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends RoadInfoPanel> implements Unbinder {
    private T target;

    View stopBtnView;

    View locationContainerView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call throws, because target is nulled after the first.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.streetLabel = null;
      target.cityLabel = null;
      target.roadNumberContainer = null;
      target.chainageContainer = null;
      target.chainageLabel = null;
      target.tollIndicator = null;

      // No null checks are needed here: both views were required, so bind either stored them or
      // failed.
      stopBtnView.setOnClickListener(null);

      locationContainerView.setOnClickListener(null);
    }
  }
}
