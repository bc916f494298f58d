/*
 * Finds every view the PoiInfoDlg layout requires, casts each into the dialog's public fields, and
 * attaches click listeners to the website and phone labels that forward to showWebsite and
 * makeCall. bind returns an InnerUnbinder that keeps those two clickable views so their listeners
 * can be detached later. unbind may be called only once: it clears the fields, then drops the
 * target, so a second call throws.
 */
package mm.android.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.loader.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class PoiInfoDlg$$ViewBinder<T extends PoiInfoDlg> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be recorded on it as
    // soon as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.name, "field 'nameLabel'");
    target.nameLabel = finder.castView(view, com.brimedor.mapamap.R.id.name, "field 'nameLabel'");
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.categoryName, "field 'subcategoryLabel'");
    target.subcategoryLabel = finder.castView(view, com.brimedor.mapamap.R.id.categoryName, "field 'subcategoryLabel'");
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.addressTitle, "field 'addressTitleLabel'");
    target.addressTitleLabel = finder.castView(view, com.brimedor.mapamap.R.id.addressTitle, "field 'addressTitleLabel'");
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.addressSummary, "field 'addressSummary'");
    target.addressSummary = finder.castView(view, com.brimedor.mapamap.R.id.addressSummary, "field 'addressSummary'");
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.infoContent, "field 'infoContent'");
    target.infoContent = finder.castView(view, com.brimedor.mapamap.R.id.infoContent, "field 'infoContent'");
    // findRequiredView fails with this description if the view is absent; the text names both the
    // field and the click method because this one view serves both.
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.www_label, "field 'wwwLabel' and method 'showWebsite'");
    target.wwwLabel = finder.castView(view, com.brimedor.mapamap.R.id.www_label, "field 'wwwLabel'");
    // Kept on the unbinder so unbind can still reach the view to remove its listener after
    // target.wwwLabel has been nulled.
    unbinder.wwwLabelView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast double
    // tap forwards one click to the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showWebsite();
      }
    });
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.phone_label, "field 'phoneLabel' and method 'makeCall'");
    target.phoneLabel = finder.castView(view, com.brimedor.mapamap.R.id.phone_label, "field 'phoneLabel'");
    unbinder.phoneLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.makeCall();
      }
    });
    return unbinder;
  }

  /**
   * An overridable factory so a subclass binder can return its own InnerUnbinder subclass with
   * extra cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PoiInfoDlg> implements Unbinder {
    private T target;

    View wwwLabelView;

    View phoneLabelView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @CallSuper
    @Override
    public final void unbind() {
      // A null target doubles as the already-unbound flag, so a repeated unbind throws instead of
      // touching cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every bound field and detaches both listeners, whose anonymous classes hold the
     * dialog, so the views no longer reference it.
     */
    protected void unbind(T target) {
      target.icon = null;
      target.nameLabel = null;
      target.subcategoryLabel = null;
      target.addressTitleLabel = null;
      target.addressSummary = null;
      target.infoContent = null;
      wwwLabelView.setOnClickListener(null);
      target.wwwLabel = null;
      phoneLabelView.setOnClickListener(null);
      target.phoneLabel = null;
    }
  }
}
