/*
 * Stand-in for the servers the app reaches over HTTPS, in one process, routed by the Host header:
 * - mojemapy.mapamap.pl: the licence server, which always refuses (LicenceServerStandIn);
 * - any other host (downloads.example, play.google.com, localhost): a static file server over a
 *   folder, standing in for the components/map download server (BasicDownloadTask, DownloaderTask,
 *   Inet) and the Play store page AppUpgradeCheckerTask reads. The URL path maps to the folder:
 *   https://downloads.example/files/a/App.zip -> <folder>/files/a/App.zip,
 *   https://play.google.com/store/apps/details?id=... -> <folder>/store/apps/details (served as HTML).
 *   HEAD answers with Content-Length, GET sends the file (a byte Range "bytes=a-b" gets 206; one of
 *   another form is ignored, as a real server does), a missing file 404.
 * TLS key: the JKS key store target/tls/server.jks (password "changeit", made by build.sh), or the
 * one named by -Dstandin.keystore. The app's URLs carry no port, so for real it listens on 443.
 * Usage: java mm.standin.StandInServer <folder> [port, default 443]
 * In tests: StandInServer s = StandInServer.start(0, folder); ... s.port() ... s.stop();
 */
package mm.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public static final int DEFAULT_PORT = 443;
    public static final String DEFAULT_KEYSTORE = "target/tls/server.jks";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Path root;

    private StandInServer(HttpsServer server, ExecutorService executor, Path root) {
        this.server = server;
        this.executor = executor;
        this.root = root;
    }

    /** Starts on the port (0 picks a free one) with the key store of -Dstandin.keystore or target/tls/server.jks. */
    public static StandInServer start(int port, File filesRoot) throws IOException {
        return start(port, filesRoot, new File(System.getProperty("standin.keystore", DEFAULT_KEYSTORE)));
    }

    public static StandInServer start(int port, File filesRoot, File keyStore) throws IOException {
        SSLContext tls;
        try {
            KeyStore ks = KeyStore.getInstance(keyStore, PASSWORD); // JKS or PKCS12, whichever keytool made
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot use key store " + keyStore, e);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer s = new StandInServer(https, executor, filesRoot.getCanonicalFile().toPath());
        https.createContext("/", s::route);
        https.setExecutor(executor);
        https.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: StandInServer <folder> [port, default " + DEFAULT_PORT + "]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        StandInServer s = start(port, new File(args[0]));
        System.out.println("stand-in servers on https port " + s.port() + ", files from " + s.root);
    }

    private void route(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        int code = 500;
        try {
            code = LicenceServerStandIn.HOST.equals(host) ? LicenceServerStandIn.handle(ex) : serveFile(ex, host);
        } catch (IOException | RuntimeException e) {
            System.out.println("stand-in: " + e);
            throw e;
        } finally {
            ex.close();
            System.out.println("stand-in: " + ex.getRequestMethod() + " " + host + " "
                    + ex.getRequestURI() + " -> " + code);
        }
    }

    private int serveFile(HttpExchange ex, String host) throws IOException {
        String method = ex.getRequestMethod();
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            return send(ex, 405, "text/plain; charset=utf-8", "GET or HEAD only\n");
        }
        // The query is dropped, so every ?id= gets the same store/apps/details file;
        // play.google.com answers per app.
        Path file = root.resolve("." + ex.getRequestURI().getPath()).normalize();
        if (!file.startsWith(root) || !file.toFile().isFile()) {
            return send(ex, 404, "text/plain; charset=utf-8", "not found\n");
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        if (type == null) {
            type = "play.google.com".equals(host) ? "text/html; charset=utf-8" : "application/octet-stream";
        }
        long length = file.toFile().length();
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(length));
            ex.sendResponseHeaders(200, -1);
            return 200;
        }
        long from = 0;
        long to = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(Long.parseLong(m.group(2)), length - 1);
            }
            if (from >= length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return 416;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            code = 206;
        }
        long count = to - from + 1;
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
        return code;
    }

    static int send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(bytes.length));
            ex.sendResponseHeaders(code, -1);
            return code;
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return code;
    }
}
