package mm.android.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Blocking HTTP calls for the licence server (SOAP) and the engine: the body is POSTed, the
 * response text returned, null on any failure.
 */
public class Http {

    private static final int TIMEOUT_MS = 30000;

    public static String processRequestXml(String url, String body, String soapAction) {
        return post(url, body, "text/xml; charset=utf-8", soapAction);
    }

    /**
     * headers holds "Name: value" lines; without request data the call is a GET.
     */
    public static String processRequest(String url, String requestData, String headers) {
        return post(url, requestData, null, headers);
    }

    private static String post(String url, String body, String contentType, String headers) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            if (contentType != null) {
                c.setRequestProperty("Content-Type", contentType);
            }
            if (headers != null) {
                for (String line : headers.split("\r?\n")) {
                    int i = line.indexOf(':');
                    if (i > 0) {
                        c.setRequestProperty(line.substring(0, i).trim(), line.substring(i + 1).trim());
                    }
                }
            }
            if (body != null && !body.isEmpty()) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Timber.e("HTTP " + c.getResponseCode() + " from " + url);
                return null;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (IOException e) {
            Timber.e(e, "HTTP request to " + url + " failed");
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
