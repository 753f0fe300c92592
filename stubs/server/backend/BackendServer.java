// Stand-in for the company's servers the app talks to: the W24 API (/api/v3/ and the older /ru/api2/), the
// offices API (/api/PublicData/...), the media storage behind secure links, and a car page with its images
// for the link preview. It runs on 127.0.0.1 and keeps all state in memory. This file holds the HTTP
// plumbing and the routing; Crm.java and CarData.java hold the domain logic.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final int requestedPort;
    private final Crm crm = new Crm();
    private final CarData carData = new CarData();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer(int port) {
        this.requestedPort = port;
    }

    /** Runs the stand-in alone: java backend.BackendServer [port] (default 8089). */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.start();
        System.out.println("Backend stand-in on " + server.baseUrl());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The port it listens on (the free one it got when started with 0). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The requests, codes and tokens it keeps: seed clients, act as the manager, read the SMS sent. */
    public Crm crm() {
        return crm;
    }

    // ------------------------------------------------------------------ routing

    private Reply route(Call c) {
        String p = c.path;
        if (p.startsWith("/api/v3/")) return api(c, p.substring("/api/v3/".length()).split("/"));
        if (p.startsWith("/ru/api2/")) return apiOld(c, p.substring("/ru/api2/".length()));
        if (p.equals("/api/PublicData/GetOfficesList") && c.is("GET")) {
            return Reply.json(200, offices(c.param("cultureName"), c.base));
        }
        if (p.startsWith("/storage/") && c.is("GET")) {
            Crm.Media m = crm.mediaByKey(p.split("/")[2]);
            return Reply.bytes(m.contentType, m.bytes);
        }
        if (p.startsWith("/images/") && p.endsWith(".png") && c.is("GET")) {
            String name = p.substring("/images/".length(), p.length() - 4);
            return Reply.bytes("image/png", images.computeIfAbsent(name, BackendServer::png));
        }
        if (p.startsWith("/car/") && c.is("GET")) return Reply.html(carPage(p.substring("/car/".length()), c.base));
        if (p.startsWith("/_stub/")) return own(c, p.substring("/_stub/".length()).split("/"));
        throw new Failure(404, "Not found");
    }

    /** The W24 API under /api/v3/. */
    private Reply api(Call c, String[] s) {
        String first = s[0];
        if (s.length == 3 && first.equals("wah") && s[1].equals("auth") && c.is("POST")) {
            if (s[2].equals("register")) return Reply.json(200, crm.register(c.param("phone")));
            if (s[2].equals("verify")) return Reply.json(200, crm.verify(c.param("phone"), c.param("code")));
        }
        if (first.equals("crm-requests")) {
            if (s.length == 1 && c.is("GET")) return Reply.json(200, crm.requests(c));
            if (s.length == 2 && s[1].equals("verified-store") && c.is("POST")) return Reply.json(200, crm.verifiedStore(c));
            if (s.length == 2 && c.is("GET")) return Reply.json(200, crm.requestInfo(c, s[1]));
            if (s.length == 3 && s[2].equals("comments") && c.is("GET")) return Reply.json(200, crm.comments(c, s[1]));
            if (s.length == 3 && s[2].equals("add-comment") && c.is("POST")) return Reply.json(200, crm.addComment(c, s[1]));
            if (s.length == 4 && s[2].equals("comments") && s[3].equals("mark-as-read") && c.is("POST")) {
                return Reply.json(200, crm.markAsRead(c, s[1]));
            }
        }
        if (s.length == 3 && first.equals("comments") && s[1].equals("count") && s[2].equals("unread") && c.is("GET")) {
            return Reply.json(200, crm.unreadCount(c));
        }
        if (s.length == 2 && first.equals("media") && c.is("GET")) return Reply.json(200, crm.mediaLink(c, s[1]));
        if (s.length == 2 && first.equals("push") && c.is("POST")) {
            if (s[1].equals("subscribe")) return Reply.json(200, crm.pushSubscribe(c));
            if (s[1].equals("unsubscribe")) return Reply.json(200, crm.pushUnsubscribe(c));
        }
        if (s.length == 2 && first.equals("calculator") && c.is("GET")) return Reply.json(200, carData.calculate(s[1], c));
        throw new Failure(404, "Not found");
    }

    /** The older W24 API under /ru/api2/. */
    private Reply apiOld(Call c, String sub) {
        if (sub.equals("auth/identity/json") && c.is("POST")) {
            return Reply.json(200, crm.identify(c.param("app_id"), c.param("signature")));
        }
        if (sub.equals("vin/search/json") && c.is("GET")) {
            crm.checkSession(c.header("X-Webex24-SessionToken"));
            return Reply.json(200, carData.searchVin(c.param("vin")));
        }
        throw new Failure(404, "Not found");
    }

    /** The stand-in's own paths: what a run needs to seed clients, act as the manager and read the SMS. */
    private Reply own(Call c, String[] s) {
        if (s.length == 1 && s[0].equals("sms") && c.is("GET")) return Reply.json(200, crm.lastSms(c.param("phone")));
        if (s[0].equals("requests") && c.is("POST")) {
            if (s.length == 1) {
                String id = crm.seedRequest(c.param("phone"), c.param("name"), c.param("office"), c.params("service"));
                return Reply.json(200, crm.requestInfoOf(id, c.lang, c.base, 10));
            }
            if (s.length == 3 && s[2].equals("comments")) {
                crm.addManagerComment(s[1], c.param("content"));
                return Reply.json(200, crm.requestInfoOf(s[1], c.lang, c.base, 10));
            }
            if (s.length == 3 && s[2].equals("status")) {
                crm.setStatus(s[1], c.param("status"));
                return Reply.json(200, crm.requestInfoOf(s[1], c.lang, c.base, 10));
            }
            if (s.length == 4 && s[2].equals("services")) {
                crm.setService(s[1], (int) number(s[3], "index"), c.param("status"), number(c.param("price"), "price"),
                        number(c.param("discount"), "discount"), number(c.param("paid"), "paid"), c.param("currency"));
                return Reply.json(200, crm.requestInfoOf(s[1], c.lang, c.base, 10));
            }
        }
        throw new Failure(404, "Not found");
    }

    /** A number field of the run's own paths; empty counts as 0. */
    private static double number(String value, String field) {
        try {
            return value == null || value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure(422, "Must be a number", field);
        }
    }

    // ------------------------------------------------------------------ offices, page, images

    /** The offices of offices.json, each text in the language asked for (ua/uk, ru; anything else: en). */
    private JsonArray offices(String culture, String base) {
        String lang = "ua".equals(culture) || "uk".equals(culture) ? "uk" : "ru".equals(culture) ? "ru" : "en";
        InputStream in = BackendServer.class.getResourceAsStream("/offices.json");
        if (in == null) throw new Failure(500, "offices.json is not on the classpath");
        JsonElement all = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        return localize(all, lang, base).getAsJsonArray();
    }

    /** Picks lang out of {"uk","ru","en"} objects and puts the base URL in front of the stand-in's own paths. */
    private static JsonElement localize(JsonElement e, String lang, String base) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) out.add(localize(item, lang, base));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("en") && o.has("uk") && o.has("ru")) return o.get(lang);
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                out.add(entry.getKey(), localize(entry.getValue(), lang, base));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/images/")) {
            return new com.google.gson.JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    /** A car advert page: its title is made from the slug, its og:image is a picture of the stand-in. */
    private static String carPage(String slug, String base) {
        String clean = slug.replaceAll("[^A-Za-z0-9-]", "");
        if (clean.isEmpty()) throw new Failure(404, "Not found");
        StringBuilder title = new StringBuilder();
        for (String word : clean.split("-")) {
            if (word.isEmpty()) continue;
            if (title.length() > 0) title.append(' ');
            title.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        String image = base + "/images/car-" + clean + ".png";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n"
                + "<title>" + title + "</title>\n"
                + "<meta property=\"og:title\" content=\"" + title + "\">\n"
                + "<meta property=\"og:image\" content=\"" + image + "\">\n"
                + "<meta name=\"description\" content=\"" + title + " for sale\">\n"
                + "</head><body><h1>" + title + "</h1><img src=\"" + image + "\" alt=\"\"></body></html>\n";
    }

    /** A PNG drawn from the name: icons and photos are small squares, other pictures 480x270. */
    private static byte[] png(String name) {
        boolean small = name.startsWith("icon-") || name.startsWith("manager-");
        int w = small ? 96 : 480, h = small ? 96 : 270;
        int hash = name.hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.55f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.35f, 1f));
        int d = Math.min(w, h) * (40 + ((hash >>> 16) % 50)) / 100;
        g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(new Call(ex));
        } catch (Failure f) {
            reply = Reply.json(f.status, f.body());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, new Failure(500, String.valueOf(e)).body());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean empty = reply.body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    /** An error answer: {"errors":[{"code":..,"title":..,"meta":{"failed":{field:[message]}}}]}. */
    public static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String field;

        public Failure(int status, String title) {
            this(status, title, null);
        }

        public Failure(int status, String title, String field) {
            super(title);
            this.status = status;
            this.field = field;
        }

        JsonObject body() {
            JsonObject item = new JsonObject();
            item.addProperty("code", status);
            item.addProperty("title", getMessage());
            if (field != null) {
                JsonArray messages = new JsonArray();
                messages.add(getMessage());
                JsonObject failed = new JsonObject();
                failed.add(field, messages);
                JsonObject meta = new JsonObject();
                meta.add("failed", failed);
                item.add("meta", meta);
            }
            JsonArray errors = new JsonArray();
            errors.add(item);
            JsonObject body = new JsonObject();
            body.add("errors", errors);
            return body;
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String contentType, byte[] bytes) {
            return new Reply(200, contentType, bytes);
        }
    }

    /** A file part of a multipart/form-data body. */
    static class Upload {
        final String name;
        final String contentType;
        final byte[] bytes;

        Upload(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One request: its path, its query and form fields (url-encoded or multipart), file parts and headers. */
    static class Call {
        final HttpExchange ex;
        final String path;
        final String base;
        final String lang;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Upload> files = new ArrayList<>();

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            String p = ex.getRequestURI().getPath();
            this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            String host = ex.getRequestHeaders().getFirst("Host");
            this.base = "http://" + (host != null ? host : ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort());
            String locale = ex.getRequestHeaders().getFirst("X-Language-Locale");
            this.lang = "uk".equals(locale) || "ua".equals(locale) ? "uk" : "ru".equals(locale) ? "ru" : "en";
            parseUrlEncoded(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
                parseMultipart(body, boundary.split(";")[0].replace("\"", "").trim());
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }

        boolean is(String method) {
            return ex.getRequestMethod().equals(method) || method.equals("GET") && ex.getRequestMethod().equals("HEAD");
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The token of "Authorization: Bearer ..."; null without one. */
        String bearer() {
            String auth = header("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring("Bearer ".length()).trim() : null;
        }

        private void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        private void parseUrlEncoded(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = null, filename = null, type = null;
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = attribute(line, "name");
                        filename = attribute(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        type = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                if (filename != null) {
                    files.add(new Upload(filename, type, content));
                } else if (name != null) {
                    add(name, new String(content, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static String attribute(String header, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(header);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
