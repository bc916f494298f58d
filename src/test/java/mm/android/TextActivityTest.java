/*
 * Drives the engine's add-point dialog end to end under Robolectric. setUp starts the app and the
 * engine and installs a dynamic proxy as the NativesTools event listener; the proxy turns each
 * onRunActivity callback into an Intent queued in asked. addPoint and pointsAtThePlace each ask
 * the engine for a dialog, take the oldest queued intent, check which activity it names and build
 * that activity from it, so each showDialog call must be matched by exactly one remove(0). The
 * test types a name and drops it with Back, then types it again and keeps it with Enter, reading
 * the place's point list after each.
 */
package mm.android;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.brimedor.mapamap.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import mm.android.views.CustomKeyboardView;
import mm.host.Start;
import mm.natives.Natives;
import mm.natives.NativesTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's text entry (TextActivity) and text window (GenericTextActivity),
 * opened with the extras the engine's onRunActivity carries, as the map screen starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /**
     * A place in the engine's integer coordinates, passed as the JSON argument of both dialogs so
     * the added point and the listed point are at one spot.
     */
    private static final String PLACE = "{\"x\":21012229,\"y\":52229676,\"type\":5}";
    /**
     * Intents the engine asked to start, in the order asked; each helper takes the first one, so
     * an unexpected extra request would shift every later check.
     */
    private final List<Intent> asked = new ArrayList<>();

    @Before
    public void setUp() {
        Start.online();
        Start.engine();
        // the map screen's part: each activity the engine asks for, with its extras
        NativesTools.setEventListener((NativesTools.EventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NativesTools.EventListener.class}, (proxy, method, args) -> {
                    // Only onRunActivity is recorded; every other callback just gets the default
                    // return value below.
                    if (method.getName().equals("onRunActivity")) {
                        // args[0] is the activity class name within this app and args[1] a flat
                        // array of alternating keys and values, e.g. {k1, v1, k2, v2} gives two
                        // string extras; an odd-length array would throw on its last key.
                        Intent intent = new Intent().setClassName(Start.app(), (String) args[0]);
                        String[] data = (String[]) args[1];
                        for (int i = 0; i < data.length; i += 2) {
                            intent.putExtra(data[i], data[i + 1]);
                        }
                        asked.add(intent);
                    }
                    // The proxy must return something the callback's return type can take: null
                    // for void, a boxed int 0 for int, and otherwise a boxed float 0; null for a
                    // primitive return type would throw NullPointerException in the caller.
                    return method.getReturnType() == void.class ? null : method.getReturnType() == int.class ? (Object) 0 : (Object) 0f;
                }));
    }

    @After
    public void tearDown() {
        NativesTools.removeEventListener(null);
    }

    /**
     * Sends a down event and, 40 ms later, an up event at the centre of the first key whose first
     * code matches; the padding is added because key coordinates are relative to the keyboard's
     * content area. A code with no key fails the test.
     */
    private static void press(CustomKeyboardView keyboard, int code) {
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                float x = keyboard.getPaddingLeft() + key.x + key.width / 2f;
                float y = keyboard.getPaddingTop() + key.y + key.height / 2f;
                long t = SystemClock.uptimeMillis();
                keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboard.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** The engine's add-point dialog: a name is typed on the in-app keyboard, then OK or Back. */
    private void addPoint(boolean ok) {
        NativesTools.showDialog(Natives.DIALOGS.ADD_USER_POI_DLG, PLACE);
        Intent intent = asked.remove(0);
        assertEquals(TextActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TextActivity> c = Robolectric.buildActivity(TextActivity.class, intent).setup();
        TextActivity entry = c.get();
        assertEquals("Name of the new point", ((TextInputLayout) entry.findViewById(R.id.input_container)).getHint().toString());
        CustomKeyboardView keyboard = entry.findViewById(R.id.keyboard);
        for (int code : new int[] {31, 29, 34, 33}) { // C A F E
            press(keyboard, code);
        }
        // the keys send caps-lock key events; the host's key map gives small letters for them
        assertEquals("CAFE", ((TextView) entry.findViewById(R.id.input_field)).getText().toString().toUpperCase());
        if (ok) {
            // 66 is Android's Enter key code, used here as the entry's OK.
            press(keyboard, 66);
        } else {
            entry.onBackPressed();
        }
        // Either way the entry closes; only what reaches the engine differs, which the test checks
        // through the point list.
        assertTrue(entry.isFinishing());
        // Runs the rest of the lifecycle so the activity's teardown happens, then drains the main
        // looper so work it posted runs before the next dialog is requested.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's list of what is at the place, shown by GenericTextActivity. */
    private String pointsAtThePlace() {
        NativesTools.showDialog(Natives.DIALOGS.MULTI_POINT_DLG, PLACE);
        Intent intent = asked.remove(0);
        assertEquals(GenericTextActivity.class.getName(), intent.getComponent().getClassName());
        GenericTextActivity window = Robolectric.buildActivity(GenericTextActivity.class, intent).setup().get();
        return ((TextView) window.findViewById(R.id.text_msg)).getText().toString();
    }

    @Test
    public void textTypedOnTheKeyboardReachesTheEngineOnOkAndBackDropsIt() {
        addPoint(false);
        // Back must not have stored the point.
        assertFalse(pointsAtThePlace().toUpperCase().contains("CAFE"));
        addPoint(true);
        // After OK the place lists the typed name under the user points; upper-casing makes the
        // check ignore the key map's small letters.
        assertTrue(pointsAtThePlace().toUpperCase().contains("USER POINTS:\n  CAFE, WARSZAWA - 0 M"));
    }
}
