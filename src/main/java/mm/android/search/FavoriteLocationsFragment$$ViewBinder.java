/*
 * Binds the favorites fragment's two view fields from a layout and returns an unbinder that clears
 * them again. bind looks up the empty-list prompt and the list by id, throwing if either is
 * missing, and casts each view to its field's type. The unbinder holds the fragment until unbind
 * nulls both fields and then drops the fragment.
 */
package mm.android.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class FavoriteLocationsFragment$$ViewBinder<T extends FavoriteLocationsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Created before any lookup and returned last; the unbinder does not depend on the lookups.
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.no_list_prompt, "field 'noListLabel'");
    target.noListLabel = finder.castView(view, R.id.no_list_prompt, "field 'noListLabel'");
    view = finder.findRequiredView(source, R.id.list, "field 'favoritesList'");
    target.favoritesList = finder.castView(view, R.id.list, "field 'favoritesList'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FavoriteLocationsFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran, so each binding allows exactly one successful
      // unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.noListLabel = null;
      target.favoritesList = null;
    }
  }
}
