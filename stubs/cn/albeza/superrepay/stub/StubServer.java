/*
 * Stand-in for the app's server (ApiUrls.baseUrl, https://repay.example/) and for the payment SDK's
 * server (com.albeza.v2_pay_library.utils.ApiUtil), neither of which can be had. A small working
 * replacement on 127.0.0.1 (ephemeral port) that keeps all its state in memory (StubData) and
 * computes every reply from that state and the request (AppRoutes, SdkRoutes).
 *
 * The app reaches it through the JVM proxy settings (useAsProxy), so a request for
 * http://pay.example/... arrives unchanged as an absolute-form request line, and one for
 * https://repay.example/user/login through TlsTunnel as an origin-form request with its Host header;
 * origin-form requests without a host (direct to 127.0.0.1:port) are served as the app's server. Routing is on the path; the
 * host tells the SDK's server from the app's.
 */
package cn.albeza.superrepay.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StubServer {

    private final HttpServer http;
    private final StubData data = new StubData();
    private final AppRoutes app = new AppRoutes(data);
    private final SdkRoutes sdk = new SdkRoutes(data);
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Paths answered with an empty 200 body, as by a server that broke off its reply; a test sets them. */
    public final Set<String> emptyReplies = Collections.synchronizedSet(new HashSet<String>());
    private boolean proxySet;
    private TlsTunnel tls;

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a new server with empty state on 127.0.0.1 and an ephemeral port. */
    public static StubServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            final StubServer server = new StubServer(http);
            http.createContext("/", server::handle);
            http.start();
            server.tls = new TlsTunnel(server.port());
            // reachable with or without the proxy, also by Apache DefaultHttpClient (AppUpdater)
            server.data.appUrl = server.directUrl("download/superrepay.apk");
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** An address of this server that needs no proxy, e.g. for Apache DefaultHttpClient downloads. */
    public String directUrl(String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port() + "/"
                + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * Points http.proxyHost/http.proxyPort at this server and https.proxyHost/https.proxyPort at its
     * TLS tunnel; nothing is excluded from the proxy. The JVM's trust store becomes the tunnel's
     * certificate, which it must be before the first TLS connection of the run.
     */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(tls.port()));
        try {
            System.setProperty("javax.net.ssl.trustStore", TlsTunnel.trustStore().getPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("javax.net.ssl.trustStorePassword", TlsTunnel.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        proxySet = true;
        return this;
    }

    public void stop() {
        http.stop(0);
        tls.close();
        if (proxySet && String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** How many TLS tunnels (https://repay.example/ connections) the app has opened to this server. */
    public int tlsTunnels() {
        return tls.tunnels.get();
    }

    /** The paths received so far, in order, without the leading slash (e.g. "user/login"). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- state the caller (tests, start command) sets up or reads ----

    /** Registers a user (and its merchant record) under this mobile number. */
    public StubData.User addUser(String mobile, String name, String idCardNo) {
        synchronized (data) {
            return data.addUser(mobile, name, idCardNo);
        }
    }

    public StubData.User user(String mobile) {
        synchronized (data) {
            return data.users.get(mobile);
        }
    }

    public StubData.CreditCard addCreditCard(String mobile, String accountNo, String statementDate, String repaymentDate) {
        synchronized (data) {
            return data.addCreditCard(data.users.get(mobile), accountNo, statementDate, repaymentDate, null, null);
        }
    }

    public StubData.DebitCard addDebitCard(String mobile, String accountNo, boolean settlement) {
        synchronized (data) {
            StubData.DebitCard card = data.addDebitCard(data.users.get(mobile), accountNo, null, null);
            if (settlement) {
                data.setSettlementCard(data.users.get(mobile), card);
            }
            return card;
        }
    }

    /** The version record getVersionInfo serves ("0" none, "1" optional, "2" forced). */
    public void setVersion(String updateFlag, String appUrl, String remark) {
        synchronized (data) {
            data.updateFlag = updateFlag;
            data.appUrl = appUrl;
            data.updateRemark = remark;
        }
    }

    /** The last SMS code "sent" to this mobile, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (data) {
            StubData.Code code = data.smsCodes.get(mobile);
            return code == null ? null : code.value;
        }
    }

    /** The text of the last image code handed out (createPicCode). */
    public String lastPicCode() {
        synchronized (data) {
            return data.lastPicCode;
        }
    }

    /** Lets every SMS code, image code and one-time token issued so far expire. */
    public void expireCodes() {
        synchronized (data) {
            data.smsCodes.clear();
            data.picCodes.clear();
            data.tokens.clear();
        }
    }

    /** A code the WeChat SDK would hand the app for this user's WeChat account. */
    public String wechatCode(String mobile) {
        synchronized (data) {
            return data.issueWechatCode(data.users.get(mobile));
        }
    }

    /** Plans, orders, trades, withdrawals and collections as the server holds them. */
    public StubData data() {
        return data;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        StubReply reply;
        try {
            StubRequest req = parse(exchange);
            requests.add(req.path);
            synchronized (data) {
                reply = emptyReplies.contains(req.path) ? StubReply.text(200, "")
                        : sdk.serves(req) ? sdk.handle(req)
                        : app.serves(req) ? app.handle(req) : StubReply.text(404, "unknown host: " + req.host);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = StubReply.text(500, "server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(reply.code, -1);
        } else {
            exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private static StubRequest parse(HttpExchange exchange) throws IOException {
        StubRequest req = new StubRequest();
        req.method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        req.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        req.path = decode(path.startsWith("/") ? path.substring(1) : path);
        req.body = readAll(exchange.getRequestBody());

        // Parameters: the form body wins, then the query, then request headers (the app's HTTP
        // helper sends every parameter both as a form field and as a header, URL-encoded when it
        // is not plain ASCII). Names are matched case-insensitively.
        Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (h.getValue() != null && !h.getValue().isEmpty()) {
                String v = h.getValue().get(0);
                params.put(h.getKey(), v.matches(".*%[0-9A-Fa-f]{2}.*") ? decode(v) : v);
            }
        }
        if (uri.getRawQuery() != null) {
            parseForm(uri.getRawQuery(), params);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            req.parts = StubRequest.parseMultipart(type, req.body);
            for (StubRequest.Part part : req.parts) {
                if (part.fileName == null && part.name != null) {
                    params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
            }
        } else if (req.body.length > 0) {
            parseForm(new String(req.body, StandardCharsets.UTF_8), params);
        }
        req.params = params;
        return req;
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
