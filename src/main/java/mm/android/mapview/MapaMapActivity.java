/*
 * Runs the main map screen. It is an Activity that hosts the map view, a navigation drawer,
 * overlay widgets and tutorials, and it answers callbacks from native code through
 * NativesTools.EventListener. View fields are filled by ButterKnife during onCreate. The presenter
 * is kept across configuration changes and handles search results, favourites and upgrade prompts.
 * Native callbacks may arrive off the main thread, so UI changes they trigger are posted through
 * CustomHandler on the main looper. The local broadcast receiver is registered only between
 * onResume and onPause. Shutdown runs through exit, terminateNativeCode and OnTimeToSayGoodbye to
 * finish(). onDestroy then ends the whole process, and it can schedule a restart first.
 */
package mm.android.mapview;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.brimedor.mapamap.R;

import java.lang.ref.WeakReference;

import mm.android.FileBrowserActivity;
import mm.android.LauncherActivity;
import mm.android.MapManagerActivity;
import mm.android.MapaMapApp;
import mm.android.OfferActivity;
import mm.android.SelectAppActivity;
import mm.android.data.AddressModel;
import mm.android.helper.ApiReceiver;
import mm.android.helper.AppBootReceiver;
import mm.android.helper.media.TtsPlayer;
import mm.android.logic.MapViewMode;
import mm.android.route.RouteActivity;
import mm.android.search.Dialogs;
import mm.android.search.LocationAction;
import mm.android.search.SelectLocationActivity;
import mm.android.settings.AppInfoActivity;
import mm.android.settings.SettingsActivity;
import mm.android.settings.poi.PoiSettingsActivity;
import mm.android.ui.traces.TracesActivity;
import mm.android.utils.Constants;
import mm.android.utils.OptionManager;
import mm.android.utils.Utils;
import mm.android.views.ContextualMenu;
import mm.android.views.MapaMapAlertDialog;
import mm.android.views.SearchView;
import mm.android.views.map.MapView;
import mm.android.views.warnings.PoiWarningAssistant;
import mm.android.views.warnings.SpeedLimitSign;
import mm.android.views.warnings.TruckLimitSign;
import mm.gps.LocationService;
import mm.natives.NativeLocationManager;
import mm.natives.Natives;
import mm.natives.NativesTools;
import mm.natives.route.RouteManager;
import mm.natives.route.TruckRestriction;

import timber.log.Timber;

@SuppressWarnings("deprecation")
public class MapaMapActivity extends Activity
        implements
        NativesTools.EventListener,
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        View.OnLongClickListener,
        OptionManager.OptionChangeListener,
        MapaMapViewContract {

    /**
     * Values accepted in the "APPMODE" extra handled by onNewIntent and setAppMode.
     */
    public static final int BACKGROUND_MODE = 2;
    public static final int FOREGROUND_MODE = 1;

    public static final String ACTION_OPEN_MENU = "action_open_menu";
    public static final String ACTION_POI_SEARCH = "action_poi_search";
    /**
     * Message codes for CustomHandler; each one marks work posted from a native callback to the
     * main thread.
     */
    private static final int ON_DIALOG = 111;
    private static final int ON_MAP_VIEW_CHANGED = 112;
    private static final int ON_TTS_STATE_CHANGED = 110;
    private static final String MAP_VISIBILITY_STATE_KEY = "map_visibility";
    private static final String MAP_VIEW_MODE_KEY = "map_view_mode";

    private static final String TAG = Utils.getLogTag(MapaMapActivity.class);

    ImageView navScreenBtn;
    ImageView nav2d3dBtn;
    ImageView navHomeBtn;
    ImageView navCloseBtn;
    ImageView mAppSwitchBtn;
    ImageView navSpeakerBtn;
    NavigationView navigationMenu;
    DrawerLayout drawer;
    MapView mapView;
    SearchView searchView;

    ContextualMenu contextualMenu;
    ImageView centerBtn;
    PoiWarningAssistant poiWarningAssistant;
    SpeedLimitSign speedLimitSign;
    TruckLimitSign truckLimitSign;
    View sideMenuBtn;
    View tutorialOverlay;
    View locationInfoTutorial;
    TextView headerLabel;
    /**
     * Set by setAppMode when an "APPMODE" intent arrives.
     */
    private int mAppMode = FOREGROUND_MODE;
    /**
     * True while a screen started from here is expected to return. It makes onDestroy skip process
     * teardown, stops terminateNativeCode and OnTimeToSayGoodbye from finishing, and is cleared in
     * onActivityResult.
     */
    private boolean mIsOtherActivityInProgress = false;
    /**
     * Once true, onResume calls exit instead of resuming, onPause stops signalling pause to native
     * code, and onDestroy tears down the process.
     */
    private boolean finishApp = false;
    private boolean restart = false;
    private boolean isNativeTerminated = false;
    /**
     * Updated by native OnDialog callbacks; it drives the drawer lock, widget visibility and
     * whether back and key events are handled here.
     */
    private boolean isMapVisible = false;
    private MapViewMode mMapViewMode = MapViewMode.MapMode;
    private boolean isExiting = false;
    private View optionHeader;
    private CustomHandler customHandler;
    private BroadcastReceiver localReceiver;
    private IntentFilter localIntentFilter;
    private AudioManager audioManager;
    /**
     * Media stream volume in device steps, read once in setup and updated only by
     * OnSetAudioVolume.
     */
    private float actualVolume;
    private float maxVolume;
    private MapaMapPresenter presenter;

    /**
     * Handles a route file name left in shared preferences. It strips everything from the first
     * dot, so "trip.v2.trs" becomes "trip", and passes the result to native code. The preference
     * is cleared afterwards even when the API is disabled, so each stored name is handled at most
     * once.
     */
    private synchronized void resolveIncomingRouteFile() {
        SharedPreferences prefs = Utils.getSharedPrefs(MapaMapApp.getMapaMapAppContext());
        String routeFileName = prefs.getString("extra_route_file_name", "");
        if (!TextUtils.isEmpty(routeFileName)) {
            if (ApiReceiver.isApiEnabled(this)) {
                routeFileName = routeFileName.replaceAll("\\..*", "");
                NativesTools.GoToTrsFile(routeFileName, true);
            } else {
                Toast.makeText(this, R.string.route_not_set_api_error, Toast.LENGTH_LONG).show();
            }
        }
        // commit writes synchronously, so a second call straight after (from onResume and the
        // app_ready broadcast) sees the empty value.
        prefs.edit().putString("extra_route_file_name", "").commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature must be set before setContentView; requesting a
        // window feature afterwards throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // State is restored before initLayout so toggleNavigationView uses the saved map
        // visibility and mode.
        if (savedInstanceState != null) {
            restoreAppState(savedInstanceState);
        }
        // The presenter must exist before the layout, and setup must run after it; the handler and
        // receiver that setup creates are first needed by native callbacks and onResume.
        initPresenter();
        initLayout();
        setup();
    }

    /**
     * Save map visibility and view mode after screen orientation change.
     */
    @Override
    protected void onSaveInstanceState(Bundle pOutState) {
        pOutState.putBoolean(MAP_VISIBILITY_STATE_KEY, isMapVisible);
        // Stores the enum ordinal, so restoreAppState depends on MapViewMode keeping its constant
        // order.
        pOutState.putInt(MAP_VIEW_MODE_KEY, mMapViewMode.ordinal());
        super.onSaveInstanceState(pOutState);
    }

    /**
     * Restore app state after orientation change. Includes restoring map visibility and
     * restoring map view mode
     */
    private void restoreAppState(Bundle pState) {
        isMapVisible = pState.getBoolean(MAP_VISIBILITY_STATE_KEY);
        mMapViewMode = MapViewMode.values()[pState.getInt(MAP_VIEW_MODE_KEY)];
    }

    private void setup() {
        // actualVolume and maxVolume feed OnGetCurrVolume, so they must be read before native code
        // can call it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Registers this activity for native callbacks; the rest of this method builds the handler
        // and receiver those callbacks and setListeners rely on.
        NativesTools.setEventListener(this);
        customHandler = new CustomHandler(this);
        // The four actions here are the ones MapaMapBroadcastReceiver dispatches.
        localIntentFilter = new IntentFilter("app_ready");
        localIntentFilter.addAction("incoming_route_file");
        localIntentFilter.addAction(ACTION_OPEN_MENU);
        localIntentFilter.addAction(ACTION_POI_SEARCH);
        localReceiver = new MapaMapBroadcastReceiver(this);
    }

    /**
     * Restore presenter if it already exists if not create new one.
     */
    private void initPresenter() {
        // Returns the presenter from onRetainNonConfigurationInstance after a configuration
        // change, or null on a fresh start.
        presenter = (MapaMapPresenter) getLastNonConfigurationInstance();
        if (presenter == null) {
            presenter = new MapaMapPresenter();
        }
        presenter.attachView(this);
    }

    /**
     * Pass presenter to orientation changes
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return presenter;
    }

    private void initLayout() {
        // ButterKnife.bind runs afterwards, and it binds this same view to mAppSwitchBtn again.
        // The listeners set here stay, because the binder adds no listener to this view.
        initAppSwitchBtn();
        ButterKnife.bind(this);
        // Must follow bind because it reads navigationMenu, which the binder fills.
        initNavigationMenu();
        toggleNavigationView();
    }

    private void initAppSwitchBtn() {
        mAppSwitchBtn = findViewById(R.id.app_switch_btn);
        mAppSwitchBtn.setOnClickListener(this);
        mAppSwitchBtn.setOnLongClickListener(this);
    }

    /**
     * The button is visible only when the option is enabled, the map is visible and the mode is
     * MapMode. Its icon is the chosen external app's icon, or the default plus icon when no
     * package is stored or the package is no longer installed.
     */
    private void updateAppSwitchBtn() {
        if (OptionManager.isAppSwitchBtnEnabled() && isMapVisible &&
                MapViewMode.MapMode.equals(mMapViewMode)) {
            mAppSwitchBtn.setVisibility(View.VISIBLE);
        } else {
            mAppSwitchBtn.setVisibility(View.GONE);
        }
        SharedPreferences prefs = Utils.getSharedPrefs(this);
        String currentExternalAppPackage = prefs.getString("external_app_package", "");
        if (!TextUtils.isEmpty(currentExternalAppPackage)) {
            PackageManager pm = getPackageManager();
            try {
                Drawable icon = pm.getApplicationIcon(currentExternalAppPackage);
                mAppSwitchBtn.setImageDrawable(icon);
                // Returning here skips the default icon at the end.
                return;
            } catch (PackageManager.NameNotFoundException e) {
                Timber.e(e, "updateAppSwitchIcon: ");
            }
        }
        mAppSwitchBtn.setImageResource(R.drawable.ic_plus_circle_white_48dp);
    }

    private void initNavigationMenu() {

        navigationMenu.setNavigationItemSelectedListener(this);
        // The header's close button and label come from the first header view. The options row is
        // inflated separately so toggleFavoriteMenu can remove it and add it back.
        headerLabel = ButterKnife.findById(navigationMenu.getHeaderView(0), R.id.header_label);
        if (headerLabel != null) {
            Typeface type = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
            headerLabel.setTypeface(type);
        }
        navCloseBtn = ButterKnife.findById(navigationMenu.getHeaderView(0), R.id.nav_close_btn);
        navCloseBtn.setOnClickListener(this);
        optionHeader = getLayoutInflater().inflate(R.layout.nav_options_header, null);
        navHomeBtn = ButterKnife.findById(optionHeader, R.id.nav_home_btn);
        navHomeBtn.setOnClickListener(this);
        navHomeBtn.setOnLongClickListener(this);
        navSpeakerBtn = ButterKnife.findById(optionHeader, R.id.nav_speaker_btn);
        navSpeakerBtn.setOnClickListener(this);
        navSpeakerBtn.setOnLongClickListener(this);
        navSpeakerBtn.setSelected(OptionManager.isSpeakerOn());
        navScreenBtn = ButterKnife.findById(optionHeader, R.id.nav_screen_btn);
        navScreenBtn.setOnClickListener(this);
        navScreenBtn.setOnLongClickListener(this);
        nav2d3dBtn = ButterKnife.findById(optionHeader, R.id.nav_2d_3d_btn);
        nav2d3dBtn.setOnClickListener(this);
        navigationMenu.addHeaderView(optionHeader);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Timber.d("onNewIntent");
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            // A close request takes precedence; the mode extra is ignored when both are present.
            if (extras.containsKey("APPCLOSE")) {
                Timber.d("App close request received");
                exit();
            } else if (extras.containsKey("APPMODE")) {
                Timber.d("Set app mode");
                setAppMode(extras.getInt("APPMODE"));
            }
        }
    }

    private void setAppMode(int mode) {
        Timber.d("Set mode: " + mode);
        switch (mode) {
            case FOREGROUND_MODE:
                mAppMode = FOREGROUND_MODE;
                // FOREGROUND calls onResume directly to refresh listeners and widgets. BACKGROUND
                // reuses the back-button logic, which moves the task to the back when the map is
                // visible and the app is not finishing.
                onResume();
                ApiReceiver.OnAppEvent(3);
                break;
            case BACKGROUND_MODE:
                mAppMode = BACKGROUND_MODE;
                ApiReceiver.OnAppEvent(2);
                onBackPressed();
                break;
            default:
                Timber.d("Wrong app mode, do nothing.");
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Timber.d("onActivityResult: " + requestCode + " " + resultCode);
        // Cleared for any result, including cancellation, so an aborted map manager screen no
        // longer blocks teardown.
        mIsOtherActivityInProgress = false;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 109 comes from selectExternalApp, 104 from selectLocation and
                // showPoiSearchView, and 120 from selectHomeAddress. Request 102 (offer screen)
                // and 103 (map manager) both start an exit, optionally followed by a restart.
                case 109:
                    updateAppSwitchBtn();
                    break;
                case 102:
                    if (data != null && data.getExtras() != null) {
                        restart = data.getBooleanExtra("restart", false);
                    }
                    exit();
                    break;
                case 103:
                    if (data != null && data.getExtras() != null) {
                        restart = data.getBooleanExtra("restart", false);
                    }
                    exit();
                    break;
                case 104:
                    if (data != null) {
                        AddressModel model = AddressModel.parseAddress(data.getStringExtra("location_search_result"));
                        LocationAction action = (LocationAction) data.getSerializableExtra("extra_loc_action");
                        presenter.processLocation(model, action);
                    }
                    break;
                case 120:
                    if (data != null && data.getExtras() != null) {
                        AddressModel address = AddressModel.parseAddress(data.getStringExtra("location_search_result"));
                        // A null address is not stored, and goHome then finds no home address and
                        // opens the home address picker again.
                        saveHomeLocation(address);
                        goHome();
                    }
                    break;

                default:
                    break;

            }
        }

    }

    private void saveHomeLocation(AddressModel address) {
        if (address != null) {
            Utils.storeStringPref(this, "home_address", address.toJson());
        }
    }

    /**
     * Schedules a relaunch one second from now, before onDestroy kills the process. From Android Q
     * the alarm sends a broadcast to AppBootReceiver; on older versions it starts LauncherActivity
     * directly. RTC alarms do not wake a sleeping device.
     */
    private void restartApp() {
        Timber.i("restarting app");
        PendingIntent pendingIntent;
        if (Utils.isSdkGraterOrEqual(Build.VERSION_CODES.Q)) {
            Intent launcherService = new Intent(this, AppBootReceiver.class);
            pendingIntent = PendingIntent.
                    getBroadcast(this, 0, launcherService, 0);
        } else {
            Intent launcherService = new Intent(this, LauncherActivity.class);
            pendingIntent = PendingIntent.
                    getActivity(this, 0, launcherService, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        AlarmManager mgr = (AlarmManager) this.
                getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the map is hidden. Otherwise it first closes an open drawer, then
        // either continues the shutdown or, in normal use, moves the task to the back so the
        // activity keeps running.
        if (isMapVisible) {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                if (finishApp) {

                    terminateNativeCode();
                } else {
                    moveTaskToBack(true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
        setListeners(false);
        mapView.onPause();
        // Once finishing, native code is no longer told to pause.
        if (!finishApp) {
            Natives.SignalPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        NativesTools.setUiContext(this);
        // When finishing, the activity resumes nothing and pushes on with exit, which the
        // isExiting guard makes a no-op after its first call.
        if (!finishApp) {
            mapView.onResume();
            setListeners(true);
            Natives.SignalResume();
            // A pending route file is handed over only once native code reports it is initialized;
            // otherwise the app_ready broadcast handles it later.
            if (Natives.NativeInitialized() == 1) {
                resolveIncomingRouteFile();
            }
            updateAppSwitchBtn();
            updateMenuControlls();
        } else {
            exit();
        }
    }

    private void updateMenuControlls() {
        navScreenBtn.setSelected(OptionManager.getDayNightMode() == 0);
        nav2d3dBtn.setSelected(OptionManager.getMapViewMode() != 0);
        navSpeakerBtn.setSelected(OptionManager.isSpeakerOn());
    }

    @Override
    public void GpsOpen() {
        // Runtime location permission exists only from Android M. If permission is missing, the
        // request result comes back through onRequestPermissionsResult, which calls this method
        // again.
        if (Utils.isSdkGraterOrEqual(Build.VERSION_CODES.M)) {
            if (isLocationPermissionGranted()) {
                Timber.d("GpsOpen: ");
                startLocationService();
            } else {
                requestLocationPermission();
            }
        } else {
            Timber.d("GpsOpen: ");
            startLocationService();
        }
    }

    private void requestLocationPermission() {
        // When a rationale is due, the explanation dialog is shown and asks again from its confirm
        // button. runOnUiThread lets it be built on the main thread whatever thread GpsOpen runs
        // on.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLocationPermissionPrompt();
                }
            });
        } else {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            }
            // 345 is the request code onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, permissions, 345);
        }
    }

    private boolean isLocationPermissionGranted() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private void showLocationPermissionPrompt() {
        final MapaMapAlertDialog alertDialog
                = new MapaMapAlertDialog(MapaMapActivity.this,
                R.string.location_permission_title, R.string.location_permission_prompt, false);
        // The confirm label sits on the negative button slot and cancel on the positive slot;
        // showAppUpgradePrompt, askForRouteChange and showAddToFavoriteDialog follow the same
        // layout.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getText(R.string.ans_yes).toString(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(MapaMapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                345);
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getText(R.string.ans_cancel).toString(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (345 == requestCode) {
            // An empty result array happens when the request is interrupted, so only an explicit
            // grant restarts GPS.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GpsOpen();
            }
        }
    }

    @Override
    public void GpsClose() {
        Timber.d("GpsClose: ");
        stopLocationService();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        Timber.d("onKeyDown: ");
        // While the map is visible, back goes through onBackPressed. Other keys are forwarded to
        // native code only on the first press, so held-key repeats are consumed without being sent
        // again.
        if (isMapVisible && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            onBackPressed();
            return true;
        }
        boolean isKeyPressed;
        try {
            if (event.getRepeatCount() == 0) {
                NativesTools.hardwareKeyPress(keyCode);
            }
            isKeyPressed = true;
        } catch (final UnsatisfiedLinkError e) {
            isKeyPressed = false;
            System.err.println(e.toString());
        }

        return isKeyPressed;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        // The back key-up is consumed with no action, because onKeyDown already handled it.
        if (isMapVisible && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            return true;
        }
        boolean isKeyReleased;
        try {
            if (event.getRepeatCount() == 0) {
                NativesTools.hardwareKeyRelease(keyCode);
            }
            isKeyReleased = true;
        } catch (final UnsatisfiedLinkError e) {
            isKeyReleased = false;
            System.err.println(e.toString());
        }

        return isKeyReleased;
    }

    @Override
    protected void onDestroy() {
        Timber.d("onDestroy: " + "finish" + " - " + finishApp);
        // The presenter is told whether the whole app is closing, not only this instance.
        presenter.onViewClose(finishApp);
        super.onDestroy();
        // Process teardown runs only on a real shutdown with no child screen pending. A
        // configuration change, or a map manager screen still open, leaves the process alive.
        if (finishApp && !mIsOtherActivityInProgress) {
            ApiReceiver.OnAppEvent(1);
            stopLocationService();
            finishApp = false;
            localReceiver = null;
            if (restart) {
                // The restart alarm must be set before System.exit, which ends the process.
                restartApp();
            }
            MapaMapApp.terminate();
            System.runFinalization();
            System.exit(0);
        }
    }

    private void stopLocationService() {
        stopService(new Intent(this, LocationService.class));
    }

    private void terminateNativeCode() {
        // Only the first call signals native exit; finishing then waits for OnTimeToSayGoodbye. If
        // the native library is missing, the activity finishes at once. Later calls finish
        // directly unless another screen is in progress.
        if (!isNativeTerminated) {
            isNativeTerminated = true;
            try {
                Natives.SignalExit();
            } catch (final UnsatisfiedLinkError e) {
                finish();
            }
        } else {
            if (!mIsOtherActivityInProgress) {
                finish();
            }
        }
    }

    @Override
    public int OnGetScreenWidth() {
        return mapView.getMapWidthInPixels();
    }

    @Override
    public int OnGetScreenHeight() {
        return mapView.getMapHeightInPixels();
    }

    @Override
    public float OnGetCurrVolume() {
        // Converts the step volume to a percentage: with 15 steps at level 9 this returns 60.0.
        return (actualVolume / maxVolume * 100.0f);
    }

    @Override
    public void OnSetAudioVolume(int vol, int arg1) {
        // Clamps to 0..100 and scales back to steps: 60 with 15 max steps gives 9.0, truncated to
        // 9. A non-zero arg1 passes flag 1, AudioManager.FLAG_SHOW_UI, so the system volume panel
        // appears.
        if (vol < 0) {
            vol = 0;
        } else if (vol > 100) {
            vol = 100;
        }
        actualVolume = (vol * maxVolume / 100.0f);
        int modifier = arg1 != 0 ? 1 : 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) actualVolume, modifier);
    }

    @Override
    public void OnTimeToSayGoodbye() {
        Timber.d("goodbye");
        // Marks native code as already stopped so terminateNativeCode will not signal it again.
        // When another screen is open, finishing is deferred; finishApp stays set, so the shutdown
        // continues when this activity comes back.
        isNativeTerminated = true;
        finishApp = true;
        if (!mIsOtherActivityInProgress) {
            closeApp();
        }
    }

    private synchronized void setListeners(final boolean pRegister) {
        if (pRegister) {
            OptionManager.addOptionSetListener(this);
        } else {
            OptionManager.removeOptionSetListener(this);
        }
        // localReceiver is null after teardown in onDestroy, so registration is then skipped.
        if (localReceiver != null) {
            if (pRegister) {
                LocalBroadcastManager.getInstance(MapaMapApp.getMapaMapAppContext()).registerReceiver(localReceiver, localIntentFilter);
            } else {
                LocalBroadcastManager.getInstance(
                        MapaMapApp.getMapaMapAppContext()).unregisterReceiver(localReceiver);
            }
        }
    }

    private void closeApp() {
        Timber.d("Closing app");
        finish();
    }

    @Override
    public void OnShowAlertAndExit(final String alertMessage, final String alertTitle) {
        // Gives the calling thread its own message loop so the dialog can be shown from it.
        // Looper.loop blocks this thread until the dismiss listener ends the process.
        Looper.prepare();
        AlertDialog alertDialog = new MapaMapAlertDialog(MapaMapActivity.this, alertTitle, alertMessage, false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                System.exit(0);
            }
        });
        alertDialog.show();
        Looper.loop();
    }

    @Override
    public void OnTtsStateChanged(int pTtsState) {
        Timber.d("OnTtsStateChanged: " + pTtsState);
        // Posted so the TTS player is updated on the main thread whatever thread native code calls
        // from.
        Message msg = customHandler.obtainMessage(ON_TTS_STATE_CHANGED);
        msg.arg1 = pTtsState;
        msg.sendToTarget();
    }

    @Override
    public int OnGetMultiTouchPresent() {
        PackageManager packageManager = getPackageManager();
        return (packageManager
                .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) ? 1 : 0;
    }

    @Override
    public Object OnGetUIHandler() {
        // Native code receives the main-looper handler and can post work to the UI thread through
        // it.
        return customHandler;
    }

    @Override
    public void onRunActivity(final String activityClassPath, String[] data) {
        if (!TextUtils.isEmpty(activityClassPath)) {
            Timber.d("OnActivityStart: " + activityClassPath);
            // The map manager uses request 103 and marks finishApp and a child screen in progress,
            // so a result triggers exit. The offer screen uses 102. Any other class starts with no
            // result.
            int requestCode = -1;
            try {
                Class<?> activityClass = Class.forName(activityClassPath);
                Intent intent = new Intent(this, activityClass);

                if (MapManagerActivity.class.equals(activityClass)) {
                    finishApp = true;
                    requestCode = 103;
                    mIsOtherActivityInProgress = true;

                } else if (OfferActivity.class.equals(activityClass)) {
                    requestCode = 102;
                }
                // data holds key/value pairs: ["a","1","b","2"] adds extras a=1 and b=2. An
                // odd-length array adds no extras at all.
                if (data != null && data.length % 2 == 0) {
                    for (int i = 0; i < data.length; i += 2) {
                        intent.putExtra(data[i], data[i + 1]);
                    }
                }
                if (requestCode != -1) {
                    startActivityForResult(intent, requestCode);
                } else {
                    startActivity(intent);
                }
            } catch (ClassNotFoundException ex) {
                Timber.d("OnActivityStart: ");
            }
        }
    }

    @Override
    public void OnDialog(String pDialogName, boolean pIsOpen) {
        // The UI update is posted; it is delayed 100 ms when the map becomes visible and sent at
        // once when it is hidden.
        isMapVisible = pIsOpen;
        customHandler.sendEmptyMessageDelayed(ON_DIALOG, isMapVisible ? 100 : 0);
    }

    @Override
    public void OnMapViewChange(MapViewMode pNewMapViewMode) {
        // The field changes right away on the calling thread, while widget updates run later on
        // the main thread.
        mMapViewMode = pNewMapViewMode;
        customHandler.obtainMessage(ON_MAP_VIEW_CHANGED, pNewMapViewMode).sendToTarget();
    }

    @Override
    public void openMenu() {
        // Unlocks first, because toggleNavigationView locks the drawer closed while the map is
        // hidden.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, navigationMenu);
        drawer.openDrawer(navigationMenu);
    }

    @Override
    public void showAppUpgradePrompt(String currentVersion, String newVersion) {
        MapaMapAlertDialog alertDialog = new MapaMapAlertDialog(MapaMapActivity.this, "", getString(R.string.upgrade_msg_template,
                currentVersion, newVersion), false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getText(R.string.ans_cancel).toString(), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getText(R.string.update_btn_label), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        presenter.onUpdateSelected();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void showUgradePage(String downloadLink) {
        if (!downloadLink.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse(downloadLink);
            intent.setData(data);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void askForRouteChange() {
        MapaMapAlertDialog alertDialog = new MapaMapAlertDialog(MapaMapActivity.this,
                "", getString(R.string.route_change_prompt),
                false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getText(R.string.ans_cancel).toString(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getText(R.string.ans_set_route),
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        presenter.onRouteConfirmed();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void showAddToFavoriteDialog(AddressModel location) {
        final MapaMapAlertDialog mDialog = new MapaMapAlertDialog(MapaMapActivity.this, R.string.add_to_favorite_dlg_label, false);
        LayoutInflater inflater = LayoutInflater.from(MapaMapActivity.this);
        View dialogContent = inflater.inflate(R.layout.get_text_dialog, null);
        final TextInputEditText inputField = ButterKnife.findById(dialogContent,
                R.id.input_field);
        inputField.setHint(R.string.provide_name_hint);
        mDialog.setContentView(dialogContent);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(android.R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed name and the location are both passed on; checking the name is
                        // left to the presenter.
                        presenter.onFavoriteLocNameSet(inputField.getText().toString(), location);
                    }
                });

        mDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getText(android.R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    }
                });
        mDialog.show();
    }

    @Override
    public void showLocation(AddressModel result) {
        mapView.showLocation(result);
    }

    @Override
    public void startLocationService() {
        startService(new Intent(MapaMapActivity.this, LocationService.class));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Timber.d("onNavigationItemSelected: ");
        // Returning true for every item, including unhandled ones, keeps the tapped item shown as
        // selected. Some items close the drawer and others leave it open, such as those that swap
        // the menu or open native dialogs.
        switch (item.getItemId()) {
            case R.id.nav_search:
                selectLocation();
                closeDrawer();
                break;
            case R.id.nav_favorites:
                toggleFavoriteMenu(true);
                break;
            case R.id.nav_maps:
            case R.id.nav_shop:
                // The two entries from Utils.getMapInfo are passed as the map set info and the
                // selected map. Both screens use request codes that onActivityResult turns into
                // exit when the result is OK.
                String[] mapLib = Utils.getMapInfo();
                Class<?> activityClass;
                int requestCode;
                if (R.id.nav_shop == item.getItemId()) {
                    activityClass = OfferActivity.class;
                    requestCode = 102;
                } else {
                    activityClass = MapManagerActivity.class;
                    requestCode = 103;
                }

                Intent intent = new Intent(MapaMapActivity.this, activityClass);
                intent.putExtra(Constants.MAPSET_INFO, mapLib[0]);
                intent.putExtra("selected_map", mapLib[1]);
                startActivityForResult(intent, requestCode);
                break;
            case R.id.nav_stats:
                NativesTools.showDialog(Natives.DIALOGS.STATS_DLG);
                break;
            case R.id.nav_back_to_main:
                toggleFavoriteMenu(false);
                break;
            case R.id.nav_my_traces:
                startActivity(new Intent(this, TracesActivity.class));
                closeDrawer();
                break;
            case R.id.nav_saved_tracks:
                NativesTools.showDialog(Natives.DIALOGS.TRACES_DLG);
                break;
            case R.id.nav_favorites_fav:
                NativesTools.showDialog(Natives.DIALOGS.FAVORITES_DLG);
                break;
            case R.id.nav_advanced_options:
                showSettings(null);
                closeDrawer();
                break;
            case R.id.nav_map_options:
                showSettings("pref_map_opt");
                closeDrawer();
                break;
            case R.id.nav_route_options:
                showSettings("pref_navi_opt");
                closeDrawer();
                break;
            case R.id.nav_poi_options:
                startActivity(new Intent(this, PoiSettingsActivity.class));
                closeDrawer();
                break;
            case R.id.nav_route:
                startActivity(new Intent(this, RouteActivity.class));
                closeDrawer();
                break;
            case R.id.nav_about:
                showAboutActivity();
                break;
            case R.id.nav_close_app:
                exit();
                break;
            default:
                Toast.makeText(this, "FUNCTION NOT IMPLEMENTED YET", Toast.LENGTH_LONG).show();
                break;
        }
        return true;
    }

    private void showSettings(String key) {
        Intent intent = new Intent(this, SettingsActivity.class);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("extra_pref_screen_key", key);
        }
        startActivity(intent);
    }

    private void exit() {
        Timber.d("exit: ");
        // isExiting makes this one-shot, so repeated close requests from the menu, intents or
        // onResume signal native code only once.
        if (!isExiting) {
            isExiting = true;
            finishApp = true;
            terminateNativeCode();
        }
    }

    private void showAboutActivity() {
        startActivity(new Intent(MapaMapActivity.this, AppInfoActivity.class));
    }

    private void switchApp() {
        Timber.d("switchApp: ");
        SharedPreferences prefs = Utils.getSharedPrefs(this);
        String currentExternalAppPackage = prefs.getString("external_app_package", "");
        // With no external app chosen yet, the user is asked to pick one (request 109). A chosen
        // app that is no longer installed only shows an error.
        if (TextUtils.isEmpty(currentExternalAppPackage)) {
            selectExternalApp();
        } else {
            PackageManager pm = getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(currentExternalAppPackage);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(launchIntent);
            } else {
                Toast.makeText(this, getString(R.string.no_such_app_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void toggleNavigationView() {
        // The drawer stays locked closed while the map is hidden; openMenu unlocks it on demand.
        int lockMode = isMapVisible ? DrawerLayout.LOCK_MODE_UNLOCKED :
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawer.setDrawerLockMode(lockMode, navigationMenu);
        updateWidgetsVisibility();
    }

    private void updatePoiWarningAssitant() {
        int topMargin = getResources().getDimensionPixelSize(R.dimen.poi_warning_assitant_top_margin);
        // In NaviMode the warning sits 20 pixels higher: a 60 px base margin becomes 40 px.
        if (MapViewMode.NaviMode == mMapViewMode) {
            topMargin -= 20;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) poiWarningAssistant.getLayoutParams();
        params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
        poiWarningAssistant.setLayoutParams(params);
        poiWarningAssistant.invalidate();
    }

    private void updateWidgetsVisibility() {
        searchView.updateVisbility(isMapVisible, mMapViewMode);
        Timber.d("updateWidgetsVisibility: " + isMapVisible + " " + mMapViewMode.name());
        // Centre, side menu, truck and speed signs share one visibility. They are shown only when
        // the map is visible in MapMode, and the truck and speed signs also need their own
        // settings on.
        int visibility = View.GONE;
        if (isMapVisible && MapViewMode.MapMode.equals(mMapViewMode)) {
            visibility = View.VISIBLE;
            // The tutorial shows on each qualifying update until onTutorialConfirmed stores false.
            if (Utils.getSharedPrefs(this).getBoolean("show_main_view_tutorial", true)) {
                showTutorialScreen();
            }
        }
        centerBtn.setVisibility(visibility);
        sideMenuBtn.setVisibility(visibility);
        updateAppSwitchBtn();
        if (Utils.isTruckEnabled()) {
            truckLimitSign.setVisibility(visibility);
        } else {
            truckLimitSign.setVisibility(View.GONE);
        }

        if (OptionManager.isSpeedSignTurnedOn()) {
            speedLimitSign.setVisibility(visibility);
        } else {
            speedLimitSign.setVisibility(View.GONE);
        }
        mapView.onMapVisibilityChanged(isMapVisible, mMapViewMode);
        poiWarningAssistant.onMapVisibilityChanged(isMapVisible, mMapViewMode);
    }

    private void showTutorialScreen() {
        tutorialOverlay.setVisibility(View.VISIBLE);
    }

    public void onTutorialConfirmed() {
        Utils.getSharedPrefs(this).edit().putBoolean("show_main_view_tutorial", false).apply();
        tutorialOverlay.setVisibility(View.GONE);
    }

    private void selectExternalApp() {
        Intent intent = new Intent(MapaMapActivity.this, SelectAppActivity.class);
        startActivityForResult(intent, 109);
    }

    private void toggleFavoriteMenu(boolean pShowFavorites) {
        int menuId;
        if (!pShowFavorites) {
            menuId = R.menu.navigation_main_menu;
            // The options header is removed while favourites are shown and added back on return.
            // The menu is cleared before inflating so items from both menus never stack up.
            navigationMenu.addHeaderView(optionHeader);
        } else {
            menuId = R.menu.navigation_favorite_menu;
            navigationMenu.removeHeaderView(optionHeader);
        }
        navigationMenu.getMenu().clear();
        navigationMenu.inflateMenu(menuId);
    }

    public void onSearchWidgetClick() {
        selectLocation();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.app_switch_btn: {
                switchApp();
                break;
            }
            case R.id.nav_close_btn: {
                closeDrawer();
                break;
            }
            case R.id.nav_speaker_btn: {
                // Only the option changes here; button selection is updated through
                // onOptionChanged while the listener is registered.
                OptionManager.toogleSpeaker();
                break;
            }
            case R.id.nav_2d_3d_btn: {
                OptionManager.toggle3dMode();
                break;
            }
            case R.id.nav_screen_btn: {
                OptionManager.toggleDayNightMode();
                break;
            }
            case R.id.nav_home_btn:
                closeDrawer();
                goHome();
                break;

            default:
                break;
        }
    }

    private void closeDrawer() {
        if (drawer != null) {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            }
        }
    }

    private void goHome() {
        SharedPreferences prefs = Utils.getSharedPrefs(this);
        String homeAddress = prefs.getString("home_address", "");
        // A stored address is JSON written by saveHomeLocation; without one, the user is asked to
        // pick a home address first.
        if (TextUtils.isEmpty(homeAddress)) {
            selectHomeAddress();
        } else {
            RouteManager.navigateToAddress(AddressModel.parseAddress(homeAddress));
        }
    }

    private void selectHomeAddress() {
        selectAddress(Dialogs.AddHomeDlg.name(), R.string.add_home_address_label, 120);
    }

    private void selectLocation() {
        selectAddress(Dialogs.MainViewDlg.name(), R.string.find_address_label, 104);
    }

    private void selectAddress(String pDialog, int pTittleRes, int pRequestCode) {
        Intent intent = new Intent(MapaMapActivity.this, SelectLocationActivity.class);
        intent.putExtra("calling_dialog", pDialog);
        // The title is resolved to a string here, so the picker receives text rather than a
        // resource id.
        intent.putExtra("activity_title", this.getResources().getString(pTittleRes));
        startActivityForResult(intent, pRequestCode);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true only for handled ids consumes the long press, so a normal click does not
        // fire after it.
        boolean result = false;
        switch (view.getId()) {
            case R.id.app_switch_btn:
                selectExternalApp();
                result = true;
                break;
            case R.id.nav_home_btn:
                selectHomeAddress();
                closeDrawer();
                result = true;
                break;
            case R.id.nav_speaker_btn:
            case R.id.nav_screen_btn:
                showSettings("pref_other_opt");
                closeDrawer();
                result = true;
                break;
            default:
                break;

        }
        return result;
    }

    @Override
    public void onOptionChanged(String pCategoryName, String pOptionName) {
        if ("Map".equals(pCategoryName)) {
            if ("MapDisplayMode".equals(pOptionName)) {
                navScreenBtn.setSelected(OptionManager.getDayNightMode() == 0);
            } else if ("MapView3D".equals(pOptionName)) {
                nav2d3dBtn.setSelected(OptionManager.getMapViewMode() != 0);
            }
        } else if ("SoundVideo".equals(pCategoryName) && "VoiceEnabled".equals(pOptionName)) {
            navSpeakerBtn.setSelected(OptionManager.isSpeakerOn());
        }
    }

    @Override
    public void onCategoryChanged(String pCategoryName) {
        // A Map category change refreshes only the day/night button, not the 3D button.
        if ("Map".equals(pCategoryName)) {
            onOptionChanged(pCategoryName, "MapDisplayMode");
        } else if ("SoundVideo".equals(pCategoryName)) {
            onOptionChanged(pCategoryName, "VoiceEnabled");
        }
    }

    public void showCurrentLocation() {
        NativeLocationManager.showCurrentLocation();
    }

    /**
     * Called from the app_ready broadcast once native start-up is done, refreshing controls whose
     * state depends on native options.
     */
    private void onAppReady() {
        presenter.onAppReady();
        updateMenuControlls();
        updateAppSwitchBtn();
    }

    @Override
    public void showPoiWarning(int sign, String distance, int status, String poiName) {
        poiWarningAssistant.showWarning(sign, distance, status, poiName);
    }

    public void onSpeedLimitSignSelected() {
        presenter.onSpeedLimiSignSelected();
    }

    @Override
    public void showSpeedLimit(int arg1, boolean pSpeeding) {
        speedLimitSign.setSpeedLimit(arg1, pSpeeding);
    }

    @Override
    public void showTruckLimit(TruckRestriction pRestriction, double pDistanceToRestriction) {
        truckLimitSign.setCurrentRestriction(pRestriction, pDistanceToRestriction);
    }

    private void showPoiSearchView() {
        selectAddress(Dialogs.PoiSearchDlg.name(), R.string.find_address_label, 104);
    }

    @Override
    public void hideSearchWidget() {
        searchView.setVisibility(View.GONE);
    }

    @Override
    public void showSearchWidget() {
        searchView.updateVisbility(isMapVisible, mMapViewMode);
    }

    @Override
    public void showLocationInfo(String name) {
        contextualMenu.showLocationInfo(name);
    }

    @Override
    public void showLocationInfoTutorialScreen() {
        locationInfoTutorial.setVisibility(View.VISIBLE);
    }

    public void onLocationInfoTutorialClosed() {
        presenter.onLocationInfoTutorialClosed();
        locationInfoTutorial.setVisibility(View.GONE);
    }

    /**
     * Runs on the main looper and holds the activity weakly, so pending messages do not keep a
     * destroyed activity alive; messages arriving after collection are dropped.
     */
    private static class CustomHandler extends Handler {

        private final WeakReference<MapaMapActivity> mInstance;

        public CustomHandler(MapaMapActivity pInstance) {
            super(Looper.getMainLooper());
            mInstance = new WeakReference<>(pInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MapaMapActivity activity = mInstance.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case ON_TTS_STATE_CHANGED:
                    TtsPlayer.getInstance().setState(msg.arg1, activity);
                    break;
                case ON_DIALOG:
                    activity.toggleNavigationView();
                    break;
                case ON_MAP_VIEW_CHANGED:
                    activity.updateWidgetsVisibility();
                    activity.updatePoiWarningAssitant();
                    break;
                default:
                    break;
            }
        }
    }

    private static class MapaMapBroadcastReceiver extends BroadcastReceiver {
        private final WeakReference<MapaMapActivity> mInstance;

        public MapaMapBroadcastReceiver(MapaMapActivity pMain) {
            mInstance = new WeakReference<>(pMain);
        }

        @Override
        public void onReceive(Context pContext, Intent pIntent) {

            MapaMapActivity instance = mInstance.get();
            // Each action maps to one activity method; actions outside the four registered in
            // setup are ignored.
            if (pIntent != null && !TextUtils.isEmpty(pIntent.getAction()) && mInstance != null) {
                if ("app_ready".equals(pIntent.getAction())) {
                    instance.onAppReady();
                    // The file browser component is enabled or disabled to match the API setting.
                    // DONT_KILL_APP keeps the running process alive through the change.
                    int enableDisable = ApiReceiver.isApiEnabled(pContext) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    pContext.getPackageManager().setComponentEnabledSetting(
                            new ComponentName(pContext, FileBrowserActivity.class),
                            enableDisable,
                            PackageManager.DONT_KILL_APP);
                    // The route file is resolved after readiness because onResume skips it until
                    // native code is initialized.
                    instance.resolveIncomingRouteFile();
                } else if ("incoming_route_file".equals(pIntent.getAction())) {
                    instance.resolveIncomingRouteFile();
                } else if (ACTION_OPEN_MENU.equals(pIntent.getAction())) {
                    instance.openMenu();
                } else if (ACTION_POI_SEARCH.equals(pIntent.getAction())) {
                    instance.showPoiSearchView();
                }
            }
        }
    }
}
