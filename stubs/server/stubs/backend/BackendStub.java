// Stand-in for the app's backend: the REST service under /rocket-api-mps/client/service/ and the static
// files under /mobi-app/, served on 127.0.0.1 for the tests and the start command. Data: stubs/server/backend-data.json.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStub {
    public static final String SERVICE = "/rocket-api-mps/client/service/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** How long a reserved order keeps its seats before it is cancelled. */
    public static long reservationMillis = 15 * 60 * 1000;

    /** Codes "sent" by requestEmailConfirmation/requestPhoneConfirmation: target (e-mail or phone) -> code to type. */
    public final Map<String, String> confirmationCodes = new ConcurrentHashMap<>();
    public volatile String lastConfirmationCode;
    /** Last message "sent" to each e-mail or phone (confirmation codes, recovered passwords). */
    public final Map<String, String> outbox = new ConcurrentHashMap<>();

    private final JsonObject data;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> menuById = new HashMap<>();
    private final Map<Integer, JsonObject> parentById = new HashMap<>();
    private final Map<Integer, Integer> routeByMenuId = new HashMap<>();
    private final Map<Integer, JsonObject> tripById = new HashMap<>();
    private final Map<String, Integer> freeSeats = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextOrderId = 1001, nextTemplateId = 1, nextUserId = 1;
    private HttpServer server;

    static final class Account {
        String login, password, mobile, userId, lastLoginTime, linkedEmail;
        String pendingEmail, pendingEmailCode, pendingMobile, pendingMobileCode;
        boolean spamAllowed, emailConfirmed, mobileConfirmed;
        final List<JsonObject> templates = new ArrayList<>();
    }

    static final class Order {
        int id, menuId, schedId, cost, seats;
        String token, login, status = "NEW", tripDate, created, email, mobile, seatClassId;
        JsonObject tariff, trip, direction;
        JsonArray passengers;
        long reservedUntil;
        final List<JsonObject> tickets = new ArrayList<>();
    }

    static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Fail(int status, int code, String section, String message) {
            super(message);
            this.status = status;
            body.addProperty("errorSection", section);
            body.addProperty("errorCode", code);
            body.addProperty("message", message);       // CometaErrorA, OrderError
            body.addProperty("errorMessage", message);  // CometaErrorB, CometaErrorPayment
            body.addProperty("detail", section + ": " + message);
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public BackendStub() {
        this(Paths.get(System.getProperty("backend.data", "stubs/server/backend-data.json")));
    }

    public BackendStub(Path dataFile) {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend data file not found: " + dataFile.toAbsolutePath(), e);
        }
        for (JsonElement d : data.getAsJsonArray("menu")) indexMenu(d.getAsJsonObject(), null, d.getAsJsonObject().get("routeId").getAsInt());
        for (JsonElement t : data.getAsJsonArray("trips")) tripById.put(t.getAsJsonObject().get("schedId").getAsInt(), t.getAsJsonObject());
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonObject o = a.getAsJsonObject();
            Account acc = newAccount(str(o, "login"), str(o, "password"), str(o, "mobile"), bool(o, "spamAllowed"));
            acc.emailConfirmed = bool(o, "emailConfirmed");
            acc.mobileConfirmed = bool(o, "mobileConfirmed");
            for (JsonElement t : o.getAsJsonArray("templates")) acc.templates.add(template(t.getAsJsonObject(), nextTemplateId++));
        }
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            Account acc = accounts.get(str(o, "login").toLowerCase(Locale.ROOT));
            JsonArray passengers = new JsonArray();
            for (JsonElement p : o.getAsJsonArray("passenger")) {
                JsonObject passenger = new JsonObject();
                passenger.addProperty("subMenuId", num(p.getAsJsonObject(), "subMenuId"));
                passenger.add("personalInfo", acc.templates.get(num(p.getAsJsonObject(), "template")).deepCopy());
                passengers.add(passenger);
            }
            Order order = makeOrder(acc, num(o, "menuId"), num(o, "schedId"),
                    LocalDate.now().plusDays(num(o, "dayOffset")).toString(), acc.login, acc.mobile, passengers);
            reserve(order);
            if (bool(o, "paid")) markPaid(order.id);
        }
    }

    private void indexMenu(JsonObject item, JsonObject parent, int routeId) {
        Integer id = num(item, "menuId");
        if (id != null) {
            menuById.put(id, item);
            routeByMenuId.put(id, routeId);
            if (parent != null) parentById.put(id, parent);
        }
        if (item.has("items")) for (JsonElement c : item.getAsJsonArray("items")) indexMenu(c.getAsJsonObject(), item, routeId);
    }

    public BackendStub start() {
        return start(0);
    }

    public synchronized BackendStub start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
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

    /** What the payment gateway reports for a paid order: the order becomes PAID and its tickets are issued. */
    public synchronized void markPaid(int orderId) {
        expire();
        Order o = orders.get(orderId);
        if (o == null || !o.status.equals("RESERVED"))
            throw new IllegalStateException("order " + orderId + " is " + (o == null ? "unknown" : o.status));
        o.status = "PAID";
        JsonArray stops = o.trip.getAsJsonArray("stop");
        for (JsonElement p : o.passengers) {
            JsonObject sub = menuById.get(num(p.getAsJsonObject(), "subMenuId"));
            JsonObject t = new JsonObject();
            t.addProperty("printedId", o.id + "-" + (o.tickets.size() + 1));
            t.addProperty("depart", str(stops.get(0).getAsJsonObject(), "stopName"));
            t.addProperty("arrive", str(stops.get(stops.size() - 1).getAsJsonObject(), "stopName"));
            t.addProperty("tariff", str(o.tariff, "title") + ", " + str(sub, "title"));
            t.addProperty("tripDate", o.tripDate);
            t.addProperty("validUntil", o.tripDate);
            t.addProperty("ticketCode", String.format("%08d", random.nextInt(100_000_000)));
            t.addProperty("cost", num(sub, "price"));
            t.addProperty("ticketGuid", hex(16).toUpperCase(Locale.ROOT));
            t.addProperty("token", hex(12));
            t.addProperty("seatCount", seatsOf(sub));
            t.add("owner", p.getAsJsonObject().get("personalInfo"));
            o.tickets.add(t);
        }
    }

    /** Sets an order's status as the gateway would see it (e.g. "INPROGRESS"); returns the old one. */
    public synchronized String setOrderStatus(int orderId, String status) {
        Order o = orders.get(orderId);
        String old = o.status;
        o.status = status;
        return old;
    }

    /** The last order created for a login, or null. */
    public synchronized Integer lastOrderId(String login) {
        Integer id = null;
        for (Order o : orders.values()) if (o.login.equalsIgnoreCase(login)) id = o.id;
        return id;
    }

    public synchronized String orderStatus(int orderId) {
        Order o = orders.get(orderId);
        return o == null ? null : o.status;
    }

    public synchronized int freeSeats(int schedId, String date, String seatClassId) {
        return seatsLeft(tripById.get(schedId), date, seatClassId);
    }

    public synchronized String password(String login) {
        Account a = accounts.get(login.toLowerCase(Locale.ROOT));
        return a == null ? null : a.password;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            synchronized (this) {
                r = route(ex);
            }
        } catch (Fail f) {
            r = json(f.status, f.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = json(500, new Fail(500, 99, "server", String.valueOf(e)).body);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.bytes);
        }
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), method = ex.getRequestMethod();
        if (path.startsWith("/mobi-app/")) return mobiApp(decode(path.substring(10), false), method);
        if (!path.startsWith(SERVICE)) throw new Fail(404, 30, "server", "Not found: " + path);
        List<String> seg = new ArrayList<>();
        for (String s : path.substring(SERVICE.length()).split("/")) seg.add(decode(s, false));
        Map<String, String> query = form(ex.getRequestURI().getRawQuery(), false);
        Headers h = ex.getRequestHeaders();
        JsonObject body = body(ex.getRequestBody());
        expire();
        String name = seg.get(0);
        switch (method + " " + name) {
            case "POST checkVersion": return checkVersion(auth(h, false), arg(seg, 1));
            case "POST loginUser": return json(200, accountJson(login(auth(h, true))));
            case "POST createAccount": return createAccount(body);
            case "POST initiatePasswordRecovery": return recoverPassword(arg(seg, 1));
            case "POST extAuth": return extAuth(body);
            case "POST linkExtUser": return linkExtUser(auth(h, true), body);
            case "POST instaAccessToken": return instaAccessToken(body);
            case "POST instaLogOut": return json(200, new JsonObject());
            case "GET account": return json(200, accountJson(auth(h, true)));
            case "POST requestEmailConfirmation": return requestConfirmation(auth(h, true), arg(seg, 1), true);
            case "POST requestPhoneConfirmation": return requestConfirmation(auth(h, true), arg(seg, 1), false);
            case "POST confirmEmail": return confirm(auth(h, true), arg(seg, 1), true);
            case "POST confirmPhone": return confirm(auth(h, true), arg(seg, 1), false);
            case "POST editAccount": return editAccount(auth(h, true), body);
            case "GET menu": return menu(arg(seg, 1));
            case "GET routes": return routes();
            case "GET scheduleByRoute": return schedule(arg(seg, 1), intArg(seg, 2));
            case "GET freeSeats": return freeSeatsReply(arg(seg, 1), intArg(seg, 2), arg(seg, 3));
            case "GET documentTypes": auth(h, false); return documentTypes();
            case "POST listPersonalInfoDocumentTypes": auth(h, true); return documentTypes();
            case "GET personalDataTemplates": return templates(auth(h, true));
            case "POST addPersonalDataTemplate": return addTemplate(auth(h, true), body);
            case "POST editPersonalDataTemplate": return editTemplate(auth(h, true), body);
            case "DELETE deletePersonalDataTemplate": return deleteTemplate(auth(h, true), intArg(seg, 1));
            case "POST setDefaultPersonalDataTemplate": return setDefaultTemplate(auth(h, true), intArg(seg, 1));
            case "POST createOrder": return createOrder(auth(h, true), body);
            case "POST reserveOrder": return reserveOrder(order(auth(h, true), intArg(seg, 1), arg(seg, 2)));
            case "POST getFiscalParams": return fiscalParams(order(auth(h, true), intArg(seg, 1), arg(seg, 2)));
            case "GET orderHistory": return orderHistory(auth(h, true), Boolean.parseBoolean(arg(seg, 1)), intArg(seg, 2));
            case "POST orderTickets": return orderTickets(order(auth(h, true), intArg(seg, 1), null));
            case "GET ticket": return ticket(query);
            default: throw new Fail(404, 30, "server", "No such endpoint: " + method + " " + name);
        }
    }

    private static Reply json(int status, JsonElement e) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok() {
        return json(200, new JsonObject());
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Percent-decoding; a '+' is a space only in form bodies. */
    private static String decode(String s, boolean plusIsSpace) {
        return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String raw, boolean plusIsSpace) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i), plusIsSpace), i < 0 ? "" : decode(kv.substring(i + 1), plusIsSpace));
        }
        return m;
    }

    /** JSON body, or a form body (the app sends Content-Type: application/json on every request). */
    private static JsonObject body(InputStream in) throws IOException {
        String s = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        if (s.startsWith("{")) {
            try {
                return JsonParser.parseString(s).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, 20, "request", "Malformed JSON body");
            }
        }
        JsonObject o = new JsonObject();
        form(s, true).forEach(o::addProperty);
        return o;
    }

    private static String arg(List<String> seg, int i) {
        if (seg.size() <= i || seg.get(i).isEmpty()) throw new Fail(404, 30, "request", "Missing path parameter " + i);
        return seg.get(i);
    }

    private static int intArg(List<String> seg, int i) {
        try {
            return Integer.parseInt(arg(seg, i));
        } catch (NumberFormatException e) {
            throw new Fail(400, 20, "request", "Not a number: " + seg.get(i));
        }
    }

    // ---- JSON helpers: camelCase keys, with the snake_case form as fallback ----

    private static JsonElement get(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e == null) e = o.get(key.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT));
        return e == null || e.isJsonNull() ? null : e;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.getAsString();
    }

    private static Integer num(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.getAsInt();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.getAsBoolean();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String timestamp(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s, DateTimeFormatter.ISO_LOCAL_DATE);
        } catch (DateTimeParseException e) {
            throw new Fail(400, 20, "request", "Date must be yyyy-MM-dd: " + s);
        }
    }

    // ---- accounts ----

    private Account newAccount(String login, String password, String mobile, boolean spam) {
        Account a = new Account();
        a.login = login;
        a.password = password;
        a.mobile = mobile;
        a.spamAllowed = spam;
        a.userId = String.valueOf(nextUserId++);
        accounts.put(login.toLowerCase(Locale.ROOT), a);
        return a;
    }

    /** Authorization: Basic base64(login:password), standard or URL-safe alphabet. */
    private Account auth(Headers h, boolean required) {
        String v = h.getFirst("Authorization");
        if (blank(v)) {
            if (required) throw new Fail(403, 10, "auth", "Authorization required");
            return null;
        }
        String credentials;
        try {
            if (!v.startsWith("Basic ")) throw new IllegalArgumentException();
            String b64 = v.substring(6).trim().replace('-', '+').replace('_', '/');
            credentials = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail(403, 10, "auth", "Malformed Authorization header");
        }
        int i = credentials.indexOf(':');
        Account a = i < 0 ? null : accounts.get(credentials.substring(0, i).toLowerCase(Locale.ROOT));
        if (a == null || !a.password.equals(credentials.substring(i + 1)))
            throw new Fail(403, 10, "auth", "Wrong login or password");
        return a;
    }

    private Account login(Account a) {
        a.lastLoginTime = timestamp(System.currentTimeMillis());
        return a;
    }

    private static JsonObject accountJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("login", a.login);
        o.addProperty("mobile", a.mobile);
        o.addProperty("userId", a.userId);
        o.addProperty("emailConfirmed", a.emailConfirmed);
        o.addProperty("mobileConfirmed", a.mobileConfirmed);
        o.addProperty("lastLoginTime", a.lastLoginTime);
        o.addProperty("spamAllowed", a.spamAllowed);
        return o;
    }

    private Reply checkVersion(Account ignored, String version) {
        String[] p = version.split("::");
        JsonObject min = data.getAsJsonObject("minVersion");
        if (p.length != 2 || !min.has(p[0]) || !p[1].matches("\\d+(\\.\\d+)*"))
            throw new Fail(400, 20, "version", "Unknown app version: " + version);
        String[] have = p[1].split("\\."), need = str(min, p[0]).split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? Integer.parseInt(have[i]) : 0, b = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (a != b) {
                if (a < b) throw new Fail(400, 80, "version", "Please update the app to version " + str(min, p[0]) + " or newer");
                break;
            }
        }
        return ok();
    }

    private Reply createAccount(JsonObject b) {
        String login = str(b, "login"), password = str(b, "password"), mobile = str(b, "mobile");
        if (!isEmail(login)) throw new Fail(400, 20, "registration", "Invalid e-mail");
        if (blank(mobile)) throw new Fail(400, 20, "registration", "Phone number is required");
        if (password == null || password.length() < 8) throw new Fail(400, 20, "registration", "The password must be at least 8 characters long");
        if (accounts.containsKey(login.toLowerCase(Locale.ROOT))) throw new Fail(409, 40, "registration", "This e-mail is already registered");
        Account a = newAccount(login, password, mobile, bool(b, "spamAllowed"));
        JsonObject o = new JsonObject();
        o.addProperty("userId", a.userId);
        return json(200, o);
    }

    /** Sets a new password and "sends" it to the e-mail (see outbox). */
    private Reply recoverPassword(String email) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        if (a == null) throw new Fail(404, 30, "recovery", "No account with this e-mail");
        a.password = "Nw" + String.format("%06d", random.nextInt(1_000_000)) + "x";
        outbox.put(a.login, "Your new password: " + a.password);
        return ok();
    }

    private Reply extAuth(JsonObject b) {
        String uid = str(b, "code");
        if (blank(uid) || blank(str(b, "type"))) throw new Fail(400, 20, "extAuth", "External user id and token are required");
        String login = "ext$" + uid;
        Account a = accounts.get(login.toLowerCase(Locale.ROOT));
        if (a == null) a = newAccount(login, hex(16), null, false);
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("status", a.linkedEmail == null ? 1 : 0);
        o.addProperty("aeToken", a.password);
        o.addProperty("dateCreated", timestamp(now));
        o.addProperty("dateExpires", timestamp(now + 24 * 3600 * 1000L));
        o.addProperty("prefixedExtUid", "ext:" + uid);
        o.addProperty("email", a.linkedEmail);
        o.addProperty("mobile", a.mobile);
        return json(200, o);
    }

    private Reply linkExtUser(Account a, JsonObject b) {
        if (!isEmail(str(b, "email"))) throw new Fail(400, 20, "linkExtUser", "Invalid e-mail");
        a.linkedEmail = str(b, "email");
        if (!blank(str(b, "mobile"))) a.mobile = str(b, "mobile");
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        return json(200, o);
    }

    private Reply instaAccessToken(JsonObject b) {
        if (blank(str(b, "code")) || blank(str(b, "client_id"))) throw new Fail(400, 20, "insta", "client_id and code are required");
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(Math.abs(str(b, "code").hashCode())));
        user.addProperty("username", "user" + user.get("id").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("access_token", hex(20));
        o.add("user", user);
        return json(200, o);
    }

    private Reply requestConfirmation(Account a, String target, boolean email) {
        if (email && !isEmail(target)) throw new Fail(400, 20, "confirmation", "Invalid e-mail");
        if (!email && !target.replaceAll("\\D", "").matches("\\d{8,15}")) throw new Fail(400, 20, "confirmation", "Invalid phone number");
        Account other = accounts.get(target.toLowerCase(Locale.ROOT));
        if (email && other != null && other != a) throw new Fail(409, 40, "confirmation", "This e-mail is already registered");
        String code = String.format("%04d", random.nextInt(10_000)), token = hex(2);
        if (email) {
            a.pendingEmail = target;
            a.pendingEmailCode = token + code;
        } else {
            a.pendingMobile = target;
            a.pendingMobileCode = token + code;
        }
        confirmationCodes.put(target, code);
        lastConfirmationCode = code;
        outbox.put(target, "Confirmation code: " + code);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return json(200, o);
    }

    /** The app sends the token of the request followed by the typed code. */
    private Reply confirm(Account a, String code, boolean email) {
        String expected = email ? a.pendingEmailCode : a.pendingMobileCode;
        if (expected == null) throw new Fail(400, 60, "confirmation", "No confirmation was requested");
        if (!expected.equals(code)) throw new Fail(400, 60, "confirmation", "Wrong confirmation code");
        if (email) {
            accounts.remove(a.login.toLowerCase(Locale.ROOT));
            a.login = a.pendingEmail;
            accounts.put(a.login.toLowerCase(Locale.ROOT), a);
            a.emailConfirmed = true;
            a.pendingEmail = a.pendingEmailCode = null;
        } else {
            a.mobile = a.pendingMobile;
            a.mobileConfirmed = true;
            a.pendingMobile = a.pendingMobileCode = null;
        }
        return ok();
    }

    private Reply editAccount(Account a, JsonObject b) {
        String password = str(b, "newPassword");
        if (password != null && password.length() < 8) throw new Fail(400, 20, "account", "The password must be at least 8 characters long");
        if (password != null) a.password = password;
        if (get(b, "newSpamAllowed") != null) a.spamAllowed = bool(b, "newSpamAllowed");
        return ok();
    }

    // ---- menu, routes, schedule, seats ----

    private void checkGuId(String guId) {
        if (!guId.equals(str(data, "guId"))) throw new Fail(404, 30, "menu", "Unknown menu " + guId);
    }

    private Reply menu(String guId) {
        checkGuId(guId);
        JsonObject root = new JsonObject(), o = new JsonObject();
        root.add("items", data.getAsJsonArray("menu").deepCopy());
        o.add("rootItem", root);
        return json(200, o);
    }

    private Reply routes() {
        JsonObject o = new JsonObject();
        o.add("region", data.getAsJsonArray("regions").deepCopy());
        return json(200, o);
    }

    private boolean routeExists(int routeId) {
        for (JsonElement r : data.getAsJsonArray("regions"))
            for (JsonElement x : r.getAsJsonObject().getAsJsonArray("route")) if (num(x.getAsJsonObject(), "id") == routeId) return true;
        return false;
    }

    private List<JsonObject> tripsOn(int routeId, LocalDate d) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : tripById.values()) {
            String days = str(t, "days");
            if (num(t, "routeId") == routeId && (days == null || days.contains(String.valueOf(d.getDayOfWeek().getValue())))) list.add(t);
        }
        list.sort((a, b) -> firstStop(a, "departTime").compareTo(firstStop(b, "departTime")));
        return list;
    }

    private static String firstStop(JsonObject trip, String key) {
        return str(trip.getAsJsonArray("stop").get(0).getAsJsonObject(), key);
    }

    private static String lastStop(JsonObject trip, String key) {
        JsonArray s = trip.getAsJsonArray("stop");
        return str(s.get(s.size() - 1).getAsJsonObject(), key);
    }

    private Reply schedule(String date, int routeId) {
        LocalDate d = date(date);
        if (!routeExists(routeId)) throw new Fail(404, 30, "schedule", "Unknown route " + routeId);
        JsonArray trips = new JsonArray();
        for (JsonObject t : tripsOn(routeId, d)) {
            JsonObject o = t.deepCopy();
            o.remove("days");
            o.remove("seats");
            o.remove("routeId");
            o.addProperty("date", date);
            trips.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("trip", trips);
        return json(200, o);
    }

    private int seatsLeft(JsonObject trip, String date, String seatClassId) {
        String key = num(trip, "schedId") + "|" + date + "|" + seatClassId;
        Integer n = freeSeats.get(key);
        if (n == null) {
            JsonObject seats = trip.getAsJsonObject("seats");
            n = seats != null && seats.has(seatClassId) ? seats.get(seatClassId).getAsInt() : 0;
            freeSeats.put(key, n);
        }
        return n;
    }

    private void takeSeats(JsonObject trip, String date, String seatClassId, int n) {
        freeSeats.put(num(trip, "schedId") + "|" + date + "|" + seatClassId, seatsLeft(trip, date, seatClassId) - n);
    }

    /** A tariff is a menu item with a seat class and passenger sub-tariffs. */
    private JsonObject tariff(int menuId) {
        JsonObject t = menuById.get(menuId);
        if (t == null || str(t, "seatClassId") == null) throw new Fail(400, 20, "menu", "Unknown tariff " + menuId);
        return t;
    }

    private Reply freeSeatsReply(String guId, int menuId, String date) {
        checkGuId(guId);
        LocalDate d = date(date);
        JsonObject tariff = tariff(menuId);
        JsonArray trips = new JsonArray();
        for (JsonObject t : tripsOn(routeByMenuId.get(menuId), d)) {
            if (!bool(t, "actual")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("schedId", num(t, "schedId"));
            o.addProperty("departTime", firstStop(t, "departTime"));
            o.addProperty("arriveTime", lastStop(t, "arriveTime"));
            o.addProperty("seatCount", seatsLeft(t, date, str(tariff, "seatClassId")));
            o.addProperty("date", date);
            trips.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("trip", trips);
        return json(200, o);
    }

    private Reply documentTypes() {
        JsonObject o = new JsonObject();
        o.add("documentType", data.getAsJsonArray("documentTypes").deepCopy());
        o.addProperty("status", 0);
        return json(200, o);
    }

    private String docTypeName(String docTypeId) {
        for (JsonElement d : data.getAsJsonArray("documentTypes"))
            if (str(d.getAsJsonObject(), "docTypeId").equals(docTypeId)) return str(d.getAsJsonObject(), "docTypeName");
        return null;
    }

    // ---- personal data templates ----

    /** Checks a passenger's data and returns it with camelCase keys. */
    private JsonObject template(JsonObject e, Integer id) {
        if (e == null || blank(str(e, "surname")) || blank(str(e, "firstName")))
            throw new Fail(400, 20, "template", "Surname and initials are required");
        if (docTypeName(str(e, "docType")) == null) throw new Fail(400, 20, "template", "Unknown document type " + str(e, "docType"));
        if (blank(str(e, "docNumber"))) throw new Fail(400, 20, "template", "Document number is required");
        JsonObject t = new JsonObject();
        t.addProperty("templateId", id);
        t.addProperty("defaultFlag", bool(e, "defaultFlag"));
        for (String k : new String[]{"firstName", "middleName", "surname", "docType", "docNumber"}) t.addProperty(k, str(e, k));
        t.addProperty("docTypeName", docTypeName(str(e, "docType")));
        return t;
    }

    private static boolean sameData(JsonObject a, JsonObject b) {
        for (String k : new String[]{"firstName", "surname", "docType", "docNumber"})
            if (!String.valueOf(str(a, k)).equals(String.valueOf(str(b, k)))) return false;
        return true;
    }

    private static JsonObject templateOf(Account a, int id) {
        for (JsonObject t : a.templates) if (num(t, "templateId") == id) return t;
        throw new Fail(404, 30, "template", "No template " + id);
    }

    private static JsonObject idReply(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("templateId", id);
        return o;
    }

    private Reply templates(Account a) {
        JsonArray list = new JsonArray();
        a.templates.forEach(t -> list.add(t.deepCopy()));
        JsonObject o = new JsonObject();
        o.add("template", list);
        return json(200, o);
    }

    private Reply addTemplate(Account a, JsonObject b) {
        JsonObject t = template(get(b, "entry") == null ? null : b.getAsJsonObject("entry"), nextTemplateId);
        for (JsonObject x : a.templates) if (sameData(x, t)) throw new Fail(409, 40, "template", "Such a template already exists");
        nextTemplateId++;
        t.addProperty("defaultFlag", a.templates.isEmpty());
        a.templates.add(t);
        return json(200, idReply(num(t, "templateId")));
    }

    private Reply editTemplate(Account a, JsonObject b) {
        Integer id = num(b, "templateId");
        JsonObject old = templateOf(a, id == null ? -1 : id);
        JsonObject t = template(get(b, "entry") == null ? null : b.getAsJsonObject("entry"), id);
        for (JsonObject x : a.templates) if (x != old && sameData(x, t)) throw new Fail(409, 40, "template", "Such a template already exists");
        t.addProperty("defaultFlag", bool(old, "defaultFlag"));
        a.templates.set(a.templates.indexOf(old), t);
        return json(200, idReply(id));
    }

    private Reply deleteTemplate(Account a, int id) {
        a.templates.remove(templateOf(a, id));
        return json(200, idReply(id));
    }

    private Reply setDefaultTemplate(Account a, int id) {
        JsonObject t = templateOf(a, id);
        a.templates.forEach(x -> x.addProperty("defaultFlag", x == t));
        JsonObject o = accountJson(a);
        o.addProperty("status", 0);
        return json(200, o);
    }

    // ---- orders ----

    private int seatsOf(JsonObject sub) {
        Integer n = num(sub, "seatsInTicket");
        return n == null ? 1 : n;
    }

    private Order makeOrder(Account a, int menuId, int schedId, String date, String email, String mobile, JsonArray passengers) {
        Order o = new Order();
        o.id = nextOrderId++;
        o.token = hex(16);
        o.login = a.login;
        o.menuId = menuId;
        o.tariff = tariff(menuId);
        o.direction = parentById.get(menuId);
        o.seatClassId = str(o.tariff, "seatClassId");
        o.schedId = schedId;
        o.trip = tripById.get(schedId);
        o.tripDate = date;
        o.created = timestamp(System.currentTimeMillis());
        o.email = email;
        o.mobile = mobile;
        o.passengers = new JsonArray();
        for (JsonElement p : passengers) {
            JsonObject po = p.getAsJsonObject();
            JsonObject sub = menuById.get(num(po, "subMenuId"));
            JsonObject x = new JsonObject();
            x.addProperty("subMenuId", num(po, "subMenuId"));
            x.add("personalInfo", get(po, "personalInfo"));
            o.passengers.add(x);
            o.cost += num(sub, "price");
            o.seats += seatsOf(sub);
        }
        orders.put(o.id, o);
        return o;
    }

    private Reply createOrder(Account a, JsonObject b) {
        if (blank(str(b, "guid"))) throw new Fail(400, 20, "order", "guid is required");
        checkGuId(str(b, "guid"));
        Integer menuId = num(b, "menuId"), schedId = num(b, "schedId");
        JsonObject tariff = tariff(menuId == null ? -1 : menuId);
        String date = str(b, "tripDate");
        LocalDate d = date(date);
        JsonObject trip = schedId == null ? null : tripById.get(schedId);
        if (trip == null || !tripsOn(routeByMenuId.get(menuId), d).contains(trip) || !bool(trip, "actual"))
            throw new Fail(400, 20, "order", "No such trip on " + date);
        long days = ChronoUnit.DAYS.between(LocalDate.now(), d);
        int min = num(tariff, "minPresaleDays") == null ? 0 : num(tariff, "minPresaleDays");
        int max = num(tariff, "maxPresaleDays") == null ? 30 : num(tariff, "maxPresaleDays");
        if (days < min || days > min + max - 1) throw new Fail(400, 20, "order", "Tickets for " + date + " are not on sale");
        if (!isEmail(str(b, "email"))) throw new Fail(400, 20, "order", "Invalid e-mail");
        JsonArray passengers = get(b, "passenger") == null ? new JsonArray() : b.getAsJsonArray("passenger");
        Integer maxTickets = num(tariff, "maxTickets");
        if (passengers.size() == 0) throw new Fail(400, 20, "order", "No passengers");
        if (maxTickets != null && passengers.size() > maxTickets) throw new Fail(400, 20, "order", "At most " + maxTickets + " tickets per order");
        for (JsonElement p : passengers) {
            JsonObject po = p.getAsJsonObject();
            Integer sub = num(po, "subMenuId");
            if (sub == null || parentById.get(sub) != tariff) throw new Fail(400, 20, "order", "Tariff " + sub + " is not part of " + menuId);
            JsonElement info = get(po, "personalInfo");
            po.add("personalInfo", template(info == null ? null : info.getAsJsonObject(), null));
        }
        Order o = makeOrder(a, menuId, schedId, date, str(b, "email"), str(b, "mobile"), passengers);
        JsonObject r = new JsonObject();
        r.addProperty("orderId", o.id);
        r.addProperty("token", o.token);
        return json(200, r);
    }

    /** The caller's order; the token is checked when given. */
    private Order order(Account a, int orderId, String token) {
        Order o = orders.get(orderId);
        if (o == null || !o.login.equalsIgnoreCase(a.login) || (token != null && !token.equals(o.token)))
            throw new Fail(404, 30, "order", "Order " + orderId + " not found");
        return o;
    }

    private void reserve(Order o) {
        int left = seatsLeft(o.trip, o.tripDate, o.seatClassId);
        if (left < o.seats) throw new Fail(409, 50, "order", left == 0 ? "No free seats left" : "Only " + left + " free seats left");
        takeSeats(o.trip, o.tripDate, o.seatClassId, o.seats);
        o.status = "RESERVED";
        o.reservedUntil = System.currentTimeMillis() + reservationMillis;
    }

    /** Reservations not paid in time are cancelled and their seats freed. */
    private void expire() {
        long now = System.currentTimeMillis();
        for (Order o : orders.values())
            if (o.status.equals("RESERVED") && o.reservedUntil < now) {
                o.status = "CANCELLED";
                takeSeats(o.trip, o.tripDate, o.seatClassId, -o.seats);
            }
    }

    private Reply reserveOrder(Order o) {
        if (o.status.equals("NEW")) reserve(o);
        else if (!o.status.equals("RESERVED"))
            throw new Fail(409, 70, "order", o.status.equals("PAID") ? "The order is already paid" : "The reservation has expired");
        JsonObject r = new JsonObject();
        r.addProperty("cost", o.cost);
        r.addProperty("reservedUntil", timestamp(o.reservedUntil));
        return json(200, r);
    }

    private static JsonObject param(String name, Object value) {
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("value", String.valueOf(value));
        return p;
    }

    private Reply fiscalParams(Order o) {
        JsonArray common = new JsonArray(), items = new JsonArray();
        common.add(param("email", o.email));
        common.add(param("phone", o.mobile));
        common.add(param("orderId", o.id));
        common.add(param("taxSystem", "osn"));
        for (JsonElement p : o.passengers) {
            JsonObject sub = menuById.get(num(p.getAsJsonObject(), "subMenuId")), item = new JsonObject();
            JsonArray ip = new JsonArray();
            ip.add(param("name", str(o.tariff, "title") + ", " + str(sub, "title")));
            ip.add(param("price", num(sub, "price")));
            ip.add(param("quantity", 1));
            ip.add(param("vat", "none"));
            item.add("itemParams", ip);
            items.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("commonParams", common);
        r.add("items", items);
        return json(200, r);
    }

    /** Active orders are reserved or paid ones; cancelled and never reserved ones are not. Newest first. */
    private Reply orderHistory(Account a, boolean active, int orderId) {
        JsonArray list = new JsonArray();
        List<Order> mine = new ArrayList<>(orders.values());
        java.util.Collections.reverse(mine);
        for (Order o : mine) {
            boolean isActive = o.status.equals("RESERVED") || o.status.equals("PAID") || o.status.equals("INPROGRESS");
            if (!o.login.equalsIgnoreCase(a.login) || isActive != active || (orderId != 0 && o.id != orderId)) continue;
            JsonObject s = new JsonObject();
            s.addProperty("orderId", o.id);
            s.addProperty("date", o.created);
            s.addProperty("tripDate", o.tripDate);
            s.addProperty("cost", o.cost);
            s.addProperty("status", o.status);
            s.addProperty("menuId", o.menuId);
            s.addProperty("templateName", str(o.direction, "title"));
            s.addProperty("departId", num(o.trip.getAsJsonArray("stop").get(0).getAsJsonObject(), "stopId"));
            JsonArray stops = o.trip.getAsJsonArray("stop");
            s.addProperty("arriveId", num(stops.get(stops.size() - 1).getAsJsonObject(), "stopId"));
            s.addProperty("depart", firstStop(o.trip, "stopName"));
            s.addProperty("arrive", lastStop(o.trip, "stopName"));
            s.addProperty("tariffName", str(o.tariff, "title"));
            s.addProperty("ticketCount", o.passengers.size());
            s.addProperty("departTime", firstStop(o.trip, "departTime"));
            s.addProperty("arriveTime", lastStop(o.trip, "arriveTime"));
            list.add(s);
        }
        JsonObject r = new JsonObject();
        r.add("order", list);
        return json(200, r);
    }

    private String ticketUrl(String type, Order o, JsonObject t) {
        return getBaseUrl() + SERVICE.substring(1) + "ticket?type=" + type + "&oid=" + o.id + "&token=" + str(t, "token") + "&guid=" + str(t, "ticketGuid");
    }

    private Reply orderTickets(Order o) {
        if (!o.status.equals("PAID")) throw new Fail(409, 70, "order", "The order is not paid");
        JsonArray list = new JsonArray();
        for (JsonObject t : o.tickets) {
            JsonObject x = t.deepCopy();
            x.remove("owner");
            x.addProperty("url", ticketUrl("ahtml", o, t));
            list.add(x);
        }
        JsonObject r = new JsonObject();
        r.add("ticket", list);
        return json(200, r);
    }

    /** ticket?type=qr|ahtml|passbook&oid=&token=&guid= */
    private Reply ticket(Map<String, String> q) {
        Order o = null;
        try {
            o = orders.get(Integer.parseInt(q.getOrDefault("oid", "")));
        } catch (NumberFormatException ignored) {
        }
        JsonObject t = null;
        if (o != null) for (JsonObject x : o.tickets)
            if (str(x, "ticketGuid").equals(q.get("guid")) && str(x, "token").equals(q.get("token"))) t = x;
        if (t == null) throw new Fail(404, 30, "ticket", "Ticket not found");
        String qr = "TICKET:" + str(t, "printedId") + ":" + str(t, "ticketCode");
        switch (q.getOrDefault("type", "")) {
            case "qr":
                return new Reply(200, "image/png", Images.qrPng(qr, 300));
            case "ahtml":
            case "html":
                JsonObject owner = t.getAsJsonObject("owner");
                return html("Билет " + str(t, "printedId"),
                        "<p>Заказ " + o.id + "</p><p>" + str(t, "depart") + " — " + str(t, "arrive") + "</p>"
                        + "<p>Дата: " + str(t, "tripDate") + ", отправление " + firstStop(o.trip, "departTime") + "</p>"
                        + "<p>Тариф: " + str(t, "tariff") + ", " + str(t, "cost") + " руб.</p>"
                        + "<p>Пассажир: " + str(owner, "surname") + " " + str(owner, "firstName") + "</p>"
                        + "<p>Код билета: <b>" + str(t, "ticketCode") + "</b></p>"
                        + "<img alt=\"QR\" src=\"" + ticketUrl("qr", o, t) + "\"/>");
            case "passbook":
                return new Reply(200, "application/vnd.apple.pkpass", Images.passbook(str(t, "printedId"), qr,
                        str(t, "depart") + " — " + str(t, "arrive") + ", " + str(t, "tripDate")));
            default:
                throw new Fail(400, 20, "ticket", "Unknown type " + q.get("type"));
        }
    }

    // ---- static files under /mobi-app/ ----

    private Reply mobiApp(String file, String method) {
        if (!method.equals("GET")) throw new Fail(405, 20, "static", "GET only");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*)_([a-z]{2})\\.(json|html)").matcher(file);
        if (file.startsWith("sms/flags/") && data.getAsJsonObject("flags").has(file.substring(10)))
            return new Reply(200, "image/png", Images.solidPng(str(data.getAsJsonObject("flags"), file.substring(10)), 32, 22));
        String loc = m.matches() ? m.group(2) : null;
        boolean known = false;
        for (JsonElement l : data.getAsJsonArray("locales")) known |= l.getAsString().equals(loc);
        if (!known) throw new Fail(404, 30, "static", "Not found: " + file);
        String name = m.group(1);
        if (name.equals("sms/countries") && m.group(3).equals("json")) {
            JsonArray list = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("countries")) {
                JsonObject x = c.getAsJsonObject().deepCopy();
                x.addProperty("country", str(x.getAsJsonObject("country"), loc));
                list.add(x);
            }
            JsonObject r = new JsonObject();
            r.add("countries", list);
            return json(200, r);
        }
        if (name.equals("alert") && m.group(3).equals("json")) {
            JsonArray list = new JsonArray();
            DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            for (JsonElement e : data.getAsJsonArray("alerts")) {
                JsonObject a = e.getAsJsonObject(), x = new JsonObject();
                x.add("alert_id", a.get("alert_id"));
                x.add("route_id", a.get("route_id"));
                x.addProperty("date_start", LocalDate.now().plusDays(num(a, "fromDay")).format(f));
                x.addProperty("date_finish", LocalDate.now().plusDays(num(a, "toDay")).format(f));
                x.addProperty("title", str(a.getAsJsonObject("title"), loc));
                x.addProperty("message", str(a.getAsJsonObject("message"), loc));
                list.add(x);
            }
            JsonObject r = new JsonObject();
            r.add("alerts", list);
            return json(200, r);
        }
        if (m.group(3).equals("html") && name.equals("tariffs")) return tariffsPage(loc);
        JsonObject pages = data.getAsJsonObject("pages");
        if (m.group(3).equals("html") && pages.has(name)) {
            JsonArray p = pages.getAsJsonObject(name).getAsJsonArray(loc);
            return html(p.get(0).getAsString(), p.get(1).getAsString());
        }
        throw new Fail(404, 30, "static", "Not found: " + file);
    }

    /** The price table, made from the menu. */
    private Reply tariffsPage(String loc) {
        boolean ru = loc.equals("ru");
        StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>" + (ru ? "Направление" : "Direction") + "</th><th>"
                + (ru ? "Тариф" : "Tariff") + "</th><th>" + (ru ? "Билет" : "Ticket") + "</th><th>" + (ru ? "Цена, руб." : "Price, RUB") + "</th></tr>");
        for (JsonElement d : data.getAsJsonArray("menu"))
            for (JsonElement t : d.getAsJsonObject().getAsJsonArray("items"))
                for (JsonElement s : t.getAsJsonObject().getAsJsonArray("items"))
                    sb.append("<tr><td>").append(str(d.getAsJsonObject(), "title")).append("</td><td>").append(str(t.getAsJsonObject(), "title"))
                            .append("</td><td>").append(str(s.getAsJsonObject(), "title")).append("</td><td>")
                            .append(num(s.getAsJsonObject(), "price")).append("</td></tr>");
        return html(ru ? "Тарифы" : "Tariffs", sb.append("</table>").toString());
    }

    /** Starts the stand-in (port from the first argument, else an ephemeral one) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        BackendStub stub = new BackendStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening at " + stub.getBaseUrl());
        Thread.currentThread().join();
    }
}
