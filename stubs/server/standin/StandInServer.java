package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN SERVER, not the real one. It replaces every server the app talks to (the doctors' REST
 * API, the doctors' web API, the patient portal's login, the patient and household lists, the
 * communication list, the medicine search, the call whitelist and the report files), which can't
 * be reached here. One HTTPS server on 127.0.0.1:443 routes on the Host header; the hosts file and
 * trust store made at build time point the app's server names at it. It keeps its own state,
 * seeded from seed.json (system property standin.data), and answers from it. Codes that a real
 * server would send by SMS are printed to the log. Patient and user ids go out encrypted the way
 * the app's SecurityUtils.decrypt reverses.
 */
public final class StandInServer {

    private static final byte[] ID_KEY = "tb-care-ids-2024".getBytes(StandardCharsets.UTF_8);
    private static final String FILES = "https://files.example/files/";
    private static final String PING = "stand-in server";
    private static StandInServer instance;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final JsonArray prescriptions = new JsonArray();
    /** What the app reported: SOS alerts, media access and whitelisted numbers, newest last. */
    public final List<String> records = new ArrayList<>();

    private StandInServer(JsonObject data) {
        this.data = data;
    }

    /** Starts the server once; when another JVM or class loader already serves the port, that one is used. */
    public static synchronized StandInServer start() throws Exception {
        if (instance != null) {
            return instance;
        }
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("standin.data"))), StandardCharsets.UTF_8)).getAsJsonObject();
        StandInServer server = new StandInServer(seed);
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", server::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (BindException e) {
            HttpURLConnection ping = (HttpURLConnection) new URL("https://files.example/standin/ping").openConnection();
            if (!PING.equals(new String(ping.getInputStream().readAllBytes(), StandardCharsets.UTF_8))) {
                throw e;
            }
        }
        instance = server;
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stand-in] serving on https://127.0.0.1:443");
    }

    /** Under Robolectric the JDK's own TLS server stalls the client, so the SSL context is Conscrypt's. */
    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509");
        managers.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    /** The code last sent to a phone number, as the doctor would read it in the SMS. */
    public synchronized String otpFor(String phone) {
        return otps.get(phone);
    }

    /** A session for a seeded doctor, as a login would give it (for the tests and the start). */
    public synchronized String tokenFor(String doctorId) {
        return newToken(find("doctors", "id", doctorId));
    }

    public String encryptedDoctorId(String doctorId) {
        return encrypt(doctorId);
    }

    // ---- routing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            // In the query '+' stays itself (the app sends phone numbers there as they are).
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = form(rawQuery == null ? null : rawQuery.replace("+", "%2B"));
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> fields = new HashMap<>(query);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                fields.putAll(form(new String(body, StandardCharsets.UTF_8)));
            } else if (contentType.startsWith("multipart/form-data")) {
                fields.putAll(multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9)));
            }
            String token = exchange.getRequestHeaders().getFirst("auth-token");
            Object reply;
            synchronized (this) {
                reply = route(host, path, fields, body, token);
            }
            if (reply instanceof byte[]) {
                send(exchange, 200, path.endsWith(".pdf") ? "application/pdf" : "image/png", (byte[]) reply);
            } else if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof Integer) {
                send(exchange, (Integer) reply, "application/json", "{\"messages\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                String text = reply instanceof String ? (String) reply : gson.toJson(reply);
                send(exchange, 200, reply instanceof String ? "text/plain" : "application/json", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String host, String path, Map<String, String> f, byte[] body, String token) {
        switch (host + path) {
            case "files.example/standin/ping":
                return PING;
            case "patient-portal.example/api/patientapi.php":
                return login(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            case "webapi.example/doctor/otp.php":
                return "verify".equals(f.get("op")) ? verifyOtp(f) : resendOtp(f.get("temp_loginid"));
            case "webapi.example/doctor/appointments.php":
                return appointments(doctorById(f.get("user_id")), f.get("op"));
            case "webapi.example/doctor/sos.php":
                return sos(f);
            case "clinic-api.example/api/get_patient_list.php":
            case "patients.example/api/get_patient_list.php":
                return patientList(doctorById(f.get("user_id")));
            case "households.example/api/get-household-members.php":
            case "tbservice.example/api/get-household-members.php":
                return households(f.get("ref_nikshay_id"));
            case "app.example/api/communication_list.php":
                return communication(f);
            case "www.telehealth.example/api/doc/medicines":
                return tokens.containsKey(token) ? medicines(f.get("medicine_name")) : (Object) 401;
            case "calls.example/api/whitelist.php":
                records.add("whitelist " + f.get("phone"));
                return reply("1", "Number added to the call whitelist");
            default:
                if (host.equals("files.example") && path.startsWith("/files/")) {
                    return file(path.substring(7));
                }
                if (host.equals("api.example") && path.startsWith("/service/api/")) {
                    return rest(path.substring(13), f, doctorByToken(token), token);
                }
                return null;
        }
    }

    // ---- the doctors' REST API (Retrofit) ----

    private Object rest(String call, Map<String, String> f, JsonObject doctor, String token) {
        switch (call) {
            case "doc/doctors/registeration":
                return register(f);
            case "doc/doctors/get-profile":
                if (doctor == null) {
                    doctor = find("doctors", "phone", f.get("phone"));
                }
                return doctor == null ? status("0", "Doctor not found") : userData("1", "success", doctor, token);
            case "doc/doctors/update-doctor":
                return doctor == null ? status("0", "Please log in again") : updateDoctor(doctor, f, token);
            case "doc/doctors/reset-password":
                if (doctor == null || f.get("otp") == null || !f.get("otp").equals(otps.get(str(doctor, "phone")))) {
                    return status("0", "The code is not valid");
                }
                otps.remove(str(doctor, "phone"));
                doctor.addProperty("password", f.get("password"));
                return status("1", "Password updated");
            case "specialities": {
                JsonObject reply = status("1", "success");
                JsonObject list = new JsonObject();
                list.add("specialities", data.getAsJsonArray("specialities"));
                reply.add("data", list);
                return reply;
            }
            case "doc/prescriptions":
                return doctor == null ? status("0", "Please log in again") : prescriptionsOf(doctor);
            case "doc/add-edit-prescription":
                return doctor == null ? status("0", "Please log in again") : savePrescription(doctor, f);
            default:
                return null;
        }
    }

    private Object register(Map<String, String> f) {
        JsonObject doctor = find("doctors", "phone", f.get("phone"));
        if (doctor != null) {
            if (doctor.get("verified").getAsBoolean() && str(doctor, "password").equals(f.get("password"))) {
                return userData("2", "Welcome back", doctor, newToken(doctor));
            }
            return status("0", "This number is already registered");
        }
        doctor = new JsonObject();
        doctor.addProperty("id", String.valueOf(data.getAsJsonArray("doctors").size() + 1));
        doctor.addProperty("login_id", f.get("email"));
        doctor.addProperty("name", f.get("full_name"));
        doctor.addProperty("email", f.get("email"));
        doctor.addProperty("phone", f.get("phone"));
        doctor.addProperty("password", f.get("password"));
        doctor.addProperty("verified", false);
        data.getAsJsonArray("doctors").add(doctor);
        sendOtp(f.get("phone"));
        return userData("1", "Enter the code sent to your phone", doctor, newToken(doctor));
    }

    private Object updateDoctor(JsonObject doctor, Map<String, String> f, String token) {
        for (String key : new String[]{"email", "designation", "name", "experience", "qualification", "hospital_details",
                "medical_registration_id", "speciality_id", "city", "gender"}) {
            if (f.containsKey(key)) {
                doctor.addProperty(key, f.get(key));
            }
        }
        String[][] images = {{"profile_pic", "profile_image_url"}, {"degree", "degree_url"},
                {"identity_proof", "id_proof_url"}, {"digital_signature", "signature_url"},
                {"registration_certificate", "registration_certificate_url"}};
        for (String[] image : images) {
            String file = f.get(image[0] + ".file");
            if (file != null) {
                String name = "doctor" + str(doctor, "id") + "_" + image[0] + ".png";
                uploads.put(name, file.getBytes(StandardCharsets.ISO_8859_1));
                doctor.addProperty(image[1], FILES + name);
            }
        }
        return userData("1", "success", doctor, token);
    }

    private Object prescriptionsOf(JsonObject doctor) {
        JsonArray mine = new JsonArray();
        for (JsonElement p : prescriptions) {
            if (str(p.getAsJsonObject(), "doctor_id").equals(str(doctor, "id"))) {
                mine.add(p);
            }
        }
        JsonObject reply = status("1", "success");
        JsonObject list = new JsonObject();
        list.add("prescriptions", mine);
        reply.add("data", list);
        return reply;
    }

    private Object savePrescription(JsonObject doctor, Map<String, String> f) {
        JsonObject p;
        String id = f.get("prescription_id");
        if (id != null) {
            p = find(prescriptions, "id", id);
            if (p == null || !str(p, "doctor_id").equals(str(doctor, "id"))) {
                return status("0", "No such prescription");
            }
        } else {
            p = new JsonObject();
            p.addProperty("id", String.valueOf(prescriptions.size() + 1));
            p.addProperty("doctor_id", str(doctor, "id"));
            p.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            prescriptions.add(p);
        }
        for (String key : new String[]{"consultation_id", "is_drug_allergies", "drug_allergies", "diagnosis",
                "description", "special_instruction", "follow_up"}) {
            p.addProperty(key, f.getOrDefault(key, ""));
        }
        p.add("medicine", JsonParser.parseString(f.getOrDefault("medicine", "[]")));
        p.add("lab_test", JsonParser.parseString(f.getOrDefault("lab_test", "[]")));
        return status("1", "success");
    }

    private JsonObject userData(String code, String message, JsonObject doctor, String token) {
        JsonObject user = doctor.deepCopy();
        for (String secret : new String[]{"password", "login_id", "verified"}) {
            user.remove(secret);
        }
        JsonArray specialities = new JsonArray();
        for (String id : str(doctor, "speciality_id").split(",")) {
            JsonObject speciality = find("specialities", "id", id.trim());
            if (speciality != null) {
                specialities.add(speciality);
            }
        }
        user.add("speciality", specialities);
        JsonObject reply = status(code, message);
        JsonObject inner = new JsonObject();
        inner.add("doctor", user);
        inner.addProperty("auth_token", token);
        reply.add("data", inner);
        return reply;
    }

    // ---- the web API (API_Get) ----

    private Object login(JsonObject request) {
        JsonObject doctor = find("doctors", "login_id", str(request, "loginid"));
        if (!"login".equals(str(request, "action")) || doctor == null
                || !sha256(str(doctor, "password") + str(request, "nonce")).equals(str(request, "Login_password"))) {
            return reply("0", "Invalid login id or password");
        }
        JsonObject reply = reply("1", "Login successful");
        reply.addProperty("user_id", encrypt(str(doctor, "id")));
        reply.addProperty("user_name", str(doctor, "name"));
        reply.addProperty("app_token", newToken(doctor));
        return reply;
    }

    private Object verifyOtp(Map<String, String> f) {
        String phone = f.get("temp_loginid");
        JsonObject doctor = find("doctors", "phone", phone);
        boolean valid = doctor != null && f.get("otp") != null && f.get("otp").equals(otps.get(phone));
        JsonObject reply = reply(valid ? "1" : "0", valid ? "Your number is verified" : "The code is not valid");
        reply.addProperty("user_id", valid ? encrypt(str(doctor, "id")) : "");
        reply.addProperty("user_name", valid ? str(doctor, "name") : "");
        if (valid) {
            otps.remove(phone);
            doctor.addProperty("verified", true);
        }
        return reply;
    }

    private Object resendOtp(String phone) {
        if (find("doctors", "phone", phone) == null) {
            return reply("0", "This number is not registered");
        }
        sendOtp(phone);
        return reply("1", "A new code has been sent");
    }

    private Object appointments(JsonObject doctor, String op) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            String status = str(a, "status");
            boolean wanted = "confirmed".equals(op) ? status.equals("Confirmed")
                    : "next".equals(op) ? !status.equals("Completed")
                    : status.equals("Completed") && (!"prescriptions".equals(op) || a.has("prescription"));
            if (doctor == null || !wanted || !str(a, "doctor_id").equals(str(doctor, "id"))) {
                continue;
            }
            JsonObject patient = person(str(a, "patient_id"));
            JsonObject row = new JsonObject();
            row.addProperty("doctor_name", str(doctor, "name"));
            row.addProperty("Appointment_Time", str(a, "time"));
            row.addProperty("status", status);
            row.addProperty("ref_nikshay_id", encrypt(str(patient, "id")));
            row.addProperty("hhContact", "");
            row.addProperty("Patient_Name", str(patient, "name"));
            row.addProperty("Mobile", str(patient, "mobile"));
            row.addProperty("prescription", a.has("prescription") ? FILES + str(a, "prescription") : "");
            row.addProperty("report", a.has("report") ? FILES + str(a, "report") : "");
            list.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("appointment_list", list);
        return reply;
    }

    private Object sos(Map<String, String> f) {
        if ("helpline".equals(f.get("op"))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("contact", str(data, "helpline"));
            return reply;
        }
        if (doctorById(f.get("user_id")) == null) {
            return reply("0", "Please log in again");
        }
        records.add("sos " + f.get("user_id") + ": " + f.get("what_kind_trouble_you_having") + " / "
                + f.get("how_long_problem_happening") + " / " + f.get("are_you_passing_blood_together") + " / "
                + f.get("patient_unconscious_conscious"));
        return reply("1", "SOS sent. The care team will call you.");
    }

    private Object patientList(JsonObject doctor) {
        JsonObject reply = new JsonObject();
        JsonArray list = new JsonArray();
        reply.addProperty("status", doctor == null ? "0" : "1");
        for (JsonElement e : data.getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            if (doctor == null || !str(p, "doctor_id").equals(str(doctor, "id"))) {
                continue;
            }
            JsonObject row = brief(p, "id");
            JsonArray contacts = new JsonArray();
            for (JsonElement c : p.getAsJsonArray("contacts")) {
                contacts.add(brief(c.getAsJsonObject(), "pid"));
            }
            row.add("contacts", contacts);
            list.add(row);
        }
        reply.add("patient_list", list);
        return reply;
    }

    private JsonObject brief(JsonObject person, String idKey) {
        JsonObject row = new JsonObject();
        row.addProperty(idKey, encrypt(str(person, "id")));
        for (String key : new String[]{"name", "age", "gender"}) {
            row.addProperty(key, str(person, key));
        }
        return row;
    }

    /** The household of an index case or contact id; for a doctor's login id, those of all their patients. */
    private Object households(String id) {
        JsonArray members = new JsonArray();
        JsonObject doctor = find("doctors", "login_id", id);
        for (JsonElement e : data.getAsJsonArray("patients")) {
            JsonObject index = e.getAsJsonObject();
            boolean inHousehold = str(index, "id").equals(id) || find(index.getAsJsonArray("contacts"), "id", id) != null;
            if (inHousehold || doctor != null && str(index, "doctor_id").equals(str(doctor, "id"))) {
                members.add(member(index, index));
                for (JsonElement c : index.getAsJsonArray("contacts")) {
                    members.add(member(index, c.getAsJsonObject()));
                }
            }
        }
        return members;
    }

    private JsonObject member(JsonObject index, JsonObject person) {
        JsonObject m = tests(person.getAsJsonObject("tests"));
        m.addProperty("pid", str(person, "id"));
        m.addProperty("PatientName", str(person, "name"));
        m.addProperty("Age", str(person, "age"));
        m.addProperty("Gender", str(person, "gender"));
        m.addProperty("gender_name", str(person, "gender"));
        m.addProperty("index_full_info", str(index, "name") + ", " + str(index, "age") + " Yrs/" + str(index, "gender")
                + " (" + str(index, "id") + ")");
        JsonArray history = new JsonArray();
        if (person.has("history")) {
            for (JsonElement visit : person.getAsJsonArray("history")) {
                JsonObject v = tests(visit.getAsJsonObject());
                v.addProperty("appointment_time", str(visit.getAsJsonObject(), "appointment_time"));
                history.add(v);
            }
        }
        m.add("history", history);
        return m;
    }

    /** Test results as stored, with each *_filename turned into the file's address. */
    private JsonObject tests(JsonObject stored) {
        JsonObject out = new JsonObject();
        if (stored != null) {
            for (Map.Entry<String, JsonElement> entry : stored.entrySet()) {
                String value = entry.getValue().getAsString();
                out.addProperty(entry.getKey(), entry.getKey().endsWith("_filename") ? FILES + value : value);
            }
        }
        return out;
    }

    private Object communication(Map<String, String> f) {
        if (doctorById(f.get("user_id")) == null) {
            return reply("0", "Please log in again");
        }
        if ("5".equals(f.get("op_type"))) {
            if (find("communication", "id", f.get("file_id")) == null) {
                return reply("0", "No such item");
            }
            records.add("access " + f.get("user_id") + " " + f.get("file_id"));
            return reply("1", "Access logged");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("communication")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (item.has("file")) {
                item.addProperty("youtubeurl", FILES + item.remove("file").getAsString());
            }
            item.addProperty("thubnail", FILES + "thumb_" + str(item, "id") + ".png");
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("communication_list", list);
        return reply;
    }

    private Object medicines(String name) {
        JsonArray found = new JsonArray();
        String wanted = name == null ? "" : name.toLowerCase(Locale.ENGLISH);
        for (JsonElement e : data.getAsJsonArray("medicines")) {
            if (str(e.getAsJsonObject(), "medicine_name").toLowerCase(Locale.ENGLISH).contains(wanted)) {
                found.add(e);
            }
        }
        JsonObject inner = new JsonObject();
        inner.add("medicines", found);
        JsonObject reply = new JsonObject();
        reply.add("data", inner);
        return reply;
    }

    /** An uploaded file, or a small page or picture made for the report or media file named. */
    private byte[] file(String name) {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        if (name.endsWith(".pdf")) {
            String text = "BT /F1 18 Tf 40 760 Td (" + name.replaceAll("[()\\\\]", "") + ") Tj ET";
            String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                    "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            List<Integer> offsets = new ArrayList<>();
            for (int i = 0; i < objects.length; i++) {
                offsets.add(pdf.length());
                pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
            }
            int xref = pdf.length();
            pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
            for (int offset : offsets) {
                pdf.append(String.format("%010d 00000 n \n", offset));
            }
            pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
        }
        try {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(name.hashCode() | 0x404040));
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- state helpers ----

    private void sendOtp(String phone) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(phone, otp);
        System.out.println("[stand-in SMS] code for " + phone + ": " + otp);
    }

    private String newToken(JsonObject doctor) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(doctor, "id"));
        return token;
    }

    private JsonObject doctorByToken(String token) {
        return token == null ? null : find("doctors", "id", tokens.get(token));
    }

    /** user_id as the app sends it: encrypted as the server gave it out, or already decrypted. */
    private JsonObject doctorById(String userId) {
        if (userId == null) {
            return null;
        }
        String id = decrypt(userId);
        return find("doctors", "id", id != null ? id : userId);
    }

    private JsonObject person(String id) {
        for (JsonElement e : data.getAsJsonArray("patients")) {
            JsonObject index = e.getAsJsonObject();
            JsonObject found = str(index, "id").equals(id) ? index : find(index.getAsJsonArray("contacts"), "id", id);
            if (found != null) {
                return found;
            }
        }
        return new JsonObject();
    }

    private JsonObject find(String collection, String key, String value) {
        return find(data.getAsJsonArray(collection), key, value);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject reply(String response, String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", response);
        reply.addProperty("response_text", text);
        return reply;
    }

    private static JsonObject status(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", code);
        reply.addProperty("messages", message);
        return reply;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String id) {
        try {
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ID_KEY, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(id.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[12 + sealed.length];
            System.arraycopy(iv, 0, out, 0, 12);
            System.arraycopy(sealed, 0, out, 12, sealed.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String text) {
        try {
            byte[] in = Base64.getUrlDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ID_KEY, "AES"), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- HTTP helpers ----

    private static Map<String, String> form(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** Text parts by name; a file part's bytes (as ISO-8859-1 text) under "name.file". */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> values = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                values.put(name + ".file", content);
            } else {
                values.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
