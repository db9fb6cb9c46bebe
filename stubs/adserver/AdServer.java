/*
 * Stand-in for the ad server, an outside service. It answers every request with the header
 * VservAppAdsEnabled set to the value it was started with, or without the header when started
 * without a value. The game reaches it through the JVM's HTTP proxy settings.
 *
 *   java stubs/adserver/AdServer.java PORT [VALUE]
 */
package adserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

public final class AdServer {

    /** The requests answered so far. */
    public static final AtomicInteger requests = new AtomicInteger();

    public static HttpServer start(int port, String adsEnabled) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            InputStream body = exchange.getRequestBody();
            while (body.read() != -1) {
            }
            if (adsEnabled != null) {
                exchange.getResponseHeaders().set("VservAppAdsEnabled", adsEnabled);
            }
            requests.incrementAndGet();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " -> VservAppAdsEnabled: " + adsEnabled);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
    }
}
