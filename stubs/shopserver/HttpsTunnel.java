/*
 * The https side of the shop server stand-in. The app names a few https addresses in full (the
 * shop's member API host, the store page); with the JVM's
 * https.proxyHost/https.proxyPort pointed here they arrive as CONNECT requests. The tunnel answers
 * them itself: it ends TLS with the certificate of the keystore made at build time
 * (build/resources.sh: shopserver/tls.p12, for the hosts the code names in full) and hands the
 * plain requests to the stand-in's http port. trustInThisJvm() makes the JVM's https connections
 * trust that certificate. Nothing is sent anywhere else.
 */
package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpsTunnel {

    private static final char[] PASSWORD = "shopserver".toCharArray();

    private final ServerSocket listener;
    private final int httpPort;
    private final SSLContext server;
    private final KeyStore keys;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "https-tunnel");
        t.setDaemon(true);
        return t;
    });

    private HttpsTunnel(int httpPort) throws Exception {
        this.httpPort = httpPort;
        keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = HttpsTunnel.class.getResourceAsStream("tls.p12")) {
            if (in == null) {
                throw new IOException("shopserver/tls.p12 missing (made by build/resources.sh)");
            }
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        kmf.init(keys, PASSWORD);
        server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** A tunnel on a free loopback port that forwards to the stand-in's http port. */
    public static HttpsTunnel start(int httpPort) throws Exception {
        HttpsTunnel tunnel = new HttpsTunnel(httpPort);
        tunnel.executor.execute(tunnel::accept);
        return tunnel;
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** The JVM's https connections (HttpsURLConnection, jsoup) trust the stand-in's certificate. */
    public void trustInThisJvm() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        tmf.init(keys);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                executor.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String head = readHead(in);
            if (!head.startsWith("CONNECT ")) {
                s.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.close();
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            Socket tls = server.getSocketFactory().createSocket(s, null, true);
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), httpPort);
            executor.execute(() -> pipe(plain, tls));
            pipe(tls, plain);
        } catch (IOException e) {
            close(s);
        }
    }

    /** The request line and headers of the CONNECT, read byte by byte up to the blank line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            String h = head.toString(StandardCharsets.ISO_8859_1);
            if (h.endsWith("\r\n\r\n") || h.endsWith("\n\n")) {
                return h;
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
