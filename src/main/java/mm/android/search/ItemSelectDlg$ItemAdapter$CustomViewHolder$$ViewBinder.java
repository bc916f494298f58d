/*
 * Fills the single label field of a row holder in the item selection dialog's list, looking the
 * view up by id and casting it, and throws if the row layout lacks it. The returned unbinder keeps
 * the holder until unbind, which nulls the label and forgets the holder, so a repeat call throws.
 */
package mm.android.search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class ItemSelectDlg$ItemAdapter$CustomViewHolder$$ViewBinder<T extends ItemSelectDlg.ItemAdapter.CustomViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.label, "field 'label'");
    target.label = finder.castView(view, R.id.label, "field 'label'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ItemSelectDlg.ItemAdapter.CustomViewHolder> implements Unbinder {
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
      target.label = null;
    }
  }
}
