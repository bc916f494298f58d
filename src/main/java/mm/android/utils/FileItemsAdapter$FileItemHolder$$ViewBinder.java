/*
 * ButterKnife binding for FileItemsAdapter.FileItemHolder. bind looks up the position label,
 * delete button and title in an item view and assigns them to the holder's fields. The returned
 * unbinder nulls all three again.
 */
package mm.android.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class FileItemsAdapter$FileItemHolder$$ViewBinder<T extends FileItemsAdapter.FileItemHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // All three views are required, so an item layout missing any of these ids fails at bind
        // time with the quoted field name in the error.
        view = finder.findRequiredView(source, R.id.list_pos, "field 'id'");
        target.id = finder.castView(view, R.id.list_pos, "field 'id'");
        view = finder.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn'");
        target.deleteBtn = finder.castView(view, R.id.delete_btn, "field 'deleteBtn'");
        view = finder.findRequiredView(source, androidx.loader.R.id.title, "field 'title'");
        target.title = finder.castView(view, androidx.loader.R.id.title, "field 'title'");
        return unbinder;
    }

    /**
     * This is overridable, so a subclass binder can return an unbinder that clears extra fields.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /** @hide */
    protected static class InnerUnbinder<T extends FileItemsAdapter.FileItemHolder> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Unbinding twice throws, because target is cleared after the first call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            this.target = null;
        }

        protected void unbind(T target) {
            target.id = null;
            target.deleteBtn = null;
            target.title = null;
        }
    }
}
