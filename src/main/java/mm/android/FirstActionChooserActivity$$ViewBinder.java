/*
 * Binds the views and click handlers of FirstActionChooserActivity, after the toolbar bindings
 * done by its parent binder. bind looks up each required view by id, assigns the three
 * package-private fields and attaches click listeners that call the activity's handler methods.
 * The button views are kept in InnerUnbinder so that unbind can later detach those listeners and
 * clear the fields.
 */
package mm.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brimedor.mapamap.R;

import mm.android.utils.CustomToolbarActivity$$ViewBinder;

public class FirstActionChooserActivity$$ViewBinder<T extends FirstActionChooserActivity> extends CustomToolbarActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The cast holds because createUnbinder is overridden below, so the parent's bind creates this
    // class's InnerUnbinder.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted text names the
    // field or method in that error.
    view = finder.findRequiredView(source, R.id.welcome_prompt, "field 'welcomeLabel'");
    target.welcomeLabel = finder.castView(view, R.id.welcome_prompt, "field 'welcomeLabel'");
    view = finder.findRequiredView(source, R.id.mapamap_welcome_label, "field 'mapaMapLabel'");
    target.mapaMapLabel = finder.castView(view, R.id.mapamap_welcome_label, "field 'mapaMapLabel'");
    view = finder.findRequiredView(source, R.id.trial_action_container, "field 'trialContainer'");
    target.trialContainer = finder.castView(view, R.id.trial_action_container, "field 'trialContainer'");
    view = finder.findRequiredView(source, R.id.serial_btn, "method 'onSerialClicked'");
    unbinder.serialButton = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession before calling
    // the activity handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSerialClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.trial_btn, "method 'onTrialClicked'");
    unbinder.trialButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTrialClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.shop_btn, "method 'onShopClicked'");
    unbinder.shopButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShopClicked();
      }
    });
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the three button views only so unbind can reach them again after bind has returned.
   */
  protected static class InnerUnbinder<T extends FirstActionChooserActivity> extends CustomToolbarActivity$$ViewBinder.InnerUnbinder<T> {
    View serialButton;

    View trialButton;

    View shopButton;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      // Listeners are detached first because each one captures the activity, and clearing them
      // drops those references before the bound fields are nulled.
      this.serialButton.setOnClickListener(null);
      this.trialButton.setOnClickListener(null);
      this.shopButton.setOnClickListener(null);

      target.welcomeLabel = null;
      target.mapaMapLabel = null;
      target.trialContainer = null;
    }
  }
}
