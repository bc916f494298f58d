/*
 * Gathers static file and storage helpers: writing and detecting the licence file, deleting and
 * sizing directory trees, copying a Uri's content into a folder, listing files, and choosing the
 * storage root. The root depends on an integer saved in shared preferences under storage_type. A
 * value of 1 selects a secondary external card found by isExternalSdAvailable. Any other value
 * asks the device wrapper, which FuncWrapperFactory creates on first use and a static field
 * caches. isStorageAvailable builds on that root, while isEmpty and listFiles resolve names under
 * Conf's base path.
 */
package mm.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import mm.android.MapaMapApp;
import mm.android.helper.Conf;

import timber.log.Timber;

public class IOUtils {

    /**
     * Created lazily by getWrapper and shared by every later caller; nothing synchronizes the
     * first creation.
     */
    private static WrappFunc mWf = null;
    private final static String TAG = Utils.getLogTag(IOUtils.class);

    public static boolean storeLic(byte[] a) {
        // Overwrites the file because append is false; isLicOnDisk and LicenseReader look for the
        // same file name in the same directory.
        return IOUtils.storeData(Conf.getAppComponentPath(), "mapamap3.lic", false, a);
    }

    public static boolean storeData(String savePath, String fileName, boolean append, byte[] a) {
        // Null or empty data returns false before touching the disk, so an empty write never
        // creates or truncates the file.
        if (a == null || a.length == 0) {
            return false;
        }
        File saveDir = new File(savePath);
        if (!saveDir.isDirectory()) {
            // The mkdirs result is ignored; if the directory still cannot be made, opening the
            // stream throws FileNotFoundException and the method returns false.
            saveDir.mkdirs();
        }
        File storeFile = new File(saveDir, fileName);
        FileOutputStream fOut = null;
        try {
            // With append false an existing file is truncated first; with true the bytes are added
            // after its current end.
            fOut = new FileOutputStream(storeFile, append);
            fOut.write(a);
        } catch (FileNotFoundException e) {
            Timber.e(e, "Error, file not found." );
            return false;
        } catch (IOException e) {
            Timber.e(e, "Error caught during storing data." );
            return false;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    Timber.e(e, "Error:" );
                }
            }
        }
        // Reached only when the write succeeded; a failed close is logged but does not change the
        // result.
        return true;
    }

    public static WrappFunc getWrapper() {
        if (mWf == null) {
            mWf = FuncWrapperFactory.CreateWrapperImplementation();
        }
        return mWf;
    }

    public static String getRootDir(Context context) {
        if (getStorageType(context) == 1) {
            // Type 1 returns the secondary card path, which is null when no card is found;
            // isStorageAvailable turns that null into false.
            return isExternalSdAvailable(context);
        }
        return getWrapper().getStorageDirectory(context);
    }

    public static boolean isLicOnDisk(Context context) {
        File saveDir = new File(Conf.getAppComponentPath());

        File lic = new File(saveDir, "mapamap3.lic");
        File po = new File(saveDir, "po_PO.dll");

        // Either file is enough for a licence to count as present.
        return (lic.exists() || po.exists());
    }

    public static final boolean recursiveDelete(String dir) {
        File file = new File(dir);
        return recursiveDelete(file);
    }

    /**
     * Depth first, so children go before their directory, because a non-empty directory cannot be
     * deleted. One failure makes the result false, yet the remaining entries and the directory
     * itself are still tried.
     */
    public static final boolean recursiveDelete(File file) {
        boolean allDeleted = true;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (!recursiveDelete(f)) {
                    allDeleted = false;
                }
            }
        }
        return file.delete() && allDeleted;
    }

    public static String isExternalSdAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] files = context.getExternalFilesDirs(null);
            final File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                // The first non-null entry that is not the primary app files dir is taken as the
                // removable card.
                for (File file : files) {
                    // skip the primary external files dir
                    if (file != null && !externalFilesDir.equals(file)) {
                        return file.getAbsolutePath();
                    }
                }
            }
        } else {
            // Before KitKat the variable holds a colon-separated path list; the first entry
            // containing sdcard in any case wins, e.g. /mnt/emmc:/mnt/extSdCard gives
            // /mnt/extSdCard.
            String extSdPath = System.getenv("SECONDARY_STORAGE");
            Timber.i("SECONDARY_STORAGE: " + extSdPath);
            if (TextUtils.isEmpty(extSdPath)) {
                return null;
            } else {
                for (String p : extSdPath.split(":")) {
                    if (p.toLowerCase().contains("sdcard")) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isStorageAvailable(Context context) {
        if (getRootDir(context) == null) {
            return false;
        }
        String state;
        // Lollipop and KitKat can ask about the chosen root path itself. Older versions only
        // report primary storage, so a secondary card is judged by whether its path can be found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            state = Environment.getExternalStorageState(new File(getRootDir(context)));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            state = Environment.getStorageState(new File(getRootDir(context)));
        } else {
            if (getStorageType(context) != 0) {
                return isExternalSdAvailable(context) != null;
            } else {
                state = Environment.getExternalStorageState();
            }
        }
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static long getFileSize(String localPath) {
        // Sums file lengths below the directory, recursing into subdirectories; directory entries
        // add nothing, and a null or empty path gives 0.
        long fileSize = 0;
        if (TextUtils.isEmpty(localPath)) {
            return fileSize;
        }
        File file = new File(localPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                fileSize += f.isDirectory() ? getFileSize(f.getAbsolutePath()) : f.length();
            }
        }
        return fileSize;
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableSpace(String path) {
        long space;
        try {
            StatFs statFs = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                space = statFs.getAvailableBytes();
            } else {
                // Older APIs give block counts as int, so casting to long before multiplying
                // avoids overflow: 1,000,000 blocks of 4096 bytes is about 4.1 GB, beyond int
                // range.
                space = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            }
        } catch (Exception e) {
            // An unreadable path reports unlimited space, so a caller comparing sizes against it
            // sees enough room.
            space = Long.MAX_VALUE;
            Timber.e(e, "getAvailableSpace: ");
        }
        return space;
    }

    public static void setStorageType(Context context, int type) {
        Timber.d("storage type: " + type);
        SharedPreferences.Editor edit = Utils.getSharedPrefs(context).edit();
        edit.putInt("storage_type", type);
        // commit writes synchronously, so getStorageType returns the new value straight after this
        // call.
        edit.commit();
    }

    public static int getStorageType(Context context) {
        // Defaults to 0 when never set, which sends getRootDir to the wrapper's directory.
        return Utils.getSharedPrefs(context).getInt("storage_type", 0);
    }

    public static boolean isEmpty(Context context, String dirString) {
        String dirPath = Conf.getBasePath() + File.separator + dirString;
        File dir = new File(dirPath);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                String[] files = dir.list();
                // A missing path counts as empty and a plain file as non-empty; a null listing is
                // also treated as empty.
                return files == null || files.length < 1;
            }
            else return false;
        } else return true;
    }

    public static boolean copy(Uri uri, String dirPath) {
        boolean result = false;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = MapaMapApp.getMapaMapAppContext().getContentResolver().openInputStream(uri);
            //create output directory if it doesn't exist
            File dir = new File(dirPath);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            // Only the last component of the reported name is kept. The canonical parent check
            // then rejects names such as .. that would resolve outside dir.
            File outFile = new File(dir, new File(getFileName(uri)).getName());
            File outParent = outFile.getCanonicalFile().getParentFile();
            if (outParent == null || !outParent.equals(dir.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + outFile.getName());
            }
            // An existing file with that name is left untouched and the call still reports
            // success.
            if (!outFile.exists()) {
                fileOutputStream = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int read;
                // Copies in 1 KB chunks until read returns no more bytes.
                while ((read = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, read);
                }
            }
            Timber.d("copied to " + outFile.getAbsolutePath());
            result = true;
        } catch (FileNotFoundException e) {
            Timber.e(e, "No such file: " );
            result = false;
        } catch (IOException e) {
            Timber.e(e, "Error during copy: " );
            result =  false;
        }
        finally {
            if (inputStream != null) {
                try { inputStream.close();
                } catch (IOException e) {
                    Timber.e(e, "Error: " );
                    result = false;
                }
            }
            if (fileOutputStream != null) {
                try { fileOutputStream.close();
                } catch (IOException e) {
                    Timber.e(e, "Error: " );
                    result = false;
                }
            }
            // Returning from finally means any exception other than IOException thrown in the try,
            // such as a null stream, is discarded; result is only true once the try has ended.
            return result;
        }
    }

    public static String getFileName(Uri uri) {
        String fileName;
        // Content URIs take the provider's DISPLAY_NAME column, or an empty string when the query
        // gives no row. Other schemes use the last path segment, which is null for a URI without a
        // path.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = MapaMapApp.getMapaMapAppContext().getContentResolver().query(uri, null, null, null, null);
            fileName = "";
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    } catch (IllegalStateException e) {
                        Timber.e(e, "getFileName: " );
                    }
                }
                cursor.close();
            }
        } else {
            fileName = uri.getLastPathSegment();
        }
        return fileName;
    }

    public static void deleteFile(String name) {
        Timber.d("DELETE: " + name);
        if (name == null || name.length() <= 0) {
            return;
        }
        File file = new File(name);
        if (file.exists()) {
            // The delete result is ignored; null, empty or missing names are skipped without
            // error.
            file.delete();
        }
    }

    public static ArrayList<String> listFiles(String pathString, final String ext) {
        ArrayList<String> list = new ArrayList<>();
        File dir = new File(Conf.getBasePath() + File.separator + pathString);
        if (dir.exists() &&  dir.isDirectory()) {
            String[] arr;
            // An empty ext returns every entry name; otherwise names are matched by a
            // case-sensitive suffix, so .map matches a.map but not a.MAP.
            if (ext.isEmpty()) {
                arr = dir.list();
            } else {
                arr = dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(ext);
                    }
                });
            }
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
        }

        return list;
    }

    public static final int SELECT_INSTALL_STORAGE = 1;
    public static final int ADDITIONAL_STORAGE_AVAILABLE = 2;
    public static final int STORAGE_ERROR = 3;
    public static final int STORAGE_OK = 0;
}
