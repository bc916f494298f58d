/*
 * Binds the info screen's labels and click handlers onto an AppInfoActivity, on top of the
 * bindings made by the superclass binder, and later undoes them. bind looks up each required view
 * in source, assigns the label fields, and attaches listeners that forward taps to the activity's
 * handler methods. The views that get listeners are stored in the InnerUnbinder so that unbind can
 * detach those listeners again. createUnbinder is overridden so that the superclass's bind
 * produces this file's InnerUnbinder, which is what makes the cast in bind valid.
 */
package mm.android.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brimedor.mapamap.R;

import mm.android.utils.CustomToolbarActivity$$ViewBinder;

public class AppInfoActivity$$ViewBinder<T extends AppInfoActivity> extends CustomToolbarActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The superclass bind obtains its unbinder through the overridden createUnbinder, so the
    // object returned is this file's InnerUnbinder and the cast holds. The superclass's own
    // bindings are made before the fields below.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    // Butter Knife's findRequiredView throws when the id is not in the layout, so every id used
    // here must exist in the activity's layout.
    target.serialLabel = finder.castView(finder.findRequiredView(source, R.id.serial_label, "field 'serialLabel'"), R.id.serial_label, "field 'serialLabel'");
    target.appVersionLabel = finder.castView(finder.findRequiredView(source, R.id.app_version_label, "field 'appVersionLabel'"), R.id.app_version_label, "field 'appVersionLabel'");
    // This one view is both the mapSerialLabel field and the long-press target, so its description
    // names both uses.
    view = finder.findRequiredView(source, R.id.map_version_label, "field 'mapSerialLabel' and method 'onShowSecretClick'");
    target.mapSerialLabel = finder.castView(view, R.id.map_version_label, "field 'mapSerialLabel'");
    unbinder.mapVersionLabelView = view;
    // A long press returns the handler's result, which tells Android whether the event was
    // consumed; onShowSecretClick always returns true.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onShowSecretClick();
      }
    });
    target.userLabel = finder.castView(finder.findRequiredView(source, R.id.user_label, "field 'userLabel'"), R.id.user_label, "field 'userLabel'");
    target.deviceIDLabel = finder.castView(finder.findRequiredView(source, R.id.device_label, "field 'deviceIDLabel'"), R.id.device_label, "field 'deviceIDLabel'");
    target.copyrightsLabel = finder.castView(finder.findRequiredView(source, R.id.copyrights, "field 'copyrightsLabel'"), R.id.copyrights, "field 'copyrightsLabel'");
    view = finder.findRequiredView(source, R.id.www_label, "method 'onWebClick'");
    unbinder.wwwLabelView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has settled, so a
    // quick double tap reaches onWebClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to TextView so the handler can read the label's text;
        // the string and index arguments only describe the call for its error message.
        target.onWebClick(finder.<TextView>castParam(p0, "doClick", 0, "onWebClick", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.mail_label, "method 'onEmailClick'");
    unbinder.mailLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailClick(finder.<TextView>castParam(p0, "doClick", 0, "onEmailClick", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.phone_label, "method 'onPhoneClick'");
    unbinder.phoneLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneClick(finder.<TextView>castParam(p0, "doClick", 0, "onPhoneClick", 0));
      }
    });
    // The licence and privacy-policy handlers take no parameter, so no castParam is needed for
    // them.
    view = finder.findRequiredView(source, R.id.show_licence_btn, "method 'onShowLicenceClick'");
    unbinder.showLicenceBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowLicenceClick();
      }
    });
    view = finder.findRequiredView(source, R.id.show_privacy_policy_btn, "method 'onPrivacyPolicyBtnClick'");
    unbinder.showPrivacyPolicyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyBtnClick();
      }
    });
    // The caller keeps this unbinder; its unbind reverses everything set above.
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Keeps the views that received listeners, because the activity has no fields for them and
   * unbind needs them to remove the listeners.
   */
  protected static class InnerUnbinder<T extends AppInfoActivity> extends CustomToolbarActivity$$ViewBinder.InnerUnbinder<T> {
    View wwwLabelView;

    View mailLabelView;

    View phoneLabelView;

    View showLicenceBtnView;

    View mapVersionLabelView;

    View showPrivacyPolicyBtnView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The superclass clears its own bindings first; then the label fields are nulled and each
      // listener set in bind is removed, so the views no longer reference the activity.
      super.unbind(target);
      target.serialLabel = null;
      target.appVersionLabel = null;
      mapVersionLabelView.setOnLongClickListener(null);
      target.mapSerialLabel = null;
      target.userLabel = null;
      target.deviceIDLabel = null;
      target.copyrightsLabel = null;
      wwwLabelView.setOnClickListener(null);
      mailLabelView.setOnClickListener(null);
      phoneLabelView.setOnClickListener(null);
      showLicenceBtnView.setOnClickListener(null);
      showPrivacyPolicyBtnView.setOnClickListener(null);
    }
  }
}
