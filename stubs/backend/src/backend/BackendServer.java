// Stands in for the app's backend server (test code only). One port acts as the HTTP proxy the app
// is pointed at: plain proxied requests go to an internal HttpServer, CONNECT tunnels to an internal
// HttpsServer with a self-signed certificate for the app's https host names. Data lives in memory,
// seeded from the classpath resource /backend/seed.json.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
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
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class BackendServer {
    /** Host names the self-signed certificate is valid for. */
    static final String[] TLS_HOSTS = {"www.app.example", "www.campus-app.example", "www.app-server.example",
            "www.campus-info.example", "www.server.example", "www.campus-shop.example", "www.shop.example",
            "www.campus-market.example", "api.campus.example", "www.articles.example", "www.api-host.example",
            "www.campus-host.example", "images.app.example", "cdn.campus-info.example", "localhost"};
    private static final String STORE_PASS = "changeit";
    private static volatile KeyStore keyStore;

    private final Store store = new Store();
    private final Api api = new Api(store);
    private final ServerSocket front;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private volatile boolean running = true;

    private BackendServer(int port) throws IOException {
        store.seed("/backend/seed.json");
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        http.createContext("/", handler);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        https.createContext("/", handler);
        https.setExecutor(pool);
        http.start();
        https.start();
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(port), 50);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "backend-stand-in-accept");
        accept.setDaemon(true);
        accept.start();
    }

    // ================================================================== public API

    /** Starts the stand-in on {@code port} (0 = a free port), seeded from /backend/seed.json. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            front.close();
        } catch (IOException ignored) {
        }
        synchronized (open) {
            for (Socket s : new ArrayList<Socket>(open)) closeQuietly(s);
        }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Points this JVM's http and https proxies at the stand-in and makes HttpsURLConnection (and the
     * default SSLContext) trust its certificate, besides the usual trusted ones.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
        try {
            SSLContext ctx = clientContext();
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            SSLContext.setDefault(ctx);
        } catch (Exception e) {
            throw new IllegalStateException("cannot trust the stand-in certificate", e);
        }
    }

    /** The last verification code sent to that phone (or to the phone of that username), or null. */
    public String lastCode(String phoneOrUsername) {
        synchronized (api) {
            JSONObject c = store.codes.get(phoneOrUsername);
            if (c == null) {
                JSONObject u = store.userByName(phoneOrUsername);
                if (u != null && u.getString("phone") != null) c = store.codes.get(u.getString("phone"));
            }
            return c == null ? null : c.getString("code");
        }
    }

    /** Every SMS sent, as "phones: text". */
    public List<String> smsLog() {
        synchronized (api) {
            return new ArrayList<String>(store.smsLog);
        }
    }

    /** Copies of what is stored in a collection ("users", "information", "enrolls", "chats", ...). */
    public List<JSONObject> records(String collection) {
        synchronized (api) {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject o : store.list(collection)) out.add(Store.copy(o));
            return out;
        }
    }

    /** Replaces what api/updateApp answers from (the seed's "app": versionCode, minVersionCode, force, apk, description); returns the previous one. */
    public JSONObject setLatestApp(JSONObject app) {
        synchronized (api) {
            JSONObject previous = store.app;
            store.app = app;
            return previous;
        }
    }

    /** A fresh login token for a stored user (what newLogin would answer), or null if unknown. */
    public String issueToken(String username) {
        synchronized (api) {
            JSONObject u = store.userByName(username);
            return u == null ? null : store.issueToken(u);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println("Backend stand-in listening on port " + s.port()
                + " (use it as HTTP/HTTPS proxy; seed user 13800000001 / secret1)");
        System.out.flush();
        // keep the JVM alive: the server threads are daemons
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                s.stop();
                return;
            }
        }
    }

    // ================================================================== HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            Api.Req r = new Api.Req();
            r.method = ex.getRequestMethod().toUpperCase();
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
            }
            r.host = host;
            String path = uri.getRawPath() == null ? "" : Api.decode(uri.getRawPath());
            while (path.startsWith("/")) path = path.substring(1);
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            r.path = path;
            r.rawQuery = uri.getRawQuery();
            r.query = Api.parseQuery(uri.getRawQuery());
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.authorization = ex.getRequestHeaders().getFirst("Authorization");
            r.body = readAll(ex.getRequestBody());
            Api.Res res = api.handle(r);
            for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.getResponseHeaders().set("Content-Type", res.contentType);
            if ("HEAD".equals(r.method)) {
                ex.sendResponseHeaders(res.status, -1);
            } else {
                ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
                if (res.body.length > 0) {
                    OutputStream out = ex.getResponseBody();
                    out.write(res.body);
                    out.close();
                }
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ================================================================== the proxy front

    private void acceptLoop() {
        while (running) {
            try {
                final Socket s = front.accept();
                open.add(s);
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        frontConnection(s);
                    }
                });
            } catch (IOException e) {
                if (!running) return;
            } catch (RuntimeException e) {
                if (!running) return; // pool shut down
            }
        }
    }

    /** Reads the first request line: CONNECT becomes a tunnel to the TLS server, anything else is piped to the plain one. */
    private void frontConnection(Socket client) {
        Socket inner = null;
        try {
            InputStream in = client.getInputStream();
            String line = readLine(in);
            if (line == null) {
                closeQuietly(client);
                return;
            }
            if (line.toUpperCase().startsWith("CONNECT ")) {
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    // drop the CONNECT headers
                }
                inner = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } else {
                inner = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
                inner.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            open.add(inner);
            final Socket a = client, b = inner;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(a, b);
                }
            });
            pipe(b, a);
        } catch (Exception e) {
            // connection ended
        } finally {
            closeQuietly(client);
            if (inner != null) closeQuietly(inner);
            open.remove(client);
            if (inner != null) open.remove(inner);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    /** One CRLF-terminated line (ISO-8859-1 bytes as they are), or null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                int len = sb.length();
                if (len > 0 && sb.charAt(len - 1) == '\r') sb.setLength(len - 1);
                return sb.toString();
            }
            sb.append((char) c);
            if (sb.length() > 65536) throw new IOException("request line too long");
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ================================================================== TLS

    /** A self-signed certificate for TLS_HOSTS, made once per JVM with the JDK's keytool. */
    static KeyStore keyStore() throws IOException {
        if (keyStore != null) return keyStore;
        synchronized (BackendServer.class) {
            if (keyStore != null) return keyStore;
            File dir = Files.createTempDirectory("backend-stand-in-tls").toFile();
            File file = new File(dir, "backend.p12");
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : TLS_HOSTS) san.append("dns:").append(h).append(',');
            san.append("ip:127.0.0.1");
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            if (!new File(keytool).exists()) keytool = "keytool";
            List<String> cmd = new ArrayList<String>();
            Collections.addAll(cmd, keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=www.app.example, O=Backend stand-in", "-ext", san.toString(),
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASS, "-keypass", STORE_PASS,
                    "-noprompt");
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            byte[] output = readAll(p.getInputStream());
            try {
                if (p.waitFor() != 0)
                    throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            try {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                FileInputStream in = new FileInputStream(file);
                try {
                    ks.load(in, STORE_PASS.toCharArray());
                } finally {
                    in.close();
                }
                keyStore = ks;
            } catch (Exception e) {
                throw new IOException("cannot read the generated keystore", e);
            } finally {
                file.delete();
                dir.delete();
            }
            return keyStore;
        }
    }

    static X509Certificate certificate() throws IOException {
        try {
            return (X509Certificate) keyStore().getCertificate("backend");
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static SSLContext serverContext() throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore(), STORE_PASS.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Trusts the stand-in's certificate plus whatever the JDK trusts by default. */
    static SSLContext clientContext() throws Exception {
        final X509Certificate mine = certificate();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager tm : tmf.getTrustManagers()) if (tm instanceof X509TrustManager) found = (X509TrustManager) tm;
        final X509TrustManager system = found;
        X509TrustManager both = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (system == null) throw new CertificateException("no client trust");
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (chain != null && chain.length > 0 && chain[0].equals(mine)) {
                    chain[0].checkValidity();
                    return;
                }
                if (system == null) throw new CertificateException("untrusted server certificate");
                system.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                X509Certificate[] sys = system == null ? new X509Certificate[0] : system.getAcceptedIssuers();
                X509Certificate[] all = new X509Certificate[sys.length + 1];
                System.arraycopy(sys, 0, all, 0, sys.length);
                all[sys.length] = mine;
                return all;
            }
        };
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[]{both}, null);
        return ctx;
    }
}
