/*
 * Binds the empty-history label and the location list of an AddressHistoryFragment from its root
 * view by id, and returns an unbinder that later nulls those two fields. The unbinder keeps the
 * fragment until unbind is called, and a second call throws.
 */
package mm.android.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class AddressHistoryFragment$$ViewBinder<T extends AddressHistoryFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView throws when the id is absent from the view; castView then converts it to
    // the field's declared type, using the quoted field name in its error message.
    target.noLocationHistoryLabel = finder.castView(finder.<View>findRequiredView(source, R.id.no_loc_history_prompt, "field 'noLocationHistoryLabel'"), R.id.no_loc_history_prompt, "field 'noLocationHistoryLabel'");
    target.locationListView = finder.castView(finder.<View>findRequiredView(source, R.id.recent_locations_list, "field 'locationListView'"), R.id.recent_locations_list, "field 'locationListView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends AddressHistoryFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing target is what makes a repeated unbind hit the exception above.
      this.target = null;
    }

    protected void unbind(T target) {
      target.noLocationHistoryLabel = null;
      target.locationListView = null;
    }
  }
}
