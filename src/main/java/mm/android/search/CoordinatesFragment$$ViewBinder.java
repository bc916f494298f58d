/*
 * Connects a CoordinatesFragment to the views of its inflated layout and later disconnects them.
 * bind looks up each required view by id and stores it in the matching fragment field. On the six
 * coordinate inputs it attaches focus and editor-action listeners that only forward to the
 * fragment's onFocusChanged and onEditorAction. Those six views are also kept in the returned
 * InnerUnbinder, whose unbind must be called once, after bind, to detach the listeners and null
 * every field bind set.
 */
package mm.android.search;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.brimedor.mapamap.R;

/**
 * The type parameter lets the same binder serve a subclass of CoordinatesFragment; bind must run
 * before the fragment touches any of the bound fields.
 */
public class CoordinatesFragment$$ViewBinder<T extends CoordinatesFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each view that gets a listener can be recorded in it as
    // soon as it is found.
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws instead of returning null when the id is absent from the layout, and
    // the description text names the field and methods in that failure message.
    view = finder.findRequiredView(source, R.id.d_latitude, "field 'latitudeDegreesInputField' and method 'onFocusChanged'");
    target.latitudeDegreesInputField = finder.castView(view, R.id.d_latitude, "field 'latitudeDegreesInputField'");
    // Keeping the view here, apart from the fragment field, lets unbind reach it to remove its
    // listener.
    unbinder.latitudeDegreesView = view;
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.m_latitude, "field 'latitudeMinutesInputField' and method 'onFocusChanged'");
    target.latitudeMinutesInputField = finder.castView(view, R.id.m_latitude, "field 'latitudeMinutesInputField'");
    unbinder.latitudeMinutesView = view;
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.s_latitude, "field 'latitudeSecondsInputField' and method 'onFocusChanged'");
    target.latitudeSecondsInputField = finder.castView(view, R.id.s_latitude, "field 'latitudeSecondsInputField'");
    unbinder.latitudeSecondsView = view;
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.d_longitude, "field 'longitudeDegreesInputField' and method 'onFocusChanged'");
    target.longitudeDegreesInputField = finder.castView(view, R.id.d_longitude, "field 'longitudeDegreesInputField'");
    unbinder.longitudeDegreesView = view;
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.m_longitude, "field 'longitudeMinutesInputField' and method 'onFocusChanged'");
    target.longitudeMinutesInputField = finder.castView(view, R.id.m_longitude, "field 'longitudeMinutesInputField'");
    unbinder.longitudeMinutesView = view;
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    // The longitude-seconds field is the only one with both listeners, so the keyboard's action
    // key on it can also commit input.
    view = finder.findRequiredView(source, R.id.s_longitude, "field 'longitudeSecondsInputField', method 'onEditorAction', and method 'onFocusChanged'");
    target.longitudeSecondsInputField = finder.castView(view, R.id.s_longitude, "field 'longitudeSecondsInputField'");
    unbinder.longitudeSecondsView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p0, p1);
      }
    });
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    // Radio buttons and groups get no listeners here; the fragment registers itself on the three
    // groups after binding.
    view = finder.findRequiredView(source, R.id.north, "field 'northButton'");
    target.northButton = finder.castView(view, R.id.north, "field 'northButton'");
    view = finder.findRequiredView(source, R.id.south, "field 'southButton'");
    target.southButton = finder.castView(view, R.id.south, "field 'southButton'");
    view = finder.findRequiredView(source, R.id.east, "field 'eastButton'");
    target.eastButton = finder.castView(view, R.id.east, "field 'eastButton'");
    view = finder.findRequiredView(source, R.id.west, "field 'westButton'");
    target.westButton = finder.castView(view, R.id.west, "field 'westButton'");
    view = finder.findRequiredView(source, R.id.format_container, "field 'formatSelector'");
    target.formatSelector = finder.castView(view, R.id.format_container, "field 'formatSelector'");
    view = finder.findRequiredView(source, R.id.north_south_container, "field 'norhSouthContainer'");
    target.norhSouthContainer = finder.castView(view, R.id.north_south_container, "field 'norhSouthContainer'");
    view = finder.findRequiredView(source, R.id.east_west_container, "field 'eastWestContainer'");
    target.eastWestContainer = finder.castView(view, R.id.east_west_container, "field 'eastWestContainer'");
    // Six containers are collected so the fragment can show or hide them together when the
    // coordinate format changes; the two hemisphere groups are looked up again here, so they
    // appear both as fields and in this list.
    target.dmsFormatViews = Utils.listOf(
        finder.<View>findRequiredView(source, R.id.east_west_container, "field 'dmsFormatViews'"), 
        finder.<View>findRequiredView(source, R.id.north_south_container, "field 'dmsFormatViews'"), 
        finder.<View>findRequiredView(source, R.id.s_longitude_container, "field 'dmsFormatViews'"), 
        finder.<View>findRequiredView(source, R.id.s_latitude_container, "field 'dmsFormatViews'"), 
        finder.<View>findRequiredView(source, R.id.m_latitude_container, "field 'dmsFormatViews'"), 
        finder.<View>findRequiredView(source, R.id.m_longitude_container, "field 'dmsFormatViews'"));
    return unbinder;
  }

  /**
   * Protected hook so a subclass binder can return its own InnerUnbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * Holds the bound target and the views that carry listeners until unbind; a null target marks
   * the bindings as already cleared.
   */
  protected static class InnerUnbinder<T extends CoordinatesFragment> implements Unbinder {
    private T target;

    /**
     * One view per coordinate input, kept only so unbind can detach the listeners set on it.
     */
    View latitudeDegreesView;

    View latitudeMinutesView;

    View latitudeSecondsView;

    View longitudeDegreesView;

    View longitudeMinutesView;

    View longitudeSecondsView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target null and throws, so each unbinder works once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing target after the hook runs is what makes the check above catch a repeated call.
      target = null;
    }

    /**
     * Removes each listener through the stored views, then nulls every field bind assigned,
     * including the radio views and the container list that had no listeners.
     */
    protected void unbind(T target) {
      ((View) latitudeDegreesView).setOnFocusChangeListener(null);
      target.latitudeDegreesInputField = null;
      ((View) latitudeMinutesView).setOnFocusChangeListener(null);
      target.latitudeMinutesInputField = null;
      ((View) latitudeSecondsView).setOnFocusChangeListener(null);
      target.latitudeSecondsInputField = null;
      ((View) longitudeDegreesView).setOnFocusChangeListener(null);
      target.longitudeDegreesInputField = null;
      ((View) longitudeMinutesView).setOnFocusChangeListener(null);
      target.longitudeMinutesInputField = null;
      ((TextView) longitudeSecondsView).setOnEditorActionListener(null);
      ((View) longitudeSecondsView).setOnFocusChangeListener(null);
      target.longitudeSecondsInputField = null;
      target.northButton = null;
      target.southButton = null;
      target.eastButton = null;
      target.westButton = null;
      target.formatSelector = null;
      target.norhSouthContainer = null;
      target.eastWestContainer = null;
      target.dmsFormatViews = null;
    }
  }
}
