/*
 * Runs the first-run chooser's serial, trial and shop buttons into RegisterActivity. For each
 * button it checks the requests sent to the servers set up by Start.servers() and the refusal
 * dialog that follows. System.out is swapped for a buffer in setUp so that request lines printed
 * during the test can be matched as text, and tearDown restores it and replays the buffer.
 * awaitRequestsAndDialog polls until all expected request texts and a showing dialog appear.
 * assertRefused checks that dismissing the dialog cancels registration without a serial while the
 * chooser stays open.
 */
package mm.android.ui.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimedor.mapamap.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import mm.android.FirstActionChooserActivity;
import mm.android.utils.Utils;
import mm.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration from the first-run chooser against the licence server stand-in, which
 * refuses (unlock 51, register 616); what the stand-in received is read from its request lines.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Everything printed to System.out during a test; the request checks search this text, and the
     * timeout error quotes it.
     */
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();
    /**
     * The original System.out, put back in tearDown.
     */
    private PrintStream out;
    private FirstActionChooserActivity chooser;
    /**
     * The chooser's request for RegisterActivity; its intent starts the activity and is handed
     * back to the chooser with the result.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        Start.online();
        Start.servers();
        // No stored serial or e-mail from earlier tests; assertRefused expects an empty serial.
        Utils.getSharedPrefs(Start.app()).edit().clear().commit();
        out = System.out;
        // With autoflush on, each println reaches the buffer straight away.
        System.setOut(new PrintStream(seen, true));
    }

    @After
    public void tearDown() {
        System.setOut(out);
        // Replays the captured output to the real console after restoring it.
        out.print(seen);
    }

    /** Taps a button of the first-run chooser and starts the RegisterActivity it asks for. */
    private RegisterActivity open(int button) {
        // The chooser is given both the serial and the trial actions.
        Intent withActions = new Intent().putExtra("actions", new int[] {FirstActionChooserActivity.FR_SERIAL, FirstActionChooserActivity.FR_TRIAL});
        chooser = Robolectric.buildActivity(FirstActionChooserActivity.class, withActions).setup().get();
        chooser.findViewById(button).performClick();
        started = Start.next(chooser);
        // The chooser must start RegisterActivity for a result with its request number.
        assertEquals(RegisterActivity.REQUEST_NUM, started.requestCode);
        return Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
    }

    /** Runs the app until the stand-in has received every request named and a dialog shows. */
    private Dialog awaitRequestsAndDialog(String... requests) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 20 ms, about 20 seconds plus
        // idle time, so work on other threads can progress between checks.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            boolean all = true;
            for (String r : requests) {
                // Each request text only has to appear somewhere in the captured output; their
                // order is not checked.
                all &= seen.toString().contains(r);
            }
            if (all && d != null && d.isShowing()) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no refusal; the stand-in saw:\n" + seen);
    }

    /** The refusal shows its message; dismissing it ends registration unpaid, and the first run goes on. */
    private void assertRefused(RegisterActivity activity, Dialog dialog, int message) {
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Cancelling must finish the activity with RESULT_CANCELED and EXTRA_SERIAL_ACTIVE false;
        // the default of true makes a missing extra fail.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra(RegisterActivity.EXTRA_SERIAL_ACTIVE, true));
        assertEquals("", Utils.getSerial(activity)); // no serial, no licence file
        // Hands the result back to the chooser, which must not finish after a cancelled
        // registration.
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_CANCELED, shadowOf(activity).getResultIntent());
        assertFalse(chooser.isFinishing());
    }

    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    @Test
    public void serialIsCheckedThenSentAndRefusedWithCode51() throws Exception {
        RegisterActivity activity = open(R.id.serial_btn);
        EditText serial = activity.findViewById(R.id.serialInput);
        Button add = activity.findViewById(R.id.addSerialBtn);

        // Eleven characters are refused for length and a g for an invalid character, while twelve
        // hex digits enable the button and clear the error.
        type(activity, R.id.serialInput, "0123456789a");
        assertFalse(add.isEnabled());
        assertEquals(activity.getString(R.string.license_length_warning), serial.getError().toString());
        type(activity, R.id.serialInput, "0123456789ag");
        assertFalse(add.isEnabled());
        assertEquals(activity.getString(R.string.license_invalid_char_warning), serial.getError().toString());
        type(activity, R.id.serialInput, "0123456789ab");
        assertTrue(add.isEnabled());
        assertNull(serial.getError());

        add.performClick();
        // The serial is sent upper-cased, so 0123456789ab goes out as 0123456789AB.
        Dialog refusal = awaitRequestsAndDialog("/draco/ws/pris/uk numerSeryjny=0123456789AB ");
        assertRefused(activity, refusal, R.string.draco_activation_error);
    }

    @Test
    public void trialSendsTheDemoSerialAndIsRefusedWithCode51() throws Exception {
        RegisterActivity activity = open(R.id.trial_btn);
        String demo = activity.getString(R.string.demo_serial);

        // The trial needs no input; the demo serial is sent as soon as the activity opens.
        Dialog refusal = awaitRequestsAndDialog("/draco/ws/pris/uk numerSeryjny=" + demo + " ");
        assertRefused(activity, refusal, R.string.draco_activation_error);
    }

    @Test
    public void shopSendsConsentsAndEmailAndIsRefusedWithCode616() throws Exception {
        RegisterActivity activity = open(R.id.shop_btn);
        Button register = activity.findViewById(R.id.registrationBtn);
        String demo = activity.getString(R.string.demo_serial);

        // An e-mail with nothing after the @ keeps the button disabled.
        type(activity, R.id.emailInput, "jan.kowalski@");
        assertFalse(register.isEnabled());
        type(activity, R.id.emailInput, "jan.kowalski@example.com");
        assertTrue(register.isEnabled());
        type(activity, R.id.phoneInput, "600100200");
        // Ticking agreements 1 and 3 gives rules 25 and 27 accepted and 26 not accepted in the
        // expected body.
        activity.findViewById(R.id.agreement1).performClick();
        activity.findViewById(R.id.agreement3).performClick();

        register.performClick();
        Dialog refusal = awaitRequestsAndDialog(
                "/rpdo/register {\"email\":\"jan.kowalski@example.com\",\"phone\":\"600100200\",\"rules\":[{\"id\":25,\"accepted\":true},"
                        + "{\"id\":26,\"accepted\":false},{\"id\":27,\"accepted\":true}]}",
                "/draco/ws/pris/rg email=jan.kowalski@example.com nrSeryjny=" + demo + " ");
        // The e-mail is stored even though registration is refused.
        assertEquals("jan.kowalski@example.com", Utils.getEmail(activity));
        assertRefused(activity, refusal, R.string.draco_register_error);
    }
}
