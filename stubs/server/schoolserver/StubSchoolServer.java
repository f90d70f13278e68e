package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the school server, which can't be had here: a small HTTP server on this machine
 * that answers each call the app makes from an in-memory store seeded by stubs/data/school.json.
 * It checks the API token, serves the media files with their Qiniu-style "?avinfo" (duration
 * read from the file), the school files, and takes the Qiniu form upload.
 */
public class StubSchoolServer {
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private static StubSchoolServer shared;

    private final Gson gson = new GsonBuilder().setDateFormat(DATE).serializeNulls().create();
    private final File dataDir;
    private final JsonObject store;
    private final HttpServer server;
    private long nextId = 5000;
    /** Posted push devices and push reports, newest last. */
    public final List<JsonObject> devices = new ArrayList<>();
    /** Uploaded files by key. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Upload tokens handed out, by key. */
    public final Map<String, String> upTokens = new HashMap<>();

    public StubSchoolServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.store = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "school.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        store.add("cards", new JsonArray());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * One server for this JVM on a free port; the app's settings are pointed at it.
     */
    public static synchronized StubSchoolServer shared() throws IOException {
        if (shared == null) {
            shared = new StubSchoolServer(new File("stubs/data"), 0);
            System.setProperty("school.api.url", shared.baseUrl());
            System.setProperty("qiniu.upload.host", "127.0.0.1:" + shared.port());
        }
        return shared;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The session (user list) of an account of the data file, as JSON. */
    public String sessionJson(String account) {
        return store.getAsJsonObject("sessions").get(account).toString();
    }

    public synchronized JsonArray cards() {
        return store.getAsJsonArray("cards");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/media/")) {
                File file = new File(dataDir, "media/" + new File(path).getName());
                if (q.containsKey("avinfo")) {
                    // Only format.duration is returned; Qiniu's avinfo also reports the streams
                    // and further format fields.
                    send(ex, 200, "{\"format\":{\"duration\":\"" + durationOf(file) + "\"}}");
                } else {
                    sendFile(ex, file);
                }
                return;
            }
            if (path.startsWith("/files/")) {
                sendFile(ex, new File(dataDir, "files/" + new File(path).getName()));
                return;
            }
            if (path.equals("/") && "POST".equals(ex.getRequestMethod())) {
                formUpload(ex, body);
                return;
            }
            JsonObject in = body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
            if (!path.equals("/api/qiniuUpToken")) {
                String token = q.containsKey("apiToken") ? q.get("apiToken")
                        : in.has("apiToken") ? in.get("apiToken").getAsString() : null;
                if (userByToken(token) == null) {
                    send(ex, 401, "{\"code\":-3}");
                    return;
                }
            }
            Object answer = answer(path, q, in);
            if (answer == null) {
                send(ex, 404, "{}");
            } else {
                send(ex, 200, answer instanceof String ? (String) answer : gson.toJson(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{}");
        }
    }

    private synchronized Object answer(String path, Map<String, String> q, JsonObject in) throws Exception {
        switch (path) {
            case "/api/students":
                return students(Long.parseLong(q.get("userId")), Integer.parseInt(q.get("schoolId")));
            case "/api/msgTargets":
                return classes(Integer.parseInt(q.get("schoolId")), q.get("studentId"));
            case "/api/teachings":
                return teachings(Integer.parseInt(q.get("schoolId")), q.get("studentId"));
            case "/api/teachingContents":
                return contents(q.get("teachingId"), q.get("contentType"));
            case "/api/payFeeNotifies":
                return payFeeNotifies(Integer.parseInt(q.get("schoolId")));
            case "/api/schoolFile":
                return schoolFile(q.get("fileId"));
            case "/api/albums":
                return filter(store.getAsJsonArray("albums"), "schoolId", q.get("schoolId"));
            case "/api/qiniuUpToken":
                return upToken(q.get("key"));
            case "/api/jpushDevice":
                devices.add(in);
                return result(13);
            case "/api/pumpkinCard":
                return in.has("name") ? postCard(in) : cardOf(find(cards(), "reportCard_id", q.get("reportCardId")));
            case "/api/pumpkinCardApprove":
                return approve(in);
            case "/api/pumpkinCardParent":
                return in.has("idList") ? sign(in) : parentCard(Long.parseLong(q.get("userId")), q.get("detailId"));
            case "/api/pumpkinCardParentList":
                return parentCards(Long.parseLong(q.get("userId")));
            default:
                return null;
        }
    }

    // ---- store lookups ----

    private JsonObject userByToken(String token) {
        if (token == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> session : store.getAsJsonObject("sessions").entrySet()) {
            for (JsonElement user : session.getValue().getAsJsonArray()) {
                if (token.equals(user.getAsJsonObject().getAsJsonObject("apiToken").get("token").getAsString())) {
                    return user.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().has(field) && e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray filter(JsonArray array, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    private JsonObject classOf(long classId) {
        return find(store.getAsJsonArray("classes"), "targetId", String.valueOf(classId));
    }

    private JsonArray students(long parentId, int schoolId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(store.getAsJsonArray("students"), "parentId", String.valueOf(parentId))) {
            JsonObject s = e.getAsJsonObject();
            if (classOf(s.get("classId").getAsLong()).get("schoolId").getAsInt() == schoolId) {
                JsonObject m = new JsonObject();
                m.addProperty("item_id", s.get("studentId").getAsString());
                m.addProperty("item_name", s.get("name").getAsString());
                out.add(m);
            }
        }
        return out;
    }

    /** The school's classes; a student id keeps only that student's class. */
    private JsonArray classes(int schoolId, String studentId) {
        JsonObject student = studentId == null ? null : find(store.getAsJsonArray("students"), "studentId", studentId);
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(store.getAsJsonArray("classes"), "schoolId", String.valueOf(schoolId))) {
            if (student == null || student.get("classId").equals(e.getAsJsonObject().get("targetId"))) {
                out.add(e);
            }
        }
        return out;
    }

    /** The school's teachings; the id of a student keeps those of the student's class. */
    private JsonArray teachings(int schoolId, String studentId) {
        JsonObject student = studentId == null ? null : find(store.getAsJsonArray("students"), "studentId", studentId);
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(store.getAsJsonArray("teachings"), "schoolId", String.valueOf(schoolId))) {
            if (student == null || student.get("classId").getAsString().equals(e.getAsJsonObject().get("schoolcourse_id").getAsString())) {
                out.add(e);
            }
        }
        return out;
    }

    private JsonArray contents(String teachingId, String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(store.getAsJsonArray("contents"), "teachingId", teachingId)) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("content_type").getAsString().equals(type)) {
                JsonObject m = c.deepCopy();
                m.addProperty("content_url", baseUrl() + "media/" + c.get("file").getAsString());
                out.add(m);
            }
        }
        return out;
    }

    /** Each notify with its paid and unpaid students, counted and summed. */
    private JsonArray payFeeNotifies(int schoolId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(store.getAsJsonArray("feeNotifies"), "schoolId", String.valueOf(schoolId))) {
            JsonObject n = e.getAsJsonObject();
            JsonArray paid = new JsonArray();
            JsonArray unpaid = new JsonArray();
            int paidMoney = 0;
            int unpaidMoney = 0;
            for (JsonElement p : n.getAsJsonArray("payments")) {
                JsonObject pay = p.getAsJsonObject();
                JsonObject student = find(store.getAsJsonArray("students"), "studentId", pay.get("studentId").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("studentName", student.get("name").getAsString());
                row.addProperty("courseName", classOf(student.get("classId").getAsLong()).get("targetName").getAsString());
                row.addProperty("money", pay.get("money").getAsInt());
                if (pay.get("paid").getAsBoolean()) {
                    paid.add(row);
                    paidMoney += pay.get("money").getAsInt();
                } else {
                    unpaid.add(row);
                    unpaidMoney += pay.get("money").getAsInt();
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("notifyId", n.get("notifyId").getAsLong());
            m.addProperty("title", n.get("title").getAsString());
            m.addProperty("billPayStudentCount", paid.size());
            m.addProperty("billPayTotalMoney", paidMoney);
            m.addProperty("billUnPayStudentCount", unpaid.size());
            m.addProperty("billUnPayTotalMoney", unpaidMoney);
            m.add("payStudentList", paid);
            m.add("unPayStudentList", unpaid);
            out.add(m);
        }
        return out;
    }

    /** The URL of a school file, ending in its name; null (404) for an unknown id. */
    private JsonObject schoolFile(String fileId) {
        JsonObject f = find(store.getAsJsonArray("files"), "fileId", fileId);
        if (f == null) {
            return null;
        }
        JsonObject r = result(1);
        r.addProperty("data", "files/" + f.get("name").getAsString());
        return r;
    }

    private static JsonObject result(int code) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        return r;
    }

    // ---- pumpkin cards: a card is known by course and name ----

    private JsonObject postCard(JsonObject in) throws Exception {
        JsonObject card = null;
        for (JsonElement e : cards()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("schoolCourse_id").getAsLong() == in.get("schoolCourse_id").getAsLong()
                    && c.get("name").getAsString().equals(in.get("name").getAsString())) {
                card = c;
            }
        }
        JsonArray sent = in.has("detailList") && !in.get("detailList").isJsonNull() ? in.getAsJsonArray("detailList") : new JsonArray();
        if (card != null && sent.size() == 0) {
            JsonObject answer = cardOf(card);
            answer.addProperty("isExist", 1);
            return answer;
        }
        if (card == null) {
            card = newCard(in);
        }
        for (JsonElement e : sent) {
            JsonObject d = e.getAsJsonObject();
            JsonObject stored = find(card.getAsJsonArray("detailList"), "reportCardDetail_id", d.get("reportCardDetail_id").getAsString());
            if (stored != null) {
                for (String field : new String[]{"written", "quiz", "speeches", "oral", "participation", "homework1",
                        "homework2", "teacherComment", "missExam", "selectionValue"}) {
                    if (d.has(field)) {
                        stored.add(field, d.get(field));
                    }
                }
                stored.addProperty("avg", avg(stored));
            }
        }
        return cardOf(card);
    }

    private JsonObject newCard(JsonObject in) throws Exception {
        long courseId = in.get("schoolCourse_id").getAsLong();
        JsonObject card = new JsonObject();
        card.addProperty("reportCard_id", nextId++);
        card.addProperty("school_id", in.get("schoolId").getAsLong());
        card.addProperty("name", in.get("name").getAsString());
        card.addProperty("schoolCourse_id", courseId);
        card.addProperty("courseName", classOf(courseId).get("targetName").getAsString());
        SimpleDateFormat out = new SimpleDateFormat(DATE);
        card.addProperty("examDate", out.format(new SimpleDateFormat("yyyy/MM/dd").parse(in.get("examDate").getAsString())));
        card.addProperty("issueTime", out.format(new SimpleDateFormat("yyyy/MM/dd  HH:mm").parse(in.get("issueTime").getAsString())));
        JsonArray details = new JsonArray();
        for (JsonElement e : filter(store.getAsJsonArray("students"), "classId", String.valueOf(courseId))) {
            JsonObject s = e.getAsJsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("reportCardDetail_id", nextId++);
            d.addProperty("reportCard_id", card.get("reportCard_id").getAsLong());
            d.addProperty("parent_id", s.get("parentId").getAsLong());
            d.addProperty("student_id", s.get("studentId").getAsLong());
            d.addProperty("studentName", s.get("name").getAsString());
            d.addProperty("approved", false);
            d.addProperty("missExam", 0);
            for (String field : new String[]{"written", "quiz", "speeches", "oral", "participation", "homework1",
                    "homework2", "midterm_test", "final_test", "final", "avg", "classAvg"}) {
                d.addProperty(field, "0");
            }
            d.add("selectionValue", new JsonObject());
            d.addProperty("teacherComment", "");
            details.add(d);
        }
        card.add("detailList", details);
        cards().add(card);
        return card;
    }

    private static String avg(JsonObject d) {
        double written = Double.parseDouble(d.get("written").getAsString());
        double oral = Double.parseDouble(d.get("oral").getAsString());
        return String.valueOf((written + oral) / 2);
    }

    /** The card with the selections and skill names every card shares. */
    private JsonObject cardOf(JsonObject card) {
        if (card == null) {
            return null;
        }
        JsonObject out = card.deepCopy();
        out.addProperty("isExist", 0);
        out.add("selectionList", store.getAsJsonObject("pumpkinCard").get("selectionList"));
        out.add("skillNameList", store.getAsJsonObject("pumpkinCard").get("skillNameList"));
        return out;
    }

    private JsonObject cardOfDetail(String detailId) {
        for (JsonElement c : cards()) {
            JsonObject d = find(c.getAsJsonObject().getAsJsonArray("detailList"), "reportCardDetail_id", detailId);
            if (d != null) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Marks the sent details approved and sets the class average of their cards. */
    private JsonObject approve(JsonObject in) {
        JsonObject card = null;
        for (JsonElement id : in.getAsJsonArray("detailIdList")) {
            card = cardOfDetail(id.getAsString());
            if (card != null) {
                find(card.getAsJsonArray("detailList"), "reportCardDetail_id", id.getAsString()).addProperty("approved", true);
            }
        }
        if (card == null) {
            return null;
        }
        double sum = 0;
        JsonArray details = card.getAsJsonArray("detailList");
        for (JsonElement e : details) {
            sum += Double.parseDouble(avg(e.getAsJsonObject()));
        }
        for (JsonElement e : details) {
            e.getAsJsonObject().addProperty("classAvg", String.valueOf(sum / details.size()));
        }
        return cardOf(card);
    }

    private JsonObject parentCard(long parentId, String detailId) {
        JsonObject card = cardOfDetail(detailId);
        if (card == null) {
            return null;
        }
        JsonObject detail = find(card.getAsJsonArray("detailList"), "reportCardDetail_id", detailId);
        if (detail.get("parent_id").getAsLong() != parentId) {
            return null;
        }
        JsonObject out = cardOf(card);
        JsonArray one = new JsonArray();
        one.add(detail);
        out.add("detailList", one);
        return out;
    }

    private JsonArray parentCards(long parentId) {
        JsonArray out = new JsonArray();
        for (JsonElement c : cards()) {
            JsonObject card = c.getAsJsonObject();
            for (JsonElement e : card.getAsJsonArray("detailList")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("parent_id").getAsLong() == parentId && d.get("approved").getAsBoolean()) {
                    JsonObject child = d.deepCopy();
                    child.addProperty("name", card.get("name").getAsString());
                    child.addProperty("courseName", card.get("courseName").getAsString());
                    child.addProperty("examDate", card.get("examDate").getAsString().substring(0, 10));
                    child.addProperty("int_missExam", d.get("missExam").getAsInt());
                    child.add("finalGrade", d.get("final"));
                    out.add(child);
                }
            }
        }
        return out;
    }

    /** Signs the parent's details: comment and review time; code 1, or -2 for another's detail. */
    private JsonObject sign(JsonObject in) {
        long parentId = in.get("userId").getAsLong();
        for (JsonElement id : in.getAsJsonArray("idList")) {
            JsonObject card = cardOfDetail(id.getAsString());
            JsonObject detail = card == null ? null : find(card.getAsJsonArray("detailList"), "reportCardDetail_id", id.getAsString());
            if (detail == null || detail.get("parent_id").getAsLong() != parentId) {
                return result(-2);
            }
            detail.addProperty("parentMsg", in.get("parentMsg").getAsString());
            detail.addProperty("parentReviewTime", new SimpleDateFormat(DATE).format(new Date()));
        }
        return result(1);
    }

    // ---- Qiniu ----

    /** A token in Qiniu's form: access key, signature and the Base64 (URL-safe) put policy. */
    private JsonObject upToken(String key) throws Exception {
        String policy = "{\"scope\":\"school:" + key + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        // The signature is a plain SHA-1 of the encoded policy under the access key "stub"; Qiniu
        // signs with HMAC-SHA1 keyed by the account's secret key.
        String sign = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(encoded.getBytes(StandardCharsets.UTF_8)));
        String token = "stub:" + sign + ":" + encoded;
        upTokens.put(key, token);
        JsonObject t = new JsonObject();
        t.addProperty("token", token);
        return t;
    }

    /** The multipart form upload: a known token for the key, the file stored under the key. */
    private void formUpload(HttpExchange ex, byte[] body) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.length() - 2);
            parts.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        String key = new String(parts.get("key"), StandardCharsets.UTF_8);
        String token = new String(parts.get("token"), StandardCharsets.UTF_8);
        // The token is only compared with the last one issued for the key. The policy deadline is
        // never checked, while Qiniu refuses an expired token.
        if (!token.equals(upTokens.get(key)) || !parts.containsKey("file")) {
            send(ex, 401, "{\"error\":\"bad token\"}");
            return;
        }
        byte[] file = parts.get("file");
        synchronized (this) {
            uploads.put(key, file);
        }
        StringBuilder hash = new StringBuilder();
        // The hash is the hex SHA-1 of the file; Qiniu answers with its etag, a URL-safe Base64
        // value.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) {
            hash.append(String.format("%02x", b));
        }
        send(ex, 200, "{\"key\":\"" + key + "\",\"hash\":\"" + hash + "\"}");
    }

    // ---- media ----

    /** Seconds, from a WAV header (byte rate, data size) or an MP4's movie header. */
    static String durationOf(File file) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] all = new byte[(int) f.length()];
            f.readFully(all);
            java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(all);
            if (new String(all, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
                buf.order(java.nio.ByteOrder.LITTLE_ENDIAN);
                int byteRate = buf.getInt(28);
                for (int pos = 12; pos + 8 <= all.length; pos += 8 + buf.getInt(pos + 4)) {
                    if (new String(all, pos, 4, StandardCharsets.ISO_8859_1).equals("data")) {
                        return String.valueOf((double) buf.getInt(pos + 4) / byteRate);
                    }
                }
            }
            int mvhd = new String(all, StandardCharsets.ISO_8859_1).indexOf("mvhd");
            if (mvhd > 0) {
                boolean v1 = all[mvhd + 4] == 1;
                int at = mvhd + 8 + (v1 ? 16 : 8);
                long timescale = buf.getInt(at) & 0xffffffffL;
                long duration = v1 ? buf.getLong(at + 4) : buf.getInt(at + 4) & 0xffffffffL;
                return String.valueOf((double) duration / timescale);
            }
            throw new IOException("no duration in " + file);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(ex, 404, "{}");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server alone: java schoolserver.StubSchoolServer [port]. */
    public static void main(String[] args) throws IOException {
        StubSchoolServer s = new StubSchoolServer(new File("stubs/data"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("school server stand-in at " + s.baseUrl());
    }
}
