// Stand-in (stubs/) for the app's backend, its image host and its store listing, none of which can be had
// here: plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, inside the JVM that runs the app. Every answer
// is computed from the seed data (stubs/backend/data.json) and what the app has sent since (kept in memory).
package com.solteto.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.conscrypt.Conscrypt;

/**
 * The JVM reaches it by settings only: {@code -Djdk.net.hosts.file=stubs/hosts} maps the app's host names to
 * 127.0.0.1, and {@code -Djavax.net.ssl.trustStore} names the PKCS12 key made by keytool in the build, which
 * serves the HTTPS names. Start it once per JVM with {@link #ensureStarted()} (Robolectric loads this class
 * anew per sandbox, so a system property marks the running server); {@link #reset()} brings back the seed data.
 */
public final class StubBackend {
    static final String STARTED_PROPERTY = "stubbackend.started";
    static final String DATA_FILE = "stubs/backend/data.json";
    static final String IMAGE_HOST = "http://backend.example";

    static final Queue<String> LOG = new ConcurrentLinkedQueue<>();
    static final Map<String, byte[]> UPLOADS = new HashMap<>();
    static JsonObject data;
    static volatile boolean down;

    private StubBackend() {}

    /** Starts the HTTP and HTTPS servers unless this JVM runs them already. */
    public static void ensureStarted() {
        synchronized (HttpServer.class) { // a JDK class: one lock for every sandbox's copy of this class
            if (System.getProperty(STARTED_PROPERTY) != null) {
                return;
            }
            try {
                InetAddress loopback = InetAddress.getByName("127.0.0.1");
                HttpServer http = HttpServer.create();
                HttpsServer https = HttpsServer.create();
                try {
                    http.bind(new InetSocketAddress(loopback, 80), 0);
                    https.bind(new InetSocketAddress(loopback, 443), 0);
                } catch (BindException e) {
                    http.stop(0);
                    https.stop(0);
                    if ("stub-backend".equals(get("/__stub/ping"))) {
                        System.setProperty(STARTED_PROPERTY, "found running");
                        return;
                    }
                    throw e;
                }
                load();
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                for (HttpServer s : new HttpServer[] {http, https}) {
                    s.createContext("/", StubBackend::handle);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stub-backend");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                }
                System.setProperty(STARTED_PROPERTY, "started");
            } catch (Exception e) {
                throw new IllegalStateException("stub backend failed to start: " + e, e);
            }
        }
    }

    /** Brings back the seed data and forgets what was sent before (works from any sandbox). */
    public static void reset() throws IOException {
        get("/__stub/reset");
    }

    /** "scheme METHOD host path body" of every request served since the last reset. */
    public static List<String> requests() throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : get("/__stub/requests").split("\n")) {
            if (!line.isEmpty()) out.add(line);
        }
        return out;
    }

    static synchronized void load() throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        UPLOADS.clear();
        LOG.clear();
        down = false;
    }

    /** Makes every script and the store listing answer 503 Service Unavailable until the next reset. */
    public static void goDown() throws IOException {
        get("/__stub/down");
    }

    // ---------------------------------------------------------------- routing

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/__stub/")) {
                if (path.equals("/__stub/reset")) load();
                if (path.equals("/__stub/down")) down = true;
                String body = path.equals("/__stub/requests") ? String.join("\n", LOG) : "stub-backend";
                send(ex, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            LOG.add((ex instanceof HttpsExchange ? "https " : "http ") + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " " + path + " " + body);
            if ((path.endsWith(".php") || path.equals("/store/apps/details")) && down) {
                send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/store/apps/details")) {
                storeListing(ex);
            } else if (path.startsWith("/images/") || path.startsWith("/uploads/")) {
                image(ex, path);
            } else if (path.endsWith(".php")) {
                JsonObject in = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
                String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("^(finto_|alchemy_)", "");
                JsonObject out;
                synchronized (StubBackend.class) {
                    out = answer(name, in);
                }
                if (out == null) {
                    send(ex, 404, "text/plain", ("no script " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static JsonObject answer(String script, JsonObject in) {
        switch (script) {
            case "login_user.php": return login(in);
            case "sync_user.php": return sync(in);
            case "retrieve_institutes.php": return reply(1, "institutes", institutes());
            case "retrieve_branches.php": return branches(num(in, "admin_id"));
            case "retrieve_courses.php": return courses(num(in, "branchId"));
            case "retrieve_batches.php": return batches(num(in, "branchId"), num(in, "branCourId"));
            case "register_student.php": return register(in);
            case "link_institute.php": return link(in);
            case "retrieve_messages.php": return messages(in);
            case "retrieve_assignments.php": return assignments(in);
            case "retrieve_tests.php": return tests(in);
            case "retrieve_rankings.php": return rankings(in);
            case "retrieve_quotes.php": return quotes(num(in, "admin_id"));
            case "update_profile.php": return updateProfile(in);
            case "retrieve_history.php": return history(num(in, "stu_id"));
            case "ibal_select_stu_course_history.php": return fees(num(in, "studentId"), num(in, "branchId"));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- sign-in

    static JsonObject login(JsonObject in) {
        JsonObject student = find("students", "email", str(in, "username"));
        if (student == null || !str(student, "password").equals(str(in, "password"))) {
            return reply(0, "message", "Invalid e-mail or password");
        }
        JsonArray admissions = admissionsOf(num(student, "studentId"));
        if (admissions.size() == 0) {
            return reply(2, "student", one(publicStudent(student)));
        }
        JsonObject out = reply(1, "institutes", institutes());
        out.add("student", one(publicStudent(student)));
        out.add("admission", admissions);
        return out;
    }

    static JsonObject sync(JsonObject in) {
        JsonObject student = find("students", "studentId", num(in, "stu_id"));
        if (student == null || !str(student, "email").equals(str(in, "email"))) {
            return reply(0, "message", "Unknown student");
        }
        JsonObject out = reply(1, "institutes", institutes());
        out.add("student", one(publicStudent(student)));
        out.add("admission", admissionsOf(num(student, "studentId")));
        return out;
    }

    static JsonObject publicStudent(JsonObject student) {
        JsonObject copy = student.deepCopy();
        copy.remove("password");
        return copy;
    }

    static JsonArray institutes() {
        return data.getAsJsonArray("institutes").deepCopy();
    }

    // ---------------------------------------------------------------- institute, branch, course, batch

    static JsonObject branches(int adminId) {
        JsonArray out = new JsonArray();
        for (JsonObject b : list("branches")) {
            if (num(b, "adminId") == adminId) out.add(pick(b, "branchId", "branchName"));
        }
        return out.size() == 0 ? reply(0, "message", "No branches") : reply(1, "branches", out);
    }

    static JsonObject courses(int branchId) {
        JsonObject branch = find("branches", "branchId", branchId);
        if (branch == null || num(branch, "active") != 1) {
            return reply(2, "message", "Branch is deactivated");
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : list("courses")) {
            if (num(c, "branchId") == branchId) {
                out.add(pick(c, "branCourId", "courseName", "courseFees", "courseDuration", "courseStatus"));
            }
        }
        return reply(1, "courses", out);
    }

    static JsonObject batches(int branchId, int courseId) {
        JsonObject course = find("courses", "branCourId", courseId);
        JsonArray out = new JsonArray();
        for (JsonObject b : list("batches")) {
            if (course != null && num(course, "branchId") == branchId && num(b, "branCourId") == courseId) {
                out.add(pick(b, "batchId", "batch_title", "batchStatus"));
            }
        }
        return out.size() == 0 ? reply(0, "message", "No batches") : reply(1, "batches", out);
    }

    // ---------------------------------------------------------------- registration and linking

    static JsonObject register(JsonObject in) {
        if (find("students", "email", str(in, "email")) != null) {
            return reply(0, "msg", "Email id already exists");
        }
        boolean guest = num(in, "guestUser") == 1;
        int batchId = num(in, "batchId");
        if (!guest && seatsTaken(batchId) >= num(find("batches", "batchId", batchId), "seats")) {
            return reply(2, "message", "Seats for the batch are full");
        }
        int studentId = nextId("students", "studentId");
        JsonObject student = new JsonObject();
        student.addProperty("studentId", studentId);
        for (String[] key : new String[][] {{"stuName", "stuName"}, {"fatherName", "fatherName"}, {"dob", "dob"},
                {"gender", "gender"}, {"address", "address"}, {"email", "email"}, {"phone", "phone"},
                {"parentPhone", "parentPhone"}}) {
            student.addProperty(key[0], str(in, key[1]));
        }
        student.addProperty("telephone", "");
        student.addProperty("password", "");
        student.addProperty("studentPin", 0);
        student.addProperty("regId", "FINTO-" + str(in, "curDate").replace("-", "") + "-" + studentId);
        student.addProperty("image", storeImage(str(in, "image"), studentId, ""));
        student.add("education", in.get("jsonarray1"));
        student.add("experience", in.get("jsonarray2"));
        data.getAsJsonArray("students").add(student);
        if (!guest) {
            addAdmission(studentId, batchId, num(in, "courseFees"), str(in, "curDate"));
        }
        return reply(1, "message", "Registered");
    }

    static JsonObject link(JsonObject in) {
        int studentId = num(in, "student_id");
        int batchId = num(in, "batch_id");
        for (JsonObject a : list("admissions")) {
            if (num(a, "studentId") == studentId && num(a, "batchId") == batchId) {
                return reply(2, "message", "Already linked");
            }
        }
        JsonObject batch = find("batches", "batchId", batchId);
        if (batch == null || num(batch, "branCourId") != num(in, "course_id")
                || num(find("courses", "branCourId", num(in, "course_id")), "branchId") != num(in, "branch_id")) {
            return reply(0, "message", "Unknown batch");
        }
        addAdmission(studentId, batchId, num(in, "course_fees"), str(in, "date"));
        return reply(1, "message", "Request sent");
    }

    static void addAdmission(int studentId, int batchId, int fees, String date) {
        JsonObject a = new JsonObject();
        a.addProperty("admissionId", nextId("admissions", "admissionId"));
        a.addProperty("studentId", studentId);
        a.addProperty("batchId", batchId);
        a.addProperty("admApproved", 0);
        a.addProperty("date", date);
        a.addProperty("datefrom", date);
        a.addProperty("dateto", "");
        a.addProperty("courseFees", fees);
        data.getAsJsonArray("admissions").add(a);
    }

    static int seatsTaken(int batchId) {
        int n = 0;
        for (JsonObject a : list("admissions")) {
            if (num(a, "batchId") == batchId) n++;
        }
        return n;
    }

    /** An admission as the app reads it: its batch, course, branch and institute joined in. */
    static JsonObject admissionView(JsonObject a) {
        JsonObject batch = find("batches", "batchId", num(a, "batchId"));
        JsonObject course = find("courses", "branCourId", num(batch, "branCourId"));
        JsonObject branch = find("branches", "branchId", num(course, "branchId"));
        JsonObject out = a.deepCopy();
        out.addProperty("batch_title", str(batch, "batch_title"));
        out.addProperty("branCourId", num(course, "branCourId"));
        out.addProperty("courseDesc", str(course, "courseName"));
        out.addProperty("branchId", num(branch, "branchId"));
        out.addProperty("branchName", str(branch, "branchName"));
        out.addProperty("adminId", num(branch, "adminId"));
        out.addProperty("img_url", str(branch, "img_url"));
        return out;
    }

    static JsonArray admissionsOf(int studentId) {
        JsonArray out = new JsonArray();
        for (JsonObject a : list("admissions")) {
            if (num(a, "studentId") == studentId) out.add(admissionView(a));
        }
        return out;
    }

    // ---------------------------------------------------------------- messages, media, tests, rankings

    static JsonObject messages(JsonObject in) {
        List<Integer> batchIds = nums(in, "batch_ids");
        JsonArray out = new JsonArray();
        for (JsonObject m : list("messages")) {
            String kind = str(m, "kind");
            boolean wanted = num(in, "personal") == 1
                    ? (kind.equals("batch") && batchIds.contains(num(m, "audience")))
                        || (kind.equals("personal") && num(m, "audience") == num(in, "student_id"))
                    : kind.equals("board") && num(m, "branchId") == num(in, "branch_id");
            if (wanted) out.add(pick(m, "audience", "message", "date", "time"));
        }
        return out.size() == 0 ? reply(0, "message", "No messages") : reply(1, "message", out);
    }

    static JsonObject assignments(JsonObject in) {
        List<Integer> batchIds = nums(in, "batch_ids");
        JsonArray out = new JsonArray();
        for (JsonObject a : list("assignments")) {
            if (num(a, "branchId") == num(in, "branch_id") && (num(a, "batchId") == 0 || batchIds.contains(num(a, "batchId")))) {
                out.add(pick(a, "batchId", "title", "date", "pdf_url", "assignment_type", "active"));
            }
        }
        return out.size() == 0 ? reply(0, "message", "No assignments") : reply(1, "assignments", out);
    }

    static JsonObject tests(JsonObject in) {
        List<Integer> batchIds = nums(in, "batch_ids");
        int studentId = num(in, "student_id");
        JsonArray analytics = new JsonArray();
        for (JsonObject test : list("tests")) {
            if (!batchIds.contains(num(test, "batchId"))) continue;
            JsonObject result = result(num(test, "testAssignId"), studentId);
            JsonObject admission = admissionIn(studentId, num(test, "batchId"));
            if (result == null || admission == null) continue;
            for (JsonObject mark : marksOf(num(result, "resultId"))) {
                JsonObject row = pick(test, "testAssignId", "batchId", "title", "date");
                row.addProperty("admissionId", num(admission, "admissionId"));
                row.addProperty("resultId", num(result, "resultId"));
                row.addProperty("comment", str(result, "comment"));
                copy(mark, row, "subjectId", "subjectName", "marksScored", "totalMarks");
                analytics.add(row);
            }
        }
        JsonArray subjects = new JsonArray();
        for (JsonObject s : list("subjects")) {
            if (batchIds.contains(num(s, "batchId"))) subjects.add(s.deepCopy());
        }
        if (subjects.size() == 0) return reply(0, "message", "No tests");
        JsonObject out = reply(1, "analytics", analytics);
        out.add("subjects", subjects);
        return out;
    }

    static JsonObject rankings(JsonObject in) {
        List<Integer> batchIds = nums(in, "batch_ids");
        JsonArray tests = new JsonArray();
        JsonArray finalRankings = new JsonArray();
        JsonArray topMarks = new JsonArray();
        JsonArray marks = new JsonArray();
        for (JsonObject test : list("tests")) {
            if (!batchIds.contains(num(test, "batchId"))) continue;
            tests.add(pick(test, "testAssignId", "batchId", "title", "date"));
            List<JsonObject> rows = new ArrayList<>();
            TreeSet<Float> totals = new TreeSet<>(Comparator.reverseOrder());
            for (JsonObject result : list("results")) {
                if (num(result, "testAssignId") != num(test, "testAssignId")) continue;
                JsonObject student = find("students", "studentId", num(result, "studentId"));
                float total = 0;
                for (JsonObject mark : marksOf(num(result, "resultId"))) {
                    total += mark.get("marksScored").getAsFloat();
                    JsonObject row = pick(mark, "subjectName", "marksScored", "totalMarks");
                    row.addProperty("resultId", num(result, "resultId"));
                    row.addProperty("batchId", num(test, "batchId"));
                    row.addProperty("comment", str(result, "comment"));
                    marks.add(row);
                }
                JsonObject row = pick(test, "testAssignId", "batchId", "title", "date");
                row.addProperty("resultId", num(result, "resultId"));
                row.addProperty("studentId", num(student, "studentId"));
                row.addProperty("stuName", str(student, "stuName"));
                row.addProperty("image", str(student, "image"));
                row.addProperty("marksScored", total);
                rows.add(row);
                totals.add(total);
            }
            rows.sort(Comparator.comparing((JsonObject r) -> r.get("marksScored").getAsFloat()).reversed());
            rows.forEach(finalRankings::add);
            for (Float total : totals) {
                JsonObject top = pick(test, "testAssignId", "batchId");
                top.addProperty("marksScored", total);
                topMarks.add(top);
            }
        }
        if (tests.size() == 0) return reply(0, "message", "No tests");
        JsonObject out = reply(1, "tests", tests);
        out.add("finalRankings", finalRankings);
        out.add("topMarks", topMarks);
        out.add("marks", marks);
        return out;
    }

    static JsonObject result(int testId, int studentId) {
        for (JsonObject r : list("results")) {
            if (num(r, "testAssignId") == testId && num(r, "studentId") == studentId) return r;
        }
        return null;
    }

    static JsonObject admissionIn(int studentId, int batchId) {
        for (JsonObject a : list("admissions")) {
            if (num(a, "studentId") == studentId && num(a, "batchId") == batchId) return a;
        }
        return null;
    }

    /** The marks of one result, each with its subject's name. */
    static List<JsonObject> marksOf(int resultId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : list("marks")) {
            if (num(m, "resultId") == resultId) {
                JsonObject row = m.deepCopy();
                row.addProperty("subjectName", str(find("subjects", "subjectId", num(m, "subjectId")), "subjectName"));
                out.add(row);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- home, profile, history, fees

    static JsonObject quotes(int adminId) {
        JsonArray quotes = new JsonArray();
        JsonArray images = new JsonArray();
        for (JsonObject q : list("quotes")) {
            if (num(q, "adminId") == adminId) quotes.add(pick(q, "quote"));
        }
        for (JsonObject i : list("images")) {
            if (num(i, "adminId") == adminId) images.add(pick(i, "img_url"));
        }
        JsonObject out = quotes.size() == 0 ? reply(0, "message", "No quotes") : reply(1, "quotes", quotes);
        out.add("images", images);
        out.add("versionCode", data.get("versionCode"));
        return out;
    }

    static JsonObject updateProfile(JsonObject in) {
        JsonObject student = find("students", "studentId", num(in, "id"));
        JsonObject owner = find("students", "email", str(in, "email"));
        if (student == null || (owner != null && owner != student)) return reply(0, "message", "Unknown student or e-mail taken");
        for (String[] key : new String[][] {{"stuName", "name"}, {"fatherName", "father_name"}, {"dob", "dob"},
                {"address", "address"}, {"email", "email"}, {"phone", "phone"}, {"telephone", "telephone"}}) {
            student.addProperty(key[0], str(in, key[1]));
        }
        student.addProperty("studentPin", num(in, "pin"));
        student.addProperty("image", storeImage(str(in, "image_string"), num(in, "id"), str(student, "image")));
        return reply(1, "path", str(student, "image"));
    }

    /** Keeps an uploaded base64 JPEG and answers its address; no upload keeps the old address. */
    static String storeImage(String base64, int studentId, String old) {
        if (base64.isEmpty()) return old;
        String path = "/uploads/student_" + studentId + "_" + (UPLOADS.size() + 1) + ".jpg";
        UPLOADS.put(path, Base64.getMimeDecoder().decode(base64));
        return IMAGE_HOST + path;
    }

    static JsonObject history(int studentId) {
        JsonArray history = admissionsOf(studentId);
        return history.size() == 0 ? reply(0, "message", "No history") : reply(1, "history", history);
    }

    static JsonObject fees(int studentId, int branchId) {
        JsonObject branch = find("branches", "branchId", branchId);
        if (branch != null && num(branch, "showFees") == 0) return reply(2, "message", "Fees are not shown in this branch");
        JsonArray out = new JsonArray();
        for (JsonElement e : admissionsOf(studentId)) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "branchId") != branchId) continue;
            int paid = 0;
            for (JsonObject p : list("payments")) {
                if (num(p, "admissionId") == num(a, "admissionId")) paid += num(p, "amount");
            }
            JsonObject row = pick(a, "batch_title", "courseFees", "date", "datefrom", "dateto");
            row.addProperty("courseName", str(a, "courseDesc"));
            row.addProperty("submit_fees", paid);
            out.add(row);
        }
        return out.size() == 0 ? reply(0, "message", "No fee records") : reply(1, "coursehistory", out);
    }

    // ---------------------------------------------------------------- store listing and images

    static void storeListing(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String id = query == null ? "" : query.replaceAll("(^|.*&)id=([^&]*).*", "$2");
        JsonElement version = data.getAsJsonObject("store").get(id);
        if (version == null) {
            send(ex, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!doctype html><html><head><title>" + id + "</title></head><body><div class=\"details\">"
                + "<div>Current Version</div><div itemprop=\"softwareVersion\"> " + version.getAsString()
                + " </div></div></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** An uploaded photo as sent, or a picture named in the data: one colour, taken from its name. */
    static void image(HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        boolean named;
        synchronized (StubBackend.class) {
            bytes = UPLOADS.get(path);
            named = data.toString().contains(IMAGE_HOST + path);
        }
        if (bytes == null && named) {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, path.hashCode() & 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", ("no image " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    // ---------------------------------------------------------------- data helpers

    static List<JsonObject> list(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject find(String table, String key, Object value) {
        for (JsonObject o : list(table)) {
            JsonElement v = o.get(key);
            if (v != null && (value instanceof Integer ? v.getAsInt() == (Integer) value : v.getAsString().equalsIgnoreCase((String) value))) {
                return o;
            }
        }
        return null;
    }

    static int nextId(String table, String key) {
        int max = 0;
        for (JsonObject o : list(table)) max = Math.max(max, num(o, key));
        return max + 1;
    }

    static int num(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() || v.getAsString().isEmpty() ? 0 : (int) Double.parseDouble(v.getAsString());
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static List<Integer> nums(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        JsonElement v = o.get(key);
        JsonArray array = v == null ? new JsonArray() : v.isJsonArray() ? v.getAsJsonArray() : new JsonParser().parse(v.getAsString()).getAsJsonArray();
        for (JsonElement e : array) out.add(e.getAsInt());
        return out;
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        copy(from, out, keys);
        return out;
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k)) to.add(k, from.get(k).deepCopy());
        }
    }

    static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static JsonObject reply(int success, String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.add(key, new Gson().toJsonTree(value));
        return o;
    }

    // ---------------------------------------------------------------- transport

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        } finally {
            c.disconnect();
        }
    }

    /**
     * TLS with the key in -Djavax.net.ssl.trustStore, through Conscrypt named explicitly: Robolectric puts
     * Conscrypt first, and SunJSSE used in that state breaks TLS for the whole JVM.
     */
    static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
