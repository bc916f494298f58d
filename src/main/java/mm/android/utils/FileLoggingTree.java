/*
 * Timber tree that, besides the normal DebugTree output, appends every log call as a coloured HTML
 * paragraph to a per-day file in the directory from Conf.getAppComponentPath(). log builds the
 * file name and timestamp, picks a background colour by priority and attaches any stack trace to
 * the message. It then passes the bytes to storeData, which creates the directory if needed and
 * appends.
 */
package mm.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mm.android.helper.Conf;

import timber.log.Timber;

public final class FileLoggingTree extends Timber.DebugTree {
    private final Context context;
    private static final String LOG_TAG = "FileLoggingTrea";

    public FileLoggingTree(Context context) {
        this.context = context;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable throwable) {
        super.log(priority, tag, message, throwable);

        String logDirectoryPath = Conf.getAppComponentPath();

        // The file name depends only on the day (pattern dd-MM-yyyy plus ".html"), so all calls on
        // the same day append to the same file.
        SimpleDateFormat logFileFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String logFileName = logFileFormat.format(new Date()) + ".html";

        SimpleDateFormat logTimeFormat = new SimpleDateFormat(
                "MMM-dd-yyyy-hh:mm:ss:SSS aaa", Locale.getDefault());
        String logTime = logTimeFormat.format(new Date());

        String bgColor;
        // WARN and VERBOSE have no case and fall through to transparent.
        switch (priority) {
            case Log.ERROR:
                bgColor = "lightcoral";
                break;
            case Log.INFO:
                bgColor = "lightskyblue";
                break;
            case Log.ASSERT:
                bgColor = "lightgreen";
                break;
            case Log.DEBUG:
                bgColor = "lightgoldenrodyellow";
                break;
            default:
                bgColor = "transparent";
                break;
        }

        // Add stack trace in case there's an exception
        if(throwable != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            message += "\n" + sw.toString();
        }

        String logMessage = "<p style=\"background:" + bgColor + ";\">"
                + logTime + "&nbsp&nbsp<strong>" + tag + "</strong> : " + message + "</p>";

        storeData(logDirectoryPath, logFileName, true, logMessage.getBytes());
    }

    /**
     * Returns false at once for null or empty data. Otherwise it writes to fileName inside
     * directoryName, appending when fAppend is true and replacing the file when it is false. The
     * result is true once the write returns, even if the later close fails, because close errors
     * are only logged.
     */
    public static boolean storeData(String directoryName, String fileName, boolean fAppend,
                                    byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }

        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }

        File file = new File(directory, fileName);
        boolean isSuccessful = false;
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file, fAppend);
            fos.write(data);
            isSuccessful = true;
        }
        catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "Error caught during storing data.");
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "Error caught during storing data.");
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    Log.e(LOG_TAG, "Error caught during storing data.");
                }
            }
        }

        return isSuccessful;
    }
}
