/*
 * Wires a text-entry dialog's views into its fields after inflation: the title label, the input
 * field and the custom keyboard. Touches on the input field are routed to the dialog's
 * onInputTouch. bind returns an unbinder that keeps the input view, so it can later detach the
 * touch listener and clear the fields; unbinding twice throws.
 */
package mm.android.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.R;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import mm.android.views.CustomKeyboardView;

public class TextEnterDlg$$ViewBinder<T extends mm.android.ui.TextEnterDlg> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the given description when the view is missing, so every id
    // bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.title, "field 'dialogTitleLabel'");
    target.dialogTitleLabel = (TextView) finder.castView(view, R.id.title, "field 'dialogTitleLabel'");
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.input_field, "field 'inputField' and method 'onInputTouch'");
    target.inputField = (EditText) finder.castView(view, com.brimedor.mapamap.R.id.input_field, "field 'inputField'");
    unbinder.inputFieldView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        // The result of onInputTouch is returned, so when it is true the touch counts as consumed.
        return target.onInputTouch();
      }
    });
    view = finder.findRequiredView(source, com.brimedor.mapamap.R.id.keyboard, "field 'keyboardView'");
    target.keyboardView = (CustomKeyboardView) finder.castView(view, com.brimedor.mapamap.R.id.keyboard, "field 'keyboardView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends mm.android.ui.TextEnterDlg> implements Unbinder {
    private T target;

    View inputFieldView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it becomes null after the first unbind, so a second call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.dialogTitleLabel = null;
      // The listener is cleared through the saved view, because the target's field is nulled on
      // the next line.
      inputFieldView.setOnTouchListener(null);
      target.inputField = null;
      target.keyboardView = null;
    }
  }
}
