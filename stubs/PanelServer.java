/*
 * Stand-in for the ISP's panel server, which is not to be had here: a small working replacement
 * for the addresses the app calls at http://panel.example/api/ and at the status server that the
 * agent check names (http://<testisp>.<domain>/api/status.jsp, the voucher in the posted form).
 * It keeps its agents and accounts in panel-data.properties beside it, keeps what the app posts
 * in memory, and answers from them.
 *
 *   java stubs/PanelServer.java <address> <port> [data file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PanelServer {
    /** The keys of an account's status, in the order the app reads them. */
    static final String[] STATUS_KEYS = {"mobile", "user_name", "password", "token", "ip_address",
            "bytes_upload", "bytes_download", "data_connected", "due_payment", "last_pay", "next_pay",
            "payment_status", "service_plan", "online"};

    final Properties data;
    final Map<String, Map<String, String>> records = new ConcurrentHashMap<>();
    final List<String> keepAlives = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args[0], Integer.parseInt(args[1]), load(Path.of(args.length > 2 ? args[2] : "stubs/panel-data.properties")));
        System.out.println("panel stand-in on " + args[0] + ":" + args[1]);
    }

    public static Properties load(Path file) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file)) {
            p.load(r);
        }
        return p;
    }

    public static PanelServer start(String address, int port, Properties data) throws IOException {
        return new PanelServer(address, port, data);
    }

    private PanelServer(String address, int port, Properties data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/api/checkagent.php", ex -> {
            String agent = form(ex).getOrDefault("agentI", "");
            String testisp = data.getProperty("agent." + agent + ".testisp");
            answer(ex, testisp == null ? json("status", "fail")
                    : json("status", "success", "testisp", testisp, "domain", data.getProperty("agent." + agent + ".domain", "")));
        });
        server.createContext("/api/status.jsp", ex -> {
            String user = userOfVoucher(form(ex).getOrDefault("voucher", ""));
            answer(ex, user == null ? json("status", "fail") : statusJson(data, user));
        });
        server.createContext("/api/post_record.php", ex -> record(ex, false));
        server.createContext("/api/post_record_offline.php", ex -> record(ex, true));
        server.createContext("/api/post_record_offlineKa.php", ex -> {
            String voucher = form(ex).getOrDefault("User", "");
            String user = userOfVoucher(voucher);
            if (user == null) {
                answer(ex, json("status", "fail"));
                return;
            }
            keepAlives.add(voucher);
            Map<String, String> last = records.getOrDefault(voucher, Map.of());
            answer(ex, json("status", "success", "refer", last.getOrDefault("refer", "")));
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last record (post_record or post_record_offline) posted for a voucher, or null. */
    public Map<String, String> record(String voucher) {
        return records.get(voucher);
    }

    /** The vouchers of the keep-alives received, oldest first. */
    public List<String> keepAlives() {
        return keepAlives;
    }

    /** post_record keeps the app's report of a session; the offline one also sets the account's online state. */
    private void record(HttpExchange ex, boolean offline) throws IOException {
        Map<String, String> f = form(ex);
        String voucher = f.getOrDefault("User", "") + f.getOrDefault("Pin", "");
        String user = userOfVoucher(voucher);
        if (user == null) {
            answer(ex, json("status", "fail"));
            return;
        }
        Map<String, String> rec = new HashMap<>(records.getOrDefault(voucher, Map.of()));
        rec.putAll(f);
        records.put(voucher, rec);
        if (offline && f.containsKey("online")) {
            data.setProperty("account." + user + ".online", f.get("online"));
        }
        answer(ex, json("status", "success"));
    }

    /** The account whose user name and password joined make the voucher, or null. */
    String userOfVoucher(String voucher) {
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("account.") && key.endsWith(".password")) {
                String user = key.substring("account.".length(), key.length() - ".password".length());
                if ((user + data.getProperty(key)).equals(voucher)) {
                    return user;
                }
            }
        }
        return null;
    }

    /** The account's status: the keys its data holds, and its user name. */
    static String statusJson(Properties data, String user) {
        List<String> kv = new ArrayList<>(List.of("status", "success"));
        for (String key : STATUS_KEYS) {
            String value = key.equals("user_name") ? user : data.getProperty("account." + user + "." + key);
            if (value != null) {
                kv.add(key);
                kv.add(value);
            }
        }
        return json(kv.toArray(new String[0]));
    }

    static String json(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
        }
        return b.append('}').toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static Map<String, String> query(HttpExchange ex) {
        return decode(ex.getRequestURI().getRawQuery());
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        return decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static void answer(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body);
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
