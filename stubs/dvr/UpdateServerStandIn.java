package dvr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the firmware update server (the real one can't be had here): a small working replacement.
 *
 * Folder layout: <folder>/<cus>/<version>, one file per published firmware of customer <cus>, named by its version
 * (e.g. folder/Ampire_DC2/DC2_V1.2.0). Versions are compared piece by piece, runs of digits as numbers.
 *   GET /download/?pr=..&cus=C&version=V&visitor=..  answers "C/<newest version>" when that is newer than V,
 *       "已是最新版本！" when V is the newest, "无发布版本" when folder/C holds no file.
 *   GET /getfile/?path=C/<version>  sends that file (404 outside the folder or missing).
 * Run: java stubs/dvr/UpdateServerStandIn.java <folder> <port>; the app finds it through -Dupdate.server=host:port.
 */
public class UpdateServerStandIn {
    private final File folder;
    private final HttpServer server;

    public UpdateServerStandIn(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/download/", this::download);
        server.createContext("/getfile/", this::getFile);
    }

    public UpdateServerStandIn start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void download(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String cus = q.getOrDefault("cus", ""), version = q.getOrDefault("version", "");
        File[] files = cus.isEmpty() || cus.contains("..") ? null : new File(folder, cus).listFiles(File::isFile);
        String newest = null;
        for (File f : files == null ? new File[0] : files) {
            if (newest == null || compareVersions(f.getName(), newest) > 0) {
                newest = f.getName();
            }
        }
        String answer = newest == null ? "无发布版本"
                : compareVersions(newest, version) > 0 ? cus + "/" + newest : "已是最新版本！";
        send(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void getFile(HttpExchange ex) throws IOException {
        File f = new File(folder, query(ex).getOrDefault("path", "")).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(folder.getPath() + File.separator)) {
            send(ex, 404, "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, Files.readAllBytes(f.toPath()));
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Compares two version names piece by piece: runs of digits as numbers, other text as text. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)"), pb = b.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            int c = pa[i].matches("\\d+") && pb[i].matches("\\d+")
                    ? new java.math.BigInteger(pa[i]).compareTo(new java.math.BigInteger(pb[i])) : pa[i].compareTo(pb[i]);
            if (c != 0) {
                return c;
            }
        }
        return pa.length - pb.length;
    }

    public static void main(String[] args) throws IOException {
        UpdateServerStandIn s = new UpdateServerStandIn(new File(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("update server stand-in on 127.0.0.1:" + s.port() + " serving " + s.folder);
    }
}
