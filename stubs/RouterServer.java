/*
 * Stand-in for the hotspot router at the Wi-Fi gateway, a sign-in service that is not rebuilt
 * here: a plain replacement that lets the app's code run. /login?username=&password= opens a
 * session for the calling client when they match an account of the panel's data, /status answers
 * that session's account as the status JSON (no session: a redirect to the login page), /logout
 * ends the session. It shares the panel's accounts (PanelServer), so build first:
 *
 *   java -cp target/test-classes stubs.RouterServer <address> <port> [data file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class RouterServer {
    /** Client address to the user logged in from it. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args[0], Integer.parseInt(args[1]), PanelServer.load(Path.of(args.length > 2 ? args[2] : "stubs/panel-data.properties")));
        System.out.println("hotspot router stand-in on " + args[0] + ":" + args[1]);
    }

    public static RouterServer start(String address, int port, Properties accounts) throws IOException {
        return new RouterServer(address, port, accounts);
    }

    private RouterServer(String address, int port, Properties accounts) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/login", ex -> {
            Map<String, String> q = PanelServer.query(ex);
            String user = q.getOrDefault("username", "");
            String password = accounts.getProperty("account." + user + ".password");
            if (password == null || !password.equals(q.get("password"))) {
                page(ex, 403, "Wrong user or password.");
                return;
            }
            sessions.put(client(ex), user);
            page(ex, 200, "You are logged in as " + user + ".");
        });
        server.createContext("/status", ex -> {
            String user = sessions.get(client(ex));
            if (user == null) {
                ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + "/login");
                page(ex, 302, "Please log in.");
                return;
            }
            PanelServer.answer(ex, PanelServer.statusJson(accounts, user));
        });
        server.createContext("/logout", ex -> {
            sessions.remove(client(ex));
            page(ex, 200, "You are logged out.");
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String client(HttpExchange ex) {
        return ex.getRemoteAddress().getAddress().getHostAddress();
    }

    private static void page(HttpExchange ex, int code, String text) throws IOException {
        PanelServer.send(ex, code, "text/html; charset=utf-8", "<html><body><p>" + text + "</p></body></html>");
    }
}
