// Stand-in for the app's backend: the REST service under /rocket-api-mps/client/service/ and the static
// files under /mobi-app/, served on 127.0.0.1 for the tests and the start command. Data: stubs/server/backend-data.json.
package stubs.backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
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
    private final Map<Integer, JsonObject> menuById = new HashMap<>(), parentById = new HashMap<>(), tripById = new HashMap<>();
    private final Map<Integer, Integer> routeByMenuId = new HashMap<>();
    private final Map<String, Integer> freeSeats = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextOrderId = 1001, nextTemplateId = 1, nextUserId = 1;
    private HttpServer server;

    static final class Account {
        String login, password, mobile, userId, lastLoginTime, linkedEmail;
        boolean spamAllowed, emailConfirmed, mobileConfirmed;
        /** Confirmation requested, by e-mail (true) or phone (false): target, then the code expected. */
        final Map<Boolean, String[]> pending = new HashMap<>();
        final List<JsonObject> templates = new ArrayList<>();
    }

    static final class Order {
        int id, menuId, schedId, cost, seats;
        String token, login, status = "NEW", tripDate, created, email, mobile, seatClassId;
        JsonObject tariff, trip, direction;
        JsonArray passengers = new JsonArray();
        long reservedUntil;
        final List<JsonObject> tickets = new ArrayList<>();
    }

    /** An error reply; message is read by CometaErrorA and OrderError, errorMessage by CometaErrorB and CometaErrorPayment. */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            body = obj("errorCode", code, "message", message, "errorMessage", message);
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int s, String t, byte[] b) {
            status = s;
            type = t;
            bytes = b;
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
        for (JsonObject d : list("menu")) indexMenu(d, null, num(d, "routeId"));
        for (JsonObject t : list("trips")) {
            JsonArray stops = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("stop")) {
                JsonArray x = e.getAsJsonArray();
                stops.add(obj("stopId", x.get(0), "stopName", data.getAsJsonObject("stops").get(x.get(0).getAsString()),
                        "departTime", x.get(2), "arriveTime", x.get(1), "serialNum", stops.size() + 1));
            }
            t.add("stop", stops);
            tripById.put(num(t, "schedId"), t);
        }
        for (JsonObject o : list("accounts")) {
            Account a = newAccount(str(o, "login"), str(o, "password"), str(o, "mobile"), bool(o, "spamAllowed"));
            a.emailConfirmed = bool(o, "emailConfirmed");
            a.mobileConfirmed = bool(o, "mobileConfirmed");
            for (JsonElement t : o.getAsJsonArray("templates")) a.templates.add(template(t.getAsJsonObject(), nextTemplateId++));
        }
        for (JsonObject o : list("orders")) {
            Account a = accounts.get(key(str(o, "login")));
            JsonArray passengers = new JsonArray();
            for (JsonElement p : o.getAsJsonArray("passenger"))
                passengers.add(obj("subMenuId", num(p.getAsJsonObject(), "subMenuId"),
                        "personalInfo", a.templates.get(num(p.getAsJsonObject(), "template")).deepCopy()));
            Order order = makeOrder(a, num(o, "menuId"), num(o, "schedId"), LocalDate.now().plusDays(num(o, "dayOffset")).toString(),
                    a.login, a.mobile, passengers);
            reserve(order);
            if (bool(o, "paid")) markPaid(order.id);
        }
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) l.add(e.getAsJsonObject());
        return l;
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

    /** What the payment gateway reports for a paid order: the reserved order becomes PAID and its tickets are issued. */
    public synchronized void markPaid(int orderId) {
        expire();
        Order o = orders.get(orderId);
        if (o == null || !o.status.equals("RESERVED")) throw new IllegalStateException("order " + orderId + " is " + (o == null ? "unknown" : o.status));
        o.status = "PAID";
        for (JsonElement p : o.passengers) {
            JsonObject sub = menuById.get(num(p.getAsJsonObject(), "subMenuId"));
            o.tickets.add(obj("printedId", o.id + "-" + (o.tickets.size() + 1), "depart", stop(o.trip, 0, "stopName"),
                    "arrive", stop(o.trip, -1, "stopName"), "tariff", str(o.tariff, "title") + ", " + str(sub, "title"),
                    "tripDate", o.tripDate, "validUntil", o.tripDate, "ticketCode", String.format("%08d", random.nextInt(100_000_000)),
                    "cost", num(sub, "price"), "ticketGuid", hex(16).toUpperCase(Locale.ROOT), "token", hex(12),
                    "seatCount", seatsOf(sub), "owner", p.getAsJsonObject().get("personalInfo")));
        }
    }

    /** Sets an order's status (e.g. "INPROGRESS" while a payment runs); returns the old one. */
    public synchronized String setOrderStatus(int orderId, String status) {
        String old = orders.get(orderId).status;
        orders.get(orderId).status = status;
        return old;
    }

    /** The last order created for a login, or null. */
    public synchronized Integer lastOrderId(String login) {
        Integer id = null;
        for (Order o : orders.values()) if (o.login.equalsIgnoreCase(login)) id = o.id;
        return id;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            synchronized (this) {
                r = route(ex);
            }
        } catch (Fail f) {
            String path = ex.getRequestURI().getPath();
            f.body.addProperty("errorSection", path.startsWith(SERVICE) ? path.substring(SERVICE.length()).split("/")[0] : path);
            r = json(f.status, f.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = json(500, new Fail(500, 99, String.valueOf(e)).body);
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
        if (path.startsWith("/mobi-app/") && method.equals("GET")) return mobiApp(decode(path.substring(10), false));
        if (!path.startsWith(SERVICE)) throw new Fail(404, 30, "Not found: " + path);
        List<String> seg = new ArrayList<>();
        for (String s : path.substring(SERVICE.length()).split("/")) seg.add(decode(s, false));
        Headers h = ex.getRequestHeaders();
        JsonObject body = body(ex.getRequestBody());
        expire();
        switch (method + " " + seg.get(0)) {
            case "POST checkVersion": return checkVersion(auth(h, false), arg(seg, 1));
            case "POST loginUser": return json(200, accountJson(login(auth(h, true))));
            case "POST createAccount": return createAccount(body);
            case "POST initiatePasswordRecovery": return recoverPassword(arg(seg, 1));
            case "POST extAuth": return extAuth(body);
            case "POST linkExtUser": return linkExtUser(auth(h, true), body);
            case "POST instaAccessToken": return instaAccessToken(body);
            case "POST instaLogOut": return ok();
            case "GET account": return json(200, accountJson(auth(h, true)));
            case "POST requestEmailConfirmation": return requestConfirmation(auth(h, true), arg(seg, 1), true);
            case "POST requestPhoneConfirmation": return requestConfirmation(auth(h, true), arg(seg, 1), false);
            case "POST confirmEmail": return confirm(auth(h, true), arg(seg, 1), true);
            case "POST confirmPhone": return confirm(auth(h, true), arg(seg, 1), false);
            case "POST editAccount": return editAccount(auth(h, true), body);
            case "GET menu": return menu(arg(seg, 1));
            case "GET routes": return json(200, obj("region", data.getAsJsonArray("regions")));
            case "GET scheduleByRoute": return schedule(arg(seg, 1), intArg(seg, 2));
            case "GET freeSeats": return freeSeatsReply(arg(seg, 1), intArg(seg, 2), arg(seg, 3));
            case "GET documentTypes": auth(h, false); return documentTypes();
            case "POST listPersonalInfoDocumentTypes": auth(h, true); return documentTypes();
            case "GET personalDataTemplates": return json(200, obj("template", GSON.toJsonTree(auth(h, true).templates)));
            case "POST addPersonalDataTemplate": return addTemplate(auth(h, true), body);
            case "POST editPersonalDataTemplate": return editTemplate(auth(h, true), body);
            case "DELETE deletePersonalDataTemplate": return deleteTemplate(auth(h, true), intArg(seg, 1));
            case "POST setDefaultPersonalDataTemplate": return setDefaultTemplate(auth(h, true), intArg(seg, 1));
            case "POST createOrder": return createOrder(auth(h, true), body);
            case "POST reserveOrder": return reserveOrder(order(auth(h, true), intArg(seg, 1), arg(seg, 2)));
            case "POST getFiscalParams": return fiscalParams(order(auth(h, true), intArg(seg, 1), arg(seg, 2)));
            case "GET orderHistory": return orderHistory(auth(h, true), Boolean.parseBoolean(arg(seg, 1)), intArg(seg, 2));
            case "POST orderTickets": return orderTickets(order(auth(h, true), intArg(seg, 1), null));
            case "GET ticket": return ticket(form(ex.getRequestURI().getRawQuery(), false));
            default: throw new Fail(404, 30, "No such endpoint: " + method + " " + seg.get(0));
        }
    }

    private static Reply json(int status, JsonElement e) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok() {
        return json(200, new JsonObject());
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Percent-decoding; a '+' is a space only in form bodies. */
    private static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Fail(400, 20, "Bad URL encoding: " + s);
        }
    }

    private static Map<String, String> form(String raw, boolean plusIsSpace) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i), plusIsSpace), i < 0 ? "" : decode(kv.substring(i + 1), plusIsSpace));
        }
        return m;
    }

    /** A JSON body, or a form body (the app sends Content-Type: application/json on every request). */
    private static JsonObject body(InputStream in) throws IOException {
        Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String s = sc.hasNext() ? sc.next().trim() : "";
        JsonObject o = new JsonObject();
        if (!s.startsWith("{")) form(s, true).forEach(o::addProperty);
        else try {
            o = JsonParser.parseString(s).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, 20, "Malformed JSON body");
        }
        return o;
    }

    private static String arg(List<String> seg, int i) {
        if (seg.size() <= i || seg.get(i).isEmpty()) throw new Fail(404, 30, "Missing path parameter " + i);
        return seg.get(i);
    }

    private static int intArg(List<String> seg, int i) {
        try {
            return Integer.parseInt(arg(seg, i));
        } catch (NumberFormatException e) {
            throw new Fail(400, 20, "Not a number: " + seg.get(i));
        }
    }

    // ---- JSON helpers: camelCase keys, with the snake_case form as fallback ----

    /** A JSON object from key, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? ((JsonElement) v).deepCopy() : v instanceof Number
                    ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonElement get(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.has(key) ? o.get(key) : o.get(key.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT));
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

    private static String key(String login) {
        return login.toLowerCase(Locale.ROOT);
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    /** The form the app parses (PrefUtils.toMillis). */
    private static String timestamp(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (RuntimeException e) {
            throw new Fail(400, 20, "Date must be yyyy-MM-dd: " + s);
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
        accounts.put(key(login), a);
        return a;
    }

    /** Authorization: Basic base64(login:password), standard alphabet. */
    private Account auth(Headers h, boolean required) {
        String v = h.getFirst("Authorization");
        if (blank(v)) {
            if (required) throw new Fail(403, 10, "Authorization required");
            return null;
        }
        String credentials = "";
        try {
            if (v.startsWith("Basic ")) credentials = new String(Base64.getDecoder().decode(v.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
        }
        int i = credentials.indexOf(':');
        Account a = i < 0 ? null : accounts.get(key(credentials.substring(0, i)));
        if (a == null || !a.password.equals(credentials.substring(i + 1))) throw new Fail(403, 10, "Wrong login or password");
        return a;
    }

    private static Account login(Account a) {
        a.lastLoginTime = timestamp(System.currentTimeMillis());
        return a;
    }

    private static JsonObject accountJson(Account a) {
        return obj("login", a.login, "mobile", a.mobile, "userId", a.userId, "emailConfirmed", a.emailConfirmed,
                "mobileConfirmed", a.mobileConfirmed, "lastLoginTime", a.lastLoginTime, "spamAllowed", a.spamAllowed);
    }

    /** version is "platform::x.y.z", checked against minVersion of the data file. */
    private Reply checkVersion(Account ignored, String version) {
        String[] p = version.split("::");
        String min = p.length == 2 && p[1].matches("\\d{1,4}(\\.\\d{1,4}){0,2}") ? str(data.getAsJsonObject("minVersion"), p[0]) : null;
        if (min == null) throw new Fail(400, 20, "Unknown app version: " + version);
        if (ver(p[1]) < ver(min)) throw new Fail(400, 80, "Please update the app to version " + min + " or newer");
        return ok();
    }

    private static long ver(String v) {
        String[] x = (v + ".0.0").split("\\.");
        return Long.parseLong(x[0]) * 100_000_000 + Long.parseLong(x[1]) * 10_000 + Long.parseLong(x[2]);
    }

    private Reply createAccount(JsonObject b) {
        String login = str(b, "login"), password = str(b, "password"), mobile = str(b, "mobile");
        if (!isEmail(login)) throw new Fail(400, 20, "Invalid e-mail");
        if (blank(mobile)) throw new Fail(400, 20, "Phone number is required");
        checkPassword(password);
        if (accounts.containsKey(key(login))) throw new Fail(409, 40, "This e-mail is already registered");
        return json(200, obj("userId", newAccount(login, password, mobile, bool(b, "spamAllowed")).userId));
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 8) throw new Fail(400, 20, "The password must be at least 8 characters long");
    }

    /** Sets a new password and "sends" it to the e-mail (see outbox). */
    private Reply recoverPassword(String email) {
        Account a = accounts.get(key(email));
        if (a == null) throw new Fail(404, 30, "No account with this e-mail");
        a.password = "Nw" + String.format("%06d", random.nextInt(1_000_000)) + "x";
        outbox.put(a.login, "Your new password: " + a.password);
        return ok();
    }

    /** Social login: the account ext$<uid> has the aeToken as its password; status 1 until an e-mail is linked. */
    private Reply extAuth(JsonObject b) {
        String uid = str(b, "code");
        if (blank(uid) || blank(str(b, "type"))) throw new Fail(400, 20, "External user id and token are required");
        Account a = accounts.containsKey(key("ext$" + uid)) ? accounts.get(key("ext$" + uid)) : newAccount("ext$" + uid, hex(16), null, false);
        return json(200, obj("status", a.linkedEmail == null ? 1 : 0, "aeToken", a.password, "dateExpires", timestamp(System.currentTimeMillis() + 86_400_000L),
                "prefixedExtUid", "ext:" + uid, "email", a.linkedEmail, "mobile", a.mobile));
    }

    private Reply linkExtUser(Account a, JsonObject b) {
        if (!isEmail(str(b, "email"))) throw new Fail(400, 20, "Invalid e-mail");
        a.linkedEmail = str(b, "email");
        if (!blank(str(b, "mobile"))) a.mobile = str(b, "mobile");
        return json(200, obj("status", 0));
    }

    private Reply instaAccessToken(JsonObject b) {
        if (blank(str(b, "code")) || blank(str(b, "client_id"))) throw new Fail(400, 20, "client_id and code are required");
        String id = String.valueOf(Math.abs(str(b, "code").hashCode()));
        return json(200, obj("access_token", hex(20), "user", obj("id", id, "username", "user" + id)));
    }

    /** "Sends" a code to the target and answers a token; the app then sends token + typed code. */
    private Reply requestConfirmation(Account a, String target, boolean email) {
        if (email ? !isEmail(target) : !target.replaceAll("\\D", "").matches("\\d{8,15}"))
            throw new Fail(400, 20, email ? "Invalid e-mail" : "Invalid phone number");
        if (email && accounts.containsKey(key(target)) && accounts.get(key(target)) != a) throw new Fail(409, 40, "This e-mail is already registered");
        String code = String.format("%04d", random.nextInt(10_000)), token = hex(2);
        a.pending.put(email, new String[]{target, token + code});
        confirmationCodes.put(target, code);
        lastConfirmationCode = code;
        outbox.put(target, "Confirmation code: " + code);
        return json(200, obj("token", token));
    }

    /** A confirmed e-mail becomes the account's login. */
    private Reply confirm(Account a, String code, boolean email) {
        String[] p = a.pending.get(email);
        if (p == null) throw new Fail(400, 60, "No confirmation was requested");
        if (!p[1].equals(code)) throw new Fail(400, 60, "Wrong confirmation code");
        a.pending.remove(email);
        if (email) {
            accounts.remove(key(a.login));
            accounts.put(key(a.login = p[0]), a);
            a.emailConfirmed = true;
        } else {
            a.mobile = p[0];
            a.mobileConfirmed = true;
        }
        return ok();
    }

    private Reply editAccount(Account a, JsonObject b) {
        if (get(b, "newPassword") != null) checkPassword(str(b, "newPassword"));
        if (get(b, "newPassword") != null) a.password = str(b, "newPassword");
        if (get(b, "newSpamAllowed") != null) a.spamAllowed = bool(b, "newSpamAllowed");
        return ok();
    }

    // ---- menu, schedule, seats ----

    private void checkGuId(String guId) {
        if (!data.get("guId").getAsString().equals(guId)) throw new Fail(404, 30, "Unknown menu " + guId);
    }

    private Reply menu(String guId) {
        checkGuId(guId);
        return json(200, obj("rootItem", obj("items", data.getAsJsonArray("menu"))));
    }

    /** The route's trips that run on that weekday, by departure time. */
    private List<JsonObject> tripsOn(int routeId, LocalDate d) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : tripById.values())
            if (num(t, "routeId") == routeId && (!t.has("days") || str(t, "days").contains("" + d.getDayOfWeek().getValue()))) l.add(t);
        l.sort(Comparator.comparing(t -> stop(t, 0, "departTime")));
        return l;
    }

    /** A field of the trip's stop i; -1 is the last stop. */
    private static String stop(JsonObject trip, int i, String key) {
        JsonArray s = trip.getAsJsonArray("stop");
        return str(s.get(i < 0 ? s.size() + i : i).getAsJsonObject(), key);
    }

    private Reply schedule(String date, int routeId) {
        LocalDate d = date(date);
        boolean known = false;
        for (JsonObject r : list("regions")) for (JsonElement x : r.getAsJsonArray("route")) known |= num(x.getAsJsonObject(), "id") == routeId;
        if (!known) throw new Fail(404, 30, "Unknown route " + routeId);
        JsonArray trips = new JsonArray();
        for (JsonObject t : tripsOn(routeId, d)) {
            JsonObject o = t.deepCopy();
            for (String k : new String[]{"days", "seats", "routeId"}) o.remove(k);
            o.addProperty("date", date);
            trips.add(o);
        }
        return json(200, obj("trip", trips));
    }

    private int seatsLeft(JsonObject trip, String date, String seatClassId) {
        JsonObject seats = trip.getAsJsonObject("seats");
        return freeSeats.computeIfAbsent(num(trip, "schedId") + "|" + date + "|" + seatClassId,
                k -> seats != null && seats.has(seatClassId) ? seats.get(seatClassId).getAsInt() : 0);
    }

    private void takeSeats(Order o, int n) {
        freeSeats.put(o.schedId + "|" + o.tripDate + "|" + o.seatClassId, seatsLeft(o.trip, o.tripDate, o.seatClassId) - n);
    }

    /** A tariff is a menu item with a seat class and passenger sub-tariffs. */
    private JsonObject tariff(Integer menuId) {
        JsonObject t = menuById.get(menuId);
        if (t == null || !t.has("seatClassId")) throw new Fail(400, 20, "Unknown tariff " + menuId);
        return t;
    }

    private Reply freeSeatsReply(String guId, int menuId, String date) {
        checkGuId(guId);
        JsonObject tariff = tariff(menuId);
        JsonArray trips = new JsonArray();
        for (JsonObject t : tripsOn(routeByMenuId.get(menuId), date(date)))
            if (bool(t, "actual")) trips.add(obj("schedId", num(t, "schedId"), "departTime", stop(t, 0, "departTime"),
                    "arriveTime", stop(t, -1, "arriveTime"), "seatCount", seatsLeft(t, date, str(tariff, "seatClassId")), "date", date));
        return json(200, obj("trip", trips));
    }

    private Reply documentTypes() {
        return json(200, obj("documentType", data.getAsJsonArray("documentTypes"), "status", 0));
    }

    private String docTypeName(String docTypeId) {
        for (JsonObject d : list("documentTypes")) if (str(d, "docTypeId").equals(docTypeId)) return str(d, "docTypeName");
        return null;
    }

    // ---- personal data templates ----

    /** Checks a passenger's data and returns it with camelCase keys. */
    private JsonObject template(JsonObject e, Integer id) {
        if (blank(str(e, "surname")) || blank(str(e, "firstName"))) throw new Fail(400, 20, "Surname and initials are required");
        if (docTypeName(str(e, "docType")) == null) throw new Fail(400, 20, "Unknown document type " + str(e, "docType"));
        if (blank(str(e, "docNumber"))) throw new Fail(400, 20, "Document number is required");
        JsonObject t = obj("templateId", id, "defaultFlag", bool(e, "defaultFlag"));
        for (String k : new String[]{"firstName", "middleName", "surname", "docType", "docNumber"}) t.addProperty(k, str(e, k));
        t.addProperty("docTypeName", docTypeName(str(e, "docType")));
        return t;
    }

    private static void checkDuplicate(Account a, JsonObject t, JsonObject except) {
        for (JsonObject x : a.templates) {
            boolean same = x != except;
            for (String k : new String[]{"firstName", "surname", "docType", "docNumber"}) same &= Objects.equals(str(x, k), str(t, k));
            if (same) throw new Fail(409, 40, "Such a template already exists");
        }
    }

    private static JsonObject templateOf(Account a, Integer id) {
        for (JsonObject t : a.templates) if (num(t, "templateId").equals(id)) return t;
        throw new Fail(404, 30, "No template " + id);
    }

    private static JsonObject entry(JsonObject b) {
        return get(b, "entry") == null ? null : b.getAsJsonObject("entry");
    }

    private Reply addTemplate(Account a, JsonObject b) {
        JsonObject t = template(entry(b), nextTemplateId);
        checkDuplicate(a, t, null);
        nextTemplateId++;
        t.addProperty("defaultFlag", a.templates.isEmpty());
        a.templates.add(t);
        return json(200, obj("templateId", num(t, "templateId")));
    }

    private Reply editTemplate(Account a, JsonObject b) {
        JsonObject old = templateOf(a, num(b, "templateId")), t = template(entry(b), num(b, "templateId"));
        checkDuplicate(a, t, old);
        t.addProperty("defaultFlag", bool(old, "defaultFlag"));
        a.templates.set(a.templates.indexOf(old), t);
        return json(200, obj("templateId", num(t, "templateId")));
    }

    private Reply deleteTemplate(Account a, int id) {
        a.templates.remove(templateOf(a, id));
        return json(200, obj("templateId", id));
    }

    private Reply setDefaultTemplate(Account a, int id) {
        JsonObject t = templateOf(a, id);
        for (JsonObject x : a.templates) x.addProperty("defaultFlag", x == t);
        JsonObject o = accountJson(a);
        o.addProperty("status", 0);
        return json(200, o);
    }

    // ---- orders ----

    private static int seatsOf(JsonObject sub) {
        return sub.has("seatsInTicket") ? num(sub, "seatsInTicket") : 1;
    }

    private Order makeOrder(Account a, int menuId, int schedId, String date, String email, String mobile, JsonArray passengers) {
        Order o = new Order();
        o.id = nextOrderId++;
        o.token = hex(16);
        o.login = a.login;
        o.seatClassId = str(o.tariff = tariff(o.menuId = menuId), "seatClassId");
        o.direction = parentById.get(menuId);
        o.trip = tripById.get(o.schedId = schedId);
        o.tripDate = date;
        o.created = timestamp(System.currentTimeMillis());
        o.email = email;
        o.mobile = mobile;
        for (JsonElement p : passengers) {
            JsonObject sub = menuById.get(num(p.getAsJsonObject(), "subMenuId"));
            o.passengers.add(obj("subMenuId", num(sub, "menuId"), "personalInfo", get(p.getAsJsonObject(), "personalInfo")));
            o.cost += num(sub, "price");
            o.seats += seatsOf(sub);
        }
        orders.put(o.id, o);
        return o;
    }

    private Reply createOrder(Account a, JsonObject b) {
        checkGuId(String.valueOf(str(b, "guid")));
        Integer menuId = num(b, "menuId"), max = null;
        JsonObject tariff = tariff(menuId), trip = tripById.get(num(b, "schedId"));
        String date = String.valueOf(str(b, "tripDate"));
        if (trip == null || !bool(trip, "actual") || !tripsOn(routeByMenuId.get(menuId), date(date)).contains(trip))
            throw new Fail(400, 20, "No such trip on " + date);
        long days = ChronoUnit.DAYS.between(LocalDate.now(), date(date));
        int min = tariff.has("minPresaleDays") ? num(tariff, "minPresaleDays") : 0;
        if (days < min || days > min + (tariff.has("maxPresaleDays") ? num(tariff, "maxPresaleDays") : 30) - 1)
            throw new Fail(400, 20, "Tickets for " + date + " are not on sale");
        if (!isEmail(str(b, "email"))) throw new Fail(400, 20, "Invalid e-mail");
        JsonArray passengers = get(b, "passenger") == null ? new JsonArray() : b.getAsJsonArray("passenger");
        if (passengers.size() == 0) throw new Fail(400, 20, "No passengers");
        if (tariff.has("maxTickets") && passengers.size() > (max = num(tariff, "maxTickets"))) throw new Fail(400, 20, "At most " + max + " tickets per order");
        for (JsonElement p : passengers) {
            Integer sub = num(p.getAsJsonObject(), "subMenuId");
            if (parentById.get(sub) != tariff) throw new Fail(400, 20, "Tariff " + sub + " is not part of " + menuId);
            JsonElement info = get(p.getAsJsonObject(), "personalInfo");
            p.getAsJsonObject().add("personalInfo", template(info == null ? null : info.getAsJsonObject(), null));
        }
        Order o = makeOrder(a, menuId, num(b, "schedId"), date, str(b, "email"), str(b, "mobile"), passengers);
        return json(200, obj("orderId", o.id, "token", o.token));
    }

    /** The caller's order; the token is checked when given. */
    private Order order(Account a, int orderId, String token) {
        Order o = orders.get(orderId);
        if (o == null || !o.login.equalsIgnoreCase(a.login) || (token != null && !token.equals(o.token)))
            throw new Fail(404, 30, "Order " + orderId + " not found");
        return o;
    }

    private void reserve(Order o) {
        int left = seatsLeft(o.trip, o.tripDate, o.seatClassId);
        if (left < o.seats) throw new Fail(409, 50, left == 0 ? "No free seats left" : "Only " + left + " free seats left");
        takeSeats(o, o.seats);
        o.status = "RESERVED";
        o.reservedUntil = System.currentTimeMillis() + reservationMillis;
    }

    /** Reservations not paid in time are cancelled and their seats freed. */
    private void expire() {
        for (Order o : orders.values())
            if (o.status.equals("RESERVED") && o.reservedUntil < System.currentTimeMillis()) {
                o.status = "CANCELLED";
                takeSeats(o, -o.seats);
            }
    }

    private Reply reserveOrder(Order o) {
        if (o.status.equals("NEW")) reserve(o);
        else if (!o.status.equals("RESERVED"))
            throw new Fail(409, 70, o.status.equals("CANCELLED") ? "The reservation has expired" : "The order is already paid");
        return json(200, obj("cost", o.cost, "reservedUntil", timestamp(o.reservedUntil)));
    }

    private Reply fiscalParams(Order o) {
        JsonArray items = new JsonArray();
        for (JsonElement p : o.passengers) {
            JsonObject sub = menuById.get(num(p.getAsJsonObject(), "subMenuId"));
            items.add(obj("itemParams", params("name", str(o.tariff, "title") + ", " + str(sub, "title"), "price", num(sub, "price"),
                    "quantity", 1, "vat", "none")));
        }
        return json(200, obj("commonParams", params("email", o.email, "phone", o.mobile, "orderId", o.id, "taxSystem", "osn"), "items", items));
    }

    private static JsonArray params(Object... kv) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < kv.length; i += 2) a.add(obj("name", kv[i], "value", String.valueOf(kv[i + 1])));
        return a;
    }

    /** Active orders are reserved, paying or paid ones; the others are cancelled or were never reserved. Newest first. */
    private Reply orderHistory(Account a, boolean active, int orderId) {
        JsonArray l = new JsonArray();
        List<Order> all = new ArrayList<>(orders.values());
        Collections.reverse(all);
        for (Order o : all) {
            boolean isActive = Arrays.asList("RESERVED", "INPROGRESS", "PAID").contains(o.status);
            if (!o.login.equalsIgnoreCase(a.login) || isActive != active || (orderId != 0 && o.id != orderId)) continue;
            l.add(obj("orderId", o.id, "date", o.created, "tripDate", o.tripDate, "cost", o.cost, "status", o.status, "menuId", o.menuId,
                    "templateName", str(o.direction, "title"), "departId", Integer.valueOf(stop(o.trip, 0, "stopId")),
                    "arriveId", Integer.valueOf(stop(o.trip, -1, "stopId")), "depart", stop(o.trip, 0, "stopName"),
                    "arrive", stop(o.trip, -1, "stopName"), "tariffName", str(o.tariff, "title"), "ticketCount", o.passengers.size(),
                    "departTime", stop(o.trip, 0, "departTime"), "arriveTime", stop(o.trip, -1, "arriveTime")));
        }
        return json(200, obj("order", l));
    }

    private String ticketUrl(String type, Order o, JsonObject t) {
        return getBaseUrl() + SERVICE.substring(1) + "ticket?type=" + type + "&oid=" + o.id + "&token=" + str(t, "token") + "&guid=" + str(t, "ticketGuid");
    }

    private Reply orderTickets(Order o) {
        if (!o.status.equals("PAID")) throw new Fail(409, 70, "The order is not paid");
        JsonArray l = new JsonArray();
        for (JsonObject t : o.tickets) {
            JsonObject x = t.deepCopy();
            x.remove("owner");
            x.addProperty("url", ticketUrl("ahtml", o, t));
            l.add(x);
        }
        return json(200, obj("ticket", l));
    }

    /** ticket?type=qr|ahtml&oid=&token=&guid= (no passbook files are issued: type=passbook is answered 400) */
    private Reply ticket(Map<String, String> q) {
        Order o = orders.get(q.getOrDefault("oid", "").matches("\\d{1,9}") ? Integer.valueOf(q.get("oid")) : null);
        JsonObject t = null;
        if (o != null) for (JsonObject x : o.tickets)
            if (str(x, "ticketGuid").equals(q.get("guid")) && str(x, "token").equals(q.get("token"))) t = x;
        if (t == null) throw new Fail(404, 30, "Ticket not found");
        String qr = "TICKET:" + str(t, "printedId") + ":" + str(t, "ticketCode"), route = str(t, "depart") + " — " + str(t, "arrive");
        JsonObject owner = t.getAsJsonObject("owner");
        switch (q.getOrDefault("type", "")) {
            case "qr": return new Reply(200, "image/png", Images.qrPng(qr, 300));
            case "ahtml": return html("Билет " + str(t, "printedId"), "<p>" + route + "</p><p>" + str(t, "tripDate") + ", "
                    + stop(o.trip, 0, "departTime") + "</p><p>" + str(t, "tariff") + ", " + str(t, "cost") + " руб.</p><p>"
                    + str(owner, "surname") + " " + str(owner, "firstName") + "</p><p><b>" + str(t, "ticketCode") + "</b></p>"
                    + "<img alt=\"QR\" src=\"" + ticketUrl("qr", o, t) + "\"/>");
            default: throw new Fail(400, 20, "Unknown type " + q.get("type"));
        }
    }

    // ---- static files under /mobi-app/ ----

    private Reply mobiApp(String file) {
        JsonObject flags = data.getAsJsonObject("flags"), pages = data.getAsJsonObject("pages");
        if (file.startsWith("sms/flags/") && flags.has(file.substring(10)))
            return new Reply(200, "image/png", Images.solidPng(str(flags, file.substring(10)), 32, 22));
        String[] m = file.split("_|\\.");
        if (m.length != 3 || !data.getAsJsonArray("locales").contains(new JsonPrimitive(m[1]))) throw new Fail(404, 30, "Not found: " + file);
        String name = m[0] + "." + m[2], loc = m[1];
        JsonArray l = new JsonArray();
        if (name.equals("sms/countries.json")) {
            for (JsonObject c : list("countries")) {
                c = c.deepCopy();
                c.addProperty("country", str(c.getAsJsonObject("country"), loc));
                l.add(c);
            }
            return json(200, obj("countries", l));
        }
        if (name.equals("alert.json")) {
            DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            for (JsonObject a : list("alerts"))
                l.add(obj("alert_id", a.get("alert_id"), "route_id", a.get("route_id"),
                        "date_start", LocalDate.now().plusDays(num(a, "fromDay")).format(f), "date_finish", LocalDate.now().plusDays(num(a, "toDay")).format(f),
                        "title", str(a.getAsJsonObject("title"), loc), "message", str(a.getAsJsonObject("message"), loc)));
            return json(200, obj("alerts", l));
        }
        if (name.equals("tariffs.html")) {
            StringBuilder sb = new StringBuilder("<table border=\"1\">");
            for (JsonObject d : list("menu"))
                for (JsonElement t : d.getAsJsonArray("items"))
                    for (JsonElement s : t.getAsJsonObject().getAsJsonArray("items"))
                        sb.append("<tr><td>").append(str(d, "title")).append("</td><td>").append(str(t.getAsJsonObject(), "title")).append("</td><td>")
                                .append(str(s.getAsJsonObject(), "title")).append("</td><td>").append(num(s.getAsJsonObject(), "price")).append("</td></tr>");
            return html(str(pages.getAsJsonObject("tariffs"), loc), sb.append("</table>").toString());
        }
        if (m[2].equals("html") && pages.has(m[0]) && pages.getAsJsonObject(m[0]).get(loc).isJsonArray()) {
            JsonArray p = pages.getAsJsonObject(m[0]).getAsJsonArray(loc);
            return html(p.get(0).getAsString(), p.get(1).getAsString());
        }
        throw new Fail(404, 30, "Not found: " + file);
    }

    /** Starts the stand-in (port from the first argument, else an ephemeral one) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        BackendStub stub = new BackendStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening at " + stub.getBaseUrl());
        Thread.currentThread().join();
    }
}
