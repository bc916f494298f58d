/*
 * Opens OfferActivity as the drawer does, with MAPSET_INFO and selected_map extras, and checks
 * three cases. The first is a refused offers request. The second is a pending purchase in the
 * MapaMap preferences, which is sent again on retry. The third is no network at all. Requests are
 * recognised in the text printed to System.out, which is captured in setUp and echoed in tearDown.
 * A refusal ends the screen with RESULT_CANCELED and no licence file on disk.
 */
package mm.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brimedor.mapamap.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import mm.android.utils.Constants;
import mm.android.utils.IOUtils;
import mm.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offer screen as the drawer opens it, against the licence stand-in (offers refused
 * with 51, purchase confirmation refused with 65) and the Play Store stand-in (billing connects,
 * nothing is owned).
 */
@RunWith(RobolectricTestRunner.class)
public class OfferActivityTest {

    private static final String SERIAL = "ABCDEF123456";
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void setUp() throws Exception {
        Start.online();
        Start.servers();
        // The MapaMap preferences are cleared so that no pending purchase from another test
        // reaches the screen.
        Start.app().getSharedPreferences("MapaMap", 0).edit().clear().commit();
        out = System.out;
        System.setOut(new PrintStream(seen, true));
    }

    @After
    public void tearDown() {
        System.setOut(out);
        out.print(seen);
    }

    /** Started as MapaMapActivity's drawer item nav_shop starts it, with the engine's map info. */
    private OfferActivity openFromDrawer() {
        Intent intent = new Intent(Start.app(), OfferActivity.class)
                .putExtra(Constants.MAPSET_INFO, SERIAL + "^Europe^2^3^3$3")
                .putExtra("selected_map", SERIAL);
        return Robolectric.buildActivity(OfferActivity.class, intent).setup().get();
    }

    private Dialog awaitRequestAndDialog(String request) throws InterruptedException {
        // Polls up to 1000 rounds, idling the main looper and sleeping 20 ms each time. It stops
        // once the request has been printed and a dialog is showing. Both must hold, so a dialog
        // shown before the request does not end the wait.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (seen.toString().contains(request) && d != null && d.isShowing()) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer shown; the stand-in saw:\n" + seen);
    }

    /** The dialog shows the message; dismissing it ends the screen cancelled, with no licence written. */
    private static void assertShownAndCancelled(OfferActivity activity, Dialog dialog, int message) {
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Cancelling the dialog is the dismissal under test; it must also finish the screen.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(IOUtils.isLicOnDisk(activity));
    }

    @Test
    public void drawerStartAsksForTheSerialsOffersAndShowsTheRefusal() throws Exception {
        OfferActivity activity = openFromDrawer();

        // The offers request carries the serial as nrSeryjny and is sent on start without any user
        // action.
        Dialog refusal = awaitRequestAndDialog("/draco/ws/pris/oferta nrSeryjny=" + SERIAL);
        assertShownAndCancelled(activity, refusal, R.string.draco_generic_error);
    }

    @Test
    public void pendingPurchaseShowsRetryWhichSendsItAgainAndStaysPending() throws Exception {
        String purchase = "{\"orderId\":\"GPA.1234\",\"purchaseToken\":\"token\"}";
        // A saved purchase with a signature and a draco_type_offer makes the screen show a retry
        // button instead of asking for offers.
        Start.app().getSharedPreferences("MapaMap", 0).edit().putString("purchase_info", purchase)
                .putString("purchase_signature", "sig").putString("draco_type_offer", "7").commit();
        OfferActivity activity = openFromDrawer();
        // The retry button appears only after the screen has read the pending purchase, so the
        // test polls until R.id.button exists.
        for (int i = 0; i < 500 && activity.findViewById(R.id.button) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Button retry = activity.findViewById(R.id.button);
        assertEquals(activity.getString(R.string.offer_btn06), retry.getText().toString());
        assertEquals(activity.getString(R.string.offer_prispurchase_return03),
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertFalse(seen.toString().contains("/pris/oferta")); // no new offers while one is pending

        retry.performClick();
        // The resent request carries three saved values: the purchase JSON Base64-encoded as data,
        // the signature as sign and the type as idRodzajProduktu.
        Dialog refusal = awaitRequestAndDialog("/draco/ws/pris/prchs data="
                + java.util.Base64.getEncoder().encodeToString(purchase.getBytes())
                + " sign=sig idRodzajProduktu=7");
        // A refused confirmation leaves the purchase in the preferences, so a later retry can send
        // it again.
        assertShownAndCancelled(activity, refusal, R.string.offer_prispurchase_return03);
        assertEquals(purchase, activity.getSharedPreferences("MapaMap", 0).getString("purchase_info", ""));
    }

    @Test
    public void withoutNetworkShowsNoConnectionAndAsksNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Start.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the screen report that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        OfferActivity activity = openFromDrawer();
        // The fixed 300 ms wait gives any background request time to be printed before the log is
        // checked for its absence.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.offer_warning02),
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        // The button is GONE, so there is no retry without a network.
        assertEquals(View.GONE, activity.findViewById(R.id.button).getVisibility());
        assertFalse(seen.toString().contains("licence request"));
    }
}
