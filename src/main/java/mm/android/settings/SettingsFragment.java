/*
 * Settings screen built from the settings XML that can open directly on one nested screen, chosen
 * by a fragment argument, instead of the root. The library passes each inflated screen through
 * setPreferenceScreen, which swaps in the nested screen, tells the hosting activity which screen
 * is shown and, for the "other options" screen, fills the voice list from the native layer. The
 * factory reset entry asks for confirmation, restores option defaults and closes the screen
 * through Back. While resumed, the fragment listens to OptionManager so that a voice volume
 * changed elsewhere shows in its slider.
 */
package mm.android.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.brimedor.mapamap.R;

import mm.android.settings.ui.CustomListPreference;
import mm.android.settings.ui.CustomSeekBarPreference;
import mm.android.utils.OptionManager;
import mm.android.utils.Utils;
import mm.android.views.MapaMapAlertDialog;
import mm.natives.NativesTools;

public class SettingsFragment extends PreferenceFragmentCompat
		implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener,
		OptionManager.OptionChangeListener {
	
	public static String TAG = Utils.getLogTag(SettingsFragment.class);
	public static String FRAGMENT_TAG = "frag_tag";
	private static final String ROOT_PREF_SCREEN_KEY = "root_pref_screen";
	private static final String OTHER_SETTINGS_KEY = "pref_other_opt";
	private static final String VOICE_PREF_KEY = "Voice";
	private static final String VOICE_VOLUME_PREF_KEY = "VoiceVolume";
	private static final String FACTORY_RESET_PREF_KEY = "pref_factory_reset";
	/**
	 * Set only when the "other options" screen is shown and null otherwise, in which case
	 * reloadVoicePreference does nothing.
	 */
	private CustomListPreference voicePreference;
	/**
	 * Key from the "extra_pref_screen_key" argument naming a direct child screen of the root to
	 * show in place of the root; null or empty means the root is shown.
	 */
	private String extraPrefScreenKey;

	/**
	 * The activity is checked with instanceof, so a host activity implements this only if it wants
	 * to learn which screen ended up attached.
	 */
	interface OnPreferenceScreenCallback {
		void onPreferenceScreenAttached(PreferenceScreen screen);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// setPreferencesFromResource hands the inflated root to setPreferenceScreen below, so the
		// nested-screen swap has already happened when this returns.
		setPreferencesFromResource(R.xml.settings, rootKey);
		
		// The search covers only the screen actually shown, so the listener is attached only when
		// that screen contains the reset entry.
		Preference factoryResetPref = findPreference(FACTORY_RESET_PREF_KEY);
		if (factoryResetPref != null) {
			factoryResetPref.setOnPreferenceClickListener(this);
		}
	}

	@Override
	public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
		// The argument is read on every call, so it decides the screen each time the library sets
		// one.
		Bundle bundle = getArguments();
		if (bundle != null) {
			extraPrefScreenKey = bundle.getString("extra_pref_screen_key");
		}
		
		// Only the root screen is replaced, and nested screens opened later are left alone.
		// Example: with the argument "pref_other_opt" and a screen keyed "root_pref_screen", the
		// child keyed "pref_other_opt" is shown instead of the root.
		if (!TextUtils.isEmpty(extraPrefScreenKey) && ROOT_PREF_SCREEN_KEY.equals(preferenceScreen.getKey())) {
			PreferenceScreen resultPrefScreen = preferenceScreen;
			// Only direct children are searched, and the last match wins; with no match the root
			// is kept. The cast requires the matching child to be a PreferenceScreen.
			for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
				Preference preference = preferenceScreen.getPreference(i);
				String prefKey = preference.getKey();
				if (extraPrefScreenKey.equals(prefKey)) {
					resultPrefScreen = (PreferenceScreen) preference;
				}
			}
			preferenceScreen = resultPrefScreen;
		}

		// The parent must hold the screen before findPreference in setupVoicePreference can find
		// anything in it.
		super.setPreferenceScreen(preferenceScreen);

		Activity activity = getActivity();
		// The activity receives the screen actually attached, which after a swap is the nested
		// one.
		if (activity instanceof OnPreferenceScreenCallback) {
			((OnPreferenceScreenCallback) activity).onPreferenceScreenAttached(preferenceScreen);
		}

		if (OTHER_SETTINGS_KEY.equals(preferenceScreen.getKey())) {
			setupVoicePreference();
		}
	}

	private void setupVoicePreference() {
		// The cast assumes the "Voice" entry in the XML is a CustomListPreference.
		voicePreference = (CustomListPreference) findPreference(VOICE_PREF_KEY);
		if (voicePreference != null) {
			voicePreference.setOnPreferenceChangeListener(this);
		}
		reloadVoicePreference();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume so that the static OptionManager holds no reference to a paused
		// fragment.
		OptionManager.removeOptionSetListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		OptionManager.addOptionSetListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mapamap_black_bg));
	}

	@Override
	public void setDivider(Drawable divider) {
		// The drawable passed in is ignored, and every call, including the library's own, installs
		// the settings_divider drawable.
		super.setDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.settings_divider, null));
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		DialogFragment multiChoiceDialogFragment = null;
		// Only MultiChoicePreference gets the custom dialog; every other dialog preference falls
		// through to the library's default handling.
		if (preference instanceof MultiChoicePreference) {
			multiChoiceDialogFragment = MultiChoiceDialogFragmentCompat.newInstance(preference.getKey());
		}

		if (multiChoiceDialogFragment != null) {
			// The target fragment lets the dialog reach back to this fragment's preference by the
			// key it was created with.
			multiChoiceDialogFragment.setTargetFragment(this, 0);
			multiChoiceDialogFragment.show(this.getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	}
	
	@Override
	protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
		return new CustomAdapter(preferenceScreen);
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning true marks the click as handled; other keys return false so the library's
		// default click behaviour still runs.
		if (FACTORY_RESET_PREF_KEY.equals(preference.getKey())) {
			askForResetConfirmation();
			return true;
		}
		return false;
	}

	private void askForResetConfirmation() {
		MapaMapAlertDialog dialog = new MapaMapAlertDialog(getContext(), R.string.factory_defaults_confirm_msg, true);
		// Cancel adds nothing of its own.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.ans_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ans_yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Defaults are restored first, and the screen is then closed rather than
				// refreshed.
				OptionManager.restoreDefaults();
				closeFragment();
			}
		});

		dialog.show();
	}

	private void closeFragment() {
		// Closing goes through the activity's own Back handling and needs an attached activity.
		// getActivity() would be null after detach.
		getActivity().onBackPressed();
	}
	
	@Override
	public void onOptionChanged(String category, String key) {
		// Only "SoundVideo" is handled, and the key is ignored, so any change in that category,
		// including a whole-category change with a null key, re-reads VoiceVolume, which defaults
		// to 0 when unset.
		if ("SoundVideo".equals(category)) {
			Preference preference = findPreference(VOICE_VOLUME_PREF_KEY);
			// Null when the screen currently shown has no volume slider.
			if (preference != null) {
				int volume = OptionManager.getIntOptVal("SoundVideo", "VoiceVolume", 0);
				((CustomSeekBarPreference) preference).setValue(volume);
			}
		}
	}
	
	@Override
	public void onCategoryChanged(String category) {
		// A whole-category change is treated like a change to every key in that category.
		onOptionChanged(category, null);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (VOICE_PREF_KEY.equals(preference.getKey())) {
			// The native layer is told of the new voice before the preference stores it;
			// reloadVoicePreference makes each entry value equal to its voice name.
			NativesTools.selectVoice((String) newValue);
		}
		// Always returning true lets the preference persist every new value.
		return true;
	}
	
	private void reloadVoicePreference() {
		if (voicePreference != null) {
			// The same array serves as both labels and stored values, so the displayed name is
			// what reaches selectVoice; the current native selection then decides which entry is
			// checked.
			String[] availableVoices = NativesTools.getAvailableVoices();
			voicePreference.setEntries(availableVoices);
			voicePreference.setEntryValues(availableVoices);
			voicePreference.setValue(NativesTools.getSelectedVoice());
		}
	}
	
	private static class CustomAdapter extends PreferenceGroupAdapter {
		public CustomAdapter(PreferenceGroup preferenceGroup) {
			super(preferenceGroup);
		}

		@Override
		public PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			PreferenceViewHolder result = super.onCreateViewHolder(parent, viewType);
			// Padding is in raw pixels, not dp, and is reapplied to the RecyclerView every time a
			// holder is created.
			parent.setPadding(0, 10, 0, 10);
			
			// Layouts without an icon view are left unchanged.
			if (result.findViewById(android.R.id.icon) != null) {
				result.findViewById(android.R.id.icon).setPadding(15, 15, 15, 15);
			}
			return result;
		}
	}
	
	@Override
	public Fragment getCallbackFragment() {
		// Offers this fragment as the callback fragment that the preference library consults
		// before the activity.
		return this;
	}
}
