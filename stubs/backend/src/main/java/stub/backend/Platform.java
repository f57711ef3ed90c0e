/*
 * Backend stand-in for etchetag: the platform part (api/v3/..., DataPush/...) of the local stand-in
 * server (see Backend). Not part of the app.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.backend.Backend.Req;
import stub.backend.Backend.Resp;

/** The platform REST server: enrolment, data files, uploads. */
final class Platform {

    /** Batch uploads (form fields + "json" array), answered STATUS, SALARIE_STATUS, UNREGISTERED. */
    private static final Set<String> BATCH_UPLOADS = new LinkedHashSet<>(Arrays.asList(
            "api/v3/planning", "api/v3/message", "api/v3/message/ack", "api/v3/complement",
            "api/v3/planprevi/ack", "api/v3/result-query", "api/v3/phone/ack-update-gcm",
            "api/v3/phone/request-sync", "api/v3/phone/location", "api/v3/phone/dati"));

    /** A phone known to the platform, by its ack id. */
    static final class Device {
        final int ackId;
        String imei;
        String usim;
        String cleSalarie;
        String codeService;
        String authRequestId;
        String qrValue;
        String key;
        boolean registered;
        boolean maintRetained;
        int salarieStatus = 1;
        final Set<String> acked = new LinkedHashSet<>();
        final Map<String, String> nacked = new LinkedHashMap<>();
        final List<String> generated = new ArrayList<>();

        Device(int ackId) {
            this.ackId = ackId;
        }
    }

    private final Backend backend;
    private final Map<Integer, Device> devices = new HashMap<>();
    /** Documents the server made for one phone (beneficiary planning, TC fetch), by file name. */
    private final Map<String, byte[]> generated = new HashMap<>();
    /** Per-object uploads kept by idServer: TC, DAR, mini-form inputs. */
    private final Map<Long, JsonObject> tcs = new LinkedHashMap<>();
    private final Map<Long, JsonObject> dars = new LinkedHashMap<>();
    private final Map<Long, JsonObject> miniforms = new LinkedHashMap<>();
    /** Ack ids differ from one run to the next so that MQTT topics and sessions never meet. */
    private int nextAckId = 100000 + Backend.RANDOM.nextInt(800000000);

    Platform(Backend backend) {
        this.backend = backend;
    }

    Device device(int ackId) {
        synchronized (backend) {
            Device d = devices.get(ackId);
            if (d == null) {
                throw new IllegalArgumentException("unknown ack id " + ackId);
            }
            return d;
        }
    }

    String qrValue(int ackId) {
        synchronized (backend) {
            Device d = devices.get(ackId);
            return d == null ? null : d.qrValue;
        }
    }

    String addDevice(int ackId, String imei) {
        synchronized (backend) {
            Device d = new Device(ackId);
            d.imei = imei;
            d.key = newKey();
            d.registered = true;
            devices.put(ackId, d);
            return d.key;
        }
    }

    void clearRetained() {
        List<Device> list;
        synchronized (backend) {
            list = new ArrayList<>(devices.values());
        }
        for (Device d : list) {
            if (d.maintRetained) {
                backend.publish("tel/" + d.ackId + "/maint", "", true);
                d.maintRetained = false;
            }
        }
    }

    Resp handle(Req r) throws IOException {
        String p = r.path;
        switch (p) {
            case "api/v3/phone/register-imei":
                return registerImei(r.form());
            case "api/v3/phone/register-part1":
                return registerPart1(r.form());
            case "api/v3/phone/register-part2":
                return registerPart2(r.form());
            case "api/v3/phone/register-update":
                return registerUpdate(r.form());
            case "DataPush/getMqttBroker.php":
                return Resp.json(obj("mqttBroker", backend.brokerHost));
            default:
                break;
        }
        if (p.startsWith("admin/qr/")) {
            String qr = qrValue(Integer.parseInt(p.substring("admin/qr/".length())));
            return qr == null ? Resp.text(404, "demande inconnue") : Resp.text(200, qr);
        }
        if (p.startsWith("DataPush/")) {
            File f = backend.dataFile("files/" + p.substring("DataPush/".length()));
            return f == null ? Resp.text(404, "not found") : new Resp(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        }

        Device d = authenticate(r);
        if (d == null) {
            return Resp.json(401, status(false, "Authentification refusée"));
        }
        synchronized (backend) {
            return authenticated(r, d);
        }
    }

    // ---------------------------------------------------------------- enrolment (no auth)

    private Resp registerImei(Map<String, String> form) {
        if (empty(form.get("cleSalarie")) || empty(form.get("codeService"))) {
            return Resp.json(status(false, "Salarié ou service manquant"));
        }
        JsonObject o = status(true, null);
        o.addProperty("FAKE_IMEI_ID", "FAKE" + Backend.randomHex(6));
        return Resp.json(o);
    }

    private Resp registerPart1(Map<String, String> form) {
        String cle = form.get("cleSalarie");
        String service = form.get("idAgence");
        if (empty(cle) || empty(service) || empty(form.get("imei"))) {
            return Resp.json(status(false, "Paramètres d'enregistrement incomplets"));
        }
        if (!known("SALARIE", "cleSalarie", cle)) {
            return Resp.json(status(false, "Salarié inconnu : " + cle));
        }
        if (!known("AGENCE", "codeService", service)) {
            return Resp.json(status(false, "Service inconnu : " + service));
        }
        synchronized (backend) {
            Device d = new Device(nextAckId++);
            d.imei = form.get("imei");
            d.usim = form.get("usim");
            d.cleSalarie = cle;
            d.codeService = service;
            d.authRequestId = Backend.randomHex(8);
            d.qrValue = Backend.randomHex(10).toUpperCase();
            devices.put(d.ackId, d);
            Backend.log("enrolment of " + cle + "/" + service + ": ack id " + d.ackId + ", QR value " + d.qrValue);
            JsonObject o = status(true, null);
            o.addProperty("ACKID", d.ackId);
            o.addProperty("URL_BROKER", backend.brokerHost);
            o.addProperty("SALARIE_STATUS", d.salarieStatus);
            o.addProperty("AUTH_REQUEST_ID", d.authRequestId);
            return Resp.json(o);
        }
    }

    private Resp registerPart2(Map<String, String> form) {
        Device d;
        synchronized (backend) {
            d = devices.values().stream()
                    .filter(x -> x.authRequestId != null && x.authRequestId.equals(form.get("auth_request_id")))
                    .findFirst().orElse(null);
            if (d == null) {
                return Resp.json(status(false, "Demande d'enregistrement inconnue"));
            }
            if (!d.qrValue.equals(form.get("auth_request_value"))) {
                return Resp.json(status(false, "QR code invalide"));
            }
            d.authRequestId = null;
            d.key = newKey();
            d.registered = true;
            d.maintRetained = true;
        }
        // ENREGISTREMENT_OK, kept by the broker until the phone subscribes to its maint topic
        backend.publish("tel/" + d.ackId + "/maint", "{\"type\":20}", true);
        JsonObject o = status(true, null);
        o.addProperty("KEY", d.key);
        return Resp.json(o);
    }

    private Resp registerUpdate(Map<String, String> form) {
        synchronized (backend) {
            Device d = devices.get(parseInt(form.get("ack_id")));
            if (d == null || d.key == null || !String.valueOf(d.imei).equals(form.get("imei"))) {
                return Resp.json(status(false, "Téléphone inconnu"));
            }
            d.key = newKey();
            JsonObject o = status(true, null);
            o.addProperty("KEY", d.key);
            return Resp.json(o);
        }
    }

    /** The device whose key signs the Bearer value (this minute or the one before). */
    private Device authenticate(Req r) {
        String bearer = r.bearer();
        if (bearer == null) {
            return null;
        }
        synchronized (backend) {
            return signer(bearer, r.header("User-Agent"));
        }
    }

    private Device signer(String bearer, String agent) {
        List<Device> candidates = new ArrayList<>(devices.values());
        if (agent != null && agent.contains("_")) {
            Device named = devices.get(parseInt(agent.substring(agent.lastIndexOf('_') + 1)));
            if (named != null) {
                candidates = List.of(named);
            }
        }
        for (Device d : candidates) {
            if (d.key == null) {
                continue;
            }
            for (String minute : Backend.parisMinutes()) {
                if (Backend.verifyAuth(d.key, d.ackId, d.imei, minute).equals(bearer)) {
                    return d;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- authenticated calls

    private Resp authenticated(Req r, Device d) throws IOException {
        String p = r.path;
        if (BATCH_UPLOADS.contains(p)) {
            return batchUpload(r, d);
        }
        switch (p) {
            case "api/v3/phone/send-list-zip": {
                if (d.maintRetained) {
                    d.maintRetained = false;
                    backend.publish("tel/" + d.ackId + "/maint", "", true);
                }
                JsonObject o = status(true, null);
                o.add("ZIPS", names(pending(d)));
                return Resp.json(o);
            }
            case "api/v3/zip-file/get-with-file-name": {
                byte[] bytes = documentBytes(r.query.get("zip-name"));
                return bytes == null ? Resp.text(404, "fichier inconnu")
                        : new Resp(200, "application/octet-stream", bytes);
            }
            case "api/v3/phone/ack": {
                String id = r.form().get("data_id");
                if (!knownDocument(d, id)) {
                    return Resp.json(status(false, "Fichier inconnu : " + id));
                }
                d.acked.add(id);
                return Resp.json(status(true, null));
            }
            case "api/v3/phone/nack": {
                Map<String, String> form = r.form();
                d.nacked.put(form.get("data_id"), form.get("message"));
                return Resp.json(status(true, null));
            }
            case "api/v3/salarie/reload-data-salarie": {
                List<String> all = new ArrayList<>();
                for (File f : backend.dataFiles()) {
                    all.add(f.getName());
                    d.acked.remove(Backend.baseName(f.getName()));
                    d.nacked.remove(Backend.baseName(f.getName()));
                }
                JsonObject o = status(true, all.isEmpty() ? "Aucune donnée" : all.size() + " fichier(s) à recharger");
                o.add("DATA", names(all));
                return Resp.json(o);
            }
            case "api/v3/planning/usager":
                return generate(d, "planning-usager-" + r.query.get("id-usager-serveur"), "PLANNING",
                        backend.section("PLANNING"), "idUsagerServeur", r.query.get("id-usager-serveur"), null, null, null);
            case "api/v3/transmission-ciblee/get-for-usager-and-period": {
                Map<String, String> form = r.form();
                List<JsonObject> all = backend.section("TRANSCIBLE");
                all.addAll(tcs.values());
                List<JsonObject> allDars = backend.section("TRANSCIBLEDAR");
                dars.values().forEach(o -> allDars.add(documentDar(o)));
                return generate(d, "tc-usager-" + form.get("idUsagerServeur"), "TRANSCIBLE", all,
                        "UsagerId", form.get("idUsagerServeur"), "TRANSCIBLEDAR", allDars, "idTcServer");
            }
            case "api/v3/phone/accessibility":
            case "api/v3/phone/usim":
            case "api/v3/salarie/ack-new-key":
                backend.store(p, formRecord(r.form()));
                return Resp.json(status(true, null));
            case "api/v3/phone/register-ack":
                d.registered = true;
                backend.store(p, new JsonObject());
                return Resp.json(status(true, null));
            case "api/v3/transmission-ciblee":
                return "PATCH".equals(r.method) ? patchTc(r) : objectUpload(r, p, tcs);
            case "api/v3/transmission-ciblee-dar":
                return objectUpload(r, p, dars);
            case "api/v3/miniform-model-input":
                return "GET".equals(r.method) ? miniformInputs(r) : objectUpload(r, p, miniforms);
            case "api/v3/transmission-ciblee-ack":
                knownTcs();
                return objectAck(r, p, tcs, "idServer");
            case "api/v3/transmission-ciblee-dar-ack":
                return objectAck(r, p, dars, "id-dar-ack-server");
            case "api/v3/miniform-model-input-ack":
                return objectAck(r, p, miniforms, "id-miniform-server");
            case "api/v3/tournee-realisee": {
                if (backend.refused(p)) {
                    return Resp.json(500, status(false, "Refusé"));
                }
                JsonElement body = r.json();
                backend.store(p, body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                return Resp.json(status(true, null));
            }
            case "api/v3/carte":
                return image(backend.dataFile("files/" + r.form().get("fileName")));
            case "api/v3/photo-salarie":
                return image(photoByHash(r.form().get("hash")));
            case "api/v3/acte-historique/usager":
                return Resp.json(history("ACTE_HISTORIQUE", r));
            case "api/v3/tache-historique/usager":
                return Resp.json(history("TACHE_HISTORIQUE", r));
            default:
                return Resp.json(404, status(false, "Service inconnu : " + p));
        }
    }

    private Resp batchUpload(Req r, Device d) {
        if (backend.refused(r.path)) {
            return Resp.json(status(false, "Envoi refusé par le serveur"));
        }
        backend.store(r.path, formRecord(r.form()));
        JsonObject o = status(true, null);
        o.addProperty("SALARIE_STATUS", d.salarieStatus);
        o.addProperty("UNREGISTERED", !d.registered);
        return Resp.json(o);
    }

    /** POST of one object (JSON): the server keeps it under a new idServer. */
    private Resp objectUpload(Req r, String endpoint, Map<Long, JsonObject> store) {
        JsonElement body = r.json();
        if (body == null || !body.isJsonObject()) {
            return Resp.text(400, "objet JSON attendu");
        }
        if (backend.refused(endpoint)) {
            return Resp.text(500, "refusé");
        }
        long id = backend.ids.incrementAndGet();
        JsonObject o = body.getAsJsonObject();
        o.addProperty("idServer", id);
        store.put(id, o);
        backend.store(endpoint, o);
        return Resp.json(obj("idServer", id));
    }

    /** The TCs of the data files are on the server too: a phone may ack or close them. */
    private void knownTcs() {
        backend.section("TRANSCIBLE").forEach(o -> tcs.putIfAbsent(parseLong(Backend.str(o, "idServer")), o));
    }

    private Resp patchTc(Req r) {
        knownTcs();
        JsonElement body = r.json();
        Long id = body != null && body.isJsonObject() ? parseLong(Backend.str(body.getAsJsonObject(), "idServer")) : null;
        if (id == null || !tcs.containsKey(id)) {
            return Resp.text(404, "transmission inconnue");
        }
        tcs.put(id, body.getAsJsonObject());
        backend.store("PATCH api/v3/transmission-ciblee", body.getAsJsonObject());
        return Resp.json(obj("idServer", id));
    }

    private Resp objectAck(Req r, String endpoint, Map<Long, JsonObject> store, String field) {
        Map<String, String> form = r.form();
        Long id = parseLong(form.get(field));
        if (id == null || !store.containsKey(id)) {
            return Resp.text(404, "objet inconnu");
        }
        if (backend.refused(endpoint)) {
            return Resp.text(500, "refusé");
        }
        backend.store(endpoint, formRecord(form));
        return Resp.json(status(true, null));
    }

    private Resp miniformInputs(Req r) {
        List<JsonObject> all = backend.section("MINIFORM_MODEL_INPUT");
        all.addAll(miniforms.values());
        JsonArray result = new JsonArray();
        String usager = r.query.get("id-usager-serveur");
        long since = since(r.query.get("duree"), 30L * 86400000L);
        for (JsonObject o : all) {
            if ((usager == null || usager.equals(Backend.str(o, "idUsagerServeur"))) && millis(o, "dateCreation") >= since) {
                result.add(o);
            }
        }
        return Resp.json(result);
    }

    /**
     * A document made for one phone from the records of a section that concern one beneficiary,
     * and (when linkedSection is given) the records of linkedSection whose link field names the
     * idServer of one of them (a TC's DARs).
     */
    private Resp generate(Device d, String base, String section, List<JsonObject> records, String field, String value,
            String linkedSection, List<JsonObject> linked, String link) {
        if (empty(value)) {
            return Resp.json(status(false, "Usager manquant"));
        }
        JsonArray selected = new JsonArray();
        Set<String> ids = new HashSet<>();
        for (JsonObject o : records) {
            if (value.equals(Backend.str(o, field))) {
                selected.add(o);
                ids.add(Backend.str(o, "idServer"));
            }
        }
        JsonObject document = obj(section, selected);
        if (linkedSection != null) {
            JsonArray children = new JsonArray();
            for (JsonObject o : linked) {
                if (ids.contains(Backend.str(o, link))) {
                    children.add(o);
                }
            }
            document.add(linkedSection, children);
        }
        String name = base + "-" + backend.ids.incrementAndGet() + ".json";
        generated.put(name, document.toString().getBytes(StandardCharsets.UTF_8));
        d.generated.add(name);
        JsonObject o = status(true, selected.size() + " élément(s)");
        o.add("DATA", names(List.of(name)));
        return Resp.json(o);
    }

    /** An uploaded DAR as the documents write it: DateTrans (seconds) as "yyyyMMdd HH:mm" in the agency's time zone. */
    private JsonObject documentDar(JsonObject dar) {
        String zone = backend.section("AGENCE").stream().map(a -> Backend.str(a, "time_zone")).filter(z -> !empty(z))
                .findFirst().orElse("Europe/Paris");
        JsonObject o = dar.deepCopy();
        o.addProperty("DateTrans", Instant.ofEpochSecond(parseLong(Backend.str(dar, "DateTrans")))
                .atZone(ZoneId.of(zone)).format(DateTimeFormatter.ofPattern("yyyyMMdd HH:mm")));
        return o;
    }

    private JsonArray history(String section, Req r) {
        String usager = r.query.get("id-usager-serveur");
        long since = since(r.query.get("duree"), 86400000L);
        JsonArray result = new JsonArray();
        for (JsonObject o : backend.section(section)) {
            if (String.valueOf(usager).equals(Backend.str(o, "idUsagerServeur")) && millis(o, "date") >= since) {
                result.add(o);
            }
        }
        return result;
    }

    private Resp image(File f) throws IOException {
        if (f == null) {
            return Resp.json(status(false, "Image inconnue"));
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        JsonObject o = status(true, null);
        o.addProperty("BASE64", Base64.getEncoder().encodeToString(bytes));
        o.addProperty("HASH", Backend.hex("MD5", bytes));
        return Resp.json(o);
    }

    private File photoByHash(String hash) throws IOException {
        File[] files = empty(hash) ? null : new File(backend.dataDir, "files").listFiles(File::isFile);
        if (files != null) {
            for (File f : files) {
                if (Backend.hex("MD5", Files.readAllBytes(f.toPath())).equalsIgnoreCase(hash)) {
                    return f;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- data documents

    /** Documents the phone has not acked (nor rejected) yet: data files, then its own. */
    private List<String> pending(Device d) {
        List<String> names = new ArrayList<>();
        for (File f : backend.dataFiles()) {
            names.add(f.getName());
        }
        names.addAll(d.generated);
        names.removeIf(n -> d.acked.contains(Backend.baseName(n)) || d.nacked.containsKey(Backend.baseName(n)));
        return names;
    }

    private boolean knownDocument(Device d, String id) {
        for (File f : backend.dataFiles()) {
            if (Backend.baseName(f.getName()).equals(id)) {
                return true;
            }
        }
        return d.generated.stream().anyMatch(n -> Backend.baseName(n).equals(id));
    }

    private byte[] documentBytes(String name) throws IOException {
        if (name == null) {
            return null;
        }
        for (File f : backend.dataFiles()) {
            if (f.getName().equals(name)) {
                return Files.readAllBytes(f.toPath());
            }
        }
        return generated.get(name);
    }

    /** True when no record of the section is listed, or one has that value. */
    private boolean known(String section, String field, String value) {
        List<JsonObject> records = backend.section(section);
        return records.isEmpty() || records.stream().anyMatch(o -> value.equalsIgnoreCase(Backend.str(o, field)));
    }

    // ---------------------------------------------------------------- helpers

    private static String newKey() {
        return Base64.getEncoder().encodeToString(Backend.randomHex(32).getBytes(StandardCharsets.US_ASCII));
    }

    static JsonObject status(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", ok ? "OK" : "KO");
        if (message != null) {
            o.addProperty("MESSAGE", message);
        }
        return o;
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    private static JsonArray names(List<String> names) {
        JsonArray a = new JsonArray();
        names.forEach(a::add);
        return a;
    }

    /** A form as a JsonObject; its "json" field parsed when it is JSON. */
    private static JsonObject formRecord(Map<String, String> form) {
        JsonObject o = new JsonObject();
        form.forEach((k, v) -> {
            if ("json".equals(k)) {
                try {
                    o.add(k, JsonParser.parseString(v));
                    return;
                } catch (RuntimeException e) {
                    // kept as text
                }
            }
            o.addProperty(k, v);
        });
        return o;
    }

    /** The start of a period of "duree" units back from now (0 or none: no limit). */
    private static long since(String duree, long unitMs) {
        Long n = parseLong(duree);
        return n == null || n <= 0 ? Long.MIN_VALUE : System.currentTimeMillis() - n * unitMs;
    }

    /** A date field in milliseconds (values in seconds are converted). */
    private static long millis(JsonObject o, String field) {
        Long v = parseLong(Backend.str(o, field));
        return v == null ? Long.MAX_VALUE : v < 100000000000L ? v * 1000 : v;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static Long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
