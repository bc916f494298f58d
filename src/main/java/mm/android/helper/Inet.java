/*
 * Provides a blocking HTTP reader. open starts a request and keeps the response stream, status and
 * length. The caller then reads chunks with read or copies the whole body with read_to_file, and
 * calls close to return to the initial state. is_connection checks connectivity beforehand through
 * the app's network-state helper.
 */
package mm.android.helper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mm.android.MapaMapApp;
import mm.android.utils.Utils;

public class Inet {
    
    private static final int TMP_BUF_SIZE = 1024 * 8;
    private InputStream stream;
    /**
     * A status of 0 and a size of -1 mean no response is held.
     */
    private int status;
    private int size;

    public Inet() {
        stream = null;
        status = 0;
        size = -1;
    }

    /**
     * Any nonzero value from getNetworkState counts as connected.
     */
    public boolean is_connection() {
        return Utils.getNetworkState(MapaMapApp.getMapaMapAppContext()) != 0;
    }

    public boolean open(String str_url) {
        boolean ret = true;
        try {
            URL url = new URL(str_url);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            
            // HttpURLConnection throws FileNotFoundException here for 404 and 410 responses; that
            // is recorded as status 404 with size 0, and open still returns true. Other I/O errors
            // make it return false.
            stream = c.getInputStream();
            status = c.getResponseCode();
            size = c.getContentLength();
        } catch (FileNotFoundException throwable) {
            status = 404;
            size = 0;
        } catch (IOException throwable) {
            ret = false;
        }
        return ret;
    }

    /**
     * Restores the fields to their constructor values; an exception from closing the stream is
     * swallowed and leaves them unchanged.
     */
    public void close() {
        try {
            stream.close();
            stream = null;
            status = 0;
            size = -1;
        } catch (Exception throwable) {
            //ignored
        }
    }

    public int get_http_status() {
        return status;
    }

    public int get_stream_size() {
        return size;
    }

    public int read(byte[] buffer) throws IOException {
        return stream.read(buffer, 0, buffer.length);
    }

    /**
     * Returns true only when the body was copied to end of stream; a read or write error leaves a
     * partial file and returns false. The output stream is closed in every case.
     */
    public boolean read_to_file(String path_to_file) {
        boolean ret = false;
        
        if (stream != null) {
            byte[] buffer = new byte[TMP_BUF_SIZE];
            int cbRead;
            OutputStream outStrm = createOutputStream(path_to_file);

            if(outStrm != null) {
                try {
                    while ((cbRead = stream.read(buffer, 0, buffer.length)) != -1) {
                        outStrm.write(buffer, 0, cbRead);
                    }
                    ret = true;
                } catch (IOException ignored) {
                } finally {
                    try {
                        outStrm.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        
        return ret;
    }

    /**
     * Returns null when the file cannot be created or opened, and read_to_file treats that as
     * failure.
     */
    private static OutputStream createOutputStream(String str_file) {
        File file = new File(str_file);

        OutputStream outStrm = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            outStrm = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath()));
        } catch (IOException throwable) {
            outStrm = null;
        }

        return outStrm;
    }
}
