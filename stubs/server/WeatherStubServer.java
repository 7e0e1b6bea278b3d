// Stand-in for the weather app's own server and for the reserve gates' public APIs (MET Norway, WAQI,
// OpenWeather, NOAA), on 127.0.0.1. Usage: java stubs/server/WeatherStubServer.java PORT DATA_DIR
// DATA_DIR (e.g. stubs/server/data) holds one document per block in its provider's format: op_now, op_hourly,
// op_daily, mn_hourly, waqi_aqi, op_aqi, noaa_kpi, location (.json), countries.json, cities/CC.json and
// optionally base_date and version (the app version the server offers). Logs are kept in memory per user token.
// The location block and the reverse geocoding answer with the places of location.json and cities/CC.json
// nearest to the request's lat/lon.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherStubServer {
    // Combined-request blocks by cf bit: 1 subsinfo, 2 op_now, 4 op_hourly, 8 op_daily, 16 mn_hourly, ...
    private static final String[] BLOCKS = {"subsinfo", "op_now", "op_hourly", "op_daily", "mn_hourly",
            "waqi_aqi", "noaa_kpi", "location", "op_aqi"};
    // Reserve gates' paths and the document each returns
    private static final String[][] PATHS = {{"/weatherapi/locationforecast/", "mn_hourly"}, {"/feed/", "waqi_aqi"},
            {"/data/2.5/air_pollution/", "op_aqi"}, {"/geo/1.0/reverse", "location"},
            {"/products/noaa-planetary-k-index", "noaa_kpi"}};
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern EPOCH = Pattern.compile("(?<![\\d.])1\\d{9}(?![\\d.])");
    // A place of location.json (its local_names the only nested object) or of cities/CC.json
    private static final Pattern PLACE = Pattern.compile("\\{(?:[^{}]|\\{[^{}]*\\})*\\}");

    /** Uploaded logs by user token (pt). */
    public final Map<String, String> logs = new ConcurrentHashMap<>();
    private final Path dataDir;
    private final ServerSocket socket;

    public WeatherStubServer(int port, String dataDir) throws IOException {
        this.dataDir = Paths.get(dataDir);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        WeatherStubServer server = new WeatherStubServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("listening on http://127.0.0.1:" + server.getPort());
        server.run();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public WeatherStubServer start() {
        Thread thread = new Thread(this::run);
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void run() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                new Thread(() -> serve(s)).start();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String h; !(h = readLine(in)).isEmpty(); )
                if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            byte[] body = in.readNBytes(length);
            int q = request[1].indexOf('?');
            Map<String, String> params = params(q < 0 ? "" : request[1].substring(q + 1));
            if (!params.containsKey("cmd") && request[0].equals("POST"))
                params = params(new String(body, StandardCharsets.UTF_8));
            String res = answer(q < 0 ? request[1] : request[1].substring(0, q), params, body);
            byte[] b = (res == null ? "not found" : res).getBytes(StandardCharsets.UTF_8);
            // One write: the app's raw client needs the whole header block in its first read
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(("HTTP/1.1 " + (res == null ? "404 Not Found" : "200 OK") +
                    "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + b.length +
                    "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(b);
            s.getOutputStream().write(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String answer(String path, Map<String, String> p, byte[] body) throws IOException {
        for (String[] r : PATHS)
            if (path.startsWith(r[0])) return r[1].equals("location") ? places(p) : read(r[1]);
        String pt = p.getOrDefault("pt", "");
        switch (p.getOrDefault("cmd", "")) {
            case "WeatherC":
            case "WeatherCMN":
                int cf = Integer.parseInt(p.get("cf"));
                StringJoiner res = new StringJoiner("|$|");
                for (int i = 0; i < BLOCKS.length; i++) {
                    String doc = (cf & 1 << i) == 0 ? null : i == 0 ? subsInfo(pt) : i == 7 ? places(p) : read(BLOCKS[i]);
                    if (doc != null) res.add(BLOCKS[i] + "*|*" + doc);
                }
                return res.toString();
            case "Countries":
                return read("countries");
            case "Cities":
                return read("cities/" + p.get("cc"));
            case "Log":
                logs.merge(pt, new String(body, StandardCharsets.UTF_8), String::concat);
                return "ok";
            case "RemoveUserData":
                logs.remove(pt);
                return "ok";
        }
        return null;
    }

    // Unpaid; a user without a token gets one
    private String subsInfo(String pt) throws IOException {
        Path version = dataDir.resolve("version");
        return "{\"subsid\":\"\",\"expire\":0,\"state\":0," +
                (Files.exists(version) ? "\"vn\":" + Files.readString(version).trim() + "," : "") +
                (pt.isEmpty() ? "\"save\":1,\"token\":\"" + UUID.randomUUID() + "\"}" : "\"save\":0}");
    }

    /** The places nearest to lat/lon, nearest first, at most limit (5), as reverse geocoding lists them. */
    private String places(Map<String, String> p) throws IOException {
        List<String> places = new ArrayList<>();
        PLACE.matcher(read("location")).results().forEach(m -> places.add(m.group()));
        try (var files = Files.list(dataDir.resolve("cities"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String cc = f.getFileName().toString().replace(".json", "");
                PLACE.matcher(Files.readString(f)).results().forEach(m -> places.add("{\"name\":\"" + field(m.group(), "n") +
                        "\",\"lat\":" + field(m.group(), "lt") + ",\"lon\":" + field(m.group(), "ln") + ",\"country\":\"" + cc + "\"}"));
            }
        }
        double lat = Double.parseDouble(p.get("lat")), lon = Double.parseDouble(p.get("lon")), k = Math.cos(Math.toRadians(lat));
        places.sort(Comparator.comparingDouble(s -> Math.pow(Double.parseDouble(field(s, "lat")) - lat, 2) +
                Math.pow((Double.parseDouble(field(s, "lon")) - lon) * k, 2)));
        return "[" + String.join(",", places.subList(0, Math.min(places.size(), Integer.parseInt(p.getOrDefault("limit", "5"))))) + "]";
    }

    /** The value of a top-level field of a flat JSON object, quoted or not. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    /**
     * The document NAME.json; when the folder holds base_date (yyyy-MM-dd), its dates and epoch
     * seconds are moved by whole days so that base_date becomes today (UTC).
     */
    private String read(String name) throws IOException {
        Path file = dataDir.resolve(name + ".json");
        if (!Files.exists(file)) return null;
        String s = Files.readString(file).trim();
        Path base = dataDir.resolve("base_date");
        if (!Files.exists(base)) return s;
        long days = ChronoUnit.DAYS.between(LocalDate.parse(Files.readString(base).trim()), LocalDate.now(ZoneOffset.UTC));
        s = DATE.matcher(s).replaceAll(m -> LocalDate.parse(m.group()).plusDays(days).toString());
        return EPOCH.matcher(s).replaceAll(m -> String.valueOf(Long.parseLong(m.group()) + days * 86400));
    }

    private static Map<String, String> params(String query) {
        Map<String, String> res = new HashMap<>();
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) res.put(kv.substring(0, i), kv.substring(i + 1));
        }
        return res;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; )
            if (c != '\r') sb.append((char) c);
        return sb.toString();
    }
}
