/*
 * Turns navigation manoeuvre prompts into speech with the platform TextToSpeech engine, choosing
 * an engine per default locale and remembering it in the "MapaMap" shared preferences. setState
 * has to come first: it sets the application and UI contexts, then either starts setup or turns
 * speech off. With a saved engine, setup loads it directly. Without one, it loads each installed
 * engine in turn, collects those that report the current language through onInit, then uses the
 * single match or asks the user to pick. Setup ends in saveTtsEngine, which stores the enabled
 * flag and clears mInitializing, and speak only talks once initiateTtsEngine has set initialized.
 */
package mm.android.helper.media;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.widget.Toast;

import com.brimedor.mapamap.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import mm.android.MapaMapApp;
import mm.android.utils.Utils;
import mm.android.views.MapaMapAlertDialog;
import mm.android.views.MapaMapProgressDialog;

import timber.log.Timber;

public class TtsPlayer implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    private final static String TAG = Utils.getLogTag(TtsPlayer.class);

    private final static String TTS_OPTION_NAME = "TextToSpeech";
    public final static String TTS_ENGINE_ENABLED = "tts_engine_enabled";
    /**
     * Prefix of the preference key that holds the chosen engine package; the default locale is
     * appended, e.g. tts_engine_en_US, so each locale keeps its own engine.
     */
    private static final String TTS_ENGINE = "tts_engine_";

    /**
     * Message codes that the install dialog's buttons send to CustomHandler.
     */
    private static final int INSTALL_LANG = 111;
    private static final int CANCEL = 112;

    /**
     * Values for setState; any value other than STATE_ENABLED turns speech off.
     */
    private static final int STATE_DISABLED = 0;
    public static final int STATE_ENABLED = 1;

    /**
     * Becomes true only once an engine is loaded and its language is usable; speak and setState
     * both check it.
     */
    private boolean initialized = false;

    /**
     * mContext is the application context, used for the engine, preferences and resources;
     * uiContext is the caller's context, which the dialogs need.
     */
    private Context mContext;
    private Context uiContext;

    private TextToSpeech mTtsEngine;

    private Bundle speakParams;
    private HashMap<String, String> speakParamsMap;

    /**
     * Sound file names, taken from a string-array resource, whose prompts are not spoken.
     */
    private String[] mForbiddenManoversList = null;

    /**
     * Static, so one listener is shared across setups of the single player.
     */
    private static TtsCompletedListener mListener;

    private String mSelectedEnginePckg;
    /**
     * Engines found by the voice data check query; mEngineCounter indexes the one being probed
     * during a scan, and mAvailableTtsEngines collects those that passed.
     */
    private List<ResolveInfo> possibleTtsEngines = new ArrayList<>();
    private AtomicInteger mEngineCounter = new AtomicInteger(0);
    private List<ResolveInfo> mAvailableTtsEngines = new ArrayList<>();
    private MapaMapProgressDialog progressDialog = null;

    private static TtsPlayer instance = null;
    private static Object lock = new Object();
    /**
     * Keeps a second setup from starting while one is in progress; only saveTtsEngine clears it.
     */
    private boolean mInitializing = false;
    /**
     * Receives the install dialog's button messages; it is recreated on each setup.
     */
    private static CustomHandler mHandler = null;

    private TtsPlayer() {
    }

    /**
     * Creates the single shared player on the first call; the lock keeps two threads from both
     * creating it.
     */
    public static TtsPlayer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TtsPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the voice data installer so the user can add the missing language.
     */
    private void installTtsLang() {
        Timber.d("handleMessage: installing tts");

        Intent intent = new Intent();
        intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
        // mContext is the application, which starts an activity only into a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Returns at once while a setup is running, so a repeated enable does nothing until
     * saveTtsEngine ends the first. Without a saved engine it starts the scan at the first engine
     * found and shows a non-cancelable progress dialog, which generateTtsEngineList dismisses when
     * the scan is over.
     */
    private void setupTtsEngine() {
        Timber.d("setupTtsEngine:");

        if (mInitializing) {
            return;
        }

        mInitializing = true;
        mHandler = new CustomHandler(TtsPlayer.this);

        // same API split as in speak(): Bundle params from Lollipop on, map params before
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            if (speakParams == null) {
                speakParams = new Bundle();
                speakParams.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
            }
        } else {
            if (speakParamsMap == null) {
                speakParamsMap = new HashMap<String, String>();
                speakParamsMap.put("streamType", String.valueOf(AudioManager.STREAM_MUSIC));
            }
        }

        // Loaded once and kept for later setups.
        if (mForbiddenManoversList == null) {
            mForbiddenManoversList = mContext.getResources().getStringArray(R.array.forbidden_manouvers);
        }

        String selectedEngine = isEngineSelected();
        if (TextUtils.isEmpty(selectedEngine)) {
            Timber.d("setupTtsEngine: TTS engine is not set");
            mAvailableTtsEngines.clear();
            Intent intent = new Intent();

            intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
            PackageManager pm = mContext.getPackageManager();
            possibleTtsEngines = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);

            for (ResolveInfo info : possibleTtsEngines) {
                Timber.d("engine: "+ info.activityInfo.applicationInfo.packageName +" "+info.loadLabel(pm).toString());
            }

            // With no engine at all, the error dialog ends the setup once it is dismissed.
            if (possibleTtsEngines.isEmpty()) {
                Timber.d("setupTtsEngine: there are no TTS engines");
                showTtsErrorDialog();
                return;
            } else {
                selectedEngine = possibleTtsEngines.get(0).activityInfo.applicationInfo.packageName;
                mEngineCounter.set(0);
            }

            progressDialog = new MapaMapProgressDialog(uiContext);
            progressDialog.setMessage(R.string.generating_tts_list_msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            loadTtsEngine(selectedEngine);
        } else if (!TextUtils.isEmpty(selectedEngine)) {
            loadTtsEngine(selectedEngine);
        }
    }


    /**
     * Returns the package saved for the current locale, or an empty string if none is saved, and
     * caches it in mSelectedEnginePckg, which onInit uses to tell a scan from a direct load.
     */
    private String isEngineSelected() {
        mSelectedEnginePckg = mContext.getSharedPreferences("MapaMap", Context.MODE_PRIVATE).getString(TTS_ENGINE + Locale.getDefault(), "");
        return mSelectedEnginePckg;
    }

    @SuppressLint("NewApi")
    private void loadTtsEngine(String selectedEngine) {
        Timber.d("loadTtsEngine: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mTtsEngine = new TextToSpeech(mContext, TtsPlayer.this, selectedEngine);
        } else {
            mTtsEngine = new TextToSpeech(mContext, TtsPlayer.this);
        }
    }

    /**
     * Runs once for each engine created: an empty mSelectedEnginePckg means a scan is still
     * probing engines, and a set one means a chosen engine has finished loading.
     */
    @Override
    public void onInit(int status) {
        Timber.d("onInit: result " + status);

        if (mTtsEngine != null) {
            // An engine that failed to start speaks no language: the scan goes on past it, and a
            // chosen one ends the setup with speech off.
            if (TextUtils.isEmpty(mSelectedEnginePckg)) {
                generateTtsEngineList();
            } else if (status == TextToSpeech.SUCCESS) {
                initiateTtsEngine();
            } else {
                saveTtsEngine(false);
            }
        }
    }

    /**
     * Records the engine at mEngineCounter if it reports the current language (missing data
     * counts), shuts it down, then loads the next one. With three engines, indexes 0, 1 and 2 are
     * probed; after the third, incrementAndGet gives 3, which equals the size, so the scan ends.
     */
    private void generateTtsEngineList() {
        Timber.d("generateTtsEngineList: ");
        if (isCurrentLangAvailable() && !possibleTtsEngines.isEmpty()) {
            mAvailableTtsEngines.add(possibleTtsEngines.get(mEngineCounter.get()));
        }

        if (mTtsEngine != null) {
            mTtsEngine.shutdown();
        }

        if (possibleTtsEngines.size() != mEngineCounter.incrementAndGet()) {
            Timber.d("generateTtsEngineList: loading another");
            String selectedEngine = possibleTtsEngines.get(mEngineCounter.get()).activityInfo.applicationInfo.packageName;
            loadTtsEngine(selectedEngine);

        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A single match is loaded at once, and because its package is now set, its onInit
            // goes to initiateTtsEngine; several matches go to the user, and none shows the error
            // dialog.
            if (mAvailableTtsEngines.isEmpty()) {
                showTtsErrorDialog();
            } else if (mAvailableTtsEngines.size() == 1) {
                mSelectedEnginePckg = mAvailableTtsEngines.get(0).activityInfo.applicationInfo.packageName;
                loadTtsEngine(mSelectedEnginePckg);
            } else {
                showTtsSelectionDialog();
            }
        }
    }

    /**
     * An engine that knows the language but lacks its voice data asks the user to install it;
     * otherwise speech is turned on for the default locale and the engine is saved. If the
     * language is not supported, clearing mSelectedEnginePckg keeps saveTtsEngine from storing
     * this engine.
     */
    private void initiateTtsEngine() {
        Timber.d("initiateTtsEngine: ");
        if (isCurrentLangAvailable()) {
            if (mTtsEngine.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_MISSING_DATA) {
                showTtsInstallationDialog();
            } else {
                Timber.d("checkLanguageAvailability: initialization completed");

                initialized = true;
                mTtsEngine.setOnUtteranceCompletedListener(this);
                Timber.d("checkLanguageAvailability: setting locale: " + Locale.getDefault());
                mTtsEngine.setLanguage(Locale.getDefault());
                saveTtsEngine(true);
            }
        } else {
            mSelectedEnginePckg = "";
            saveTtsEngine(false);
        }
    }

    /**
     * Both buttons and backing out post a message to mHandler, so CustomHandler deals with the
     * answer.
     */
    private void showTtsInstallationDialog() {
        MapaMapAlertDialog dialog = new MapaMapAlertDialog(uiContext, R.string.tts_install_msg, true);
        Message message = Message.obtain(mHandler, INSTALL_LANG);
        Message cancelMessage = Message.obtain(mHandler, CANCEL);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.ans_install), message);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.ans_cancel), cancelMessage);
        // Backing out of the dialog cancels as its button does.
        dialog.setCancelMessage(cancelMessage);
        dialog.show();
    }

    /**
     * Writes the enabled flag and, only when a package is known, the engine for the current
     * locale; commit writes synchronously. Clearing mInitializing lets the next setState start a
     * new setup.
     */
    private void saveTtsEngine(boolean enable) {
        Timber.d("saveTtsEngine: enabled - " + enable);
        SharedPreferences.Editor editor = mContext.getSharedPreferences("MapaMap", Context.MODE_PRIVATE).edit();
        editor.putBoolean(TTS_ENGINE_ENABLED, enable);

        if (!TextUtils.isEmpty(mSelectedEnginePckg)) {
            editor.putString(TTS_ENGINE + Locale.getDefault(), mSelectedEnginePckg);
        }

        editor.commit();
        mInitializing = false;
    }

    /**
     * Dismissing the dialog in any way ends the setup with speech off.
     */
    private void showTtsErrorDialog() {
        MapaMapAlertDialog dialog = new MapaMapAlertDialog(uiContext, R.string.tts_error, true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                saveTtsEngine(false);
            }
        });

        dialog.show();
    }

    /**
     * Lists the engines by package name; picking one loads it, and because mSelectedEnginePckg is
     * now set, its onInit goes to initiateTtsEngine.
     */
    private void showTtsSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
        builder.setTitle("SELECT TTS:");

        final CharSequence[] engines = new CharSequence[mAvailableTtsEngines.size()];

        for (int i = 0; i < mAvailableTtsEngines.size(); i++) {
            engines[i] = mAvailableTtsEngines.get(i).activityInfo.applicationInfo.packageName;
        }

        builder.setItems(engines, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mSelectedEnginePckg = engines[which].toString();
                loadTtsEngine(mSelectedEnginePckg);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the list ends the setup with speech off.
                saveTtsEngine(false);
            }
        });

        AlertDialog ttsSelectionDialog = builder.create();
        ttsSelectionDialog.show();
    }

    /**
     * True when the engine supports the default locale at any level, including when only its voice
     * data is missing; false for a language that is not supported.
     */
    private boolean isCurrentLangAvailable() {

        int result = mTtsEngine.isLanguageAvailable(Locale.getDefault());
        return result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
    }

    /**
     * The manoeuvre key is the file name between the last slash and .ogg, e.g. a/b/turn_left.ogg
     * gives turn_left. The manouver text is spoken only when that key is not forbidden, and
     * QUEUE_FLUSH drops anything still being spoken. On Lollipop and later, the text also serves
     * as the utterance id.
     */
    public void speak(String soundPath, String manouver) {
        String man = soundPath.substring(soundPath.lastIndexOf("/") + 1, soundPath.indexOf(".ogg"));
        Timber.d("speak: "+man);

        if (initialized && isManouverSupported(man)) {
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                mTtsEngine.speak(manouver, TextToSpeech.QUEUE_FLUSH, speakParams, manouver);
            } else {
                mTtsEngine.speak(manouver, TextToSpeech.QUEUE_FLUSH, speakParamsMap);
            }
        }
    }

    /**
     * Returns false when the key is in the forbidden list; the match is exact and case-sensitive.
     */
    private boolean isManouverSupported(String man) {
        for (String suportedmanouver : mForbiddenManoversList) {
            if (suportedmanouver.equals(man)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Passes each finished utterance on to the static listener when one is set.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (mListener != null) {
            mListener.onSpeechCompleted();
        }
    }

    /**
     * Only one listener is held; setting a new one replaces the old.
     */
    public static void setListener(TtsCompletedListener listener) {
        mListener = listener;
    }

    public static void removeListener() {
        mListener = null;
    }

    /**
     * Has to precede any setup because it sets both contexts. Disabling shuts the engine down only
     * if speech was on, and in either case saves speech as off.
     */
    public void setState(int state, Context ctx) {
        Timber.d("setState: "+state);

        mContext = MapaMapApp.getMapaMapAppContext();
        uiContext = ctx;

        if (STATE_ENABLED == state) {
            Toast.makeText(mContext, R.string.enabling_tts_msg, Toast.LENGTH_SHORT).show();
            setupTtsEngine();
        } else {
            if (initialized) {
                mTtsEngine.shutdown();
                initialized = false;
            }

            saveTtsEngine(false);
        }
    }

    /**
     * Reports whether speech is ready now, not what the preference says.
     */
    public boolean isEnabled() {
        return initialized;
    }

    /**
     * Holds the player weakly so that queued messages do not by themselves keep it reachable; if
     * the reference has been cleared, the message is dropped.
     */
    private static class CustomHandler extends Handler {
        private final WeakReference<TtsPlayer> mTtsPlayer;

        public CustomHandler(TtsPlayer player) {
            mTtsPlayer = new WeakReference<>(player);
        }

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);

            TtsPlayer player = mTtsPlayer.get();
            if (player == null) return;

            switch (msg.what) {
                case INSTALL_LANG:
                    player.installTtsLang();
                    // Speech stays off until it is turned on again with the voice data installed.
                    player.saveTtsEngine(false);
                    break;
                // Cancelling or backing out ends the setup with speech off.
                case CANCEL:
                    player.saveTtsEngine(false);
                    break;
            }
        }
    }
}
