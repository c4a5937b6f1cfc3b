package net.dravafen.papertrell.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the book shelf's web service, for the tests and the launcher: an HTTP server on
 * 127.0.0.1 with a free port that answers only the calls the app makes (see SocialLayer) and
 * keeps what it is sent. It cannot check a store receipt, so a subscription is ACTIVE only when
 * a test's own call to setSubscription has set it. It is also the host of the gallery's media:
 * GET /media/name sends the file name from the folder given to serveMedia.
 */
public class BookShelfService {

    private final HttpServer server;
    private final Map<String, String[]> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, String> aboutContent = new ConcurrentHashMap<>();
    private volatile File mediaFolder;
    /**
     * Every request as "METHOD path?query", and every purchase info sent, in order.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> purchaseInfos = new CopyOnWriteArrayList<>();

    public BookShelfService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handle("/subscription/verify", this::verify);
        handle("/subscription/purchase", this::savePurchaseInfo);
        handle("/bookshelf/about", this::about);
        handle("/media/", this::media);
        server.start();
    }

    private void handle(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            handler.handle(exchange);
        });
    }

    /**
     * The address for the "ServerUrl" setting.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * For tests: the user with this token is subscribed from startDate to expiryDate
     * (MM/dd/yyyy).
     */
    public void setSubscription(String accessToken, String startDate, String expiryDate) {
        subscriptions.put(accessToken, new String[]{startDate, expiryDate});
    }

    public void setAbout(String bookShelfId, String aboutXml) {
        aboutContent.put(bookShelfId, aboutXml);
    }

    public void serveMedia(File folder) {
        mediaFolder = folder;
    }

    private void media(HttpExchange exchange) throws IOException {
        File file = new File(mediaFolder, exchange.getRequestURI().getPath().substring("/media/".length()));
        if (mediaFolder == null || !file.isFile()) {
            respond(exchange, 404, "");
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private void verify(HttpExchange exchange) throws IOException {
        String token = accessToken(exchange);
        String[] subscription = subscriptions.get(token);
        if (token.isEmpty())
            respond(exchange, 200, xml("401", "INACTIVE", "", "", "Not signed in"));
        else if (subscription == null)
            respond(exchange, 200, xml("200", "INACTIVE", "", "", "No subscription"));
        else
            respond(exchange, 200, xml("200", "ACTIVE", subscription[0], subscription[1], "Subscribed"));
    }

    private static String xml(String statusCode, String status, String startDate, String expiryDate, String message) {
        return "<Response><StatusCode>" + statusCode + "</StatusCode><Status>" + status + "</Status><StartDate>" + startDate
                + "</StartDate><ExpiryDate>" + expiryDate + "</ExpiryDate><Message>" + message + "</Message></Response>";
    }

    /**
     * Accepts a SubscriptionInfo from a signed-in user; its Value is the subscription's id.
     */
    private void savePurchaseInfo(HttpExchange exchange) throws IOException {
        String purchaseInfo = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        purchaseInfos.add(purchaseInfo);
        Matcher identifier = Pattern.compile("<SubscriptionIdentifier>([^<]+)</SubscriptionIdentifier>").matcher(purchaseInfo);
        boolean accepted = !accessToken(exchange).isEmpty() && identifier.find();
        respond(exchange, 200, "<Response><StatusCode>" + (accepted ? "200" : "400") + "</StatusCode><Status>" + (accepted ? "success" : "failure")
                + "</Status><Value>" + (accepted ? identifier.group(1) : "") + "</Value><Message>" + (accepted ? "Saved" : "Not saved") + "</Message></Response>");
    }

    private void about(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String about = query == null ? null : aboutContent.get(query.replaceFirst("^bookShelfId=", ""));
        if (about == null)
            respond(exchange, 404, "");
        else
            respond(exchange, 200, about);
    }

    private static String accessToken(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
