/*
 * Tests the httpcheck and httpcheck2 tasks against the JDK's HTTP and HTTPS servers, bound to
 * loopback on ports the system picks. Both servers share the answer handler, whose status depends
 * only on the path, the Authorization header and the query. It counts requests for other paths in
 * MISSES, so retries can be counted. The servers start once per class, the HTTPS one with a key
 * pair that keytool generates into target/https.p12, and each test sets the url, tries and pw
 * properties the http build file reads.
 */
package com.ibm.wps.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/** httpcheck and httpcheck2 against the JDK's HTTP and HTTPS servers on loopback. */
public class HttpTest extends AntBuild {
    /**
     * The Basic authorization header that /auth accepts, built from user:pw.
     */
    private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes());
    /**
     * Counts requests for paths other than /ok and /auth; reset before the test that counts tries.
     */
    private static final AtomicInteger MISSES = new AtomicInteger();
    private static HttpServer http;
    private static HttpsServer https;

    /** /ok gives 200; /auth gives 200 only with the credentials and query, else 401; else 404. */
    private static void answer(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        int code = 404;
        if (path.equals("/ok")) {
            code = 200;
        } else if (path.equals("/auth")) {
            code = AUTH.equals(ex.getRequestHeaders().getFirst("Authorization"))
                && "a=1&b=2".equals(ex.getRequestURI().getQuery()) ? 200 : 401;
        } else {
            MISSES.incrementAndGet();
        }
        // A length of -1 sends the status with no response body.
        ex.sendResponseHeaders(code, -1);
        ex.close();
    }

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 lets the system choose a free port; tests read the real one back through
        // getAddress.
        InetSocketAddress any = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        http = HttpServer.create(any, 0);
        http.createContext("/", HttpTest::answer);
        http.start();

        File ks = new File("target/https.p12");
        // Removes a keystore left by an earlier run, since keytool -genkeypair fails when the
        // alias already exists.
        ks.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "test", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype",
            "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret").inheritIO().start();
        // The keystore must exist before it is loaded, so setup waits for keytool and requires
        // exit status 0.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given; null trust managers and random source take the defaults,
        // which a server that asks for no client certificate does not need.
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(any, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", HttpTest::answer);
        https.start();
    }

    @AfterClass
    public static void stopServers() {
        http.stop(0);
        https.stop(0);
    }

    @Before
    public void setUp() {
        load("http");
        set("tries", 1);
        set("pw", "pw");
    }

    private String at(String path) {
        return "127.0.0.1:" + http.getAddress().getPort() + path;
    }

    @Test
    public void httpCheckPassesOn200() {
        set("url", "http://" + at("/ok"));
        run("httpcheck");
        set("url", at("/ok"));
        // The same check without a scheme must still reach the server and pass.
        run("httpcheck");
    }

    @Test
    public void httpCheckRetriesThenFails() throws Exception {
        set("url", at("/missing"));
        set("tries", 2);
        MISSES.set(0);
        // With two tries the task requests the missing path twice before failing, so MISSES ends
        // at 2.
        fails("httpcheck", "HttpCheckTask: Task FAILED, response code == 404");
        assertEquals(2, MISSES.get());
        // The socket is closed when the block ends, so its port most likely refuses connections,
        // and the task then reports response code 1 rather than an HTTP status.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            set("url", "127.0.0.1:" + closed.getLocalPort());
        }
        set("tries", 1);
        fails("httpcheck", "response code == 1");
        set("url", " ");
        // A url of one space counts as empty.
        fails("httpcheck", "HttpCheckTask: Invalid input. URL must not be empty or null");
    }

    @Test
    public void httpCheck2SendsCredentialsAndParameters() {
        set("url", at("/auth"));
        run("httpcheck2");
        set("pw", "wrong");
        // A wrong password changes the Authorization header, so /auth answers 401.
        fails("httpcheck2", "HttpCheckTask2: Task FAILED, response code == 401");
    }

    @Test
    public void httpCheck2TrustsAnyCertificate() {
        set("url", "https://localhost:" + https.getAddress().getPort() + "/auth");
        // The HTTPS certificate is self-signed for CN=localhost and sits in no trust store, so
        // this passes only if httpcheck2 accepts it without verifying it.
        run("httpcheck2");
    }
}
