/*
 * Stand-in for the app's three servers (stubs/server, see README): the data
 * server (Constant.HXG_URL and WXY_URL), the DataCenter API (Config.BASEURL) and the version server
 * (Constant.VERSION_URL). An HTTP and an HTTPS server on 127.0.0.1 keep one state in memory,
 * seeded from seed.json beside it, answer every request from that state and record what they were
 * sent. The app's JVM reaches them as its HTTP and HTTPS proxy (pointJvmHere), so the named hosts
 * and the fixed IP are never called; requests are told apart by path alone. HTTPS requests come as
 * a proxy's CONNECT and are answered over TLS, with a key that keytool makes for
 * data.company.example.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerStandIn {
    /** One request as it arrived: method, path and its parameters (query and form body). */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final boolean overTls;

        Request(String method, String path, Map<String, String> params, boolean overTls) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.overTls = overTls;
        }
    }

    private static SSLContext tlsContext;

    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnels;
    private final JSONObject data;
    private final List<Request> received = new ArrayList<>();
    private final Map<String, Set<String>> inMeeting = new HashMap<>();

    private ServerStandIn(JSONObject seed) throws IOException {
        data = seed;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        tls.createContext("/", this::handle);
        tls.start();
        tunnels = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptTunnels, "standin-tunnels");
        accept.setDaemon(true);
        accept.start();
    }

    /** A TLS context whose key, made once per JVM with keytool, names data.company.example. */
    private static synchronized SSLContext tlsContext() throws IOException {
        if (tlsContext == null) {
            File store = File.createTempFile("standin", ".p12");
            store.delete();
            store.deleteOnExit();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            try {
                Process make = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(),
                        "-storepass", "standin", "-alias", "standin", "-keyalg", "RSA", "-validity", "2",
                        "-dname", "CN=data.company.example", "-ext", "SAN=dns:data.company.example")
                        .redirectErrorStream(true).start();
                make.getInputStream().transferTo(OutputStream.nullOutputStream());
                if (make.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, "standin".toCharArray());
                }
                KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                managers.init(keys, "standin".toCharArray());
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(managers.getKeyManagers(), null, null);
                tlsContext = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tlsContext;
    }

    /** Answers each CONNECT as a proxy does and then joins the two ends to the TLS server. */
    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnels.accept();
                new Thread(() -> tunnel(client), "standin-tunnel").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * A proxy would open its connection to the host and port named in the CONNECT line; here that
     * line is only read to skip it, and every tunnel goes to the local TLS server whatever host
     * the client asked for.
     */
    private void tunnel(Socket client) {
        try (Socket app = client; Socket inner = new Socket("127.0.0.1", tls.getAddress().getPort())) {
            InputStream in = app.getInputStream();
            // The CONNECT request ends with an empty line.
            for (int last = 0; last != 0x0D0A0D0A; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                last = (last << 8) | b;
            }
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> pipe(inner, app));
            back.start();
            pipe(app, inner);
            back.join();
        } catch (IOException | InterruptedException e) {
            // either end has gone
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either end has gone
        }
    }

    /** Starts a stand-in on a free port of 127.0.0.1 with the state of seed.json. */
    public static ServerStandIn start() throws IOException, JSONException {
        try (InputStream in = ServerStandIn.class.getResourceAsStream("seed.json")) {
            return new ServerStandIn(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
        }
    }

    /** Makes this JVM's HTTP and HTTPS requests, to any host, go through the stand-in as their proxy. */
    public void pointJvmHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnels.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The state, which tests may read and change. */
    public JSONObject data() {
        return data;
    }

    /** The parameters of each request received on path, oldest first. */
    public synchronized List<Map<String, String>> sent(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Request request : received) {
            if (request.path.equals(path)) {
                list.add(request.params);
            }
        }
        return list;
    }

    /** Whether requests came on path and each of them over TLS. */
    public synchronized boolean overTls(String path) {
        boolean any = false;
        for (Request request : received) {
            if (request.path.equals(path)) {
                if (!request.overTls) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    public synchronized int requestCount() {
        return received.size();
    }

    public synchronized Set<String> inMeeting(String meetingId) {
        return new HashSet<>(inMeeting.getOrDefault(meetingId, new HashSet<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        byte[] body;
        int status = 200;
        synchronized (this) {
            received.add(new Request(exchange.getRequestMethod(), path, params, exchange instanceof HttpsExchange));
            try {
                JSONObject version = data.getJSONObject("version");
                if (path.equals("/" + version.getString("file"))) {
                    body = version.getString("content").getBytes(StandardCharsets.UTF_8);
                } else {
                    String reply = answer(path, params);
                    if (reply == null) {
                        status = 404;
                        reply = "not found";
                    }
                    body = reply.getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException e) {
                status = 500;
                body = e.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> p) throws JSONException {
        if (path.startsWith("/DataCenter/")) {
            return ok(null);
        }
        switch (path) {
            case "/meeting/login": {
                JSONObject user = user("username", p.get("username"));
                boolean good = user != null && user.getString("pwd").equals(p.get("pwd"));
                JSONArray rows = new JSONArray();
                if (good) {
                    rows.put(new JSONObject().put("userkey", user.getString("userkey"))
                            .put("adminKey", user.getString("adminKey")).put("uid", user.getInt("uid")));
                }
                return new JSONObject().put("state", good ? "0" : "1")
                        .put("datas", new JSONObject().put("rows", rows)).toString();
            }
            case "/scenic/getCodeByUserKey": {
                JSONObject user = user("userkey", p.get("key"));
                if (user == null) {
                    return failure(1, "用户不存在");
                }
                JSONObject scenic = scenic(user.getString("adminKey"));
                return ok(new JSONObject().put("newCode", scenic.getString("code")).put("fullName", scenic.getString("name")));
            }
            case "/meeting/editPassword": {
                JSONObject user = user("userkey", p.get("userKey"));
                if (user == null || !user.getString("username").equals(p.get("username"))) {
                    return failure(1, "用户不存在");
                }
                if (!user.getString("pwd").equals(p.get("oldPassword"))) {
                    return failure(2, "原密码错误");
                }
                user.put("pwd", p.get("newPassword"));
                return ok(null);
            }
            case "/meeting/meeting":
                return meetings(p.get("userKey"));
            case "/meeting/enterMeeting":
            case "/meeting/leaveMeeting": {
                if (user("userkey", p.get("userKey")) == null || meeting(p.get("meetingId")) == null) {
                    return failure(1, "会议不存在");
                }
                Set<String> users = inMeeting.computeIfAbsent(p.get("meetingId"), id -> new HashSet<>());
                if (path.endsWith("enterMeeting")) {
                    users.add(p.get("userKey"));
                } else {
                    users.remove(p.get("userKey"));
                }
                return ok(null);
            }
            case "/appserives/Services.aspx":
                return version(p);
            default:
                return scenicAnswer(path, p);
        }
    }

    /** The requests of a scenic area, named by its key (the user's adminKey). */
    private String scenicAnswer(String path, Map<String, String> p) throws JSONException {
        JSONObject s = scenic(p.get("key"));
        if (s == null) {
            return path.matches("/scenic/.*|/getScenicBySpapers|/saveNewspapers|/parking/.*|/monitoring/.*")
                    ? failure(1, "登录已失效，请重新登录") : null;
        }
        JSONArray scenicReports = s.getJSONArray("scenicReports");
        JSONArray parkReports = s.getJSONArray("parkReports");
        switch (path) {
            case "/scenic/index/num": {
                JSONObject people = newest(scenicReports);
                JSONObject parking = newest(parkReports);
                JSONArray monitors = s.getJSONArray("monitors");
                int faulty = monitors(s, "NO").length();
                return ok(new JSONObject().put("name", s.getString("name"))
                        .put("contact", s.getString("contact")).put("phone", s.getString("phone"))
                        .put("peopleNum", people.getString("num")).put("peopleTime", people.getString("time"))
                        .put("parkingNum", parking.getString("num")).put("parKingTime", parking.getString("time"))
                        .put("monitoringNum", monitors.length()).put("monitoringErrorNum", faulty)
                        .put("monitoringNormal", monitors.length() - faulty));
            }
            case "/getScenicBySpapers":
            case "/parking/get": {
                JSONObject report = newest(path.equals("/parking/get") ? parkReports : scenicReports);
                JSONObject reply = new JSONObject().put("newspapersTime", report.getString("time"))
                        .put("newspapersNum", report.getString("num"));
                if (path.equals("/parking/get")) {
                    reply.put("peakLoad", s.getString("parkingNum"));
                } else {
                    reply.put("peakload", s.getString("peopleNum"));
                }
                return ok(reply);
            }
            case "/saveNewspapers":
                return saveReport(scenicReports, p.get("newSpapersTime"), p.get("newSpapersNum"), "");
            case "/parking/save":
                return saveReport(parkReports, p.get("newspapersTime"), p.get("newspapersNum"), s.getString("parkingNum"));
            case "/scenic/statistics":
                return statistics(scenicReports);
            case "/parking/statistics":
                return statistics(parkReports);
            case "/monitoring/get/status": {
                JSONArray monitors = s.getJSONArray("monitors");
                JSONArray list = monitors(s, p.get("type"));
                if (list == null) {
                    return failure(2, "类型错误");
                }
                int faulty = monitors(s, "NO").length();
                return ok(new JSONObject().put("name", s.getString("name")).put("monitoringNum", monitors.length())
                        .put("monitoringErrorNum", faulty).put("monitoringNormal", monitors.length() - faulty)
                        .put("list", list));
            }
            case "/scenic/parking/get":
                return ok(new JSONObject().put("parkingNum", s.getString("parkingNum")));
            case "/scenic/number/get":
                return ok(new JSONObject().put("peopleNum", s.getString("peopleNum")));
            case "/scenic/parking/saveNum":
                return saveNumber(s, "parkingNum", p.get("parkingNum"));
            case "/scenic/number/saveNum":
                return saveNumber(s, "peopleNum", p.get("peopleNum"));
            case "/scenic/concat/get":
                return ok(new JSONObject().put("contact", s.getString("contact")).put("phone", s.getString("phone")));
            case "/scenic/emergencies/save":
                if (isBlank(p.get("contact")) || isBlank(p.get("phone"))) {
                    return failure(2, "联系人和电话不能为空");
                }
                s.put("contact", p.get("contact")).put("phone", p.get("phone"));
                return ok(null);
            default:
                return null;
        }
    }

    /** Stores a report of date and count as the newest; code 13 when the count exceeds limit. */
    private String saveReport(JSONArray reports, String date, String num, String limit) throws JSONException {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}") || num == null || !num.matches("\\d{1,9}")) {
            return "{\"code\":\"2\",\"message\":\"参数错误\"}";
        }
        if (!limit.isEmpty() && Integer.parseInt(num) > Integer.parseInt(limit)) {
            return "{\"code\":\"13\",\"message\":\"剩余停车位不能大于总数\"}";
        }
        String time = date + " " + new SimpleDateFormat("HH:mm:ss").format(new Date());
        reports.put(new JSONObject().put("time", time).put("num", String.valueOf(Integer.parseInt(num))));
        return "{\"code\":\"0\",\"message\":\"success\"}";
    }

    /** The last seven reports, oldest first, as the chart pages draw them. */
    private String statistics(JSONArray reports) throws JSONException {
        JSONArray datas = new JSONArray();
        for (int i = Math.max(0, reports.length() - 7); i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);
            datas.put(new JSONObject().put("time", report.getString("time").split(" ")[0]).put("num", report.getString("num")));
        }
        return new JSONObject().put("code", 0).put("message", "success").put("datas", datas).toString();
    }

    private String saveNumber(JSONObject scenic, String field, String value) throws JSONException {
        if (value == null || !value.matches("[1-9]\\d{0,8}")) {
            return failure(2, "请输入大于0的正整数");
        }
        scenic.put(field, value);
        return ok(null);
    }

    /** The monitors of a type: ALL, NO (faulty) or YES (working); null for another type. */
    private JSONArray monitors(JSONObject scenic, String type) throws JSONException {
        if (type == null || !type.matches("ALL|NO|YES")) {
            return null;
        }
        JSONArray all = scenic.getJSONArray("monitors");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (type.equals("ALL") || all.getJSONObject(i).getInt("isError") == (type.equals("NO") ? 1 : 0)) {
                list.put(all.getJSONObject(i));
            }
        }
        return list;
    }

    /** The user's meetings in their groups, in the seed's order. */
    private String meetings(String userKey) throws JSONException {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        JSONArray meetings = data.getJSONArray("meetings");
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject meeting = meetings.getJSONObject(i);
            if (meeting.getJSONArray("users").toString().contains("\"" + userKey + "\"")) {
                JSONObject row = new JSONObject(meeting.toString());
                row.remove("group");
                row.remove("users");
                groups.computeIfAbsent(meeting.getString("group"), g -> new JSONArray()).put(row);
            }
        }
        if (groups.isEmpty()) {
            return "{\"code\":\"1\",\"data\":\"\"}";
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
            list.put(new JSONObject().put("type", group.getKey()).put("meeting", group.getValue()));
        }
        return new JSONObject().put("code", "0").put("message", "success").put("data", list).toString();
    }

    /** 2: not a version request; 3: no version given; 0: the newest; else the update offer. */
    private String version(Map<String, String> p) throws JSONException {
        if (!"AppVersion".equals(p.get("Method")) || isBlank(p.get("AppId"))) {
            return "2";
        }
        if (isBlank(p.get("VersionCode"))) {
            return "3";
        }
        JSONObject version = data.getJSONObject("version");
        if (version.getString("newest").equals(p.get("VersionCode"))) {
            return "0";
        }
        return new JSONObject().put("IsUpdate", "1").put("AppUpdateInfo", version.getString("notes"))
                .put("DownPath", "http://app.company.example/" + version.getString("file")).toString();
    }

    private JSONObject newest(JSONArray reports) throws JSONException {
        return reports.length() == 0 ? new JSONObject().put("time", "").put("num", "")
                : reports.getJSONObject(reports.length() - 1);
    }

    private JSONObject user(String field, String value) throws JSONException {
        return find(data.getJSONArray("users"), field, value);
    }

    private JSONObject scenic(String key) throws JSONException {
        return find(data.getJSONArray("scenics"), "key", key);
    }

    private JSONObject meeting(String id) throws JSONException {
        return find(data.getJSONArray("meetings"), "id", id);
    }

    private static JSONObject find(JSONArray array, String field, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(field).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static String ok(JSONObject reply) throws JSONException {
        JSONObject json = new JSONObject().put("code", 0).put("message", "success");
        return (reply == null ? json : json.put("data", reply)).toString();
    }

    private static String failure(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).toString();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
