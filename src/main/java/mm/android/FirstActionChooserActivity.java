/*
 * First-run screen that offers serial registration, an optional trial and a shop option, each of
 * which opens RegisterActivity for a result. The caller's "actions" int array decides whether the
 * trial block is shown. A RESULT_OK reply to request code 213 marks the first run as passed in the
 * "MapaMap" preferences and finishes with RESULT_OK, while other results leave the screen open.
 * Views are bound by the generated FirstActionChooserActivity$$ViewBinder.
 */
package mm.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimedor.mapamap.R;

import mm.android.ui.register.RegisterActivity;
import mm.android.utils.CustomToolbarActivity;
import mm.android.utils.Utils;

import timber.log.Timber;

public class FirstActionChooserActivity extends CustomToolbarActivity {
    private static final String TAG = Utils.getLogTag(FirstActionChooserActivity.class);
    public static final int FR_SERIAL = 1;
    public static final int FR_TRIAL = 2;

    /**
     * Package-private so the generated binder can assign it directly.
     */
    TextView welcomeLabel;

    TextView mapaMapLabel;

    ViewGroup trialContainer;

    /**
     * Set only when the actions array contains FR_TRIAL; FR_SERIAL is not checked anywhere here.
     */
    private boolean hasTrialAction = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        setFullScreen();

        setContentView(R.layout.first_action_chooser);
        super.onCreate(savedInstanceState);

        if (getIntent() != null && (getIntent().getIntArrayExtra("actions") != null)) {
            // Example: {1} keeps the trial hidden, {1, 2} shows it, and a missing extra leaves it
            // hidden.
            int[] actions = getIntent().getIntArrayExtra("actions");

            // Check what actions were allowed.
            for (int i : actions) {
                if (i == FR_TRIAL) {
                    hasTrialAction = true;
                }
            }
        }
        setFontForLabels();
        trialContainer.setVisibility(hasTrialAction ? View.VISIBLE : View.GONE);

    }

    private void setFontForLabels() {
        welcomeLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto-thin.ttf"));
        mapaMapLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/impact.ttf"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult requestCode: " + Integer.toString(requestCode));

        if (resultCode == RESULT_OK) {
            // 213 is the request code that all three register launches below use.
            if (requestCode == 213) {
                SetFirstRunPassed();
            }
        }
    }

    public void onSerialClicked() {
        Timber.d("onSerialClicked");

        Intent registerIntent = new Intent(this, RegisterActivity.class);
        startActivityForResult(registerIntent, 213);
    }

    public void onTrialClicked() {
        // Repeats the visibility rule, so the trial flow cannot start when it was not offered.
        if (hasTrialAction) {
            String demoSerial = getResources().getString(R.string.demo_serial);
            Intent registerIntent = new Intent(this, RegisterActivity.class);
            registerIntent.putExtra("extra_serial", demoSerial);
            registerIntent.putExtra("extra_action", "register_serial");
            startActivityForResult(registerIntent, 213);
        }
    }


    public void onShopClicked() {
        // Uses the same demo serial as the trial but asks RegisterActivity for the
        // "register_email" action.
        String demoSerial = getResources().getString(R.string.demo_serial);
        Intent registerIntent = new Intent(this, RegisterActivity.class);
        registerIntent.putExtra("extra_serial", demoSerial);
        registerIntent.putExtra("extra_action", "register_email");
        startActivityForResult(registerIntent, 213);
    }

    private void SetFirstRunPassed() {
        // save parameter
        final SharedPreferences prefs = getSharedPreferences("MapaMap", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();

        edit.putBoolean("fst", true);

        // apply writes in the background, so the result is set and the activity finished without
        // waiting for the disk.
        edit.apply();

        setResult(RESULT_OK);
        finish();
    }    
}
