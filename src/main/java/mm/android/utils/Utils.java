/*
 * Static helpers shared across the app: string preferences in the private "MapaMap" store, device
 * ID lookup and hashing, network state, rewriting numeric options in the app's option file, and
 * reading map info and texts through native calls. It also compares versions and shows a centered
 * toast. Three values are set once and reused: the SharedPreferences, the device-ID wrapper and
 * the Application given to setApp. Native calls catch UnsatisfiedLinkError and fall back to empty
 * or default values, so callers still get a result when the native library is not loaded.
 */
package mm.android.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brimedor.mapamap.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;

import mm.android.MapaMapApp;
import mm.android.helper.Conf;
import mm.android.utils.conn.ConnectionReceiver;
import mm.natives.NativesTools;

import timber.log.Timber;

// TODO: NEED TO SPLIT IT
public class Utils
{
  private static final String LOG_TAG_PREFIX = "MM_";
  private static final int MAX_TAG_LENGTH = 22;
  private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

  /**
   * Created on first use by getWrappFunc and reused after that.
   */
  private static WrappFunc mWf;

  /**
   * Cached by the first getSharedPrefs call; later calls ignore their context argument.
   */
  private static SharedPreferences sharedPrefs;
  private static Application mapaMapApp = null;
  private final static String TAG = getLogTag(Utils.class);

  /**
   * Returns a log tag made of a prefix and the class's simple name, cut to 22 chars.
   * Use: private static final String TAG = Utils.getLogTag(LoginActivity.class);
   * @param classObject the {@link Class} instances of which require log messages.
   * @return a tag for use with {@link android.util.Log} methods.
   */
  public static String getLogTag(final Class classObject)
  {
    final String tag = LOG_TAG_PREFIX.concat(classObject.getSimpleName());
    // For example, SelectFilePresenter gives "MM_SelectFilePresenter", exactly 22 characters, so
    // it is kept whole; longer names are truncated.
    return (tag.length() > MAX_TAG_LENGTH) ? tag.substring(0, MAX_TAG_LENGTH) : tag;
  }

  public static void storeSerial(Context context, String serial)
  {
    // Stored upper-cased, in the same form getSerial returns.
    storeStringPref(context, "last_serial", serial.toUpperCase());
  }

  public static void storeSerial(String serial)
  {
    storeSerial(MapaMapApp.getMapaMapAppContext(), serial);
  }

  public static void storeStringPref(Context ctx, String prefName,String value)
  {
    SharedPreferences prefs = Utils.getSharedPrefs(ctx);
    SharedPreferences.Editor editor = prefs.edit();

    editor.putString(prefName, value);
    // commit writes synchronously and blocks until the value is saved.
    editor.commit();
  }

  public static String getStringPref(String prefName,String defValue)
  {
    SharedPreferences prefs = Utils.getSharedPrefs(MapaMapApp.getMapaMapAppContext());
    return prefs.getString(prefName, defValue);
  }

  private static void storeEmail(Context context, String email)
  {
    storeStringPref(context, "last_email", email);
  }

  public static void storeEmail(String email)
  {
    storeEmail(MapaMapApp.getMapaMapAppContext(), email);
  }

  public static void setApp(Application app)
  {
    mapaMapApp = app;
  }

  public static Application getApp()
  {
    return mapaMapApp;
  }

  public static boolean isBundleInPckg()
  {
    boolean res = false;
    // Returns false until setApp has been called.
    if(mapaMapApp != null){
      res = isBundleInPckg(mapaMapApp);
    }
    return res;
  }

  public static boolean isBundleInPckg(Context context)
  {
    String bundleInPckg = context.getResources().getString(R.string.app_bundle);
    // Reads the app_bundle string resource as an integer: "0" gives true and any other number
    // gives false.
    return (Integer.parseInt(bundleInPckg) == 0);
  }

  public static SharedPreferences getSharedPrefs(Context context)
  {
    if(sharedPrefs == null){
      sharedPrefs = context.getSharedPreferences("MapaMap", Context.MODE_PRIVATE);
    }
    return sharedPrefs;
  }

  public static String getSerial(Context context)
  {
    SharedPreferences prefs = getSharedPrefs(context);
    String serial = prefs.getString("last_serial", "");

    // Falls back to the license reader when no serial was stored, then upper-cases whichever value
    // was found.
    if(TextUtils.isEmpty(serial)){
      serial = LicenseReader.getLicense(context);
    }
    return serial.toUpperCase();
  }

  public static String getEmail(Context context)
  {
    SharedPreferences prefs = getSharedPrefs(context);
    String email = prefs.getString("last_email", "");

    return email;
  }

  public static String getHid(Context context, boolean isMd5)
  {
    String hid = getWrappFunc().getDeviceUniqueID(context);
    Timber.v("getHid: IMEI - " + hid);
    // With isMd5 the ID is replaced by 16 uppercase hex characters, two per digest byte; any
    // exception, such as a null ID, yields an empty string.
    if(isMd5) {
      try {
        // Create MD5 Hash
        MessageDigest digest = MessageDigest.getInstance("MD5");

        digest.update(hid.getBytes());

        byte messageDigest[] = digest.digest();

        // Create Hex String of the first 8 bytes
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < 8; i++) {
          hexString.append(String.format("%02X", messageDigest[i]));
        }
        hid = hexString.toString();
      } catch (Exception e) {
        hid = "";
      }
    }

    return hid;
  }

  private static WrappFunc getWrappFunc()
  {
    if(mWf == null){
      mWf = FuncWrapperFactory.CreateWrapperImplementation();
    }
    return mWf;
  }

  public static int getNetworkState(Context context)
  {
    // Result codes are 0 for no usable connection, 1 for mobile and 2 for Wi-Fi. Other connected
    // types, or background data turned off, also give 0.
    int res = 0;
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

    if (activeNetwork != null) {
      if (cm.getBackgroundDataSetting() && activeNetwork.isConnected()) {
        switch (activeNetwork.getType()) {
          case ConnectivityManager.TYPE_MOBILE:
            res = 1;
            break;
          case ConnectivityManager.TYPE_WIFI:
            res = 2;
            break;
        }
      }
    }

    return res;
  }

  public static boolean isConnected(Context context)
  {
    return getNetworkState(context) != 0;
  }

  public static void setConnectionReceiver(Context context, int newState)
  {
    Timber.d("set receiver state: " + newState);
    ComponentName receiver = new ComponentName(context, ConnectionReceiver.class);
    PackageManager pm = context.getPackageManager();

    // newState is one of PackageManager's component enabled states; DONT_KILL_APP keeps the change
    // from killing the running app.
    pm.setComponentEnabledSetting(receiver,
        newState,
        PackageManager.DONT_KILL_APP);
  }

  public static void setAppOpt(String propName, int value)
  {
    // The option file is App/mapamap.opt under the base path; output goes first to a .temp file
    // beside it.
    File originalFile = new File(Conf.getBasePath() + File.separator + "App/mapamap.opt");
    File tempFile = new File(Conf.getBasePath() + File.separator + "App/mapamap.opt.temp");

    BufferedReader reader = null;
    BufferedWriter writer = null;
    boolean done = false;
    try {
      reader = new BufferedReader(new FileReader(originalFile));
      writer = new BufferedWriter(new FileWriter(tempFile));
      String currentLine;
      while ((currentLine = reader.readLine()) != null) {
        // Every line starting with propName is changed, so a longer property name sharing that
        // prefix also matches.
        if (currentLine.startsWith(propName)) {
          // Replaces each digit run directly after an "=", e.g. "zoom=5" with value 12 becomes
          // "zoom=12".
          currentLine = currentLine.replaceAll("(?<==)(\\d+)", "" + value);
        }
        writer.write(currentLine);
        writer.newLine();
      }
      done = true;
    } catch (FileNotFoundException e) {
      Timber.e(e, "setAppOpt: ");
    } catch (IOException e) {
      Timber.e(e, "setAppOpt: ");
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          Timber.e(e, "setAppOpt: ");
        }
      }
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          // Closing flushes buffered output, so a failure here can leave the temp file incomplete,
          // and the swap below is skipped.
          done = false;
          Timber.e(e, "setAppOpt: ");
        }
      }
    }

    // Runs only when the whole file was read and written without error.
    if (done) {
      originalFile.delete();
      tempFile.renameTo(originalFile);
    }
  }

  public static String[] getMapInfo()
  {
    // Returned as two nulls if the native library is missing, which getSelectedMapName treats as
    // no map.
    String[] inf = new String[2];
    try {
      inf = NativesTools.getMapInfo();
    } catch (UnsatisfiedLinkError e) {
      Timber.e(e, "getMapInfo: ");
    }
    return inf;
  }

  public static String getSelectedMapName()
  {
    String res = "";
    String[] inf = Utils.getMapInfo();
    if (inf != null) {
      if (inf[0] != null && !inf[0].isEmpty() && inf[1] != null) {
        String b = inf[1];
        // Takes the text after inf[1] plus one more character, up to the next "^". For
        // inf[0]="dir/Name^x" and inf[1]="dir", start is 4, end is 8, and the result is "Name".
        int start = inf[0].indexOf(b) + b.length() + 1;
        b = "^";
        int end = inf[0].indexOf(b, start);
        res = inf[0].substring(start, end);
      }
    }
    return res;
  }

  public static String getLicenceText()
  {
    String licenceText = "";

    try {
      // The result stays "" if the native library is not loaded.
      licenceText = NativesTools.getTextFromPak(1478);
    } catch (UnsatisfiedLinkError e) {
      Timber.d("getLicenceText: " + e);
    }
    return licenceText;
  }

  public static boolean isVersionNewer(String currentVersion, String newVersion)
  {
    Timber.v("isVersionNewer: " + currentVersion + " vs " + newVersion);
    // Missing parts count as zero, so "1.2" equals "1.2.0". "1.2.10" against "1.3" compares
    // 1002010 with 1003000 and returns true.
    return versionToLong(currentVersion) < versionToLong(newVersion);
  }

  private static long versionToLong(String version)
  {
    // Weights are major×1000000, minor×1000, patch×1. Example: "1.2.3" gives 1002003. A minor or
    // patch of 1000 or more overlaps the next higher part's values.
    final long timesArray[] = new long[]{1000000, 1000, 1};
    long versionAsLong = 0;
    String[] vArray = version.split("\\.");

    try {
      for (int vInx = 0; vInx < timesArray.length; ++vInx) {
        if (vInx < vArray.length) {
          long c = Long.valueOf(vArray[vInx]);
          versionAsLong += timesArray[vInx] * c;
        } else
          versionAsLong += 0;
      }
    } catch (NumberFormatException e) {
      // keep the value summed up to the unparsable part
      Timber.e(e, "versionToLong ");
    }

    return versionAsLong;
  }

  public static void showToast(int resId)
  {
    showToast(MapaMapApp.getMapaMapAppContext().getResources().getString(resId));
  }

  public static void showToast(String message)
  {
    Context context = MapaMapApp.getMapaMapAppContext();
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflates R.layout.custom_toast from the application context and fills its toast_message
    // view; the toast is centered and uses the long duration.
    View layout = inflater.inflate(R.layout.custom_toast, null);
    TextView txtMessage = (TextView) layout.findViewById(R.id.toast_message);
    txtMessage.setText(message);
    Toast toast = new Toast(context);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setView(layout);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.show();
  }

  public static String getDeviceId()
  {
    return getWrappFunc().getDeviceUniqueID(MapaMapApp.getMapaMapAppContext());
  }

  public static String getTextFromPack(int textId)
  {
    String res = "";
    try {
      // Returns "" when the native library is not loaded.
      res = NativesTools.getTextFromPak(textId);
    }catch(UnsatisfiedLinkError e) {
      Timber.d("getTextFromPack: " + e);
    }
    return res;
  }

  public static boolean isSdkGraterOrEqual(int sdk)
  {
    return Build.VERSION.SDK_INT >= sdk;
  }

  public static boolean isTruckEnabled()
  {
    return false;
  }
}
