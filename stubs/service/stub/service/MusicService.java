// Stand-in for the app's music web service (config, search, charts, covers, mp3, update APK), which cannot be had here: a small JDK HttpServer on 127.0.0.1.
package stub.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A local replacement for the music web service the app talks to.
 *
 * <p>URL forms (all under {@link #BASE}):
 * <ul>
 *   <li>{@code GET /config} - the app's settings file (text, {@code KEY="value"} lines and a
 *       {@code <cloud>...</cloud>} section).</li>
 *   <li>{@code GET /search?keyword=K} - {@code {"result":{"songs":[song...]}}},
 *       songs whose title, artist or tags contain every whitespace-separated term of K
 *       (case-insensitive); an empty keyword gives an empty array.</li>
 *   <li>{@code GET /playlist/<chart>.json} and, for paged charts, {@code GET /playlist/<chart>/<page>.json}
 *       - {@code {"playlist":{"tracks":[song...]}}}; unknown chart or page is a 404.</li>
 *   <li>{@code GET /cover/<name>.png} - a generated solid-colour PNG, colour from the name.</li>
 *   <li>{@code GET /mp3/<id>.mp3} - a generated short silent MP3 (ID3 tag + MPEG frames); unknown id is a 404.</li>
 *   <li>{@code GET /app/update.apk} - a small zip standing in for the update APK.</li>
 *   <li>{@code GET /about} - the page the home banner jumps to.</li>
 * </ul>
 * A song is {@code {"id":"1001","name":title,"ar":[{"id":..,"name":artist}...],"al":{"id":..,"name":album,"picUrl":BASE/cover/1001.png},"dt":ms,"tags":[..]}}.
 */
public final class MusicService {

    public static final int PORT = 18080;
    public static final String HOST = "127.0.0.1";
    public static final String BASE = "http://" + HOST + ":" + PORT;

    private static MusicService running;
    private static volatile int configVersion = 1;
    private static final Map<String, String> configOverrides = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static final ConcurrentLinkedQueue<String> requestLog = new ConcurrentLinkedQueue<String>();
    private static Catalogue catalogue;

    private final HttpServer server;
    private final ExecutorService executor;

    private MusicService(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts the service once (idempotent) and returns the running instance. */
    public static synchronized MusicService start() {
        if (running != null) {
            return running;
        }
        catalogue();
        HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 32);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind " + BASE + ": " + e, e);
        }
        final AtomicInteger threadNo = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "music-service-" + threadNo.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        httpServer.setExecutor(pool);
        MusicService service = new MusicService(httpServer, pool);
        httpServer.createContext("/", service::handle);
        httpServer.start();
        running = service;
        return service;
    }

    /** Stops this instance; requests to {@link #BASE} then fail to connect. */
    public void stop() {
        synchronized (MusicService.class) {
            server.stop(0);
            executor.shutdownNow();
            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (running == this) {
                running = null;
            }
        }
    }

    /** Stops the running instance, if any. */
    public static synchronized void stopAll() {
        if (running != null) {
            running.stop();
        }
    }

    /** Runs the service in the foreground. Optional argument: the config's 版本号 (default 1). */
    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            setConfigVersion(Integer.parseInt(args[0].trim()));
        }
        start();
        System.out.println("music service stand-in listening on " + BASE + " (config: " + BASE + "/config, 版本号=" + configVersion + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ test controls

    /** Sets the 版本号 the config carries (default 1, the app's versionCode). */
    public static void setConfigVersion(int version) {
        configVersion = version;
    }

    /**
     * Replaces the value of the first {@code KEY="..."} in the served config (for example
     * 系统消息内容). A key the template lacks is added as the first line. The value can't hold '"'.
     */
    public static void setConfigValue(String key, String value) {
        if (key == null || key.isEmpty() || value == null || value.indexOf('"') >= 0 || key.indexOf('"') >= 0) {
            throw new IllegalArgumentException("config keys and values can't be empty or hold '\"'");
        }
        configOverrides.put(key, value);
    }

    /** Back to the template: 版本号 1 and no overridden values. */
    public static void resetConfig() {
        configVersion = 1;
        configOverrides.clear();
    }

    /** The config text the service serves now (what the app saves as its 配置文件). */
    public static String configText() {
        return buildConfig(configVersion);
    }

    /** Requests received so far, each as "METHOD /raw/path?rawquery", oldest first. */
    public static List<String> requests() {
        return new ArrayList<String>(requestLog);
    }

    public static void clearRequests() {
        requestLog.clear();
    }

    // ------------------------------------------------------------------ dispatch

    private static final Pattern CHART_PATH = Pattern.compile("/playlist/([A-Za-z0-9_-]+)(?:/([0-9]{1,4}))?\\.json");
    private static final Pattern COVER_PATH = Pattern.compile("/cover/([A-Za-z0-9_-]{1,64})\\.png");
    private static final Pattern MP3_PATH = Pattern.compile("/mp3/([A-Za-z0-9_-]{1,64})\\.mp3");

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            requestLog.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
            Map<String, String> query = parseQuery(rawQuery);
            Matcher m;
            if (path.equals("/config")) {
                send(ex, 200, "text/plain; charset=utf-8", utf8(buildConfig(configVersion)));
            } else if (path.equals("/search")) {
                search(ex, query);
            } else if ((m = CHART_PATH.matcher(path)).matches()) {
                chart(ex, m.group(1), m.group(2));
            } else if ((m = COVER_PATH.matcher(path)).matches()) {
                send(ex, 200, "image/png", png(m.group(1)));
            } else if ((m = MP3_PATH.matcher(path)).matches()) {
                Song song = catalogue().byId.get(m.group(1));
                if (song == null) {
                    send(ex, 404, "text/plain; charset=utf-8", utf8("no such song: " + m.group(1) + "\n"));
                } else {
                    send(ex, 200, "audio/mpeg", mp3(song));
                }
            } else if (path.equals("/app/update.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(configVersion));
            } else if (path.equals("/about")) {
                send(ex, 200, "text/html; charset=utf-8", utf8(aboutPage()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", utf8("not found: " + path + "\n"));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", utf8("error: " + e + "\n"));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", utf8(json));
    }

    private static void sendJsonError(HttpExchange ex, int status, String message) throws IOException {
        sendJson(ex, status, "{\"code\":" + status + ",\"message\":" + quote(message) + "}");
    }

    // ------------------------------------------------------------------ config

    private static String buildConfig(int version) {
        String text = loadText("config.txt");
        // drop the leading comment lines of the data file
        while (text.startsWith("#")) {
            int nl = text.indexOf('\n');
            text = nl < 0 ? "" : text.substring(nl + 1);
        }
        text = text.replace("{{BASE}}", BASE).replace("{{VERSION}}", Integer.toString(version));
        List<Map.Entry<String, String>> overrides;
        synchronized (configOverrides) {
            overrides = new ArrayList<Map.Entry<String, String>>(configOverrides.entrySet());
        }
        for (Map.Entry<String, String> e : overrides) {
            String marker = e.getKey() + "=\"";
            int at = text.indexOf(marker);
            if (at < 0) {
                text = marker + e.getValue() + "\"\n" + text;
            } else {
                int start = at + marker.length();
                int end = text.indexOf('"', start);
                text = text.substring(0, start) + e.getValue() + (end < 0 ? "\"" : text.substring(end));
            }
        }
        return text;
    }

    // ------------------------------------------------------------------ search and charts

    private static void search(HttpExchange ex, Map<String, String> query) throws IOException {
        String keyword = query.getOrDefault("keyword", "");
        List<Song> matches = new ArrayList<Song>();
        String[] terms = keyword.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (!keyword.trim().isEmpty()) {
            for (Song song : catalogue().songs) {
                boolean all = true;
                for (String term : terms) {
                    if (!song.matches(term)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    matches.add(song);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\"code\":200,\"result\":{\"keyword\":").append(quote(keyword))
          .append(",\"songs\":");
        songsJson(sb, matches);
        sb.append("}}");
        sendJson(ex, 200, sb.toString());
    }

    private static void chart(HttpExchange ex, String id, String pageText) throws IOException {
        Chart chart = catalogue().charts.get(id);
        if (chart == null) {
            sendJsonError(ex, 404, "no such chart: " + id);
            return;
        }
        List<Song> songs = chart.songs;
        int page = 0;
        int pageCount = chart.pageSize > 0 ? (songs.size() + chart.pageSize - 1) / chart.pageSize : 1;
        if (pageText != null) {
            page = Integer.parseInt(pageText);
            if (chart.pageSize <= 0 || page < 1 || page > pageCount) {
                sendJsonError(ex, 404, "no page " + pageText + " of chart " + id);
                return;
            }
            int from = (page - 1) * chart.pageSize;
            songs = songs.subList(from, Math.min(from + chart.pageSize, songs.size()));
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\"code\":200,\"playlist\":{\"id\":").append(quote(chart.id))
          .append(",\"name\":").append(quote(chart.name))
          .append(",\"tracks\":");
        songsJson(sb, songs);
        sb.append("}}");
        sendJson(ex, 200, sb.toString());
    }

    private static void songsJson(StringBuilder sb, List<Song> songs) {
        sb.append('[');
        for (int i = 0; i < songs.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            songs.get(i).json(sb);
        }
        sb.append(']');
    }

    // ------------------------------------------------------------------ generated binaries

    /** A 32x32 solid-colour RGB PNG; the colour comes from the name. */
    static byte[] png(String name) {
        int h = name.hashCode() * 0x9E3779B1;
        // three channels from the hash, kept between 60 and 219 so every cover is a visible colour
        int rgb = ((60 + ((h >>> 24) & 0xff) * 160 / 256) << 16)
            | ((60 + ((h >>> 12) & 0xff) * 160 / 256) << 8)
            | (60 + (h & 0xff) * 160 / 256);
        int size = 32;
        byte[] raw = new byte[size * (1 + size * 3)];
        int p = 0;
        for (int y = 0; y < size; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, size);
        putInt(ihdr, 4, size);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type: RGB
        ihdr[10] = 0; // compression
        ihdr[11] = 0; // filter
        ihdr[12] = 0; // no interlace
        pngChunk(out, "IHDR", ihdr);
        pngChunk(out, "IDAT", z.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    /** An ID3v2.3 tag (title, artist, album) followed by about a second of silent MPEG-1 Layer III frames. */
    static byte[] mp3(Song song) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        id3Frame(frames, "TIT2", song.title);
        id3Frame(frames, "TPE1", String.join("/", song.artists));
        id3Frame(frames, "TALB", song.album);
        byte[] tagBody = frames.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'I', 'D', '3', 3, 0, 0}, 0, 6);
        int n = tagBody.length; // synchsafe size
        out.write(new byte[] {(byte) ((n >> 21) & 0x7f), (byte) ((n >> 14) & 0x7f), (byte) ((n >> 7) & 0x7f), (byte) (n & 0x7f)}, 0, 4);
        out.write(tagBody, 0, tagBody.length);
        // 128 kbit/s, 44.1 kHz, joint stereo, no padding: 417-byte frames; zero side info is silence.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        for (int i = 0; i < 40; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    private static void id3Frame(ByteArrayOutputStream out, String id, String text) {
        byte[] value = text.getBytes(StandardCharsets.UTF_16); // with BOM
        int size = value.length + 1;
        out.write(id.getBytes(StandardCharsets.US_ASCII), 0, 4);
        byte[] s = new byte[4];
        putInt(s, 0, size);
        out.write(s, 0, 4);
        out.write(0);
        out.write(0);
        out.write(1); // encoding: UTF-16 with BOM
        out.write(value, 0, value.length);
    }

    /** A small zip standing in for the update APK. */
    static byte[] apk(int version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(utf8("Manifest-Version: 1.0\r\nCreated-By: music service stand-in\r\n\r\n"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(utf8("versionCode=" + version + "\n"));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String aboutPage() {
        Catalogue c = catalogue();
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>蓝莓音乐</title></head>"
            + "<body><h1>蓝莓音乐</h1><p>本地音乐服务：" + c.songs.size() + " 首歌曲，" + c.charts.size() + " 个榜单。</p></body></html>\n";
    }

    // ------------------------------------------------------------------ data

    static final class Song {
        final String id;
        final String title;
        final List<String> artists;
        final List<String> artistIds;
        final String album;
        final String albumId;
        final List<String> tags;
        final int seconds;

        Song(String id, String title, List<String> artists, List<String> artistIds, String album, String albumId, List<String> tags, int seconds) {
            this.id = id;
            this.title = title;
            this.artists = artists;
            this.artistIds = artistIds;
            this.album = album;
            this.albumId = albumId;
            this.tags = tags;
            this.seconds = seconds;
        }

        boolean matches(String lowerTerm) {
            if (title.toLowerCase(Locale.ROOT).contains(lowerTerm)) {
                return true;
            }
            for (String a : artists) {
                if (a.toLowerCase(Locale.ROOT).contains(lowerTerm)) {
                    return true;
                }
            }
            for (String t : tags) {
                if (t.toLowerCase(Locale.ROOT).contains(lowerTerm)) {
                    return true;
                }
            }
            return false;
        }

        void json(StringBuilder sb) {
            sb.append("{\"id\":").append(quote(id))
              .append(",\"name\":").append(quote(title))
              .append(",\"ar\":[");
            for (int i = 0; i < artists.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append("{\"id\":").append(quote(artistIds.get(i))).append(",\"name\":").append(quote(artists.get(i))).append('}');
            }
            sb.append("],\"al\":{\"id\":").append(quote(albumId))
              .append(",\"name\":").append(quote(album))
              .append(",\"picUrl\":").append(quote(BASE + "/cover/" + id + ".png"))
              .append("},\"dt\":").append(seconds * 1000L)
              .append(",\"mp3Url\":").append(quote(BASE + "/mp3/" + id + ".mp3"))
              .append(",\"tags\":[");
            for (int i = 0; i < tags.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(quote(tags.get(i)));
            }
            sb.append("]}");
        }
    }

    static final class Chart {
        final String id;
        final String name;
        final int pageSize;
        final List<Song> songs;

        Chart(String id, String name, int pageSize, List<Song> songs) {
            this.id = id;
            this.name = name;
            this.pageSize = pageSize;
            this.songs = songs;
        }
    }

    static final class Catalogue {
        final List<Song> songs = new ArrayList<Song>();
        final Map<String, Song> byId = new LinkedHashMap<String, Song>();
        final Map<String, Chart> charts = new LinkedHashMap<String, Chart>();
    }

    static synchronized Catalogue catalogue() {
        if (catalogue == null) {
            catalogue = loadCatalogue();
        }
        return catalogue;
    }

    private static Catalogue loadCatalogue() {
        Catalogue c = new Catalogue();
        Map<String, String> artistIds = new LinkedHashMap<String, String>();
        Map<String, String> albumIds = new LinkedHashMap<String, String>();
        for (String[] f : rows("songs.tsv", 6)) {
            List<String> artists = splitList(f[2], "/");
            List<String> ids = new ArrayList<String>();
            for (String a : artists) {
                if (!artistIds.containsKey(a)) {
                    artistIds.put(a, Integer.toString(2001 + artistIds.size()));
                }
                ids.add(artistIds.get(a));
            }
            if (!albumIds.containsKey(f[3])) {
                albumIds.put(f[3], Integer.toString(3001 + albumIds.size()));
            }
            Song song = new Song(f[0], f[1], artists, ids, f[3], albumIds.get(f[3]), splitList(f[4], ","), Integer.parseInt(f[5]));
            if (c.byId.put(song.id, song) != null) {
                throw new IllegalStateException("songs.tsv: duplicate id " + song.id);
            }
            c.songs.add(song);
        }
        for (String[] f : rows("charts.tsv", 4)) {
            Set<Song> picked = new LinkedHashSet<Song>();
            for (String spec : splitList(f[3], ",")) {
                if (spec.startsWith("tag:")) {
                    String tag = spec.substring(4);
                    for (Song s : c.songs) {
                        if (s.tags.contains(tag)) {
                            picked.add(s);
                        }
                    }
                } else if (spec.matches("\\d+-\\d+")) {
                    int a = Integer.parseInt(spec.substring(0, spec.indexOf('-')));
                    int b = Integer.parseInt(spec.substring(spec.indexOf('-') + 1));
                    for (int i = a; a <= b ? i <= b : i >= b; i += a <= b ? 1 : -1) {
                        picked.add(song(c, Integer.toString(i), f[0]));
                    }
                } else {
                    picked.add(song(c, spec, f[0]));
                }
            }
            c.charts.put(f[0], new Chart(f[0], f[1], Integer.parseInt(f[2]), Collections.unmodifiableList(new ArrayList<Song>(picked))));
        }
        return c;
    }

    private static Song song(Catalogue c, String id, String chart) {
        Song s = c.byId.get(id);
        if (s == null) {
            throw new IllegalStateException("charts.tsv: chart " + chart + " names unknown song " + id);
        }
        return s;
    }

    private static List<String[]> rows(String name, int columns) {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : loadText(name).split("\n")) {
            line = line.replace("\r", "");
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            if (f.length != columns) {
                throw new IllegalStateException(name + ": expected " + columns + " tab-separated fields in: " + line);
            }
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            rows.add(f);
        }
        return rows;
    }

    private static List<String> splitList(String text, String sep) {
        List<String> out = new ArrayList<String>();
        for (String part : text.split(Pattern.quote(sep))) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    /** Reads a data file from the class path (/service/NAME), else from stubs/service/data. */
    private static String loadText(String name) {
        try (InputStream in = MusicService.class.getResourceAsStream("/service/" + name)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /service/" + name, e);
        }
        String dir = System.getProperty("music.service.data", "stubs/service/data");
        File file = new File(dir, name);
        try (InputStream in = new FileInputStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("missing data file /service/" + name + " (class path) and " + file, e);
        }
    }

    // ------------------------------------------------------------------ text helpers

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (ch < 0x20 || ch == 0x2028 || ch == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Parses a raw query string as UTF-8. Characters the client left unencoded (a raw non-ASCII
     * keyword) are encoded first, so they decode to themselves.
     */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return out;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            k = decode(k);
            if (!out.containsKey(k)) {
                out.put(k, decode(v));
            }
        }
        return out;
    }

    private static String decode(String raw) {
        StringBuilder safe = new StringBuilder();
        for (int i = 0; i < raw.length(); ) {
            int cp = raw.codePointAt(i);
            i += Character.charCount(cp);
            if (cp < 0x80) {
                safe.append((char) cp);
            } else {
                for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
                    safe.append('%').append(String.format("%02X", b & 0xff));
                }
            }
        }
        try {
            return URLDecoder.decode(safe.toString(), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return raw;
        }
    }
}
