/*
 * Stand-in for the IPTV portal, a server that can't be had here: a small HTTP server on this
 * machine that serves the files under stubs/portal/www as the portal would (categories.json,
 * channels.json, their images, and a stream under live/ for each channel but one), and keeps an
 * access log of each request's path and user agent.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PortalServer
{
    public static final List<String> accessLog = Collections.synchronizedList(new ArrayList<String>());
    private static final File ROOT = new File("stubs/portal/www");
    private static HttpServer server;

    /**
     * Serves at the app's portal address, which points at this machine; while it runs, a second
     * start does nothing.
     */
    public static synchronized void start(String portalUrl) throws IOException
    {
        if (server != null)
        {
            return;
        }
        URI address = URI.create(portalUrl);
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                String path = exchange.getRequestURI().getPath();
                accessLog.add(path + " " + exchange.getRequestHeaders().getFirst("User-Agent"));

                File file = new File(ROOT, path);
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];

                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public static synchronized void stop()
    {
        if (server != null)
        {
            server.stop(0);
            server = null;
        }
    }
}
