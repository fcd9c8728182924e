/*
 * Stand-in for the company's back office server, which can't be had here. A small working
 * replacement on the JDK's HTTP server: it signs users in, checks the token and signature of every
 * call, serves what its seed file (stubs/seed.json) holds and stores what the app sends. The
 * payment providers and the licence server behind it are plain stand-ins too: money codes are
 * made up per request, and every module licence is refused.
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    static final String SEED = "stubs/seed.json";
    static final String KEYSTORE = "src/main/res/raw/mykeystore";
    // the password under which the app opens its keystore (Login.p12Password)
    static final String KEYSTORE_PASSWORD = "<P12_PASSWORD>";
    static final long TOKEN_LIFETIME = 8 * 3600 * 1000L;
    static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";
    static final String[] SECTIONS = {"order", "driver", "tractor", "trailer", "carrier", "customer"};

    final HttpServer http;
    final JsonObject data;
    final Certificate certificate;
    final Map<String, Long> tokens = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final String base;

    /** A refused call: its status and the message the app shows. */
    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + server.baseUrl());
    }

    /** Starts on 127.0.0.1 at the given port, 0 for any free one. */
    public static StubServer start(int port) throws Exception {
        return new StubServer(port);
    }

    StubServer(int port) throws Exception {
        try (Reader seed = Files.newBufferedReader(Paths.get(SEED))) {
            data = JsonParser.parseReader(seed).getAsJsonObject();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        certificate = keyStore.getCertificate("MyCert");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The live data, for a look at what the app stored. */
    public JsonObject data() {
        return data;
    }

    synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            Object answer = route(exchange);
            if (answer instanceof String) {
                type = "text/html; charset=utf-8";
                body = (String) answer;
            } else {
                body = new GsonBuilder().serializeNulls().create().toJson((JsonElement) answer);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            type = "text/plain; charset=utf-8";
            body = refusal.getMessage();
        } catch (Exception e) {
            status = 400;
            type = "text/plain; charset=utf-8";
            body = "Bad request: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    Object route(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String head = path[0].toLowerCase(Locale.ROOT);
        String arg = path.length > 1 ? path[1] : null;
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = body(exchange);

        if (head.equals("token")) {
            return token(exchange, body);
        }
        String token = exchange.getRequestHeaders().getFirst("TMWSystemsLinkToken");
        Long expiry = token == null ? null : tokens.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()
                || !signed(token, exchange.getRequestHeaders().getFirst("Signature"))) {
            throw new Refusal(417, "Session expired");
        }

        switch (head) {
            case "boards":
                return boards(arg);
            case "boardrows":
                return boardRows(query);
            case "ordersummary":
                return orderSummary(order(arg));
            case "order":
                return deepOrder(order(arg));
            case "stop":
                return method.equals("PUT") ? updateStop(body) : stop(arg, true);
            case "map":
                return map(order(arg));
            case "report":
                return Report.of(this, reportOrder(body));
            case "checkcall":
                return arg == null ? newCheckCall(body) : checkCalls(Long.parseLong(path[2]), query);
            case "city":
                return cities(path[2], query);
            case "websystemslinkmobileusercredential":
                JsonObject credential = new JsonObject();
                credential.addProperty("hasPay", find("users", "username", arg).get("hasPay").getAsBoolean());
                return credential;
            case "fuelcardadvancepaytype":
                return payTypes(query);
            case "securitycard":
                return securityCards(query);
            case "purposecode":
                return data.getAsJsonArray("purposeCodes");
            case "tchcontract":
                return page(filter("contracts", "securityCardId", query.get("securityCardId")), query, "TchContract", 10);
            case "tchmoneycodeprovider":
                return moneyCode(body, "moneyCode", "TCH");
            case "comdataexpresscheckprovider":
                return moneyCode(body, "expressCode", "CDX");
            case "freightboardequipmenttype":
                return page(data.getAsJsonArray("equipmentTypes"), query, "FreightBoardEquipmentType", 10);
            case "freightboardcontact":
                return page(data.getAsJsonArray("contacts"), query, "FreightBoardContact", 10);
            case "freightboardposting":
                return posting(body);
            default:
                for (String section : SECTIONS) {
                    if (head.equals(section + "search")) {
                        return arg == null ? search(section, query) : details(section, arg);
                    }
                }
        }
        throw new Refusal(404, "No such resource: " + exchange.getRequestURI());
    }

    // ---- sign in ----

    JsonObject token(HttpExchange exchange, JsonObject body) throws Refusal {
        JsonObject user = findOrNull(data.getAsJsonArray("users"), "username", string(body, "username"));
        if (user == null || !user.get("password").getAsString().equals(string(body, "password"))
                || !signed(exchange.getRequestHeaders().getFirst("TMWSystemsLinkToken"),
                exchange.getRequestHeaders().getFirst("Signature"))) {
            throw new Refusal(401, "Invalid user name, password or signature");
        }
        JsonObject answer = new JsonObject();
        if (user.has("active") && !user.get("active").getAsBoolean()) {
            answer.addProperty("valid", false);
            JsonArray messages = new JsonArray();
            messages.add("The user " + user.get("username").getAsString() + " is no longer active");
            answer.add("messages", messages);
            return answer;
        }
        String token = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() + TOKEN_LIFETIME;
        tokens.put(token, expiry);
        answer.addProperty("valid", true);
        answer.addProperty("tokenValue", token);
        answer.addProperty("expiration", new SimpleDateFormat(DATE).format(new Date(expiry)));
        // the licence server stand-in refuses every module
        JsonArray modules = new JsonArray();
        for (String module : new String[]{"FreightBoardPosting", "FuelCardAdvance"}) {
            JsonObject licence = new JsonObject();
            licence.addProperty("moduleName", module);
            licence.addProperty("licenseStatus", "refused");
            modules.add(licence);
        }
        answer.add("moduleLicenses", modules);
        return answer;
    }

    /** Whether signature is the base64 SHA256withRSA signature of value by the app's key. */
    boolean signed(String value, String signature) {
        if (value == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(certificate);
            verifier.update(value.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    // ---- boards, searches and details ----

    JsonArray boards(String section) throws Refusal {
        JsonArray boards = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("boards").entrySet()) {
            if (!entry.getKey().equalsIgnoreCase(section)) {
                continue;
            }
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject board = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("id", board.get("id"));
                item.add("name", board.get("name"));
                item.addProperty("url", base + "BoardRows?section=" + entry.getKey() + "&board=" + board.get("id"));
                boards.add(item);
            }
            return boards;
        }
        throw new Refusal(404, "No such section: " + section);
    }

    JsonObject boardRows(Map<String, String> query) throws Refusal {
        String section = query.get("section").toLowerCase(Locale.ROOT);
        JsonObject board = findOrNull(data.getAsJsonObject("boards").getAsJsonArray(query.get("section")),
                "id", query.get("board"));
        if (board == null) {
            throw new Refusal(404, "No such board: " + query.get("board"));
        }
        JsonArray rows = new JsonArray();
        for (JsonElement element : records(section)) {
            JsonObject record = element.getAsJsonObject();
            boolean matches = true;
            if (board.has("filter")) {
                for (Map.Entry<String, JsonElement> filter : board.getAsJsonObject("filter").entrySet()) {
                    matches &= filter.getValue().equals(record.get(filter.getKey()));
                }
            }
            if (matches) {
                rows.add(row(section, record));
            }
        }
        return page(rows, query, "BoardRows?section=" + query.get("section") + "&board=" + query.get("board"), 25);
    }

    JsonObject search(String section, Map<String, String> query) {
        String text = query.getOrDefault("searchText", "").toLowerCase(Locale.ROOT);
        JsonArray rows = new JsonArray();
        for (JsonElement element : records(section)) {
            JsonObject row = row(section, element.getAsJsonObject());
            String id = row.has("id") ? row.get("id").getAsString() : row.get("orderNumber").getAsString();
            String name = row.has("name") ? row.get("name").getAsString() : row.get("billTo").getAsString();
            if (id.toLowerCase(Locale.ROOT).contains(text) || name.toLowerCase(Locale.ROOT).contains(text)) {
                rows.add(row);
            }
        }
        return page(rows, query, section + "Search/?searchText=" + encode(query.getOrDefault("searchText", ""))
                + "&configurationId=" + query.get("configurationId"), 10);
    }

    /** The record's fields as key/value pairs. */
    JsonArray details(String section, String id) throws Refusal {
        JsonArray pairs = new JsonArray();
        for (Map.Entry<String, JsonElement> field : find(section + "s", "id", id).entrySet()) {
            JsonObject pair = new JsonObject();
            if (field.getKey().equals("cityCode")) {
                JsonObject city = city(field.getValue().getAsInt());
                pair.addProperty("key", "city");
                pair.addProperty("value", city.get("name").getAsString() + ", " + city.get("state").getAsString());
            } else {
                pair.addProperty("key", field.getKey());
                pair.addProperty("value", field.getValue().getAsString());
            }
            pairs.add(pair);
        }
        return pairs;
    }

    JsonArray records(String section) {
        return data.getAsJsonArray(section + "s");
    }

    /** A row of a board or search, as the app's summary classes read it. */
    JsonObject row(String section, JsonObject record) {
        if (section.equals("order")) {
            return orderRow(record);
        }
        JsonObject row = record.deepCopy();
        String name = section.substring(0, 1).toUpperCase(Locale.ROOT) + section.substring(1);
        row.addProperty(section + "Url", base + name + "Search/" + record.get("id").getAsString());
        return row;
    }

    // ---- orders and stops ----

    JsonObject order(String number) throws Refusal {
        return find("orders", "orderHeaderNumber", number);
    }

    JsonObject orderRow(JsonObject order) {
        JsonArray stops = order.getAsJsonArray("stops");
        JsonObject first = stops.get(0).getAsJsonObject();
        JsonObject last = stops.get(stops.size() - 1).getAsJsonObject();
        JsonObject shipper = company(first);
        JsonObject consignee = company(last);
        JsonObject billTo = findOrNull(data.getAsJsonArray("customers"), "id", order.get("billTo").getAsString());
        JsonObject row = new JsonObject();
        row.add("orderHeaderNumber", order.get("orderHeaderNumber"));
        row.addProperty("orderNumber", order.get("orderHeaderNumber").getAsString());
        row.add("status", order.get("status"));
        row.add("billTo", billTo.get("name"));
        row.add("billToId", billTo.get("id"));
        row.add("shipperId", shipper.get("id"));
        row.add("shipperName", shipper.get("name"));
        row.add("shipperCity", city(shipper).get("name"));
        row.add("shipperState", city(shipper).get("state"));
        row.add("consigneeId", consignee.get("id"));
        row.add("consigneeName", consignee.get("name"));
        row.add("consigneeCity", city(consignee).get("name"));
        row.add("consigneeState", city(consignee).get("state"));
        row.add("startDate", first.get("arrivalDate"));
        row.add("endDate", last.get("departureDate"));
        row.addProperty("orderUrl", base + "ordersummary/" + order.get("orderHeaderNumber").getAsString());
        return row;
    }

    JsonObject orderSummary(JsonObject order) {
        JsonObject row = orderRow(order);
        JsonObject summary = new JsonObject();
        summary.add("orderNumber", row.get("orderNumber"));
        summary.add("billTo", row.get("billToId"));
        summary.add("billToName", row.get("billTo"));
        summary.add("status", row.get("status"));
        for (String field : new String[]{"shipperName", "shipperCity", "shipperState", "consigneeName",
                "consigneeCity", "consigneeState", "startDate"}) {
            summary.add(field, row.get(field));
        }
        summary.add("completionDate", row.get("endDate"));
        return summary;
    }

    JsonObject deepOrder(JsonObject order) throws Refusal {
        JsonObject leg = order.getAsJsonArray("legs").get(0).getAsJsonObject();
        JsonObject deep = new JsonObject();
        deep.add("ord_hdrnumber", order.get("orderHeaderNumber"));
        addAssets(deep, leg, "trailer");
        JsonArray stops = new JsonArray();
        for (JsonElement stop : order.getAsJsonArray("stops")) {
            stops.add(stopJson(order, stop.getAsJsonObject(), false));
        }
        deep.add("stops", stops);
        return deep;
    }

    JsonObject stop(String number, boolean deep) throws Refusal {
        JsonObject order = orderOfStop(number);
        return stopJson(order, find(order.getAsJsonArray("stops"), "stopNumber", number), deep);
    }

    /** The order that holds the stop with that number. */
    JsonObject orderOfStop(String number) throws Refusal {
        for (JsonElement order : data.getAsJsonArray("orders")) {
            if (findOrNull(order.getAsJsonObject().getAsJsonArray("stops"), "stopNumber", number) != null) {
                return order.getAsJsonObject();
            }
        }
        throw new Refusal(404, "No such stop: " + number);
    }

    /** The leg's driver, carrier, tractor and trailer; the trailer under the name its reader uses. */
    void addAssets(JsonObject json, JsonObject leg, String trailerName) {
        json.add("driver1", leg.get("driver1"));
        json.addProperty("driver1Name", driverName(leg));
        json.add("carrier", leg.get("carrier"));
        json.add("tractor", leg.get("tractor"));
        json.add(trailerName, leg.get("trailer"));
    }

    /** A stop with its place and its leg's assets, as the app's Stops reads it. */
    JsonObject stopJson(JsonObject order, JsonObject stop, boolean deep) throws Refusal {
        JsonObject leg = find(order.getAsJsonArray("legs"), "lgh_number", stop.get("lgh_number").getAsString());
        JsonObject company = company(stop);
        JsonObject city = city(company);
        JsonObject json = new JsonObject();
        json.addProperty("url", base + "stop/" + stop.get("stopNumber").getAsString());
        for (String field : new String[]{"stopNumber", "lgh_number", "sequence", "arrivalDate", "departureDate",
                "arrived", "completed"}) {
            json.add(field, stop.get(field));
        }
        json.add("earliestDate", stop.get("arrivalDate"));
        json.add("ord_hdrnumber", order.get("orderHeaderNumber"));
        json.add("moveNumber", order.get("moveNumber"));
        json.add("cityName", city.get("name"));
        json.add("state", city.get("state"));
        json.add("latitude", city.get("latitude"));
        json.add("longitude", city.get("longitude"));
        json.add("comment", company.get("name"));
        addAssets(json, leg, "trailerID");
        if (deep) {
            json.add("freights", stop.get("freights"));
        }
        return json;
    }

    /** Stores arrived, departed and the dates; an earlier stop of the leg must have departed first. */
    JsonObject updateStop(JsonObject body) throws Exception {
        String number = body.get("stopNumber").getAsString();
        JsonObject order = orderOfStop(number);
        JsonObject stop = find(order.getAsJsonArray("stops"), "stopNumber", number);
        if (bool(body, "arrived")) {
            for (JsonElement e : order.getAsJsonArray("stops")) {
                JsonObject earlier = e.getAsJsonObject();
                if (earlier.get("lgh_number").equals(stop.get("lgh_number"))
                        && earlier.get("sequence").getAsInt() < stop.get("sequence").getAsInt()
                        && !earlier.get("completed").getAsBoolean()) {
                    throw new Refusal(400, "Stop " + number + " can't be marked arrived:\\r\\nstop "
                            + earlier.get("stopNumber").getAsString() + " of leg "
                            + stop.get("lgh_number").getAsString() + " has not departed.");
                }
            }
        }
        stop.addProperty("arrived", bool(body, "arrived"));
        stop.addProperty("completed", bool(body, "completed"));
        stop.addProperty("arrivalDate", date(string(body, "arrivalDate")));
        stop.addProperty("departureDate", date(string(body, "departureDate")));
        return stopJson(order, stop, true);
    }

    /** A plain stand-in for the map service: the stops in sequence with their places. */
    String map(JsonObject order) throws Refusal {
        StringBuilder page = new StringBuilder("<html><body><h3>Order ")
                .append(order.get("orderHeaderNumber").getAsString()).append("</h3><ol>");
        for (JsonElement stop : order.getAsJsonArray("stops")) {
            JsonObject company = company(stop.getAsJsonObject());
            JsonObject city = city(company);
            page.append("<li>").append(company.get("name").getAsString()).append(", ")
                    .append(city.get("name").getAsString()).append(", ").append(city.get("state").getAsString())
                    .append(" (").append(city.get("latitude")).append(", ").append(city.get("longitude")).append(")</li>");
        }
        return page.append("</ol><a href=\"").append(base).append("ordersummary/")
                .append(order.get("orderHeaderNumber").getAsString()).append("\">Order summary</a></body></html>").toString();
    }

    JsonObject reportOrder(JsonObject body) throws Refusal {
        for (JsonElement parameter : body.getAsJsonArray("Parameters")) {
            if (parameter.getAsJsonObject().get("Name").getAsString().equals("ord")) {
                return order(parameter.getAsJsonObject().get("Value").getAsString());
            }
        }
        throw new Refusal(400, "The report needs an order (ord)");
    }

    // ---- check calls and cities ----

    JsonObject checkCalls(long leg, Map<String, String> query) throws Refusal {
        List<JsonObject> calls = new ArrayList<>();
        for (JsonElement call : data.getAsJsonArray("checkCalls")) {
            if (call.getAsJsonObject().get("legHeaderNumber").getAsLong() == leg) {
                calls.add(call.getAsJsonObject());
            }
        }
        calls.sort((a, b) -> Long.compare(b.get("checkCallNumber").getAsLong(), a.get("checkCallNumber").getAsLong()));
        JsonArray rows = new JsonArray();
        for (JsonObject call : calls) {
            rows.add(checkCallRow(call));
        }
        return page(rows, query, "checkcall/keywordSearch/" + leg, 5);
    }

    JsonObject checkCallRow(JsonObject call) throws Refusal {
        JsonObject row = call.deepCopy();
        JsonObject city = city(call.get("cityCode").getAsInt());
        row.add("city", city.get("name"));
        row.add("state", city.get("state"));
        return row;
    }

    JsonObject newCheckCall(JsonObject body) throws Exception {
        int code = body.has("cityCode") ? body.get("cityCode").getAsInt() : 0;
        if (findOrNull(data.getAsJsonArray("cities"), "code", String.valueOf(code)) == null) {
            throw new Refusal(400, "Unknown city code " + code);
        }
        long number = 0;
        for (JsonElement call : data.getAsJsonArray("checkCalls")) {
            number = Math.max(number, call.getAsJsonObject().get("checkCallNumber").getAsLong());
        }
        JsonObject call = new JsonObject();
        call.addProperty("checkCallNumber", number + 1);
        call.add("legHeaderNumber", body.get("legHeaderNumber"));
        call.add("stopNumber", body.get("stopNumber"));
        call.addProperty("cityCode", code);
        call.addProperty("checkCallDate", date(string(body, "checkCallDate")));
        call.add("comment", body.get("comment"));
        call.add("assetType", body.get("assetType"));
        call.add("assetId", body.get("assetId"));
        data.getAsJsonArray("checkCalls").add(call);
        return checkCallRow(call);
    }

    /** Cities whose name starts with the text, in seed order. */
    JsonObject cities(String text, Map<String, String> query) {
        JsonArray found = new JsonArray();
        for (JsonElement city : data.getAsJsonArray("cities")) {
            if (city.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT)
                    .startsWith(text.toLowerCase(Locale.ROOT))) {
                found.add(city);
            }
        }
        return page(found, query, "city/keywordSearch/" + encode(text).replace("+", "%20"), 20);
    }

    // ---- pay advances ----

    JsonObject payTypes(Map<String, String> query) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("payTypes")) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            String code = row.get("payTypeItemCode").getAsString();
            row.addProperty("url", base + "FuelCardAdvancePayType/" + code);
            row.addProperty("securityCardUrl", base + "SecurityCard?payType=" + code);
            rows.add(row);
        }
        return page(rows, query, "FuelCardAdvancePayType", 25);
    }

    JsonObject securityCards(Map<String, String> query) {
        JsonArray cards = new JsonArray();
        for (JsonElement element : filter("securityCards", "payType", query.get("payType"))) {
            JsonObject card = element.getAsJsonObject().deepCopy();
            card.addProperty("url", base + "SecurityCard/" + card.get("securityCardId").getAsString());
            cards.add(card);
        }
        return page(cards, query, "SecurityCard?payType=" + query.get("payType"), 10);
    }

    /** Stand-in for the payment provider: a new code for each advance within the pay type's limit. */
    JsonObject moneyCode(JsonObject body, String field, String prefix) throws Refusal {
        JsonObject detail = body.getAsJsonObject("payDetail");
        JsonObject payType = find("payTypes", "payTypeItemCode", string(detail, "itemCode"));
        find("securityCards", "securityCardId", string(body, "securityCardId"));
        double amount = detail.get("rate").getAsDouble();
        double limit = payType.get("limit").getAsDouble();
        if (amount <= 0 || amount > limit) {
            throw new Refusal(400, String.format(Locale.US, "Advance of %.2f refused:\\r\\nthe %s limit is %.2f.",
                    amount, payType.get("description").getAsString(), limit));
        }
        String code = prefix + String.format("%010d", random.nextInt(Integer.MAX_VALUE));
        JsonObject issued = body.deepCopy();
        issued.addProperty(field, code);
        stored("advances").add(issued);
        // one answer for both providers: the code the other provider would give is null
        JsonObject answer = new JsonObject();
        answer.add("moneyCode", JsonNull.INSTANCE);
        answer.add("expressCode", JsonNull.INSTANCE);
        answer.addProperty(field, code);
        answer.addProperty("amount", amount);
        return answer;
    }

    // ---- freight board ----

    JsonObject posting(JsonObject body) throws Refusal {
        find("contacts", "contactId", string(body, "contactId"));
        find("equipmentTypes", "code", string(body, "equipmentType"));
        JsonObject posting = body.deepCopy();
        posting.addProperty("postingId", stored("postings").size() + 1);
        stored("postings").add(posting);
        return posting;
    }

    /** The list of what the app sent under that name, begun on first use. */
    JsonArray stored(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    // ---- helpers ----

    /**
     * One page of rows: {data, links, totalPages, currentPageNumber}. links holds a self link, a
     * nextPage link when a page follows, and a lastPage link.
     */
    JsonObject page(JsonArray rows, Map<String, String> query, String path, int defaultSize) {
        int size = Integer.parseInt(query.getOrDefault("pageSize", String.valueOf(defaultSize)));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int pages = Math.max(1, (rows.size() + size - 1) / size);
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            slice.add(rows.get(i));
        }
        JsonArray links = new JsonArray();
        links.add(link("self", path, page, size));
        if (page < pages) {
            links.add(link("nextPage", path, page + 1, size));
        }
        links.add(link("lastPage", path, pages, size));
        JsonObject answer = new JsonObject();
        answer.add("data", slice);
        answer.add("links", links);
        answer.addProperty("totalPages", pages);
        answer.addProperty("currentPageNumber", page);
        return answer;
    }

    JsonObject link(String rel, String path, int page, int size) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", rel);
        link.addProperty("href", base + path + (path.contains("?") ? "&" : "?") + "page=" + page + "&pageSize=" + size);
        return link;
    }

    JsonObject find(String array, String key, String value) throws Refusal {
        return find(data.getAsJsonArray(array), key, value);
    }

    JsonObject find(JsonArray array, String key, String value) throws Refusal {
        JsonObject found = findOrNull(array, key, value);
        if (found == null) {
            throw new Refusal(404, "No record with " + key + " " + value);
        }
        return found;
    }

    static JsonObject findOrNull(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonElement field = element.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray filter(String array, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(array)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                found.add(element);
            }
        }
        return found;
    }

    JsonObject company(JsonObject stop) {
        return findOrNull(data.getAsJsonArray("customers"), "id", stop.get("company").getAsString());
    }

    JsonObject city(JsonObject company) {
        return findOrNull(data.getAsJsonArray("cities"), "code", company.get("cityCode").getAsString());
    }

    JsonObject city(int code) throws Refusal {
        return find("cities", "code", String.valueOf(code));
    }

    String driverName(JsonObject leg) {
        JsonObject driver = findOrNull(data.getAsJsonArray("drivers"), "id", leg.get("driver1").getAsString());
        return driver == null ? "UNKNOWN" : driver.get("name").getAsString();
    }

    /** The server's date form from the dashed or the dotted form the app sends. */
    static String date(String text) throws ParseException {
        if (text == null) {
            return null;
        }
        String pattern = text.contains(".") ? "yyyy.MM.d'T'H:m:s" : "yyyy-MM-d'T'H:m:s";
        return new SimpleDateFormat(DATE).format(new SimpleDateFormat(pattern).parse(text));
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static boolean bool(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(String raw) throws java.io.UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /** The request body as JSON; the app sends some bodies as {key=value, ...}, which Gson reads leniently. */
    static JsonObject body(HttpExchange exchange) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        String text = bytes.toString("UTF-8").trim();
        if (!text.startsWith("{")) {
            return new JsonObject();
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
