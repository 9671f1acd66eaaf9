// Stand-in for the game's server: users, games and the league in memory, over HTTP(S) and a WebSocket (protocol.md).
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer extends Dispatcher {
    private static final Set<String> OWN_KEYS = Set.of("httpsPort", "httpPort", "fakeWait");
    private static final String[] NAMES = {"Sara", "Reza", "Nima", "Mina", "Omid", "Leila", "Kian", "Neda"};

    private final Properties config;
    private final MockWebServer https = new MockWebServer(), http = new MockWebServer();
    private final Map<Long, JSONObject> users = new LinkedHashMap<>(), games = new LinkedHashMap<>();
    private final Map<Long, Long> born = new HashMap<>(), seen = new HashMap<>();
    private final Map<WebSocket, Socket> sockets = new HashMap<>();
    private final long started = System.currentTimeMillis();
    private long nextUid = 2, nextGid = 100, clock = started;
    private HttpUrl url;

    private StubServer(Properties config) {
        this.config = config;
    }

    /** Reads stubs/server/server.properties (or -Dstub.config), each key overridable by -Dstub.<key>. */
    public static Properties loadConfig() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("stub.config", "stubs/server/server.properties"))) {
            p.load(in);
        }
        for (String k : p.stringPropertyNames()) p.setProperty(k, System.getProperty("stub." + k, p.getProperty(k)));
        return p;
    }

    /** Serves TLS on httpsPort and plain HTTP on httpPort of 127.0.0.1, with one shared state. */
    public static StubServer start(int httpsPort, int httpPort, Properties config) throws Exception {
        StubServer s = new StubServer(config);
        char[] pw = System.getProperty("stub.keystorePassword", "stubserver").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/server/keystore.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        s.https.useHttps(ssl.getSocketFactory(), false);
        for (MockWebServer m : new MockWebServer[]{s.https, s.http}) {
            m.setDispatcher(s);
            m.setProtocols(List.of(Protocol.HTTP_1_1));
        }
        s.https.start(InetAddress.getLoopbackAddress(), httpsPort);
        s.http.start(InetAddress.getLoopbackAddress(), httpPort);
        return s;
    }

    public void stop() throws IOException {
        https.shutdown();
        http.shutdown();
    }

    public static void main(String[] args) throws Exception {
        Properties p = loadConfig();
        start(Integer.parseInt(p.getProperty("httpsPort", "8443")), Integer.parseInt(p.getProperty("httpPort", "8080")), p);
        System.out.println("Stand-in game server on https://localhost:" + p.getProperty("httpsPort") + " and http://localhost:" + p.getProperty("httpPort"));
        Thread.currentThread().join();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        url = request.getRequestUrl();
        String path = url.encodedPath();
        int code = 200;
        String body = "{}";
        try {
            if (path.startsWith("/gs/1/")) {
                return new MockResponse().withWebSocketUpgrade(new Socket(Long.parseLong(path.substring(6))));
            }
            if (q("sender") != null && l("sender") > 1) seen.put(l("sender"), System.currentTimeMillis());
            body = path.startsWith("/abc/hkm/") ? answer(path.substring(9)) : null;
            if (body == null) code = 404;
        } catch (NoSuchElementException e) {
            code = 404;
        } catch (IllegalStateException e) {
            code = 409;
        } catch (Exception e) {
            code = 400;
        }
        System.out.println(request.getRequestLine() + " -> " + code);
        return code == 200 ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(code);
    }

    private String answer(String op) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject g = op.startsWith("g/") && !op.equals("g/a") && !op.equals("g/jr") ? game(l("g")) : null;
        switch (op) {
            case "config": {
                JSONObject o = new JSONObject();
                for (String k : config.stringPropertyNames()) {
                    if (!OWN_KEYS.contains(k)) o.put(k, Integer.parseInt(config.getProperty(k).trim()));
                }
                return o.toString();
            }
            case "u/a":
                return new JSONObject().put("u", user(nextUid).getLong("u")).toString();
            case "u/u":
                return new JSONObject().put("u", user(l("u")).getLong("u")).toString();
            case "ou/c": {
                int c = 0;
                for (long t : seen.values()) if (now - t < 300000) c++;
                return new JSONObject().put("c", c).toString();
            }
            case "r/l": {
                if (l("u") > 1) user(l("u"));
                long week = 7 * 86400;
                return new JSONObject().put("l", 1).put("t", week - (now - started) / 1000 % week).put("s", users.size())
                        .put("p", users.size() / 5).put("d", users.size() / 5).put("u", new JSONArray(users.values())).toString();
            }
            case "r/u": {
                JSONObject u = user(l("u"));
                u.put("s", u.getLong("s") + l("s"));
                return new JSONObject().put("ds", l("s")).put("l", 1).toString();
            }
            case "g/a": {
                g = new JSONObject().put("g", nextGid++).put("ty", q("ty")).put("f", i("f")).put("c", q("c")).put("e", "")
                        .put("s", i("t")).put("ip", i("p")).put("sd", "").put("m", "").put("sc", "").put("nid", 0);
                for (int s = 0; s < 4; s++) g.put("p" + s, s == i("s") ? human() : empty());
                games.put(g.getLong("g"), g);
                born.put(g.getLong("g"), now);
                changed(g);
                return g.toString();
            }
            case "g/jr":
                for (JSONObject o : games.values()) {
                    if (o.getInt("s") != 0 || o.getInt("ip") != 0 || !o.getString("ty").equals(q("ty"))) continue;
                    int free = seat(o, i("ps")) == 0 ? i("ps") : -1, humans = 0;
                    for (int s = 0; s < 4; s++) {
                        if (seat(o, s) == l("u")) return o.toString();
                        if (seat(o, s) == 0 && free < 0) free = s;
                        if (seat(o, s) > 1) humans++;
                    }
                    if (humans > 0 && free >= 0) {
                        o.put("p" + free, human());
                        changed(o);
                        return o.toString();
                    }
                }
                return null;
            case "g/g":
                fill(g);
                return g.toString();
            case "g/j":
                if (seat(g, i("s")) != 0) return "{}";
                g.put("p" + i("s"), human());
                break;
            case "g/s":
                if (g.getInt("s") == 1) return "{}";
                g.put("s", 1);
                break;
            case "g/ae":
                if (l("t") != g.getLong("t")) throw new IllegalStateException();
                g.put("e", g.getString("e") + q("e"));
                break;
            case "g/f": {
                if (g.getInt("nid") != 0) return new JSONObject().put("g", g.getInt("nid")).toString();
                JSONObject n = new JSONObject(g.toString()).put("g", nextGid++).put("c", q("c")).put("f", i("f")).put("e", "")
                        .put("s", i("st") == 1 ? 1 : g.getInt("ip") == 1 ? 3 : 0).put("sc", q("sc")).put("m", "").put("nid", 0);
                games.put(n.getLong("g"), n);
                born.put(n.getLong("g"), now);
                g.put("nid", n.getInt("g"));
                changed(n);
                changed(g);
                return new JSONObject().put("g", n.getInt("g")).toString();
            }
            case "g/le":
            case "g/dufg":
                if (seat(g, i("s")) != l("u") || op.equals("g/dufg") && l("t") != g.getLong("t")) return "{}";
                g.put("p" + i("s"), empty());
                break;
            case "g/rc":
                if (seat(g, i("s")) == l("u")) return g.toString();
                if (seat(g, i("s")) != 0) throw new IllegalStateException();
                g.put("p" + i("s"), human());
                changed(g);
                return g.toString();
            case "g/am":
                g.put("m", g.getString("m") + l("u") + ":" + q("m") + "|");
                push(g);
                return "{}";
            default:
                return null;
        }
        changed(g);
        return "{}";
    }

    private String q(String key) {
        return url.queryParameter(key);
    }

    private long l(String key) {
        return Long.parseLong(q(key));
    }

    private int i(String key) {
        return Integer.parseInt(q(key));
    }

    private JSONObject game(long gid) {
        JSONObject g = games.get(gid);
        if (g == null) throw new NoSuchElementException();
        return g;
    }

    private long seat(JSONObject g, int s) throws Exception {
        return g.getJSONObject("p" + s).getLong("u");
    }

    /** The user record {u,n,a,s} for uid, made if missing, with n and a updated from the request. */
    private JSONObject user(long uid) throws Exception {
        JSONObject u = users.get(uid);
        if (u == null) users.put(uid, u = new JSONObject().put("u", uid).put("n", "").put("a", "Avatar1").put("s", 0));
        nextUid = Math.max(nextUid, uid + 1);
        if (q("n") != null) u.put("n", q("n"));
        if (q("a") != null) u.put("a", q("a"));
        return u;
    }

    private JSONObject human() throws Exception {
        return new JSONObject().put("u", l("u")).put("n", q("n")).put("a", q("a"));
    }

    private static JSONObject empty() throws Exception {
        return new JSONObject().put("u", 0);
    }

    /** A public table waiting fakeWait seconds with a human gets fake players in its empty seats. */
    private void fill(JSONObject g) throws Exception {
        long gid = g.getLong("g"), wait = Long.parseLong(config.getProperty("fakeWait", "5")) * 1000;
        if (g.getInt("s") != 0 || g.getInt("ip") != 0 || System.currentTimeMillis() - born.get(gid) < wait) return;
        boolean human = false, changed = false;
        for (int s = 0; s < 4; s++) human |= seat(g, s) > 1;
        for (int s = 0; s < 4 && human; s++) {
            if (seat(g, s) != 0) continue;
            g.put("p" + s, new JSONObject().put("u", 1).put("n", NAMES[(int) (gid + s) % NAMES.length]).put("a", "Avatar" + ((gid * 7 + s) % 24 + 1)));
            changed = true;
        }
        if (changed) changed(g);
    }

    private void changed(JSONObject g) throws Exception {
        g.put("t", clock = Math.max(clock + 1, System.currentTimeMillis()));
        push(g);
    }

    private void push(JSONObject g) throws Exception {
        for (Map.Entry<WebSocket, Socket> e : sockets.entrySet()) {
            if (e.getValue().gid == g.getLong("g")) e.getKey().send("{\"g\":" + g + "}");
        }
    }

    /** One client's WebSocket /gs/1/<uid>: og observes a game, uog stops, c goes to its receivers. */
    private class Socket extends WebSocketListener {
        final long uid;
        long gid;

        Socket(long uid) {
            this.uid = uid;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (StubServer.this) {
                sockets.put(ws, this);
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            synchronized (StubServer.this) {
                try {
                    JSONObject o = new JSONObject(text);
                    if (o.has("og")) {
                        long id = o.getJSONObject("og").getLong("g");
                        JSONObject g = games.get(id);
                        if (g != null) fill(g);
                        gid = id;
                        ws.send(g == null ? "{\"e\":{\"g\":" + id + "}}" : "{\"g\":" + g + "}");
                    } else if (o.has("uog")) {
                        // Leaving a table that has not started frees the seat (the client sends no /g/le then).
                        JSONObject g = games.get(o.getJSONObject("uog").getLong("g"));
                        gid = 0;
                        for (int s = 0; g != null && g.getInt("s") != 1 && s < 4; s++) {
                            if (seat(g, s) == uid) {
                                g.put("p" + s, empty());
                                changed(g);
                            }
                        }
                    } else if (o.has("c")) {
                        JSONArray r = o.getJSONObject("c").getJSONArray("r");
                        for (Map.Entry<WebSocket, Socket> e : sockets.entrySet()) {
                            for (int x = 0; x < r.length(); x++) if (r.getLong(x) == e.getValue().uid) e.getKey().send(text);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            onFailure(ws, null, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            synchronized (StubServer.this) {
                sockets.remove(ws);
            }
        }
    }
}
