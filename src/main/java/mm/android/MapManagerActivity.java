package mm.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.brimedor.mapamap.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import mm.android.helper.ApiReceiver;
import mm.android.helper.Conf;
import mm.android.helper.MapActionItem;
import mm.android.helper.MapActionType;
import mm.android.helper.draco.Draco;
import mm.android.helper.draco.DracoPrisResponseData;
import mm.android.logic.AsyncDracoTask;
import mm.android.logic.AsyncResultMsg;
import mm.android.logic.DownloadItem;
import mm.android.logic.InstalledMapsetInfo;
import mm.android.logic.InstallerService;
import mm.android.logic.InstallerTaskset;
import mm.android.logic.MapAreaInfo;
import mm.android.logic.MapStatusEnum;
import mm.android.logic.MapsetInfo;
import mm.android.logic.TaskResult;
import mm.android.utils.Constants;
import mm.android.utils.CustomToolbarActivity;
import mm.android.utils.Utils;
import mm.android.views.MapaMapAlertDialog;

import timber.log.Timber;

/**
 * Maps screen: lists the mapsets the engine knows (getMapInfo) merged with the files the licence
 * server offers for their serials, and installs, upgrades or deletes them on a single installer
 * thread. Returns RESULT_OK with the boolean extra "restart", true when map files were touched so
 * the engine has to be started again.
 */
public class MapManagerActivity extends CustomToolbarActivity
        implements MapActionMenu.Listener, InstallerService.Listener {

    /**
     * Progress of a running task set; task set transitions use AsyncResultMsg.INSTALL, licence
     * server answers 4096 + the service ordinal (see AsyncDracoTask).
     */
    private static final int PROGRESS = 1;

    private CustomHandler mHandler;
    private InstalledMapsetInfo mMapsets;
    private MapListAdapter mAdapter;
    private ExpandableListView mListView;
    private String mBasePath;
    private String mSelectedSerial;

    private final InstallerService mInstaller = new InstallerService();
    private Thread mInstallerThread;

    /**
     * Set once a task set has started working on the map folder.
     */
    private boolean mMapsChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        setContentView(R.layout.mapmanager_activity);
        super.onCreate(savedInstanceState);
        setTitle(R.string.reg_maps_title);

        mHandler = new CustomHandler(this);
        mBasePath = Conf.getMapComponentPath();

        // The drawer and the offer screen pass the engine's map info; the engine itself may not.
        String mapsetInfo = getIntent().getStringExtra(Constants.MAPSET_INFO);
        if (mapsetInfo == null) {
            String[] mapInfo = Utils.getMapInfo();
            if (mapInfo != null && mapInfo.length > 0) {
                mapsetInfo = mapInfo[0];
            }
        }
        mSelectedSerial = getIntent().getStringExtra(Constants.SELECTED_MAP_SERIAL);

        mMapsets = InstalledMapsetInfo.fromString(mapsetInfo, new File(mBasePath));

        initLayout();

        mInstaller.setListener(this);
        mInstallerThread = new Thread(mInstaller, "MapInstaller");
        mInstallerThread.start();

        // The offer screen has already asked the licence server for the upgrade files.
        DracoPrisResponseData updateInfo =
                getIntent().getParcelableExtra(Constants.MAPSET_UPDATE_INFO);
        if (updateInfo != null) {
            postPris(updateInfo);
        } else {
            requestFileList();
        }
    }

    private void initLayout() {
        mListView = (ExpandableListView) findViewById(R.id.map_list);
        mListView.setEmptyView(findViewById(R.id.map_list_empty));

        ArrayList<MapsetInfo> data = mMapsets.getList();
        int appFormat = mMapsets.getAppFormat();
        mAdapter = new MapListAdapter(this, data, appFormat, this);
        MapListController controller = new MapListController(data, appFormat, mListView, mAdapter);
        controller.setOnActionListener(this);

        expandSelected();
    }

    /**
     * Opens the areas of the selected map, if it is installed.
     */
    private void expandSelected() {
        if (TextUtils.isEmpty(mSelectedSerial)) return;
        ArrayList<MapsetInfo> data = mMapsets.getList();
        for (int i = 0; i < data.size(); i++) {
            MapsetInfo mi = data.get(i);
            if (mSelectedSerial.equals(mi.getSerial()) && mi.isInstalled()) {
                mListView.expandGroup(i);
                break;
            }
        }
    }

    /**
     * Asks the licence server for the files of every known serial: those of the listed mapsets,
     * the registered one and the selected one.
     */
    private void requestFileList() {
        Set<String> serials = new LinkedHashSet<>();
        for (MapsetInfo mi : mMapsets.getList()) {
            if (!TextUtils.isEmpty(mi.getSerial())) serials.add(mi.getSerial());
        }
        String serial = Utils.getSerial(this);
        if (!TextUtils.isEmpty(serial)) serials.add(serial);
        if (!TextUtils.isEmpty(mSelectedSerial)) serials.add(mSelectedSerial);

        if (serials.isEmpty()) return;

        if (!Utils.isConnected(this)) {
            Utils.showToast(getString(R.string.reg_maps_no_network));
            return;
        }

        new AsyncDracoTask(this, Message.obtain(mHandler), Draco.DracoWsType.DracoWsPris)
                .execute(serials.toArray(new String[serials.size()]));
    }

    /**
     * Merges the server's file lists into the mapsets: licence state, download addresses, the
     * available version, and the API flag, which is stored per serial for ApiReceiver.
     */
    private void postPris(DracoPrisResponseData response) {
        if (response == null || response.getStatus() != 0 || response.map == null) {
            Timber.d("postPris: no file list");
            showAlert(R.string.reg_maps_server_error);
            return;
        }

        SharedPreferences.Editor editor = Utils.getSharedPrefs(this).edit();
        for (Map.Entry<String, ArrayList<DownloadItem>> entry : response.map.entrySet()) {
            String serial = entry.getKey();
            ArrayList<DownloadItem> items = entry.getValue();
            boolean hasFiles = items != null && !items.isEmpty();
            Timber.d("postPris: " + serial + " files: " + (hasFiles ? items.size() : 0));

            // A serial with no mapset yet gets one only when the server offers files for it.
            if (hasFiles || mMapsets.findBySerial(serial) != null) {
                mMapsets.updateSerial(serial, hasFiles);
            }

            // The API flag comes with the file list; no files, no API.
            boolean api = hasFiles && items.get(0).apiState;
            MapsetInfo mi = mMapsets.findBySerial(serial);
            if (mi != null) {
                mi.setApiState(api);
            }
            editor.putBoolean(ApiReceiver.API_STATE + serial, api);
        }
        editor.apply();

        mMapsets.setUpgradeInfo(response.map);
        mAdapter.notifyDataSetChanged();
        expandSelected();
    }

    @Override
    public void onAction(final MapActionType type, final MapActionItem item) {
        Timber.d("onAction: " + type + " " + item);
        if (item.getWorkState() != MapStatusEnum.WorkState.None) {
            // already queued, running or paused
            return;
        }
        switch (type) {
            case MAP_INSTALL:
                startTaskset(InstallerTaskset.Type.INSTALL_ONE, item);
                break;
            case MAP_INSTALLMETA:
                startTaskset(InstallerTaskset.Type.UPGRADE, item);
                break;
            case MAP_UPGRADE:
                confirm(getString(R.string.reg_maps_upgrade_prompt, item.mi.getMapsetName(),
                        item.mi.getUpgradeMapsetName()), new Runnable() {
                    @Override
                    public void run() {
                        startTaskset(InstallerTaskset.Type.UPGRADE, item);
                    }
                });
                break;
            case MAP_DELETE:
                confirm(getString(R.string.reg_maps_delete_prompt, item.ai.getDescName()),
                        new Runnable() {
                            @Override
                            public void run() {
                                startTaskset(InstallerTaskset.Type.REMOVE_ONE, item);
                            }
                        });
                break;
            case MAP_DELETEALL:
                confirm(getString(R.string.reg_maps_delete_all_prompt, getItemName(item)),
                        new Runnable() {
                            @Override
                            public void run() {
                                startTaskset(InstallerTaskset.Type.REMOVE_ALL, item);
                            }
                        });
                break;
            case MAP_FIX:
                // the damaged area is removed, then downloaded again (see onTasksetDone)
                startTaskset(InstallerTaskset.Type.REVERT, item);
                break;
            case MAP_INFO:
                showInfo(item.mi);
                break;
            default:
                break;
        }
    }

    /**
     * Queues the task set; downloads need the network and the addresses the server gave.
     */
    private void startTaskset(InstallerTaskset.Type type, MapActionItem item) {
        boolean download = type == InstallerTaskset.Type.INSTALL_ONE
                || type == InstallerTaskset.Type.UPGRADE;
        if (download) {
            // the base area comes with every area, the metadata with the mapset
            MapAreaInfo needed = item.mi.getMapArea(type == InstallerTaskset.Type.INSTALL_ONE
                    ? MapsetInfo.BASE_AREA : MapsetInfo.METADATA);
            if (needed == null) {
                onError();
                return;
            }
            if (!Utils.isConnected(this)) {
                showAlert(R.string.offer_warning02);
                return;
            }
        }
        mInstaller.queue(InstallerTaskset.create(type, mBasePath, item));
    }

    @Override
    public void onError() {
        showAlert(R.string.reg_maps_no_action);
    }

    @Override
    public void onPause(MapActionItem item) {
        mInstaller.pause(item);
    }

    @Override
    public void onResume(MapActionItem item) {
        mInstaller.resume(item);
    }

    @Override
    public void onCancel(MapActionItem item) {
        mInstaller.cancel(item);
    }

    /**
     * Installer thread (or the UI thread for queue/cancel): handed over to the UI thread.
     */
    @Override
    public void onTransition(InstallerTaskset itt, MapStatusEnum.WorkState state) {
        mHandler.obtainMessage(AsyncResultMsg.INSTALL, state.ordinal(), 0, itt).sendToTarget();
    }

    @Override
    public void onProgress(MapActionItem mai, int perc) {
        mHandler.obtainMessage(PROGRESS, perc, 0, mai).sendToTarget();
    }

    private void onTasksetTransition(InstallerTaskset itt, MapStatusEnum.WorkState state) {
        Timber.d("onTasksetTransition: " + itt.getType() + " " + state);
        switch (state) {
            case Queued:
                itt.getActionItem().getUIHelper().setValue(0);
                break;
            case Working:
                mMapsChanged = true;
                break;
            case None:
                onTasksetDone(itt);
                break;
            default:
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Brings the mapset list in line with what the finished task set did on disk.
     */
    private void onTasksetDone(InstallerTaskset itt) {
        MapActionItem mai = itt.getActionItem();
        String name = getItemName(mai);
        switch (itt.getResult()) {
            case TaskResult.NO_ERR:
                switch (itt.getType()) {
                    case INSTALL_ONE:
                        mMapsets.installOne(mai.mi, mai.ai);
                        break;
                    case REMOVE_ONE:
                        mMapsets.removeOne(mai.mi, mai.ai);
                        break;
                    case REVERT:
                        mMapsets.removeOne(mai.mi, mai.ai);
                        if (mai.mi.canInstall()) {
                            startTaskset(InstallerTaskset.Type.INSTALL_ONE, mai);
                            return;
                        }
                        break;
                    case REMOVE_ALL:
                        mMapsets.removeMapset(mai.mi.getMapsetName());
                        break;
                    case UPGRADE:
                        mMapsets.setUpgraded(mai.mi);
                        break;
                }
                Utils.showToast(getString(R.string.reg_maps_done, name));
                break;
            case TaskResult.CANCELED_ERR:
                Utils.showToast(getString(R.string.reg_maps_cancelled, name));
                break;
            case TaskResult.NETWORK_ERR:
                showAlert(getString(R.string.reg_maps_err_network, name));
                break;
            case TaskResult.FILESYSTEM_ERR:
                showAlert(getString(R.string.reg_maps_err_filesystem, name));
                break;
            case TaskResult.PARAMETER_ERR:
                showAlert(getString(R.string.reg_maps_err_parameter, name));
                break;
            default:
                showAlert(getString(R.string.reg_maps_err_zip, name));
                break;
        }
    }

    private void onTasksetProgress(MapActionItem mai, int perc) {
        mai.getUIHelper().setValue(perc);
    }

    private String getItemName(MapActionItem item) {
        if (item.ai != null) return item.ai.getDescName();
        return item.mi.getMapsetName().length() > 0 ? item.mi.getMapsetName()
                : item.mi.getUpgradeMapsetName();
    }

    private void showInfo(MapsetInfo mi) {
        int installed = 0;
        for (MapAreaInfo ai : mi.getFilteredList()) {
            if (ai.getMapState() == MapStatusEnum.MapState.Installed) installed++;
        }
        String serial = mi.getSerial().length() > 0 ? mi.getSerial()
                : getString(R.string.map_no_serial);
        String upgrade = mi.canInstall() ? mi.getUpgradeMapsetName()
                : getString(R.string.reg_maps_info_none);
        String msg = getString(R.string.reg_maps_info, getItemName(new MapActionItem(mi, null)),
                serial, mi.getMapsetFormat(), getLicStateName(mi.getLicState()), installed,
                mi.getFilteredList().size(), upgrade);
        new MapaMapAlertDialog(this, R.string.map_action_info, msg, true).show();
    }

    private String getLicStateName(MapStatusEnum.LicState state) {
        switch (state) {
            case Valid:
                return getString(R.string.reg_lic_valid);
            case Expired:
                return getString(R.string.reg_lic_expired);
            case Defined:
                return getString(R.string.reg_lic_defined);
            default:
                return getString(R.string.reg_lic_missing);
        }
    }

    private void showAlert(int msgId) {
        showAlert(getString(msgId));
    }

    private void showAlert(String msg) {
        if (isFinishing()) return;
        new MapaMapAlertDialog(this, msg, true).show();
    }

    private void confirm(String msg, final Runnable onYes) {
        MapaMapAlertDialog dialog = new MapaMapAlertDialog(this, msg, true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ans_no),
                (View.OnClickListener) null);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ans_yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onYes.run();
                    }
                });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving (onDestroy stops the installer) with running work is confirmed first.
     */
    @Override
    public void onBackPressed() {
        if (mInstaller.busy()) {
            confirm(getString(R.string.reg_maps_busy_prompt), new Runnable() {
                @Override
                public void run() {
                    returnResult();
                }
            });
        } else {
            returnResult();
        }
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra(Constants.RESTART, mMapsChanged);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstaller.finish();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handler for licence server answers and installer events
     */
    private static class CustomHandler extends Handler {

        private final WeakReference<MapManagerActivity> mActivity;

        CustomHandler(MapManagerActivity activity) {
            mActivity = new WeakReference<MapManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MapManagerActivity activity = mActivity.get();
            if (null == activity || activity.isFinishing()) return;

            if (((msg.what & Draco.WS_TYPE_MASK) != 0)
                    && (Draco.DracoWsType.values().length > msg.what - Draco.WS_TYPE_MASK)) {
                if (Draco.DracoWsType.values()[msg.what - Draco.WS_TYPE_MASK]
                        == Draco.DracoWsType.DracoWsPris) {
                    activity.postPris((DracoPrisResponseData) msg.obj);
                }
            } else {
                switch (msg.what) {
                    case AsyncResultMsg.INSTALL:
                        activity.onTasksetTransition((InstallerTaskset) msg.obj,
                                MapStatusEnum.WorkState.values()[msg.arg1]);
                        break;
                    case PROGRESS:
                        activity.onTasksetProgress((MapActionItem) msg.obj, msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
