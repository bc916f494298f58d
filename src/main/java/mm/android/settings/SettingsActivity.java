/*
 * Hosts the settings screens as stacked SettingsFragment instances and shows the current screen's
 * title in the toolbar. onCreate adds a root fragment, which may be told through
 * EXTRA_PREF_SCREEN_KEY which screen to open. Opening a nested PreferenceScreen adds another
 * SettingsFragment, rooted at that screen's key, on the back stack. preferenceScreens tracks the
 * attached screens: onPreferenceScreenAttached pushes a screen, onBackPressed pops one, and the
 * toolbar title follows the top. Volume key presses are sent to native code and consumed.
 */
package mm.android.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import butterknife.ButterKnife;

import com.brimedor.mapamap.R;

import java.util.Stack;

import mm.android.utils.Utils;
import mm.natives.NativesTools;

/**
 * <p>
 * Settings.
 */

public class SettingsActivity extends AppCompatActivity implements
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        SettingsFragment.OnPreferenceScreenCallback {

    public static final String NAVI_SETTINGS_SCREEN_PREF_KEY = "pref_navi_opt";
    public static final String MAP_SETTINGS_SCREEN_PREF_KEY = "pref_map_opt";
    public static final String OTHER_SETTINGS_SCREEN_PREF_KEY = "pref_other_opt";
    public static final String EXTRA_PREF_SCREEN_KEY = "extra_pref_screen_key";

    private static final String TAG = Utils.getLogTag(SettingsActivity.class);
    /**
     * Key of the screen requested by the caller; getStringExtra sets it to null when the intent
     * has no such extra.
     */
    private String extraPreferenceScreenKey = "";

    public Toolbar toolbar;
    /**
     * Screens in the order their fragments reported them; the top entry is the screen whose title
     * the toolbar shows.
     */
    public Stack<PreferenceScreen> preferenceScreens = new Stack<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setFullScreen requests a window feature, which Android only accepts before content is
        // set, so it runs before setContentView.
        setFullScreen();

        setContentView(R.layout.settings_activity_layout);
        ButterKnife.bind(this);
        // setToolbar uses the toolbar field filled by ButterKnife.bind just above.
        setToolbar();
        extraPreferenceScreenKey = getIntent().getStringExtra(EXTRA_PREF_SCREEN_KEY);

        // When state is restored, the fragment manager recreates the fragments itself, so adding
        // one here again would duplicate it.
        if (savedInstanceState == null) {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SettingsFragment.FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new SettingsFragment();
            }
            // TextUtils.isEmpty treats null and "" alike, so the fragment gets arguments only when
            // a screen key was actually passed.
            if (!TextUtils.isEmpty(extraPreferenceScreenKey)) {
                Bundle args = new Bundle();
                args.putString(EXTRA_PREF_SCREEN_KEY,extraPreferenceScreenKey);
                fragment.setArguments(args);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.pref_container, fragment, SettingsFragment.FRAGMENT_TAG);
            ft.commit();
        }

    }


    private void setToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Handles a tap on a nested PreferenceScreen. A new SettingsFragment, rooted at the screen's
     * key through ARG_PREFERENCE_ROOT, is added on top, and the key serves as both tag and
     * back-stack name. Returning true tells the preference library that the navigation was
     * handled.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat,
                                           PreferenceScreen preferenceScreen) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SettingsFragment frag = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        frag.setArguments(args);
        // The fragment is added, not replaced, so the previous one stays underneath; pressing back
        // pops this transaction.
        ft.add(R.id.pref_container, frag, preferenceScreen.getKey());
        ft.addToBackStack(preferenceScreen.getKey());
        ft.commit();

        return true;
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment back stack, or finishes the activity when that stack is empty.
        // Then the top screen is dropped and the title of the screen beneath is shown. For
        // example, with [root, map] tracked, back leaves [root] and shows the root title.
        super.onBackPressed();

        if (!preferenceScreens.empty()) {
            preferenceScreens.pop();
        }
        if (!preferenceScreens.empty() && toolbar!=null) {
            toolbar.setTitle(preferenceScreens.peek().getTitle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow, enabled in setToolbar, behaves exactly like the back button.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the title from the top screen, e.g. after returning from another activity.
        if (!preferenceScreens.empty()) {
            toolbar.setTitle(preferenceScreens.peek().getTitle());
        }
    }

    @Override
    public void onPreferenceScreenAttached(PreferenceScreen preferenceScreen) {
        // Stack.add appends at the top, the same as push.
        preferenceScreens.add(preferenceScreen);
        if (toolbar!=null) {
            toolbar.setTitle(preferenceScreen.getTitle());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Only the first key-down reaches native code; auto-repeats while the key is held are
            // ignored but still consumed.
            if (event.getRepeatCount() == 0) {
                NativesTools.hardwareKeyPress(keyCode);
            }
            // Returning true consumes the key, so the system does not change the volume.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Every release is forwarded, pairing with the single press sent from onKeyDown.
            NativesTools.hardwareKeyRelease(keyCode);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

}
