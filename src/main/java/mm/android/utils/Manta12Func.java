/*
 * Device wrapper that reads its unique ID from a file under /data/misc and reports a fixed storage
 * path.
 */
package mm.android.utils;

import android.content.Context;

import java.io.RandomAccessFile;

class Manta12Func implements WrappFunc {

    @Override
    public String getDeviceUniqueID(Context c) {
        String uid = null;
        try {
            RandomAccessFile file = new RandomAccessFile("/data/misc/gps_uuid", "r");
            uid = file.readLine();
            // Colons are removed, then the first character is dropped. Any exception is printed
            // and uid is returned as it stands, null if the file could not be opened or had no
            // line.
            uid = uid.replaceAll(":", "");
            uid = uid.substring(1);
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    @Override
    public String getStorageDirectory(Context c) {
        return "/mnt/sdcard";
    }

}
