// Stand-in for the payment gateway the app pays through (https://payment.ticketing.example/widget/service/rest/...):
// config, authenticate, transaction and txnstatus in the shapes the app's payment models parse, and the gateway's
// 3-D Secure page, served on 127.0.0.1 for the tests. It takes no money: every transaction is declined (UNPAID),
// unless a test sets paidBy; then a transaction asks for the 3-D Secure page, whose confirmation counts as paid.
package stubs.payment;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.IntConsumer;

public class PaymentStub {
    public static final String REST = "/widget/service/rest/";
    private static final Gson GSON = new Gson();

    /** Null: transactions end UNPAID. Set by tests only: called with the order id once its 3-D Secure page is confirmed. */
    public volatile IntConsumer paidBy;

    private static final class Txn {
        String id, token, csrfToken, landingUrl, status = "INPROGRESS";
        int orderId;
    }

    private final Set<String> csrfTokens = new HashSet<>();
    private final Map<String, Txn> txns = new LinkedHashMap<>();
    private HttpServer server;

    public synchronized PaymentStub start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String type = "application/json; charset=utf-8", out;
        synchronized (this) {
            try {
                if (path.startsWith("/widget/3ds/")) {
                    Txn t = txns.get(path.substring(12).replace("/confirm", ""));
                    if (t == null) throw new IllegalArgumentException("No such transaction");
                    if (!path.endsWith("/confirm")) {
                        type = "text/html; charset=utf-8";
                        out = "<html><body><h3>3-D Secure</h3><p>Order " + t.orderId + "</p><form method=\"post\" action=\""
                                + getBaseUrl() + "widget/3ds/" + t.id + "/confirm\"><button type=\"submit\">Confirm</button></form></body></html>";
                    } else {
                        IntConsumer payer = paidBy;
                        if (payer != null) payer.accept(t.orderId);
                        t.status = payer != null ? "PAID" : "UNPAID";
                        ex.getResponseHeaders().set("Location", t.landingUrl);
                        status = 302;
                        out = "";
                    }
                } else {
                    JsonObject b = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                    out = GSON.toJson(route(path, ex.getRequestHeaders().getFirst("Authorization"), b));
                }
            } catch (RuntimeException e) {
                status = 400;
                JsonObject err = new JsonObject();
                err.addProperty("errorMessage", String.valueOf(e.getMessage()));
                out = GSON.toJson(err);
            }
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String str(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : null;
    }

    private JsonObject route(String path, String auth, JsonObject b) {
        JsonObject o = new JsonObject();
        switch (path.startsWith(REST) ? path.substring(REST.length()) : path) {
            case "config":
                o.addProperty("provider", "RURU");
                o.addProperty("serviceId", "TICKET");
                return o;
            case "authenticate":
                if (auth == null || auth.isEmpty() || str(b, "login") == null || str(b, "password") == null)
                    throw new IllegalArgumentException("Not authenticated");
                String csrf = UUID.randomUUID().toString();
                csrfTokens.add(csrf);
                o.addProperty("csrfToken", csrf);
                return o;
            case "transaction": {
                if (!csrfTokens.contains(str(b, "csrfToken"))) throw new IllegalArgumentException("Bad CSRF token");
                Txn t = new Txn();
                t.id = UUID.randomUUID().toString().replace("-", "");
                t.token = UUID.randomUUID().toString().replace("-", "");
                t.csrfToken = str(b, "csrfToken");
                t.orderId = b.get("orderId").getAsInt();
                t.landingUrl = str(b, "landingUrl");
                if (paidBy == null) t.status = "UNPAID";
                txns.put(t.id, t);
                o.addProperty("txnId", t.id);
                o.addProperty("txnToken", t.token);
                return o;
            }
            case "txnstatus": {
                Txn t = null;
                for (Txn x : txns.values())
                    if (x.orderId == b.get("orderId").getAsInt() && x.csrfToken.equals(str(b, "csrfToken"))) t = x;
                if (t == null) throw new IllegalArgumentException("No transaction for order " + str(b, "orderId"));
                boolean ru = "ru".equals(str(b, "language"));
                o.addProperty("status", t.status);
                o.addProperty("statusText", t.status.equals("PAID") ? (ru ? "Заказ оплачен" : "The order is paid")
                        : t.status.equals("UNPAID") ? (ru ? "Заказ не оплачен" : "The order is not paid")
                        : (ru ? "Подтвердите оплату" : "Confirm the payment"));
                if (t.status.equals("INPROGRESS")) o.addProperty("confirmUrl", getBaseUrl() + "widget/3ds/" + t.id);
                return o;
            }
            default:
                throw new IllegalArgumentException("Not found: " + path);
        }
    }
}
