// Stands in for the shop's server (https://shopfront.example/AppDataAPI.php), which no machine here
// can reach. It answers on 127.0.0.1 from its own data file, stubs/shop-server/shop-data.json:
// type=1 login (the password arrives with "586" appended), type=3 the session page ("not set"
// without the session cookie that a login gives), type=6 the contact domains and
// type=7&domain=NAME one domain's contact details, worked out for the server's clock.
package shopfront;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ShopServer {

    private static final String DATA_FILE = "stubs/shop-server/shop-data.json";
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private volatile LocalDateTime fixedTime;

    private ShopServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/AppDataAPI.php", this::handle);
        server.start();
    }

    public static ShopServer start() {
        try {
            return new ShopServer(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("shop server: " + e.getMessage(), e);
        }
    }

    /** The address to put in the app's "shopfront.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The data the server answers from; a test may change it. */
    public JSONObject data() {
        return data;
    }

    /** Sets the server's clock (null: the machine's), which the contact details are worked out for. */
    public void setTime(LocalDateTime time) {
        fixedTime = time;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int code = 200;
        String type = "text/plain";
        String body;
        try {
            switch (query.getOrDefault("type", "")) {
                case "1":
                    body = login(exchange, query.get("id"), query.get("pass"));
                    break;
                case "3":
                    type = "text/html";
                    body = sessionPage(exchange.getRequestHeaders().getFirst("Cookie"));
                    break;
                case "6":
                    type = "application/json";
                    body = domains();
                    break;
                case "7":
                    JSONObject details = contactDetails(query.get("domain"));
                    type = details == null ? type : "application/json";
                    code = details == null ? 404 : 200;
                    body = details == null ? "Unknown domain" : details.toString();
                    break;
                default:
                    code = 400;
                    body = "Unknown request type";
            }
        } catch (JSONException e) {
            code = 500;
            body = "Server error: " + e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String login(HttpExchange exchange, String id, String pass) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("email").equalsIgnoreCase(id == null ? "" : id.trim())
                    && (user.getString("password") + "586").equals(pass)) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user.getString("name"));
                exchange.getResponseHeaders().add("Set-Cookie", "SHOPSESSION=" + token + "; Path=/");
                return user.getString("id") + "," + user.getString("name") + "," + user.getString("contact") + ","
                        + user.getString("email") + "," + user.getString("city") + "," + user.getString("state");
            }
        }
        return "Invalid Credentials";
    }

    private String sessionPage(String cookies) {
        String name = null;
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("SHOPSESSION")) {
                    name = sessions.get(pair[1]);
                }
            }
        }
        return "<html><head></head><body>" + (name == null ? "Session not set" : "Session set for " + name) + "</body></html>";
    }

    private String domains() throws JSONException {
        JSONArray domains = data.getJSONArray("domains");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < domains.length(); i++) {
            JSONObject domain = domains.getJSONObject(i);
            answer.put(new JSONObject().put("domain", domain.getString("domain")).put("email", domain.getString("email")));
        }
        return new JSONObject().put("domains", answer).toString();
    }

    /**
     * Today's name, the week's usual days ("yes" for a closed day), today's notice (type halfday or
     * holiday with its reason, message and hours; "na" without one) and the status now: Holiday,
     * Closed, Online within the day's hours, else Offline.
     */
    private JSONObject contactDetails(String domain) throws JSONException {
        JSONObject contact = domain == null ? null : data.getJSONObject("contacts").optJSONObject(domain);
        if (contact == null) {
            return null;
        }
        LocalDateTime now = fixedTime != null ? fixedTime : LocalDateTime.now();
        String today = DAYS[now.getDayOfWeek().getValue() - 1];
        JSONObject hours = contact.getJSONObject("hours");

        JSONArray days = new JSONArray();
        for (String day : DAYS) {
            if (!hours.has(day)) continue; // a day the data file leaves out gets no row
            String range = hours.getString(day);
            boolean closed = range.equalsIgnoreCase("closed");
            days.put(new JSONObject().put("days", day).put("status", closed ? "yes" : "no")
                    .put("dateTime", closed ? "Closed" : readable(range)));
        }

        JSONObject notice = null;
        JSONArray notices = contact.getJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            if (LocalDate.parse(notices.getJSONObject(i).getString("date")).equals(now.toLocalDate())) {
                notice = notices.getJSONObject(i);
            }
        }

        String todayHours = notice != null && notice.has("hours") ? notice.getString("hours") : hours.getString(today);
        String type = notice == null ? "na" : notice.getString("type");
        String status;
        if (type.equals("holiday")) {
            status = "Holiday";
        } else if (todayHours.equalsIgnoreCase("closed")) {
            status = "Closed";
        } else {
            String[] range = todayHours.split("-");
            LocalTime time = now.toLocalTime();
            status = !time.isBefore(LocalTime.parse(range[0])) && time.isBefore(LocalTime.parse(range[1])) ? "Online" : "Offline";
        }

        JSONObject answer = new JSONObject();
        for (String key : new String[]{"cont1", "whatsapp", "skype", "latlng", "address"}) {
            answer.put(key, contact.getString(key));
        }
        return answer.put("status", status).put("type", type).put("today", today)
                .put("time", todayHours.equalsIgnoreCase("closed") || type.equals("holiday") ? "Closed" : readable(todayHours))
                .put("reason", notice == null ? "" : notice.getString("reason"))
                .put("message", notice == null ? "" : notice.getString("message"))
                .put("data", days);
    }

    private static String readable(String range) {
        String[] parts = range.split("-");
        return LocalTime.parse(parts[0]).format(HOUR) + " - " + LocalTime.parse(parts[1]).format(HOUR);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
