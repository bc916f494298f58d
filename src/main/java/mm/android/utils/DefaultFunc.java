/*
 * Default WrappFunc that keeps storage in the app's external files directory. When
 * Utils.isSdkGraterOrEqual(29) holds, the device id is a 16-character hex hash of Utils.getEmail
 * plus Build.MODEL. Otherwise getHid picks a telephony id or the Wi-Fi MAC address and caches it
 * in private shared preferences. hid_use records which cached key is in force, so later calls
 * re-read and re-check that same source.
 */
package mm.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mm.android.DualSim;

import timber.log.Timber;

class DefaultFunc implements WrappFunc {

    private static final String CACHE_LOCATION = "MapaMap";
    private static final String CACHED_WIFI_CONF = "hid_wifi";
    private static final String CACHED_IMEI_CONF = "hid_imei";
    private static final String CACHED_USE_CONF = "hid_use";

    @Override
    public String getStorageDirectory(Context ctx) {
        return ctx.getExternalFilesDir(null).getAbsolutePath();
    }

    private static boolean empty(String s) {
        return s.length() == 0;
    }

    /**
     * Returns the first non-empty entry, or "" when all entries are empty, so an empty result
     * means no usable id was found.
     */
    private static String firstNonEmpty(String[] ss) {
        for(String s : ss) {
            if(!empty(s)) {
                return s;
            }
        }
        return "";
    }

    private static boolean contains(String[] ss, String str) {
        for(String s : ss) {
            if(s.equals(str))
                return true;
        }
        return false;
    }

    private static String[] getImei(Context ctx) {
        // When this check holds, no telephony id is read; the single "" entry makes firstNonEmpty
        // yield "".
        if(!Utils.isSdkGraterOrEqual(29)) {
            DualSim ds = new DualSim(ctx);
            if(ds.isSupported()) {
                return ds.getList();
            } else {
                // A null device id becomes "" so the later emptiness checks need no null test.
                return new String[] { makeNonEmpty(((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()) };
            }
        } else {
            return new String[] { "" };
        }
    }

    private static String[] getWifi(Context ctx) {
        WifiManager m = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return new String[] { makeNonEmpty(m.getConnectionInfo().getMacAddress()) };
    }

    private static String makeNonEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String getDeviceUniqueID(Context ctx) {
        if(Utils.isSdkGraterOrEqual(29)) {
            return getSha1(Utils.getEmail(ctx) + Build.MODEL);
        } else {
            return getHid(ctx);
        }
    }

    private String getHid(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(CACHE_LOCATION, Context.MODE_PRIVATE);

        // An empty hid_use value means no source was chosen yet, so the ids are gathered afresh.
        String cachedHidKey = sp.getString(CACHED_USE_CONF, "");
        if (empty(cachedHidKey)) {
            String hidImeiCached = firstNonEmpty(getImei(ctx));
            String hidWifiCached = firstNonEmpty(getWifi(ctx));

            String hidCached = null;
            // The telephony id wins over the MAC. If both are empty, hidCached stays null and
            // hid_use is stored as "", so the next call repeats this search.
            if (!empty(hidImeiCached)) {
                hidCached = hidImeiCached;
                cachedHidKey = CACHED_IMEI_CONF;
            } else if (!empty(hidWifiCached)) {
                hidCached = hidWifiCached;
                cachedHidKey = CACHED_WIFI_CONF;
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(CACHED_IMEI_CONF, hidImeiCached);
            editor.putString(CACHED_WIFI_CONF, hidWifiCached);
            editor.putString(CACHED_USE_CONF, cachedHidKey);
            editor.apply();
            return hidCached;
        } else {
            String sum = sp.getString(cachedHidKey, "");
            if(!empty(sum)) {
                String[] ss;
                if(cachedHidKey.equals(CACHED_IMEI_CONF)) {
                    ss = getImei(ctx);
                } else {
                    ss = getWifi(ctx);
                }
                // The cached value is kept if the source now gives nothing or still lists it. For
                // example, cached A with list {B, A} returns A, but list {B} yields null.
                if(empty(firstNonEmpty(ss)) || contains(ss, sum)) {
                    return sum;
                }
            }
            return null;
        }
    }

    /**
     * Keeps only the first 8 of the 20 SHA-1 bytes, each as two uppercase hex digits (0x0A becomes
     * "0A"), giving 16 characters. The result is "" if hashing fails before the loop.
     */
    private String getSha1(String email)
    {
        Timber.v("getSha1");
        StringBuffer sb = new StringBuffer();
        try {

            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] data = email.getBytes("UTF-8");
            md.update(data, 0, data.length);
            byte[] sha1hash = md.digest();

            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02X", Byte.valueOf(sha1hash[i])));
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
