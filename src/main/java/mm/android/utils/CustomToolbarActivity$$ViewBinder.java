/*
 * ButterKnife binding for CustomToolbarActivity. bind fills the public toolbar field from the view
 * tree and returns an unbinder that later clears it, so the activity drops the view on teardown.
 */
package mm.android.utils;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

public class CustomToolbarActivity$$ViewBinder<T extends CustomToolbarActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The toolbar is optional here, so a layout without R.id.toolbar leaves the field null
        // instead of failing.
        view = finder.findOptionalView(source, R.id.toolbar, null);
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /** @hide */
    public static class InnerUnbinder<T extends CustomToolbarActivity> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind is rejected because target is nulled after the first call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            this.target = null;
        }

        protected void unbind(T target) {
            target.toolbar = null;
        }
    }
}
