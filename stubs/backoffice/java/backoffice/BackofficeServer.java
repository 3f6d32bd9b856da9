// Stand-in for the company's backoffice web service (ServiceHelper.BASEURL): the app's API under
// index.php/, generalapi/ and Routeapi/, and the portal's external/login pages. It runs on the
// JDK's HTTP server on 127.0.0.1, with its state seeded from /backoffice-seed.json and kept in
// memory. Every call but users/apilogin needs the apiKey/secretKey of a login (else HTTP 401).
// miscellaneous/get_states answers {"status":"success","data":[{"code":"TX","name":"Texas"},..]}.
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BackofficeServer implements HttpHandler {

    private static final String RECEIVED = "backoffice.received.";
    private static final String RESET = "backoffice.reset";

    private JSONObject seed;
    private JSONArray users, routes, masters, daily, nextDay, report;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 10000;

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /**
     * Starts one server per JVM. The system property is the marker, since Robolectric may load
     * this class in several class loaders.
     */
    public static synchronized String ensureStarted() {
        if (System.getProperty("backoffice.url") == null) {
            try {
                System.setProperty("backoffice.url", start(0));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return System.getProperty("backoffice.url");
    }

    /**
     * What the server was sent on a path (as the app names it, lower case, without index.php/):
     * POST bodies as JSON, GET query and multipart fields as objects (files as their byte count).
     */
    public static JSONArray received(String path) throws JSONException {
        return new JSONArray(System.getProperty(RECEIVED + path.toLowerCase(), "[]"));
    }

    /**
     * Back to the seed before the next request, and what was received forgotten.
     */
    public static void reset() {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(RECEIVED)) {
                System.clearProperty(name);
            }
        }
        System.setProperty(RESET, "1");
    }

    private static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackofficeServer handler = new BackofficeServer();
        handler.load();
        server.createContext("/backoffice/", handler);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/backoffice/";
    }

    private void load() throws IOException {
        try (InputStream in = BackofficeServer.class.getResourceAsStream("/backoffice-seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\\{([+-]?\\d+)\\}").matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
            }
            m.appendTail(sb);
            seed = new JSONObject(sb.toString());
            users = seed.getJSONArray("users");
            routes = seed.getJSONArray("routes");
            masters = seed.getJSONArray("masters");
            daily = seed.getJSONArray("daily");
            nextDay = seed.getJSONArray("next_day");
            report = new JSONArray();
            for (int i = 0; i < routes.length(); i++) {
                JSONObject r = routes.getJSONObject(i);
                r.put("contractor_name", find(users, "id", r.getInt("user")).getString("name"));
            }
            for (int i = 0; i < masters.length(); i++) {
                JSONObject master = masters.getJSONObject(i);
                JSONArray items = (JSONArray) master.remove("items");
                int units = 0;
                for (int j = 0; j < items.length(); j++) {
                    units += items.getJSONObject(j).getInt("qty");
                }
                master.put("num_of_units", units);
                master.put("qty_details", Base64.getEncoder().encodeToString(items.toString().getBytes(StandardCharsets.UTF_8)));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath().replaceFirst("^/backoffice/(index\\.php/)?", "").toLowerCase();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        int code = 200;
        String type = "application/json";
        String out;
        synchronized (this) {
            try {
                if (System.getProperties().remove(RESET) != null) {
                    load();
                }
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> fields = ct != null && ct.startsWith("multipart/") ? multipart(body, ct) : null;
                String text = new String(body, StandardCharsets.UTF_8);
                record(path, fields != null ? new JSONObject(fields).toString()
                        : body.length > 0 ? text : new JSONObject(query).toString());
                boolean page = path.equals("external/login");
                JSONObject user = path.equals("users/apilogin") ? null : sessions.get(page
                        ? query.get("apiKey") + " " + query.get("secretKey")
                        : ex.getRequestHeaders().getFirst("apiKey") + " " + ex.getRequestHeaders().getFirst("secretKey"));
                if (user == null && !path.equals("users/apilogin")) {
                    code = 401;
                    out = "";
                } else if (page) {
                    type = "text/html; charset=utf-8";
                    out = page(user, query.getOrDefault("redirectUrl", ""));
                    code = out == null ? 404 : 200;
                } else {
                    out = dispatch(path, user, query, fields, text);
                    code = out == null ? 404 : 200;
                }
            } catch (JSONException | RuntimeException e) {
                out = result("error", "Bad request: " + e);
            }
        }
        byte[] bytes = out == null ? new byte[0] : out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String dispatch(String path, JSONObject user, Map<String, String> query, Map<String, String> fields, String text)
            throws JSONException {
        switch (path) {
            case "users/apilogin": return login(first(text));
            case "routeapi": return routeList(user, query.getOrDefault("type", ""));
            case "routeapi/accept_route": return acceptRoute(user, first(text));
            case "routeapi/reject_route": return rejectRoute(user, first(text));
            case "routeapi/get_route_starting_in_24hours": return nextDayRoutes(user);
            case "routeapi/confirm_route_before_24hours": return confirmNextDay(user, first(text));
            case "checkinoutapi": return checkInOut(user, first(text));
            case "checkinoutapi/break": return doBreak(user, first(text));
            case "manifestapi": return manifests(query);
            case "manifestapi/create": return createStop(first(text));
            case "manifestapi/add_to_daily_manifest": return addToDaily(first(text));
            case "routeapi/optimize_daily": return optimize(first(text));
            case "miscellaneous/get_states": return new JSONObject().put("status", "success").put("data", seed.getJSONArray("states")).toString();
            case "manifestapi/multi_route_delivery": return depart(first(text));
            case "manifestapi/get_multi_route_report": return multiRouteReport(first(text));
            case "manifestdeliveryapi/create": return deliver(fields);
            case "manifestapi/parts_missing":
            case "manifestapi/parts_missing_route":
            case "manifestapi/rma_page":
            case "manifestapi/retry_page":
            case "manifestapi/cod_amount_page":
            case "generalapi/save_location":
            case "generalapi/app_device_info":
                return result("success", "Saved");
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users and routes

    private String login(JSONObject req) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("email").equalsIgnoreCase(req.optString("email")) && u.getString("password").equals(req.optString("password"))) {
                String apiKey = UUID.randomUUID().toString(), secretKey = UUID.randomUUID().toString();
                sessions.put(apiKey + " " + secretKey, u);
                return new JSONObject().put("status", "success").put("apiKey", apiKey).put("secretKey", secretKey)
                        .put("role", u.getString("role")).put("customer_contractor", u.getInt("customer_contractor"))
                        .put("name", u.getString("name")).toString();
            }
        }
        return new JSONObject().put("status", "error").put("Message", "Invalid email or password").toString();
    }

    private String routeList(JSONObject user, String type) throws JSONException {
        JSONArray list = userRoutes(user, type.isEmpty() ? "active" : type);
        return list.length() == 0 && type.isEmpty() ? result("error", "No records found") : list.toString();
    }

    private JSONArray userRoutes(JSONObject user, String state) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < routes.length(); i++) {
            JSONObject r = routes.getJSONObject(i);
            if (r.getInt("user") == user.getInt("id") && (state == null || r.getString("state").equals(state))) {
                list.put(r);
            }
        }
        return list;
    }

    private JSONObject pendingOffer(JSONObject user, JSONObject req) throws JSONException {
        JSONObject r = find(userRoutes(user, "pending"), "route_contractor_id", req.optInt("route_contractor_id"));
        if (r == null) {
            throw new JSONException("no pending route " + req.optString("route_contractor_id"));
        }
        return r;
    }

    private String acceptRoute(JSONObject user, JSONObject req) throws JSONException {
        JSONObject r = pendingOffer(user, req);
        JSONArray dates = req.optJSONArray("route_dates");
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < r.getJSONArray("route_dates").length(); i++) {
            offered.add(r.getJSONArray("route_dates").getString(i));
        }
        List<String> chosen = new ArrayList<>();
        for (int i = 0; dates != null && i < dates.length(); i++) {
            if (!offered.contains(dates.getString(i))) {
                return result("error", dates.getString(i) + " is not offered for this route");
            }
            chosen.add(dates.getString(i));
        }
        if (chosen.isEmpty()) {
            return result("error", "Please choose at least one date");
        }
        chosen.sort(null);
        r.put("state", "active").put("status", "Check-In")
                .put("rcr_start_date", chosen.get(0)).put("rcr_end_date", chosen.get(chosen.size() - 1))
                .put("check_in_date", chosen.get(0)).put("check_in_out_id", 0).put("break_btn", "")
                .put("show_start_continue_delivery_button", false);
        return result("success", "Route accepted");
    }

    private String rejectRoute(JSONObject user, JSONObject req) throws JSONException {
        pendingOffer(user, req).put("state", "rejected");
        return result("success", "Route rejected");
    }

    private String nextDayRoutes(JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < nextDay.length(); i++) {
            JSONObject n = nextDay.getJSONObject(i);
            if (n.getInt("user") == user.getInt("id") && !n.has("answer")) {
                list.put(n);
            }
        }
        return list.toString();
    }

    private String confirmNextDay(JSONObject user, JSONObject req) throws JSONException {
        JSONObject n = find(nextDay, "id", req.optInt("rcdr_id"));
        if (n == null || n.getInt("user") != user.getInt("id")) {
            return result("error", "Route not found");
        }
        n.put("answer", req.optString("confirmed")).put("additional_notes", req.optString("additional_notes"));
        return result("success", "Yes".equalsIgnoreCase(req.optString("confirmed")) ? "Route confirmed" : "Route declined");
    }

    private String checkInOut(JSONObject user, JSONObject req) throws JSONException {
        JSONObject r = find(userRoutes(user, "active"), "route_id", req.optInt("route_id"));
        String action = req.optString("action");
        if (r == null) {
            return result("error", "Route not found");
        }
        if (action.equals("check_in")) {
            if (!r.getString("status").equals("Check-In")) {
                return result("error", "This route can not be checked in now");
            }
            r.put("status", "Check-Out").put("check_in_out_id", nextId++).put("odometer_in", req.optString("odometer_reading"))
                    .put("break_btn", "pause").put("show_start_continue_delivery_button", true);
            return new JSONObject(result("success", "Checked in")).put("check_in_out_id", r.getInt("check_in_out_id")).toString();
        }
        if (action.equals("check_out")) {
            if (!r.getString("status").equals("Check-Out")) {
                return result("error", "Please check in before checking out");
            }
            r.put("status", "Checked-Out").put("break_btn", "")
                    .put("show_start_continue_delivery_button", false);
            return result("success", "Checked out");
        }
        return result("error", "Unknown action");
    }

    private String doBreak(JSONObject user, JSONObject req) throws JSONException {
        JSONObject r = find(userRoutes(user, "active"), "check_in_out_id", req.optInt("check_in_out_id"));
        if (r == null || !r.getString("status").equals("Check-Out") || req.optInt("check_in_out_id") == 0) {
            return result("error", "Route is not checked in");
        }
        String action = req.optString("action");
        if (!action.equals("pause") && !action.equals("continue")) {
            return result("error", "Unknown action");
        }
        // break_btn names the button to show next: a paused route offers "Continue".
        r.put("break_btn", action.equals("pause") ? "Continue" : "pause");
        return result("success", action.equals("pause") ? "Route paused" : "Route continued");
    }

    // ---------------------------------------------------------------- manifests

    private String manifests(Map<String, String> query) throws JSONException {
        int routeId = Integer.parseInt(query.getOrDefault("route_id", "0"));
        if ("master".equals(query.get("type"))) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < masters.length(); i++) {
                if (masters.getJSONObject(i).getInt("route_id") == routeId) {
                    list.put(masters.getJSONObject(i));
                }
            }
            return new JSONObject().put("master", list).toString();
        }
        LocalDate day = LocalDate.parse(query.getOrDefault("manifest_date", LocalDate.now().toString()).replace('/', '-'),
                DateTimeFormatter.ofPattern("y-M-d"));
        return new JSONObject().put("today", stops(routeId, day.toString(), true))
                .put("yesterday", stops(routeId, day.minusDays(1).toString(), true)).toString();
    }

    /**
     * The route's daily stops of a date, as the app reads them (shown) or as stored.
     */
    private JSONArray stops(int routeId, String date, boolean shown) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < daily.length(); i++) {
            JSONObject d = daily.getJSONObject(i);
            if (d.getInt("route_id") == routeId && d.getString("date").equals(date)) {
                if (!shown) {
                    list.put(d);
                    continue;
                }
                JSONObject m = find(masters, "manifest_id", d.getInt("manifest_id"));
                boolean done = d.optBoolean("delivered");
                list.put(new JSONObject(m.toString()).put("manifest_day_id", d.getInt("manifest_day_id"))
                        .put("delivery_button_title", done ? "Completed" : "Deliver")
                        .put("delivery_button_visibility", done ? "Hide" : "Show")
                        .put("signature_required", m.optBoolean("signature_required") ? "yes" : "no")
                        .put("picture_required", m.optBoolean("picture_required") ? "yes" : "no"));
            }
        }
        return list;
    }

    private String createStop(JSONObject req) throws JSONException {
        int id = req.optInt("manifest_id");
        JSONObject m;
        if (id != 0) {
            JSONObject d = find(daily, "manifest_day_id", id);
            m = find(masters, "manifest_id", d != null ? d.getInt("manifest_id") : id);
            if (m == null) {
                return result("error", "Stop not found");
            }
        } else {
            m = new JSONObject().put("manifest_id", nextId++).put("route_id", req.optInt("route_id"))
                    .put("manifest_amount", "0.00").put("lat", "").put("lon", "").put("last_delivery_date_time", "");
            masters.put(m);
        }
        for (Iterator<String> keys = req.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String v = req.getString(key);
            if (key.endsWith("_required") && !key.equals("payment_required") || key.equals("is_taxable")) {
                m.put(key, v.equalsIgnoreCase("yes") || v.equals("1") || v.equalsIgnoreCase("true"));
            } else if (key.equals("num_of_units")) {
                m.put(key, v.isEmpty() ? 0 : Integer.parseInt(v));
            } else if (!key.equals("manifest_id") && !key.equals("route_id")) {
                m.put(key.equals("instructions") ? "intructions" : key, v);
            }
        }
        return new JSONObject(result("success", "Stop saved")).put("manifest_id", m.getInt("manifest_id")).toString();
    }

    /**
     * Today's daily manifest of the route becomes the given master stops, in that order; stops
     * already on it keep their state.
     */
    private String addToDaily(JSONObject req) throws JSONException {
        int routeId = req.optInt("route_id");
        String today = LocalDate.now().toString();
        JSONArray old = stops(routeId, today, false);
        JSONArray kept = new JSONArray();
        for (String s : req.optString("manifest_ids").split(",")) {
            if (s.trim().isEmpty()) {
                continue;
            }
            JSONObject m = find(masters, "manifest_id", Integer.parseInt(s.trim()));
            if (m == null || m.getInt("route_id") != routeId) {
                return result("error", "Stop " + s + " is not on this route's master manifest");
            }
            JSONObject d = find(old, "manifest_id", m.getInt("manifest_id"));
            kept.put(d != null ? d : new JSONObject().put("manifest_day_id", nextId++).put("manifest_id", m.getInt("manifest_id"))
                    .put("route_id", routeId).put("date", today));
        }
        replaceToday(routeId, kept);
        return result("success", "Stops added to the daily manifest");
    }

    private void replaceToday(int routeId, JSONArray list) throws JSONException {
        JSONArray rest = new JSONArray();
        for (int i = 0; i < daily.length(); i++) {
            JSONObject d = daily.getJSONObject(i);
            if (d.getInt("route_id") != routeId || !d.getString("date").equals(LocalDate.now().toString())) {
                rest.put(d);
            }
        }
        for (int i = 0; i < list.length(); i++) {
            rest.put(list.get(i));
        }
        daily = rest;
    }

    /**
     * Today's stops reordered from the chosen one, each next stop the nearest to the last.
     */
    private String optimize(JSONObject req) throws JSONException {
        int routeId = req.optInt("route_id");
        List<JSONObject> left = new ArrayList<>();
        JSONArray today = stops(routeId, LocalDate.now().toString(), false);
        for (int i = 0; i < today.length(); i++) {
            left.add(today.getJSONObject(i));
        }
        JSONObject current = find(today, "manifest_id", req.optInt("manifest_id"));
        if (current == null) {
            return result("error", "Stop not found in today's manifest");
        }
        JSONArray ordered = new JSONArray();
        while (current != null) {
            left.remove(current);
            ordered.put(current);
            JSONObject from = find(masters, "manifest_id", current.getInt("manifest_id"));
            current = null;
            double best = Double.MAX_VALUE;
            for (JSONObject d : left) {
                JSONObject to = find(masters, "manifest_id", d.getInt("manifest_id"));
                double dist = Math.hypot(coord(from, "lat") - coord(to, "lat"), coord(from, "lon") - coord(to, "lon"));
                if (dist < best) {
                    best = dist;
                    current = d;
                }
            }
        }
        replaceToday(routeId, ordered);
        return result("success", "Route optimized");
    }

    private static double coord(JSONObject m, String key) {
        try {
            return Double.parseDouble(m.optString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String depart(JSONObject req) throws JSONException {
        JSONObject m = find(masters, "manifest_id", req.optInt("manifest_id"));
        if (m == null) {
            return result("error", "Stop not found");
        }
        // A master stop departed to joins today's daily manifest.
        if (find(stops(m.getInt("route_id"), LocalDate.now().toString(), false), "manifest_id", m.getInt("manifest_id")) == null) {
            daily.put(new JSONObject().put("manifest_day_id", nextId++).put("manifest_id", m.getInt("manifest_id"))
                    .put("route_id", m.getInt("route_id")).put("date", LocalDate.now().toString()));
        }
        report.put(reportRow(m).put("departure_time", req.optString("departure_time")).put("arrival_time", "")
                .put("odometer", req.optString("odometer_reading")).put("pickup", req.optString("pickup")));
        return result("success", "Departure saved");
    }

    private static JSONObject reportRow(JSONObject m) throws JSONException {
        return new JSONObject().put("route_id", m.getInt("route_id"))
                .put("customer/company", m.optString("customer_number") + "/" + m.optString("company_name"))
                .put("address", m.optString("address") + ", " + m.optString("city") + ", " + m.optString("state") + " " + m.optString("zip"));
    }

    private String multiRouteReport(JSONObject req) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < report.length(); i++) {
            if (report.getJSONObject(i).getInt("route_id") == req.optInt("route_id")) {
                list.put(report.getJSONObject(i));
            }
        }
        return new JSONObject().put("status", "success").put("data", list).toString();
    }

    private String deliver(Map<String, String> fields) throws JSONException {
        JSONObject d = fields == null ? null : find(daily, "manifest_day_id", Integer.parseInt(fields.getOrDefault("manifest_id", "0")));
        if (d == null) {
            return result("error", "Stop not found");
        }
        JSONObject m = find(masters, "manifest_id", d.getInt("manifest_id"));
        if (m.optBoolean("signature_required") && !files.containsKey("upload/signature")) {
            return result("error", "Signature is required for this stop");
        }
        if (m.optBoolean("picture_required") && !files.containsKey("upload/photo")) {
            return result("error", "Photo is required for this stop");
        }
        d.put("delivered", true);
        m.put("last_delivery_date_time", fields.getOrDefault("delivery_date", "") + " " + fields.getOrDefault("delivery_time", ""));
        if (fields.containsKey("arrival_time")) {
            report.put(reportRow(m).put("arrival_time", fields.get("arrival_time")).put("departure_time", "")
                    .put("odometer", fields.getOrDefault("odometer_reading", "")));
        }
        return result("success", "Delivery saved");
    }

    // ---------------------------------------------------------------- portal pages

    private String page(JSONObject user, String redirectUrl) throws JSONException {
        StringBuilder html = new StringBuilder("<html><head><title>");
        if (redirectUrl.endsWith("invoices/contractor")) {
            html.append("Invoices</title></head><body><h1>Invoices of ").append(user.getString("name"))
                    .append("</h1><table><tr><th>Invoice</th><th>Period</th><th>Amount</th><th>Status</th></tr>");
            JSONArray invoices = seed.getJSONArray("invoices");
            for (int i = 0; i < invoices.length(); i++) {
                JSONObject inv = invoices.getJSONObject(i);
                if (inv.getInt("user") == user.getInt("id")) {
                    html.append("<tr><td>").append(inv.getString("number")).append("</td><td>").append(inv.getString("period"))
                            .append("</td><td>$").append(inv.getString("amount")).append("</td><td>").append(inv.getString("status")).append("</td></tr>");
                }
            }
        } else if (redirectUrl.contains("contractor/billing")) {
            html.append("Billing</title></head><body><h1>Billing of ").append(user.getString("name"))
                    .append("</h1><table><tr><th>Route</th><th>Pay type</th><th>Dates</th><th>Status</th><th>Stops delivered</th></tr>");
            JSONArray list = userRoutes(user, null);
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                int done = 0;
                for (int j = 0; j < daily.length(); j++) {
                    done += daily.getJSONObject(j).getInt("route_id") == r.getInt("route_id") && daily.getJSONObject(j).optBoolean("delivered") ? 1 : 0;
                }
                if (!r.getString("state").equals("pending") && !r.getString("state").equals("rejected")) {
                    html.append("<tr><td>").append(r.getString("name")).append("</td><td>").append(r.getString("contractor_pay_type"))
                            .append("</td><td>").append(r.getString("rcr_start_date")).append(" - ").append(r.getString("rcr_end_date"))
                            .append("</td><td>").append(r.getString("status")).append("</td><td>").append(done).append("</td></tr>");
                }
            }
        } else {
            return null;
        }
        return html.append("</table></body></html>").toString().replace("</tr>", "</tr>\n");
    }

    // ---------------------------------------------------------------- helpers

    private static String result(String status, String msg) {
        try {
            return new JSONObject().put("status", status).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app posts a one-element JSON array; its object.
     */
    private static JSONObject first(String text) throws JSONException {
        Object v = new JSONTokener(text).nextValue();
        return v instanceof JSONArray ? ((JSONArray) v).getJSONObject(0) : (JSONObject) v;
    }

    private static JSONObject find(JSONArray list, String key, int value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optInt(key) == value) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static void record(String path, String text) {
        String list = System.getProperty(RECEIVED + path, "[]");
        String value = text.trim().startsWith("[") || text.trim().startsWith("{") ? text : JSONObject.quote(text);
        System.setProperty(RECEIVED + path, list.length() == 2 ? "[" + value + "]" : list.substring(0, list.length() - 1) + "," + value + "]");
    }

    /**
     * Query parameters, each split at its first '=' and its value URL-decoded.
     */
    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /**
     * Text parts as fields; file parts kept under "upload/<name>", their byte count as the field.
     */
    private Map<String, String> multipart(byte[] body, String contentType) {
        Map<String, String> fields = new HashMap<>();
        files.remove("upload/photo");
        files.remove("upload/signature");
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                files.put("upload/" + name.group(1), content);
                fields.put(name.group(1), String.valueOf(content.length));
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
