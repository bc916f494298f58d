/*
 * A ButterKnife binder for SelectFileActivity. It first runs the toolbar activity's own binding,
 * then looks up the required R.id.routes view and casts it into the activity's listView field. Its
 * unbinder runs the parent unbinding and then clears that field. findRequiredView fails if the
 * layout lacks that id, so the content view must be set before bind runs.
 */
package mm.android.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.brimedor.mapamap.R;

public class SelectFileActivity$$ViewBinder<T extends SelectFileActivity> extends CustomToolbarActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // Reuses the unbinder created by the parent binding, which this class supplies through
    // createUnbinder, so unbinding covers both levels.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.routes, "field 'listView'");
    target.listView = finder.castView(view, R.id.routes, "field 'listView'");

    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends SelectFileActivity> extends CustomToolbarActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      // Clearing the field after unbinding keeps the activity from holding the RecyclerView.
      target.listView = null;
    }
  }
}
