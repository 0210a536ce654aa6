/*
 * Starts one JDK HttpServer on localhost at the port of the feed_url resource. It answers every
 * path with status 200 and the matching file under stubs/site, relative to the working directory.
 */
package kc.android.kafepauza.app;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;

/** Serves stubs/site, the stand-in for the news site, on the feed's port while the tests run. */
public final class Site {

    static HttpServer server;

    public static void serve() throws IOException {
        // The server is static, so later calls, such as each test's setup, reuse it instead of
        // binding the port again.
        if (server != null) return;
        URI feed = URI.create(RuntimeEnvironment.getApplication().getString(R.string.feed_url));
        server = HttpServer.create(new InetSocketAddress("localhost", feed.getPort()), 0);
        server.createContext("/", exchange -> {
            // A request for /coffee.html reads stubs/site/coffee.html.
            byte[] body = Files.readAllBytes(Paths.get("stubs/site", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
