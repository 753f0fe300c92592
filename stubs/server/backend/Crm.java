// Stand-in for the W24 back office behind the app: app sessions (signature check), sign-in by a code sent by
// SMS, the clients' CRM requests with their input data, services, manager, comments and attached media, the
// unread counter and push subscriptions. It also plays the manager's side and the phone's inbox for a run.
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Failure;
import backend.BackendServer.Upload;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Crm {

    /** What AuthUtils.signatureApp signs with. */
    static final String APP_KEY = "YOUR_APP_KEY";
    static final String APP_SECRET = "YOUR_APP_SECRET";

    static final List<String> STATUSES = Arrays.asList(
            "new", "processing", "agreement", "waiting", "provided", "closed", "closed_unsuccessfully");

    // Texts in uk, ru, en (the order of lang()).
    private static final Map<String, String[]> TEXTS = new HashMap<>();

    static {
        text("new", "Нова", "Новая", "New");
        text("processing", "В обробці", "В обработке", "Processing");
        text("agreement", "Погодження", "Согласование", "Agreement");
        text("waiting", "Очікування", "Ожидание", "Waiting");
        text("provided", "Надано", "Оказано", "Provided");
        text("closed", "Закрито", "Закрыто", "Closed");
        text("closed_unsuccessfully", "Закрито без результату", "Закрыто без результата", "Closed unsuccessfully");
        text("zamovlennya-poslugi", "Замовлення послуги", "Заказ услуги", "Service order");
        text("kalkulyator-rozmitnennya", "Консультація щодо розмитнення", "Консультация по растаможке", "Customs clearance consultation");
        text("price", "Ціна", "Цена", "Price");
        text("auction_fee", "Аукціонний збір", "Аукционный сбор", "Auction fee");
        text("eu_delivery", "Доставка до ЄС", "Доставка в ЕС", "Delivery to the EU");
        text("is_new", "Новий", "Новый", "New");
        text("is_eur1", "Сертифікат EUR.1", "Сертификат EUR.1", "EUR.1 certificate");
        text("from_us", "Із США", "Из США", "From the USA");
        text("year", "Рік випуску", "Год выпуска", "Year");
        text("month", "Місяць випуску", "Месяц выпуска", "Month");
        text("fuel", "Паливо", "Топливо", "Fuel");
        text("capacity", "Об'єм / ємність", "Объём / ёмкость", "Capacity");
        text("weight", "Повна маса", "Полная масса", "Gross weight");
        text("affiliate", "Офіс", "Офис", "Office");
        text("service", "Послуга", "Услуга", "Service");
        text("car_link", "Посилання на авто", "Ссылка на авто", "Car link");
        text("1", "Так", "Да", "Yes");
        text("0", "Ні", "Нет", "No");
        text("gasoline", "Бензин", "Бензин", "Gasoline");
        text("diesel", "Дизель", "Дизель", "Diesel");
        text("gas", "Газ", "Газ", "Gas");
        text("hybrid", "Гібрид", "Гибрид", "Hybrid");
        text("electro", "Електро", "Электро", "Electric");
    }

    private static final String[][] MANAGERS = {{"1", "Olena", "Kovalenko"}, {"2", "Andrii", "Melnyk"}};

    private final SecureRandom random = new SecureRandom();
    private final Set<String> sessions = new LinkedHashSet<>();
    private final Map<String, String> bearers = new HashMap<>();          // token -> phone
    private final Map<String, String> codes = new HashMap<>();            // phone -> last code sent
    private final Map<String, List<String>> sms = new HashMap<>();        // phone -> texts sent
    private final Map<String, Set<String>> pushTokens = new HashMap<>();  // phone ("" signed out) -> tokens
    private final Map<String, Req> requests = new LinkedHashMap<>();      // in the order created
    private final Map<String, Media> media = new HashMap<>();
    private int nextRequestId = 1001;
    private int nextCommentId = 1;
    private int nextMediaId = 1;

    static class Req {
        String id, phone, clientName, slug, status = "new", statusAt, createdAt;
        String manager;
        final List<String[]> input = new ArrayList<>();   // key, value, unit
        final List<Service> services = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>(); // oldest first
    }

    /** A service of a request: its own status (null: the request's) and its price, once the manager set them. */
    static class Service {
        String title, status, currency;
        Double price, notPaid, discount;
    }

    static class Comment {
        String id, content, createdAt;
        boolean byManager, read;
        final List<Media> files = new ArrayList<>();
    }

    public static class Media {
        String id, requestId, key, name, contentType;
        byte[] bytes;
    }

    // ------------------------------------------------------------------ app session (apiOld)

    synchronized JsonObject identify(String appId, String signature) {
        if (empty(appId) || empty(signature)) throw new Failure(401, "app_id and signature are required");
        long now = System.currentTimeMillis();
        if (!signature.equals(signature(now)) && !signature.equals(signature(now - 3600_000L))) {
            throw new Failure(403, "Invalid signature");
        }
        String token = token();
        sessions.add(token);
        return envelope(object("session_token", token));
    }

    synchronized void checkSession(String sessionToken) {
        if (sessionToken == null || !sessions.contains(sessionToken)) throw new Failure(401, "Invalid session token");
    }

    /** Reversed MD5 of key + GMT hour (yyyyMMddHH) + secret, as AuthUtils.signatureApp makes it. */
    static String signature(long millis) {
        SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        hour.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((APP_KEY + hour.format(new Date(millis)) + APP_SECRET).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(new BigInteger(1, digest).toString(16));
            while (hex.length() < 32) hex.insert(0, '0');
            return hex.reverse().toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ sign-in by SMS code

    synchronized JsonObject register(String phoneParam) {
        String phone = phone(phoneParam, "phone");
        if (!hasRequests(phone)) throw new Failure(422, "No requests were found for this phone number", "phone");
        sendCode(phone);
        return envelope(new JsonObject());
    }

    synchronized JsonObject verify(String phoneParam, String code) {
        String phone = phone(phoneParam, "phone");
        checkCode(phone, code);
        return envelope(object("token", issue(phone)));
    }

    /** Creates a request; the phone is confirmed by its bearer token or by the code sent, else 449 sends one. */
    synchronized JsonObject verifiedStore(Call c) {
        String name = c.param("client_full_name") == null ? "" : c.param("client_full_name").trim();
        if (name.isEmpty()) throw new Failure(422, "The name is required", "client_full_name");
        String phone = phone(c.param("client_phone"), "client_phone");
        String slug = c.param("crm_source_slug");
        if (empty(slug)) throw new Failure(422, "The request source is required", "crm_source_slug");
        String token = c.bearer();
        if (token == null || !phone.equals(bearers.get(token))) {
            if (empty(c.param("code"))) {
                sendCode(phone);
                throw new Failure(449, "Confirm the phone number with the code sent by SMS");
            }
            checkCode(phone, c.param("code"));
            token = issue(phone);
        }
        Req r = create(phone, name, slug, inputData(c));
        JsonObject data = object("id", r.id);
        data.addProperty("token", token);
        return envelope(data);
    }

    private void sendCode(String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(phone, code);
        // SMSBroadcastReceiver takes the text after the first ": " up to "\r".
        sms.computeIfAbsent(phone, k -> new ArrayList<>()).add("<#> Your confirmation code: " + code + "\r");
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) throw new Failure(406, "Invalid confirmation code", "code");
        codes.remove(phone);
    }

    private String issue(String phone) {
        String token = token();
        bearers.put(token, phone);
        return token;
    }

    private String caller(Call c) {
        String phone = c.bearer() == null ? null : bearers.get(c.bearer());
        if (phone == null) throw new Failure(401, "Unauthenticated");
        return phone;
    }

    // ------------------------------------------------------------------ requests and comments (bearer)

    /** The caller's requests, newest first, limit per page after next_item_id. */
    synchronized JsonObject requests(Call c) {
        String phone = caller(c);
        List<JsonElement> all = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<Req> list = new ArrayList<>(requests.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).phone.equals(phone)) {
                all.add(request(list.get(i), c.lang));
                ids.add(list.get(i).id);
            }
        }
        return page(all, ids, number(c.param("limit"), 15, "limit"), c.param("next_item_id"));
    }

    synchronized JsonObject requestInfo(Call c, String id) {
        Req r = own(c, id);
        return envelope(requestInfo(r, c.lang, c.base, number(c.param("comments_limit"), 10, "comments_limit")));
    }

    /** The request's comments, newest first, limit per page after next_item_id. */
    synchronized JsonObject comments(Call c, String id) {
        Req r = own(c, id);
        List<JsonElement> all = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (int i = r.comments.size() - 1; i >= 0; i--) {
            all.add(comment(r.comments.get(i), r, c.base));
            ids.add(r.comments.get(i).id);
        }
        return page(all, ids, number(c.param("limit"), 10, "limit"), c.param("next_item_id"));
    }

    /** The client's comment: the content field, and the files[] parts of a multipart body as its media. */
    synchronized JsonObject addComment(Call c, String id) {
        Req r = own(c, id);
        String content = c.param("content") == null ? "" : c.param("content").trim();
        if (content.isEmpty() && c.files.isEmpty()) throw new Failure(422, "The comment is empty", "content");
        Comment cm = comment(r, html(content), false);
        for (Upload u : c.files) {
            Media m = new Media();
            m.id = String.valueOf(nextMediaId++);
            m.requestId = r.id;
            m.key = token();
            m.name = u.name;
            String guessed = URLConnection.guessContentTypeFromName(u.name);
            m.contentType = u.contentType != null && !u.contentType.startsWith("application/octet-stream")
                    ? u.contentType : guessed != null ? guessed : "application/octet-stream";
            m.bytes = u.bytes;
            media.put(m.id, m);
            cm.files.add(m);
        }
        return envelope(requestInfo(r, c.lang, c.base, 10));
    }

    synchronized JsonObject markAsRead(Call c, String id) {
        Req r = own(c, id);
        for (Comment cm : r.comments) {
            if (cm.byManager) cm.read = true;
        }
        return envelope(object("id", r.id));
    }

    synchronized JsonObject unreadCount(Call c) {
        String phone = caller(c);
        int total = 0;
        for (Req r : requests.values()) {
            if (r.phone.equals(phone)) total += unread(r);
        }
        JsonObject modules = new JsonObject();
        modules.addProperty("crm-requests", total);
        JsonObject data = new JsonObject();
        data.add("modules", modules);
        data.addProperty("total", total);
        return envelope(data);
    }

    synchronized JsonObject mediaLink(Call c, String id) {
        String phone = caller(c);
        Media m = media.get(id);
        if (m == null || !requests.get(m.requestId).phone.equals(phone)) throw new Failure(404, "File not found");
        return envelope(file(m, c.base));
    }

    synchronized Media mediaByKey(String key) {
        for (Media m : media.values()) {
            if (m.key.equals(key)) return m;
        }
        throw new Failure(404, "File not found");
    }

    // ------------------------------------------------------------------ push

    /** Keeps the device token: for the signed-in phone with a bearer token, else as a signed-out device. */
    synchronized JsonObject pushSubscribe(Call c) {
        String owner = c.header("Authorization") == null ? "" : caller(c);
        String token = c.param("token");
        if (empty(token)) throw new Failure(422, "The token is required", "token");
        for (Set<String> tokens : pushTokens.values()) tokens.remove(token);
        pushTokens.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(token);
        return envelope(new JsonPrimitive("subscribed"));
    }

    synchronized JsonObject pushUnsubscribe(Call c) {
        if (c.header("Authorization") != null) caller(c);
        String token = c.param("token");
        for (Set<String> tokens : pushTokens.values()) tokens.remove(token);
        return envelope(new JsonPrimitive("unsubscribed"));
    }

    // ------------------------------------------------------------------ the run's side (Java and /_stub/)

    /** Gives the phone a service order (so that it can sign in); returns the request's id. */
    public synchronized String seedRequest(String phoneParam, String name, String office, List<String> services) {
        String phone = phone(phoneParam, "phone");
        if (empty(name)) throw new Failure(422, "The name is required", "name");
        List<String[]> input = new ArrayList<>();
        if (!empty(office)) input.add(new String[]{"affiliate", office, null});
        for (String service : services) input.add(new String[]{"service", service, null});
        return create(phone, name.trim(), "zamovlennya-poslugi", input).id;
    }

    /** A comment of the request's manager, unread for the client; returns its id. */
    public synchronized String addManagerComment(String requestId, String htmlContent) {
        Req r = request(requestId);
        if (empty(htmlContent)) throw new Failure(422, "The comment is empty", "content");
        return comment(r, htmlContent, true).id;
    }

    /** Sets the request's status (one of STATUSES), and its services' with it. */
    public synchronized void setStatus(String requestId, String status) {
        Req r = request(requestId);
        if (!STATUSES.contains(status)) throw new Failure(422, "The status must be one of " + STATUSES, "status");
        r.status = status;
        r.statusAt = now();
        for (Service s : r.services) s.status = null;
    }

    /**
     * The manager prices the request's service number index (0-based, in the order given): the list price less the
     * discount in percent, in the currency, and what is still owed of it after paid; its status one of STATUSES.
     */
    public synchronized void setService(String requestId, int index, String status, double listPrice,
                                        double discountPercent, double paid, String currency) {
        Req r = request(requestId);
        if (index < 0 || index >= r.services.size()) throw new Failure(422, "No service with this index", "index");
        if (!STATUSES.contains(status)) throw new Failure(422, "The status must be one of " + STATUSES, "status");
        if (empty(currency)) throw new Failure(422, "The currency is required", "currency");
        Service s = r.services.get(index);
        s.status = status;
        s.currency = currency;
        s.discount = discountPercent;
        s.price = Math.round(listPrice * (100 - discountPercent)) / 100.0;
        s.notPaid = Math.max(0, Math.round((s.price - paid) * 100) / 100.0);
        r.statusAt = now();
    }

    /** The SMS texts sent to the phone, oldest first. */
    public synchronized List<String> sentSms(String phoneParam) {
        List<String> texts = sms.get(phone(phoneParam, "phone"));
        return texts == null ? new ArrayList<String>() : new ArrayList<>(texts);
    }

    /** The code of the last SMS sent to the phone, or null. */
    public synchronized String lastCode(String phoneParam) {
        List<String> texts = sentSms(phoneParam);
        return texts.isEmpty() ? null : codeOf(texts.get(texts.size() - 1));
    }

    /** The push tokens kept for the phone (null: for signed-out devices). */
    public synchronized Set<String> pushTokens(String phoneParam) {
        Set<String> tokens = pushTokens.get(phoneParam == null ? "" : phone(phoneParam, "phone"));
        return tokens == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(tokens);
    }

    synchronized JsonObject lastSms(String phoneParam) {
        List<String> texts = sentSms(phoneParam);
        if (texts.isEmpty()) throw new Failure(404, "No SMS was sent to this phone", "phone");
        String text = texts.get(texts.size() - 1);
        JsonObject data = object("phone", phone(phoneParam, "phone"));
        data.addProperty("code", codeOf(text));
        data.addProperty("text", text);
        return envelope(data);
    }

    synchronized JsonObject requestInfoOf(String id, String lang, String base, int commentsLimit) {
        return envelope(requestInfo(request(id), lang, base, commentsLimit));
    }

    // ------------------------------------------------------------------ state

    private Req create(String phone, String name, String slug, List<String[]> input) {
        Req r = new Req();
        r.id = String.valueOf(nextRequestId++);
        r.phone = phone;
        r.clientName = name;
        r.slug = slug;
        r.createdAt = now();
        r.statusAt = r.createdAt;
        r.manager = MANAGERS[Integer.parseInt(r.id) % MANAGERS.length][0];
        r.input.addAll(input);
        for (String[] item : input) {
            if (item[0].equals("service")) {
                Service s = new Service();
                s.title = item[1];
                r.services.add(s);
            }
        }
        requests.put(r.id, r);
        return r;
    }

    private Comment comment(Req r, String content, boolean byManager) {
        Comment cm = new Comment();
        cm.id = String.valueOf(nextCommentId++);
        cm.content = content;
        cm.createdAt = now();
        cm.byManager = byManager;
        r.comments.add(cm);
        return cm;
    }

    /** crm_request_input_data[i][key|value|unit] fields, in the order of i. */
    private static List<String[]> inputData(Call c) {
        Pattern field = Pattern.compile("crm_request_input_data\\[(\\d+)]\\[(key|value|unit)]");
        TreeMap<Integer, String[]> items = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : c.params.entrySet()) {
            Matcher m = field.matcher(e.getKey());
            if (!m.matches()) continue;
            String[] item = items.computeIfAbsent(Integer.parseInt(m.group(1)), k -> new String[3]);
            item[Arrays.asList("key", "value", "unit").indexOf(m.group(2))] = e.getValue().get(0);
        }
        List<String[]> list = new ArrayList<>();
        for (String[] item : items.values()) {
            if (!empty(item[0])) list.add(item);
        }
        return list;
    }

    private Req request(String id) {
        Req r = requests.get(id);
        if (r == null) throw new Failure(404, "Request not found");
        return r;
    }

    private Req own(Call c, String id) {
        String phone = caller(c);
        Req r = request(id);
        if (!r.phone.equals(phone)) throw new Failure(404, "Request not found");
        return r;
    }

    private boolean hasRequests(String phone) {
        for (Req r : requests.values()) {
            if (r.phone.equals(phone)) return true;
        }
        return false;
    }

    private static int unread(Req r) {
        int n = 0;
        for (Comment cm : r.comments) {
            if (cm.byManager && !cm.read) n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ JSON

    private JsonObject request(Req r, String lang) {
        JsonObject o = object("id", r.id);
        o.addProperty("name", r.slug);
        o.addProperty("title", TEXTS.containsKey(r.slug) ? text(r.slug, lang) : r.slug);
        o.add("status", status(r.status, r.statusAt, lang));
        o.addProperty("chat_messages_count", r.comments.size());
        o.addProperty("unread_messages_count", unread(r));
        o.addProperty("created_at", r.createdAt);
        return o;
    }

    private JsonObject requestInfo(Req r, String lang, String base, int commentsLimit) {
        JsonObject o = request(r, lang);
        o.addProperty("client_full_name", r.clientName);
        JsonArray comments = new JsonArray();
        for (int i = r.comments.size() - 1; i >= 0 && comments.size() < commentsLimit; i--) {
            comments.add(comment(r.comments.get(i), r, base));
        }
        o.add("crm_comments", comments);
        o.addProperty("has_package_crm_service", r.services.size() > 1);
        JsonArray input = new JsonArray();
        for (String[] item : r.input) input.add(inputItem(item, r, lang));
        o.add("crm_request_input_data", input);
        o.add("manager", manager(r.manager, base));
        JsonArray services = new JsonArray();
        for (Service service : r.services) {
            JsonObject s = object("title", service.title);
            s.add("status", status(service.status != null ? service.status : r.status, r.statusAt, lang));
            s.addProperty("price", service.price);
            s.addProperty("currency", service.currency);
            s.addProperty("not_paid_amount", service.notPaid);
            s.addProperty("discount_percentage", service.discount);
            s.add("creator", JsonNull.INSTANCE);
            s.add("crm_request_service_parent_id", JsonNull.INSTANCE);
            services.add(s);
        }
        o.add("crm_request_services", services);
        return o;
    }

    private static JsonObject status(String name, String at, String lang) {
        JsonObject s = object("name", name);
        s.addProperty("title", text(name, lang));
        s.addProperty("updated_at", at);
        return s;
    }

    private static JsonObject inputItem(String[] item, Req r, String lang) {
        String key = item[0], value = item[1] == null ? "" : item[1], unit = item[2];
        if (unit == null) {
            if (Arrays.asList("price", "auction_fee", "eu_delivery").contains(key)) unit = "EUR";
            if (key.equals("weight")) unit = "kg";
            if (key.equals("capacity")) unit = "electro".equals(inputValue(r, "fuel")) ? "kW" : "cm³";
        }
        boolean flag = Arrays.asList("is_new", "is_eur1", "from_us").contains(key);
        JsonObject o = object("key", key);
        o.addProperty("key_title", TEXTS.containsKey(key) ? text(key, lang) : key);
        o.addProperty("unit", unit);
        o.addProperty("value", value);
        o.addProperty("value_title", flag ? text("1".equals(value) ? "1" : "0", lang)
                : key.equals("fuel") && TEXTS.containsKey(value) ? text(value, lang) : value);
        return o;
    }

    private static String inputValue(Req r, String key) {
        for (String[] item : r.input) {
            if (item[0].equals(key)) return item[1];
        }
        return null;
    }

    private static JsonObject manager(String id, String base) {
        for (String[] m : MANAGERS) {
            if (m[0].equals(id)) {
                JsonObject o = object("id", m[0]);
                o.addProperty("name", m[1]);
                o.addProperty("surname", m[2]);
                o.addProperty("photo", base + "/images/manager-" + m[0] + ".png");
                return o;
            }
        }
        return null;
    }

    private static JsonObject comment(Comment cm, Req r, String base) {
        JsonObject o = object("id", cm.id);
        o.addProperty("content", cm.content);
        o.add("author", cm.byManager ? manager(r.manager, base) : JsonNull.INSTANCE);
        o.addProperty("created_at", cm.createdAt);
        JsonArray files = new JsonArray();
        for (Media m : cm.files) files.add(file(m, base));
        o.add("files", files);
        return o;
    }

    private static JsonObject file(Media m, String base) {
        JsonObject o = object("id", m.id);
        o.addProperty("name", m.name);
        try {
            o.addProperty("secure_link", base + "/storage/" + m.key + "/" + URLEncoder.encode(m.name, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** {"data":[...],"meta":{"next_item_id":..}}: the items after the one with id next, limit of them. */
    private static JsonObject page(List<JsonElement> items, List<String> ids, int limit, String next) {
        int from = empty(next) ? 0 : ids.indexOf(next) + 1;
        if (!empty(next) && from == 0) from = ids.size();
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + limit); i++) data.add(items.get(i));
        JsonObject meta = new JsonObject();
        meta.add("next_item_id", from + limit < items.size() ? new JsonPrimitive(ids.get(from + limit - 1)) : JsonNull.INSTANCE);
        JsonObject body = envelope(data);
        body.add("meta", meta);
        return body;
    }

    static JsonObject envelope(JsonElement data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body;
    }

    private static JsonObject object(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    // ------------------------------------------------------------------ helpers

    /** The phone's digits in the international form (380XXXXXXXXX for a 0XXXXXXXXX number). */
    private static String phone(String value, String field) {
        String digits = value == null ? "" : value.replaceAll("\\D", "");
        if (digits.length() == 10 && digits.startsWith("0")) digits = "38" + digits;
        if (digits.length() < 11 || digits.length() > 15) throw new Failure(422, "The phone number is invalid", field);
        return digits;
    }

    private static String codeOf(String text) {
        int start = text.indexOf(": ") + 2;
        int end = text.indexOf('\r', start);
        return text.substring(start, end < 0 ? text.length() : end);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    private static int number(String value, int fallback, String field) {
        try {
            return empty(value) ? fallback : Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            throw new Failure(422, "Must be a number", field);
        }
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private String token() {
        return new BigInteger(160, random).toString(16);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void text(String key, String uk, String ru, String en) {
        TEXTS.put(key, new String[]{uk, ru, en});
    }

    private static String text(String key, String lang) {
        return TEXTS.get(key)["uk".equals(lang) ? 0 : "ru".equals(lang) ? 1 : 2];
    }
}
