/*
 * Part of the stand-in for the app's server (see StubServer): its HTTPS side. The app reaches
 * https://repay.example/ through the JVM's https.proxyHost/https.proxyPort settings, so OkHttp opens
 * a CONNECT tunnel here. The tunnel ends TLS with a certificate for repay.example that the JDK's
 * keytool makes once per run, and relays the plain requests to the StubServer's own port. The JVM
 * trusts that certificate through the javax.net.ssl.trustStore setting (StubServer.useAsProxy).
 */
package cn.albeza.superrepay.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

class TlsTunnel {
    static final String HOST = "repay.example";
    static final String PASSWORD = "stand-in";
    // Kept in system properties, not static fields: each Robolectric sandbox loads this class anew,
    // but the JVM keeps the trust manager it made from the first trust store.
    private static final String KEY_STORE = "stand-in.keyStore";
    private static final String TRUST_STORE = "stand-in.trustStore";

    private final ServerSocket server;
    private final SSLContext tls;
    private final int target;
    /** The tunnels opened so far. */
    final AtomicInteger tunnels = new AtomicInteger();

    /** The key and self-signed certificate for HOST (PKCS12), made once per run. */
    static synchronized File keyStore() throws IOException, InterruptedException {
        if (System.getProperty(KEY_STORE) == null) {
            File file = File.createTempFile("stand-in-", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                    + File.separator + "keytool", "-genkeypair", "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", PASSWORD).redirectErrorStream(true).start();
            byte[] said = keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + new String(said, StandardCharsets.UTF_8));
            }
            System.setProperty(KEY_STORE, file.getPath());
        }
        return new File(System.getProperty(KEY_STORE));
    }

    /** A trust store (PKCS12) that holds just the certificate of keyStore(). */
    static synchronized File trustStore() throws Exception {
        if (System.getProperty(TRUST_STORE) == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore())) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry(HOST, keys.getCertificate(HOST));
            File file = File.createTempFile("stand-in-trust-", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trust.store(out, PASSWORD.toCharArray());
            }
            System.setProperty(TRUST_STORE, file.getPath());
        }
        return new File(System.getProperty(TRUST_STORE));
    }

    /** Listens on 127.0.0.1 (ephemeral port) and relays to the plain HTTP server at target. */
    TlsTunnel(int target) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        // no trust managers: the tunnel asks for no client certificate, and the JVM's default trust
        // manager is left to be made after useAsProxy has set the trust store
        tls.init(kmf.getKeyManagers(), new TrustManager[0], null);
        this.target = target;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        start(this::acceptAll);
    }

    int port() {
        return server.getLocalPort();
    }

    void close() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void start(Runnable work) {
        Thread thread = new Thread(work, "stand-in tls");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptAll() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                start(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** CONNECT repay.example:443, then TLS as that host, then the bytes both ways to the server. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            String head = readHead(c.getInputStream());
            OutputStream out = c.getOutputStream();
            if (!head.startsWith("CONNECT " + HOST + ":")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            tunnels.incrementAndGet();
            out.flush();
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(c, HOST, c.getPort(), true);
            ssl.setUseClientMode(false);
            try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), target)) {
                start(() -> copy(ssl, plain));
                copy(plain, ssl);
            }
        } catch (IOException e) {
            // the app or the server closed the connection
        }
    }

    private static void copy(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.close();
        } catch (IOException e) {
            try {
                to.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    /** The request line and headers of the CONNECT request, up to the blank line. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            head.append((char) b);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return head.toString();
    }
}
