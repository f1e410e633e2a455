/*
 * Stand-in for the app's server (www.app-server.example), which cannot be reached here. It is a
 * licence server, so it always refuses: every App.aspx check gets the answer of an expired trial,
 * "e_LoginOK" with 0 remaining days in the 1B{...}1E field. Any other GET serves the file of that
 * name from www/ beside this file (XOR-coded as util.decDownloadImage and decDownloadVoice
 * expect), or 404. The app reaches it through the JVM's http.proxyHost and http.proxyPort.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppServer {
    public static final String EXPIRED = "e_LoginOK1B{0}1E";

    private final HttpServer server;

    /** Listens on the loopback address; port 0 takes a free one. */
    public AppServer(int port, final File www) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/App.aspx")) {
                reply(exchange, 200, EXPIRED.getBytes("UTF-8"));
                return;
            }
            File file = new File(www, path);
            if ("GET".equals(exchange.getRequestMethod()) && file.isFile()) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getRequestBody().close();
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AppServer s = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/appserver/www"));
        System.out.println("app server stand-in on 127.0.0.1:" + s.port());
    }
}
