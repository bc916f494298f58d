package mm.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import mm.android.LauncherActivity;
import mm.android.helper.Conf;
import mm.natives.NativeLocationManager;
import mm.standin.PlayStoreStandIn;
import mm.standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start (not app code). Boots LauncherActivity under Robolectric as the
 * launcher icon would, answers permission requests as a user tapping Allow, launches each activity
 * (and service) the app starts and hands results back, and plays steps read from the file named by
 * -Dsteps (or stdin for "-"): start &lt;activity class&gt; [key=value ...], tap &lt;view id name or text
 * or menu item or in-app keyboard key&gt;,
 * type &lt;view id name&gt; &lt;text&gt;, back, file &lt;path under the app's storage&gt; &lt;text&gt;,
 * install &lt;package&gt; &lt;label&gt;, pick &lt;path under the app's storage&gt;, drag &lt;view&gt; &gt; &lt;view&gt;,
 * doubletap &lt;view&gt;, gps &lt;lat&gt; &lt;lon&gt; [km/h], broadcast &lt;action&gt; [key=value ...],
 * open &lt;path under the app's storage&gt;. After each step it prints the screen's texts and the
 * broadcasts the app sent, and saves a PNG under target/screens. Run by start.sh, not by the
 * test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    /** An activity on the host's stack, with who started it and how. */
    static class Entry {
        /**
         * The entry stays on the stack until closeFinished takes it off. paused and stopped record
         * which lifecycle calls the host has already made.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * Null for activities the host starts itself, with a requestCode of -1 (no result
         * expected).
         */
        final Activity caller;
        final int requestCode;
        boolean paused, stopped;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Bottom to top. The last entry is the activity in front, the one steps act on.
     */
    final List<Entry> stack = new ArrayList<>();
    /** The services the host started (each holds its own LocationManager). */
    private final List<Service> services = new ArrayList<>();
    /** Broadcasts the host sent as another app, left out of the app's own. */
    private final Map<Intent, Boolean> sent = new IdentityHashMap<>();
    /**
     * How many of the app's broadcasts report has printed already, so each one is printed once.
     */
    private int broadcastsSeen = 0;
    /**
     * Permission requests already answered, by identity. The last request stays readable after it
     * is answered, and it must not be granted twice.
     */
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    private int step = 0;
    private String lastToast;

    /** The phone as the host has it: storage mounted, on Wi-Fi, background data allowed, Play Store installed. */
    public static void online() {
        // Marks external storage as mounted, which the app checks before using its data folders.
        ShadowEnvironment.setExternalStorageState(app().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setBackgroundDataSetting(true);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PlayStoreStandIn.install(app());
        // a spinner tells its listener of a selection after the next layout, as Android does (not
        // at once from setSelection, which would be one call more than the app gets)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** Where the download server stand-in serves its files from (tries and tests fill it). */
    public static final File FILES = new File("target/files");

    /**
     * Starts the stand-in servers on 443 once per JVM (the app's URLs carry no port; the hosts
     * file of -Djdk.net.hosts.file points their names here). A system property marks them started,
     * as each Robolectric sandbox has its own copy of this class.
     */
    public static void servers() throws Exception {
        // Checked through a system property rather than a static field: each sandbox reloads this
        // class, but they share one JVM and one port.
        if (System.getProperty("standin.started") == null) {
            FILES.mkdirs();
            // another run on this machine may hold the port for a while: wait for it
            for (int tries = 0; ; tries++) {
                try {
                    StandInServer.start(443, FILES);
                    break;
                } catch (java.net.BindException e) {
                    // 600 tries of 500 ms is about five minutes before the BindException is passed
                    // on.
                    if (tries == 600) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
            System.setProperty("standin.started", "443");
        }
    }

    /**
     * Starts the engine as the map screen does (MapaMapPresenter.runNativeApp: load libamm, then
     * NativeInit, which reads this run's data folder), without its loop: for the screens the app
     * opens over the map (settings, about, text entry, GPS feed).
     */
    public static void engine() {
        // The native library must be loaded before NativeInit or any other native call.
        System.loadLibrary("amm");
        mm.natives.Natives.NativeInit();
    }

    @Test
    public void run() throws Exception {
        online();
        servers();
        launch(new Intent(Intent.ACTION_MAIN).setClass(app(), LauncherActivity.class), null, -1);
        report("start");
        String steps = System.getProperty("steps", "");
        // With no -Dsteps, the run only boots the launcher and reports the first screen.
        if (steps.isEmpty()) {
            return;
        }
        BufferedReader in = new BufferedReader(steps.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(steps));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                play(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            report(line);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The document picker the app opened last, answered by the step pick. */
    static ShadowActivity.IntentForResult picker;

    /**
     * The next activity the app started from a, skipping the permission dialogs Android starts
     * (and a document picker, kept for the step pick).
     */
    public static ShadowActivity.IntentForResult next(Activity a) {
        ShadowActivity.IntentForResult r;
        // Intents with no component are implicit starts: the permission dialogs, or a document
        // picker. They are dropped from the app-wide list too, so launchStarted doesn't meet them
        // again.
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null && r.intent.getComponent() == null) {
            shadowOf(app()).getNextStartedActivity();
            // The picker request is kept for the pick step, which needs its request code.
            if (Intent.ACTION_OPEN_DOCUMENT.equals(r.intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(r.intent.getAction())) {
                picker = r;
            }
        }
        // Null when the app started nothing more.
        return r;
    }

    /** Installs an app with a launcher entry on the phone. */
    public static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        // The launcher filter below makes the app show up to queries for launcher activities.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Starts an activity as Android would and lets the app run until it is quiet. */
    void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Android's order when one activity opens another: the one below is paused first, the new
        // one is created and resumed, and only then is the one below stopped.
        if (below != null && !below.paused) {
            below.controller.pause();
            below.paused = true;
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(c, caller, requestCode));
        c.setup();
        // An activity already finishing isn't stopped here. closeFinished stops and destroys it.
        if (below != null && !below.stopped && !below.controller.get().isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
        settle();
    }

    void play(String line) throws Exception {
        // At most three parts, so the last one keeps its spaces: the text of type and the contents
        // of file.
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "start": {
                String[] parts = line.split("\\s+");
                // parts[1] is the class name; key=value words from parts[2] on become extras.
                Intent intent = extras(new Intent().setClassName(app(), parts[1]), parts);
                // Screens opened straight away, without the map, still need the engine running.
                engine();
                launch(intent, top(), -1);
                return;
            }
            case "tap": {
                // Everything after "tap " is the target, so a label may hold spaces.
                String target = line.substring(4).trim();
                View v = find(target);
                if (v != null && !v.isEnabled()) {
                    System.out.println("> " + target + " is disabled: nothing happens");
                } else if (v != null && v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent(); // a list row: the list's item click
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else if (v != null && (!v.isClickable() || v instanceof EditText)) {
                    touch(v); // a field is tapped with a finger: its touch listener hears it
                } else if (v != null) {
                    v.performClick();
                } else if (!clickMenu(target) && roots().stream().noneMatch(r -> pressKey(r, target))) {
                    throw new IllegalArgumentException("nothing to tap: " + target);
                }
                break;
            }
            case "drag": { // drag <view id name or text> > <view id name or text>: long press, move, drop
                String[] views = line.substring(5).trim().split("\\s*>\\s*");
                View from = find(views[0]), to = views.length > 1 ? find(views[1]) : null;
                if (from == null || to == null) {
                    throw new IllegalArgumentException("drag needs two shown views: " + line);
                }
                drag(from, to);
                break;
            }
            case "type": {
                View v = find(w[1]);
                if (!(v instanceof EditText)) {
                    throw new IllegalArgumentException("no field " + w[1]);
                }
                ((EditText) v).setText(w.length > 2 ? w[2] : "");
                break;
            }
            case "file": { // file <path under the app's storage> <text, \n for a new line>
                File f = new File(Conf.getBasePath(), w[1]);
                f.getParentFile().mkdirs();
                try (FileOutputStream o = new FileOutputStream(f)) {
                    // A literal \n in the step becomes a newline in the file.
                    o.write((w.length > 2 ? w[2] : "").replace("\\n", "\n").getBytes("UTF-8"));
                }
                break;
            }
            case "install": // install <package> <label>
                installApp(w[1], w.length > 2 ? w[2] : w[1]);
                break;
            case "pick": // pick <path under the app's storage>: chosen in the document picker the app opened
                if (picker == null) {
                    throw new IllegalArgumentException("no file picker open");
                }
                // The result goes to the activity in front, under the picker's own request code.
                shadowOf(top()).callOnActivityResult(picker.requestCode, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(new File(Conf.getBasePath(), w[1]))));
                picker = null;
                break;
            case "doubletap": { // doubletap <view id name or text>: two quick taps at its centre
                // Everything after "doubletap " is the target.
                View v = find(line.substring(10).trim());
                if (v == null) {
                    throw new IllegalArgumentException("nothing to tap: " + line);
                }
                doubleTap(v, v.getWidth() / 2f, v.getHeight() / 2f);
                break;
            }
            case "gps": { // gps <lat> <lon> [km/h]: the phone's GPS gives this fix, with satellites in view
                String[] p = line.split("\\s+");
                Location fix = fix(Double.parseDouble(p[1]), Double.parseDouble(p[2]), System.currentTimeMillis());
                // km/h to m/s: 36 km/h is 10 m/s. Without a speed the fix is still.
                fix.setSpeed(p.length > 3 ? Float.parseFloat(p[3]) / 3.6f : 0);
                fix.setAccuracy(5);
                GnssStatus.Builder sky = new GnssStatus.Builder();
                for (int i = 0; i < 8; i++) { // eight in view, the first five used in the fix
                    // Satellites 3, 7, … 31 with signals 20–48, elevations 15–78 and azimuths
                    // 0–315. Eight are in view, so the fix's satellite extra reads 8.
                    satellite(sky, 3 + 4 * i, 20 + 4 * i, 15 + 9 * i, 45 * i, i < 5);
                }
                GnssStatus status = sky.build();
                Bundle extras = new Bundle();
                extras.putInt("satellites", status.getSatelliteCount());
                fix.setExtras(extras);
                // Every context has its own LocationManager, and the app may listen on any of
                // them, so each gets the status and the fix.
                for (LocationManager gps : locationManagers()) {
                    // The status goes before the fix, so listeners see satellites before the
                    // position.
                    shadowOf(gps).simulateGnssStatus(status);
                    shadowOf(gps).simulateLocation(fix);
                }
                settle();
                double[] engine = new double[2];
                NativeLocationManager.getLastLocationCoordinates(engine);
                System.out.printf("> the engine's position: %.6f %.6f%n", engine[0], engine[1]);
                return;
            }
            case "broadcast": { // broadcast <action> [key=value ...]: another app sends this broadcast
                String[] parts = line.split("\\s+");
                Intent intent = extras(new Intent(parts[1]), parts);
                for (org.robolectric.shadows.ShadowApplication.Wrapper r : shadowOf(app()).getRegisteredReceivers()) {
                    if (r.intentFilter.matchAction(parts[1])) { // the manifest's receivers and those the app registered
                        System.out.println("> " + parts[1] + " reaches " + r.broadcastReceiver.getClass().getName());
                    }
                }
                // Marked so report leaves this broadcast out of those the app sent.
                sent.put(intent, true);
                app().sendBroadcast(intent);
                break;
            }
            case "open": { // open <path under the app's storage>: a file manager opens the file with the app
                // The provider is set up once per run and kept for later open steps.
                if (files == null) {
                    files = Robolectric.setupContentProvider(FileManager.class, FileManager.AUTHORITY);
                }
                // Uri.encode also encodes "/", so the whole path is one segment. FileManager.file
                // reads it back with getLastPathSegment.
                Uri uri = Uri.parse("content://" + FileManager.AUTHORITY + "/" + Uri.encode(w[1]));
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, files.getType(uri))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                List<android.content.pm.ResolveInfo> takers = app().getPackageManager().queryIntentActivities(intent, 0);
                if (takers.isEmpty()) {
                    System.out.println("> no activity of the app takes " + intent.getData());
                    return;
                }
                System.out.println("> " + intent.getData() + " opens with " + takers.get(0).activityInfo.name);
                // The first activity that answers the query opens the file, with no caller and no
                // result expected.
                launch(intent.setClassName(app(), takers.get(0).activityInfo.name), null, -1);
                return;
            }
            case "back": {
                // Back closes the dialog in front first, as on a phone; otherwise it goes to the
                // activity.
                Dialog d = topDialog();
                if (d != null) {
                    d.cancel();
                } else {
                    top().onBackPressed();
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + w[0]);
        }
        // Steps that return above have already settled or have nothing to wait for.
        settle();
    }

    private FileManager files;

    /**
     * Another app on the phone, a file manager: it hands files under the app's storage to other
     * apps as content:// URIs (as Android 7+ asks; file:// would leave the sending app), named
     * and read through its provider.
     */
    public static class FileManager extends android.content.ContentProvider {
        static final String AUTHORITY = "org.example.filemanager.files";

        private static File file(Uri uri) {
            // The one path segment is the decoded path under the app's storage.
            return new File(Conf.getBasePath(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(
                    new String[] {android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE});
            // The display name and size an app reads before opening the file.
            c.addRow(new Object[] {file(uri).getName(), file(uri).length()});
            return c;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Read-only whatever mode is asked for.
            return android.os.ParcelFileDescriptor.open(file(uri), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** key=value, key:int=5 and key:bool=true from the third word of a step on, as the intent's extras. */
    private static Intent extras(Intent intent, String[] parts) {
        for (int i = 2; i < parts.length; i++) {
            // Split at the first = only, so values may contain =. Example: zoom:int=5 becomes an
            // int extra zoom of 5.
            String[] kv = parts[i].split("=", 2);
            if (kv[0].endsWith(":int")) {
                intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
            } else if (kv[0].endsWith(":bool")) {
                intent.putExtra(kv[0].substring(0, kv[0].length() - 5), Boolean.parseBoolean(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    /** A GPS fix at lat/lon taken at time (ms). */
    public static Location fix(double lat, double lon, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(time);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** A GPS satellite in the sky the phone's GNSS reports. */
    public static void satellite(GnssStatus.Builder status, int svid, float snr, float elevation, float azimuth, boolean used) {
        status.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, snr, elevation, azimuth, true, true, used, false, 0, false, 0);
    }

    /** The phone's LocationManagers as the app holds them: each context (app, activity, service) has its own. */
    private List<LocationManager> locationManagers() {
        List<Context> contexts = new ArrayList<>();
        contexts.add(app());
        for (Entry e : stack) {
            contexts.add(e.controller.get());
        }
        contexts.addAll(services);
        // Contexts can share a manager, so the set is kept by identity and each manager gets a fix
        // once.
        Map<LocationManager, Boolean> managers = new IdentityHashMap<>();
        for (Context c : contexts) {
            managers.put((LocationManager) c.getSystemService(Context.LOCATION_SERVICE), true);
        }
        return new ArrayList<>(managers.keySet());
    }

    /** Runs the main looper and background work, answering what the host answers, until quiet. */
    void settle() throws Exception {
        // Loops until nothing has happened for 600 ms, or 15 s have passed in all, checking every
        // 20 ms.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            drawFrame();
            // Uses | rather than ||, so all three run on every pass even when an earlier one did
            // something.
            busy |= answerPermissions() | launchStarted() | closeFinished();
            if (!busy) {
                // the app's clock only moves when the host moves it: a message the app posted to
                // run shortly (up to about a second later) comes due now
                long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
                long gap = next - SystemClock.uptimeMillis();
                // Only messages due within about a second are brought forward. Later ones, such as
                // timeouts, wait for a step that moves the clock.
                if (next > 0 && gap <= 1100) {
                    // A message already overdue gives a negative gap, which is run at once with a
                    // gap of 0.
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(gap, 0)));
                    busy = true;
                }
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    private Bitmap display;

    /** Draws the top screen as the display would each frame, which moves draw-driven animations (a drawer's slide). */
    private void drawFrame() {
        View decor = top() == null ? null : top().getWindow().getDecorView();
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        // The bitmap is reused until the screen size changes.
        if (display == null || display.getWidth() != decor.getWidth() || display.getHeight() != decor.getHeight()) {
            display = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(display));
    }

    private boolean answerPermissions() {
        for (Entry e : stack) {
            Activity a = e.controller.get();
            ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            // Activities are checked bottom to top. One request is answered per call, and settle
            // calls again.
            if (r != null && answered.put(r, true) == null) {
                System.out.println("> " + a.getClass().getSimpleName() + " asks for "
                        + String.join(", ", r.requestedPermissions) + ": Allow");
                shadowOf(app()).grantPermissions(r.requestedPermissions);
                int[] grants = new int[r.requestedPermissions.length];
                java.util.Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
                // Every requested permission comes back granted.
                a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, grants);
                return true;
            }
        }
        return false;
    }

    private boolean launchStarted() throws Exception {
        // Keyed by identity: the same Intent object shows up in both of Robolectric's lists.
        Map<Intent, ShadowActivity.IntentForResult> forResult = new IdentityHashMap<>();
        Map<Intent, Activity> callers = new IdentityHashMap<>();
        // Robolectric keeps one list of started activities for the whole app: what was started
        // for a result was started by the activity on top, the one the steps act on
        ShadowActivity.IntentForResult r;
        while (top() != null && (r = next(top())) != null) {
            forResult.put(r.intent, r);
            callers.put(r.intent, top());
        }
        boolean any = false;
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            r = forResult.get(next);
            System.out.println("> starts " + next.getComponent().getShortClassName());
            launch(next, callers.get(next), r == null ? -1 : r.requestCode);
            any = true;
        }
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            // Only the app's own services are created here.
            if (!app().getPackageName().equals(next.getComponent().getPackageName())) {
                continue; // another app's service, e.g. the Play Store's billing (bound, answered by its stand-in)
            }
            Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("> starts service " + cls.getSimpleName());
            // Kept so gps steps also reach the LocationManager of each service.
            services.add(Robolectric.buildService(cls, next).create().startCommand(0, 1).get());
            any = true;
        }
        return any;
    }

    private boolean closeFinished() {
        // Looks from the top down. One activity is closed per call, and settle calls again.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (a.isFinishing()) {
                stack.remove(i);
                System.out.println("> " + a.getClass().getSimpleName() + " finished (result "
                        + shadowOf(a).getResultCode() + ")");
                if (!e.paused) {
                    e.controller.pause();
                }
                // i equal to the new stack size means the closed activity was on top. Only then is
                // the one below brought back, unless it is finishing too.
                if (i == stack.size() && i > 0 && !stack.get(i - 1).controller.get().isFinishing()) {
                    Entry below = stack.get(i - 1);
                    if (below.stopped) {
                        below.controller.restart();
                    }
                    // The result reaches the caller only if it is the activity now in front, and
                    // before its onResume, as Android orders them.
                    if (e.requestCode >= 0 && below.controller.get() == e.caller) {
                        shadowOf(e.caller).callOnActivityResult(e.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    below.controller.resume();
                    below.paused = below.stopped = false;
                }
                // The order is pause, stop, then destroy. Each call is skipped if launch already
                // made it.
                if (!e.stopped) {
                    e.controller.stop();
                }
                e.controller.destroy();
                return true;
            }
        }
        return false;
    }

    Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The last shown dialog belonging to the activity in front.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (onTop(shown.get(i))) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** A dialog showing over the activity in front (not one left over an activity below it). */
    private boolean onTop(Dialog d) {
        Context c = d.getContext();
        // Unwraps theme wrappers to reach the activity a dialog was built on.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // A dialog built on a non-activity context counts as in front.
        return d.isShowing() && (c == top() || !(c instanceof Activity));
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (onTop(d) && d.getWindow() != null) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        // Roots go screen first, then dialogs, then popups. find searches them from the end.
        roots.addAll(popups());
        return roots;
    }

    /** Shown popup windows (popup menus, drop-down lists): the sub-windows the window manager holds. */
    public static List<View> popups() {
        List<View> popups = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object wm = global.getMethod("getInstance").invoke(null);
            for (String name : (String[]) global.getMethod("getViewRootNames").invoke(wm)) {
                View v = (View) global.getMethod("getRootView", String.class).invoke(wm, name);
                // Only windows that are shown and carry window layout params; sub-window types are
                // popups.
                if (v != null && v.isShown() && v.getLayoutParams() instanceof WindowManager.LayoutParams) {
                    int type = ((WindowManager.LayoutParams) v.getLayoutParams()).type;
                    if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                        popups.add(v);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return popups;
    }

    /** A shown view by id name or by its text, dialogs first. */
    View find(String target) {
        // getIdentifier gives 0 for a name that isn't an id, and then only text is matched.
        int id = app().getResources().getIdentifier(target, "id", app().getPackageName());
        List<View> roots = roots();
        // Searched from the last root, so a popup or dialog wins over the screen beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id != 0 ? shownById(roots.get(i), id) : null;
            if (v == null) {
                v = byText(roots.get(i), target);
            }
            // A match under a root that isn't shown is passed over.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The first shown view with this id under v (list rows repeat ids, some rows hide theirs). */
    private static View shownById(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shownById(((ViewGroup) v).getChildAt(i), id);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** A shown view with this text under v (the clickable row or list row around a label). */
    public static View byText(View v, String text) {
        // Matching ignores case. Fields are left out, so typing into one can't make it a tap
        // target.
        if (v instanceof TextView && !(v instanceof EditText) && v.isShown() && text.equalsIgnoreCase(((TextView) v).getText().toString())) {
            // a label inside a clickable row (or a list's row) taps the row
            View p = v;
            // The climb stops at a list's row, which tap then clicks through the list.
            while (!p.isClickable() && p.getParent() instanceof View && !(p.getParent() instanceof AdapterView)) {
                p = (View) p.getParent();
            }
            // With no clickable ancestor, the label itself is returned.
            return p.isClickable() || p.getParent() instanceof AdapterView ? p : v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private boolean clickMenu(String target) {
        Menu menu = shadowOf(top()).getOptionsMenu();
        if (menu == null) { // an AppCompat toolbar holds its own menu
            View bar = top().findViewById(app().getResources().getIdentifier("toolbar", "id", app().getPackageName()));
            menu = bar instanceof androidx.appcompat.widget.Toolbar ? ((androidx.appcompat.widget.Toolbar) bar).getMenu() : null;
        }
        if (menu == null) {
            return false;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items without an id have no entry name and match by title only.
            String name = item.getItemId() > 0 ? app().getResources().getResourceEntryName(item.getItemId()) : "";
            if (target.equals(name) || target.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                top().onOptionsItemSelected(item);
                return true;
            }
        }
        return false;
    }

    /** Presses the key with this label on a shown in-app keyboard under v (keys are drawn, not views). */
    public static boolean pressKey(View v, String label) {
        if (v instanceof android.inputmethodservice.KeyboardView && v.isShown()) {
            android.inputmethodservice.KeyboardView kb = (android.inputmethodservice.KeyboardView) v;
            for (android.inputmethodservice.Keyboard.Key key : kb.getKeyboard().getKeys()) {
                if (key.label != null && label.equalsIgnoreCase(key.label.toString())) {
                    // Key positions are relative to the keyboard's padding, so the padding is
                    // added to hit the key's centre.
                    float x = kb.getPaddingLeft() + key.x + key.width / 2f, y = kb.getPaddingTop() + key.y + key.height / 2f;
                    long t = SystemClock.uptimeMillis();
                    kb.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    // Up 40 ms after down, a press rather than a long press.
                    kb.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
                    return true;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (pressKey(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** Prints the current activity and the visible texts, and saves a PNG of the screen. */
    void report(String what) throws Exception {
        step++;
        System.out.println("== " + step + ": " + what);
        System.out.println("activity: " + (top() == null ? "(none)" : top().getClass().getName()));
        for (View root : roots()) {
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            // The first root is the screen; every other root is labelled a dialog.
            System.out.println((root == roots().get(0) ? "screen: " : "dialog: ") + String.join(" | ", texts));
        }
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // Only broadcasts since the last report are printed. Those the host sent are left out, and
        // each mark is dropped once it has been seen.
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            Intent b = broadcasts.get(broadcastsSeen);
            if (sent.remove(b) == null) {
                Bundle extras = b.getExtras();
                List<String> kv = new ArrayList<>();
                for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
                    kv.add(key + "=" + extras.get(key));
                }
                System.out.println("broadcast: " + b.getAction() + " " + String.join(" ", kv));
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // A toast with a custom view has no plain text, so the first text in its view is used.
        if (toast == null && ShadowToast.getLatestToast() != null) {
            toast = firstText(ShadowToast.getLatestToast().getView());
        }
        // A toast is printed once, not again on each report while it is still the latest.
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
            lastToast = toast;
        }
        if (top() != null) {
            View decor = top().getWindow().getDecorView();
            // At least 1×1 before the first layout, as createBitmap refuses a zero size.
            Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            decor.draw(canvas);
            for (View root : roots()) {
                if (root != decor && root.getWidth() > 0) {
                    // Each dialog or popup is drawn centred over a half-dark screen.
                    canvas.drawColor(Color.argb(128, 0, 0, 0));
                    canvas.save();
                    canvas.translate((bmp.getWidth() - root.getWidth()) / 2f, (bmp.getHeight() - root.getHeight()) / 2f);
                    root.draw(canvas);
                    canvas.restore();
                }
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            // Named by step number: 01.png, 02.png, and so on.
            File png = new File(dir, String.format("%02d.png", step));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + png.getPath());
        }
    }

    /** Two taps at x/y on v (its own coordinates), quick enough for the engine to count as a double tap. */
    public static void doubleTap(View v, float x, float y) {
        // Up 50 ms after down each time, and no pause between the taps.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** A tap where a finger would touch v (for views that react to touches rather than clicks). */
    public static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates of v's centre, since the event goes in at the root view.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // lists take the click after the press
    }

    /**
     * A long press on from, then a finger moved to where to is and lifted: drag and drop in lists
     * that reorder their rows, a slider or wheel turned towards another view.
     */
    public static void drag(View from, View to) {
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        float x0 = a[0] + from.getWidth() / 2f, y0 = a[1] + from.getHeight() / 2f;
        float x1 = b[0] + to.getWidth() / 2f, y1 = b[1] + to.getHeight() / 2f;
        View root = from.getRootView();
        long t0 = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Held past the long-press timeout, so the press turns into a drag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        // Ten moves of 50 ms each, a tenth of the way each time.
        for (int i = 1; i <= 10; i++) { // small steps, so each row passed is swapped in turn
            // Every event carries t0 as its down time, so they all form one gesture.
            root.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // a little further down or up than the target's middle, as a row must pass it to swap, then
        // lifted at once (held past a list's edge, the list would scroll on)
        y1 += Math.signum(y1 - y0) * to.getHeight() / 3f;
        root.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1, y1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000)); // the row settles
    }

    /** The text of a custom toast view. */
    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = firstText(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        // shown, and at least partly on the screen (a hidden bottom sheet is moved off it)
        if (!v.isShown() || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty field shows its hint in brackets.
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "[" + ((EditText) v).getHint() + "]";
            }
            if (t.length() > 0) {
                out.add(t.toString().replace('\n', ' '));
            }
            CharSequence error = ((TextView) v).getError();
            if (error != null && error.length() > 0) {
                out.add("(error: " + error + ")");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
