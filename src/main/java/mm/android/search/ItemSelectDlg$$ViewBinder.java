/*
 * Binds the item selection dialog's title label and list from its layout and returns an unbinder
 * that sets both fields back to null. The title id comes from the androidx.loader R class and the
 * list id from the app's R class, and each lookup throws if its view is missing. The unbinder
 * keeps the dialog until its single allowed unbind; any later call throws IllegalStateException.
 */
package mm.android.search;

import android.view.View;
import android.widget.TextView;

import androidx.loader.R;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ItemSelectDlg$$ViewBinder<T extends ItemSelectDlg> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'dialogTitleLabel'");
    target.dialogTitleLabel = finder.castView(view, R.id.title, "field 'dialogTitleLabel'");
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.list, "field 'listView'");
    target.listView = finder.castView(view, com.brimedor.mapamap.R.id.list, "field 'listView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ItemSelectDlg> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.dialogTitleLabel = null;
      target.listView = null;
    }
  }
}
