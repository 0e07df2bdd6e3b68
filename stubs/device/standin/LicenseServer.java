// Stand-in for the vendor's licence server (R.string.r1), for tests only: it answers every
// request with the refusal marker R.string.r4, whatever the serial. It never hands out a code.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

public final class LicenseServer implements HttpHandler {
    private static final byte[] REFUSAL = "result=invalid\n".getBytes(); // R.string.r4
    private static LicenseServer running;

    private final HttpServer server;
    private volatile int count;
    private volatile String query;

    private LicenseServer(HttpServer server) {
        this.server = server;
    }

    // Listens on the host and port of url (R.string.r1); a second call returns the running one.
    public static synchronized LicenseServer start(String url) throws IOException {
        if (running == null) {
            URL u = new URL(url);
            HttpServer server = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
            running = new LicenseServer(server);
            server.createContext("/", running);
            server.start();
        }
        return running;
    }

    public int requests() {
        return count;
    }

    public String lastQuery() {
        return query;
    }

    public void stop() {
        synchronized (LicenseServer.class) {
            server.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        count++;
        query = exchange.getRequestURI().getRawQuery();
        exchange.sendResponseHeaders(200, REFUSAL.length);
        OutputStream out = exchange.getResponseBody();
        out.write(REFUSAL);
        out.close();
    }
}
