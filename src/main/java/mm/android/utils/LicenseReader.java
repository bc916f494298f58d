/*
 * Reads the first 128-byte entry of the licence file in the app component directory and returns
 * one fixed slice as lowercase hex text. The entry packs fields back to back, sized 17, 8 and 6
 * bytes. getLicense returns an empty string when the file cannot be opened or read.
 */
package mm.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import mm.android.helper.Conf;

import timber.log.Timber;

public class LicenseReader {

    private static final int ENTRY_LENGTH = 128;
    private static final int PROD_ID_ENCODED_SIZE = 17;
    private static final int HID_ENCODED_SIZE = 8;
    private static final int SERIAL_ENCODED_SIZE = 6;
    private static final int PROD_ID_OFFSET = 0;
    private static final int HID_OFFSET = PROD_ID_ENCODED_SIZE;
    /**
     * Fields follow one another, so this is 17 + 8 = 25, and the six bytes read span indices 25
     * through 30.
     */
    private static final int SERIAL_OFFSET = HID_OFFSET + HID_ENCODED_SIZE;
    private static final String TAG = Utils.getLogTag(LicenseReader.class);

    public static String getLicense(Context c) {
        byte[] lic = getLicFileEntry(c);
        // Six bytes become twelve hex characters.
        return lic != null ? new String(decode(lic, SERIAL_OFFSET, SERIAL_ENCODED_SIZE)) : "";
    }

    private static byte[] getLicFileEntry(Context c) {
        String dPath = Conf.getAppComponentPath() + File.separator + "mapamap3.lic";
        byte[] lic = null;
        FileInputStream fIn = null;
        try {
            File dFile = new File(dPath);
            fIn = new FileInputStream(dFile);
            lic = new byte[ENTRY_LENGTH];
            // A single read fills at most 128 bytes; any bytes it does not fill keep their initial
            // zero.
            fIn.read(lic, 0, lic.length);
        } catch (FileNotFoundException e) {
            Timber.e(e, "There is no license file!" );
            return null;
        } catch (IOException e) {
            Timber.e(e, "Error while reading license file" );
            e.printStackTrace();
            return null;
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    Timber.e(e, "Error while closing the file" );
                }
            }
        }
        return lic;
    }

    public static String decode(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        String tmp;
        int value;
        for (int i = offset; i < offset + length; i++) {
            // Masking with 0xFF maps a signed byte to 0 to 255, so -1 gives ff rather than a
            // negative value; values under 16 get a leading 0, e.g. 10 gives 0a.
            value = bytes[i] & 0xFF;
            tmp = Integer.toHexString(value);
            if (tmp.length() == 1) sb.append('0');
            sb.append(tmp);
        }
        return sb.toString();
    }

}
