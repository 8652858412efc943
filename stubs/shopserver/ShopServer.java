// Stand-in for the shop's server, which can't be had: one small server on 127.0.0.1 port 80 (http)
// and port 443 (https, key stubs/server.p12) answering for www.shop.example (the REST API under
// /api, the text pages under /mobile, the pictures under /img, order tracking under /track),
// api.partner.example (the Ice Monkey list) and, for Facebook and Twitter sign-in, the providers'
// OAuth endpoints that scribe calls (see Providers). The names reach it through the hosts file
// stubs/hosts (-Djdk.net.hosts.file). State lives in memory and is fresh at each start.
// Run it for a person (as root, in the project folder, until killed):
//   javac -d /tmp/shopserver stubs/shopserver/*.java && java -cp /tmp/shopserver:stubs shopserver.ShopServer
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ShopServer {

    private static final char[] KEY_PASSWORD = "changeit".toCharArray();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    private ShopServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Shop server on 127.0.0.1 ports 80 and 443. Seeded account: "
                + "tester@shop.example / steals123. Stop it with Ctrl-C.");
        new CountDownLatch(1).await();
    }

    /** Starts both listeners with a fresh shop (the state of an earlier run is dropped). */
    public static synchronized void start() throws Exception {
        stop();
        final Providers providers = new Providers();
        final Shop shop = new Shop(providers);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, shop, providers);
            }
        };
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shopserver");
            t.setDaemon(true);
            return t;
        });
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
            https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", handler);
                server.setExecutor(pool);
                server.start();
            }
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    /** Stops both listeners and frees the ports. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /**
     * The JDK's own TLS. Under Robolectric, Conscrypt is the first security provider, and the JDK's
     * TLS classes fail to initialise when they meet its EC parameters (the handshake then hangs),
     * so the providers ahead of the JDK's are set aside while those classes initialise.
     */
    private static SSLContext sslContext() throws Exception {
        List<Provider> ahead = new ArrayList<Provider>();
        for (Provider provider : Security.getProviders()) {
            if (provider.getName().equals("SUN")) {
                break;
            }
            ahead.add(provider);
            Security.removeProvider(provider.getName());
        }
        try {
            SSLContext context = jdkContext();
            context.createSSLEngine();
            return context;
        } finally {
            for (int i = 0; i < ahead.size(); i++) {
                Security.insertProviderAt(ahead.get(i), i + 1);
            }
        }
    }

    private static SSLContext jdkContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = resource("/server.p12")) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    static InputStream resource(String name) throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        return in;
    }

    private static void serve(HttpExchange exchange, Shop shop, Providers providers) throws IOException {
        Res res;
        try {
            Req req = new Req(exchange);
            String path = req.path;
            if (req.host.endsWith("twitter.com") || req.host.endsWith("facebook.com")) {
                res = providers.handle(req);
            } else if (path.matches("/img/\\d+\\.png")) {
                res = new Res(200, "image/png", read(resource("/shopserver" + path)));
            } else if (path.matches("/mobile/(about|faq|tos)\\.xml")) {
                res = new Res(200, "text/xml; charset=utf-8", read(resource("/shopserver" + path.substring(7))));
            } else if (path.startsWith("/track/")) {
                res = Res.html(shop.tracking(path.substring(7)));
            } else {
                try {
                    res = Res.xml(shop.handle(req).toString());
                } catch (Shop.Fail fail) {
                    // The app reads an <error> root (HTTP 200) as a refusal with this message.
                    res = Res.xml("<error>" + Xml.esc(fail.getMessage()) + "</error>");
                }
            }
        } catch (Shop.NotFound e) {
            res = new Res(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            res = new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (res.location != null) {
            exchange.getResponseHeaders().set("Location", res.location);
        }
        exchange.getResponseHeaders().set("Content-Type", res.type);
        exchange.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(res.body);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** One request: verb, host, path, and the query and form parameters together. */
    static final class Req {
        private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
        final String method;
        final String host;
        final String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        /** The parameters of an "Authorization: OAuth ..." header (OAuth 1.0a). */
        final Map<String, String> oauth = new LinkedHashMap<String, String>();

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            this.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            form(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("OAuth ")) {
                Matcher m = OAUTH_PARAM.matcher(auth);
                while (m.find()) {
                    oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
                }
            }
        }

        private static void form(String raw, Map<String, String> into) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        /** The parameter, trimmed; "" when absent. */
        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }
    }

    /** One answer. */
    static final class Res {
        final int code;
        final String type;
        final byte[] body;
        String location;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Res xml(String body) {
            return new Res(200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Res html(String body) {
            return new Res(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }

        static Res text(int code, String body) {
            return new Res(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Res redirect(String location) {
            Res res = new Res(302, "text/plain", new byte[0]);
            res.location = location;
            return res;
        }
    }
}
