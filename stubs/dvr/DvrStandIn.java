package dvr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Wi-Fi dash camera (the DVR), a device that can't be had here: a plain HTTP server that lets the
 * app's code run. Its menu lives in memory, loaded from stubs/dvr/menu.txt; its card is the folder given:
 *   Normal/ Event/ Lapse/ Parking/ (videos)  Photo/ (pictures)  firmware/ (uploaded firmware, put together)
 * GET /cgi-bin/Config.cgi?action=...
 *   get&property=P      "0\nOK\nP=value\n"; P ending in '*' answers every property starting with the rest;
 *                       an unknown P answers "709\nERROR\n" (every failure answers so).
 *   set&property=P&value=V  stores V under P, or under Camera.Menu.P when only that exists. Actions:
 *                       Video=record (recording on/off, Camera.Preview.RecordStatus), Video=capture (new JPEG in Photo/),
 *                       Video=mute/unmute (SoundRecord), FactoryReset (Camera.Menu.* back to menu.txt),
 *                       PowerReset (restart: recording on, front camera), SD0=format (empties the card).
 *                       Recording, capture, listing and deleting need Camera.Menu.SDIsExist=true.
 *   dir&property=/Photo/   "0\nOK\n" then "name,size,yyyy-MM-dd HH:mm:ss\n" per file, newest first.
 *   del&property=/Photo/X.JPG  deletes the file.        BY2&property=ApkAppConnheartbeat  the heartbeat.
 * GET /Photo/X.JPG serves a file (Range too); GET /thumb/Photo/X.JPG its thumbnail (a picture's own file, a JPEG for videos).
 * POST /cgi-bin/FWupload.cgi or /FWupload.cgi: multipart part "file" named <name>00, <name>01, ..., last <name>NNend;
 *   the end part writes firmware/<name> from the parts in order.
 * Run: java stubs/dvr/DvrStandIn.java <folder> <port> (from the project folder); the app finds it through -Ddvr.address.
 */
public class DvrStandIn {
    static final String[] FOLDERS = {"Normal", "Event", "Lapse", "Parking", "Photo", "firmware"};
    static final String RECORD = "Camera.Preview.RecordStatus", CAMID = "Camera.Preview.Source.1.Camid";
    private static final String OK = "0\nOK\n", ERROR = "709\nERROR\n";
    private static final Pattern PART = Pattern.compile("(.*?)(\\d+)(end)?");

    private final File folder;
    private final int port;
    private final Map<String, String> menu;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final TreeMap<Integer, byte[]> parts = new TreeMap<>();
    private String partsName;
    private HttpServer server;
    private ExecutorService pool;

    public DvrStandIn(File folder, int port) {
        try {
            this.folder = folder.getCanonicalFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.port = port;
        menu = loadMenu();
        for (String f : FOLDERS) {
            new File(this.folder, f).mkdirs();
        }
    }

    public DvrStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dvr-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized String get(String property) {
        return menu.get(property);
    }

    /** Sets a menu property as the device holds it; a null value removes it. */
    public synchronized void set(String property, String value) {
        if (value == null) {
            menu.remove(property);
        } else {
            menu.put(property, value);
        }
    }

    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static Map<String, String> loadMenu() {
        File file = new File("stubs/dvr/menu.txt");
        Map<String, String> m = new LinkedHashMap<>();
        try (InputStream in = file.isFile() ? new FileInputStream(file) : DvrStandIn.class.getResourceAsStream("menu.txt")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#")) {
                    m.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        requests.add(uri.getRawQuery() == null ? path : path + "?" + uri.getQuery());
        ex.getResponseHeaders().set("Connection", "close"); // one request a connection: no client reuses one the stand-in has closed
        try {
            if (path.endsWith("/FWupload.cgi") && "POST".equals(ex.getRequestMethod())) {
                String answer = upload(ex);
                send(ex, answer.equals(OK) ? 200 : 500, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/cgi-bin/Config.cgi")) {
                send(ex, 200, "text/plain", config(query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/thumb/")) {
                thumb(ex, file(path.substring(6)));
            } else {
                serve(ex, file(path), "application/octet-stream");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized String config(Map<String, String> q) throws IOException {
        String action = q.getOrDefault("action", ""), p = q.getOrDefault("property", ""), v = q.getOrDefault("value", "");
        switch (action) {
            case "get":
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : menu.entrySet()) {
                    if (p.endsWith("*") ? e.getKey().startsWith(p.substring(0, p.length() - 1)) : e.getKey().equals(p)) {
                        sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                    }
                }
                return sb.length() == 0 ? ERROR : OK + sb;
            case "set":
                return apply(p, v) ? OK : ERROR;
            case "dir":
                return cardIn() && file(p) != null && file(p).isDirectory() ? OK + list(file(p)) : ERROR;
            case "del":
                File f = file(p);
                return cardIn() && f != null && f.isFile() && f.delete() ? OK : ERROR;
            case "BY2":
                return OK;
            default:
                return ERROR;
        }
    }

    private boolean apply(String p, String v) throws IOException {
        switch (p) {
            case "Video":
                if (v.equals("mute") || v.equals("unmute")) {
                    menu.put("Camera.Menu.SoundRecord", v.equals("mute") ? "OFF" : "ON");
                    return true;
                }
                if (!cardIn()) {
                    return false;
                }
                if (v.equals("record")) {
                    menu.put(RECORD, "Recording".equals(menu.get(RECORD)) ? "Standby" : "Recording");
                    return true;
                }
                return v.equals("capture") && capture();
            case "FactoryReset":
                for (Map.Entry<String, String> e : loadMenu().entrySet()) {
                    if (e.getKey().startsWith("Camera.Menu.")) {
                        menu.put(e.getKey(), e.getValue());
                    }
                }
                return true;
            case "PowerReset":
                menu.put(RECORD, cardIn() ? "Recording" : "Standby");
                menu.put(CAMID, "front");
                parts.clear();
                return true;
            case "SD0":
                if (!cardIn() || !v.equals("format")) {
                    return false;
                }
                for (int i = 0; i < 5; i++) { // the media folders, not firmware/
                    for (File f : new File(folder, FOLDERS[i]).listFiles()) {
                        f.delete();
                    }
                }
                return true;
            case "":
                return false;
            default:
                menu.put(!menu.containsKey(p) && menu.containsKey("Camera.Menu." + p) ? "Camera.Menu." + p : p, v);
                return true;
        }
    }

    private boolean cardIn() {
        return "true".equals(menu.get("Camera.Menu.SDIsExist"));
    }

    private boolean capture() throws IOException {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File photo = new File(folder, "Photo/" + name + ".JPG");
        for (int n = 2; photo.exists(); n++) {
            photo = new File(folder, "Photo/" + name + "_" + n + ".JPG");
        }
        Files.write(photo.toPath(), jpeg(640, 360, new Color((int) System.nanoTime() & 0xFFFFFF)));
        return true;
    }

    private static String list(File dir) {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return "";
        }
        Arrays.sort(files, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : b.getName().compareTo(a.getName()));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        for (File f : files) {
            sb.append(f.getName()).append(',').append(f.length()).append(',')
                    .append(time.format(new Date(f.lastModified()))).append('\n');
        }
        return sb.toString();
    }

    /** The file or folder at a DVR path ("/Photo/X.JPG"), or null when it is missing or outside the card. */
    private File file(String dvrPath) throws IOException {
        File f = new File(folder, dvrPath).getCanonicalFile();
        return f.exists() && f.getPath().startsWith(folder.getPath() + File.separator) ? f : null;
    }

    private void thumb(HttpExchange ex, File f) throws IOException {
        String name = f == null ? "" : f.getName().toUpperCase();
        if (f == null || name.endsWith(".JPG") || name.endsWith(".JPEG")) {
            serve(ex, f, "image/jpeg");
        } else {
            send(ex, 200, "image/jpeg", jpeg(160, 90, new Color(name.hashCode() & 0xFFFFFF)));
        }
    }

    private static byte[] jpeg(int width, int height, Color color) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private void serve(HttpExchange ex, File f, String type) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = f.length(), from = 0, to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-\\d*");
        if (partial) {
            String[] r = range.substring(6).split("-", 2);
            from = Long.parseLong(r[0]);
            to = r[1].isEmpty() ? to : Math.min(to, Long.parseLong(r[1]));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(partial ? 206 : 200, to >= from ? to - from + 1 : -1);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            for (long left = to - from + 1; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    /** Keeps one part of a firmware upload; the end part puts the parts together into firmware/<name>. */
    private synchronized String upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) {
            return ERROR;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        int head = indexOf(body, "--" + boundary, 0), data = indexOf(body, "\r\n\r\n", head) + 4;
        int end = indexOf(body, "\r\n--" + boundary, data);
        Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(new String(body, 0, Math.max(data, 0), StandardCharsets.ISO_8859_1));
        if (head < 0 || data < 4 || end < 0 || !name.find()) {
            return ERROR;
        }
        Matcher part = PART.matcher(name.group(1));
        if (!part.matches()) {
            return ERROR;
        }
        if (!part.group(1).equals(partsName)) {
            parts.clear();
            partsName = part.group(1);
        }
        parts.put(Integer.parseInt(part.group(2)), Arrays.copyOfRange(body, data, end));
        if (part.group(3) == null) {
            return OK;
        }
        if (parts.lastKey() != parts.size() - 1) {
            return ERROR;
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (byte[] b : parts.values()) {
            whole.write(b);
        }
        Files.write(new File(folder, "firmware/" + new File(partsName).getName()).toPath(), whole.toByteArray());
        parts.clear();
        return OK;
    }

    private static int indexOf(byte[] data, String what, int from) {
        byte[] w = what.getBytes(StandardCharsets.ISO_8859_1);
        outer:
        for (int i = Math.max(from, 0); i <= data.length - w.length; i++) {
            for (int j = 0; j < w.length; j++) {
                if (data[i + j] != w[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        DvrStandIn dvr = new DvrStandIn(new File(args[0]), Integer.parseInt(args[1])).start();
        System.out.println("DVR stand-in on 127.0.0.1:" + dvr.port() + " with its card in " + dvr.folder);
    }
}
