/*
 * Backend stand-in for etchetag: the agency-side servers of the local stand-in server (see
 * Backend): the care-file web service (care/...), the Dôme document server (oauth/..., v12/...)
 * and the smart-lock bridge (lockState, lockAction). Not part of the app.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.backend.Backend.Req;
import stub.backend.Backend.Resp;

/** Care-file web service, Dôme server and lock bridge, with the state their calls change. */
final class Agency {

    private static final String CARE_API = "care/rest/api/v1/";

    private final Backend backend;
    /** care-file tokens -> client code */
    private final Map<String, String> careTokens = new HashMap<>();
    /** constantes posted, by care-file client id */
    private final Map<String, List<JsonObject>> vitals = new LinkedHashMap<>();
    private final Set<String> domeTokens = new HashSet<>();
    /** Dôme profile ids -> beneficiary folder under dome/ */
    private final Map<Integer, String> profiles = new HashMap<>();
    /** Dôme document ids -> file */
    private final Map<Integer, File> documents = new LinkedHashMap<>();
    /** lock states by nukId (1 locked, 3 unlocked) */
    private final Map<Long, Integer> lockStates = new HashMap<>();

    Agency(Backend backend) {
        this.backend = backend;
    }

    List<JsonObject> vitals(String clientId) {
        return new ArrayList<>(vitals.getOrDefault(clientId, new ArrayList<>()));
    }

    /**
     * In this stub a lock that no lockAction has touched reads as locked (1), and a nukiId missing
     * from the SERRURE section reads as -1, whereas a physical bridge reports the lock's actual
     * state.
     */
    int lockState(long nukiId) {
        return lockStates.getOrDefault(nukiId, lock(nukiId) == null ? -1 : 1);
    }

    // ---------------------------------------------------------------- care-file web service

    Resp care(Req r) {
        synchronized (backend) {
            if (r.path.startsWith("care/base-technique/")) {
                String client = r.path.substring("care/base-technique/".length());
                JsonObject agence = agence(client);
                if (agence == null || !credentials(r, agence, "userBaseTechnique", "passwordBaseTechnique")) {
                    return Resp.text(401, "non autorisé");
                }
                return Resp.json(Platform.obj("valeur", backend.careUrl()));
            }
            if (r.path.equals(CARE_API + "authentifications") && "POST".equals(r.method)) {
                String client = r.header("X-Tenant");
                JsonObject agence = agence(client);
                if (agence == null || !credentials(r, agence, "userClient", "passwordClient")) {
                    return Resp.text(401, "non autorisé");
                }
                String token = Backend.randomHex(16);
                careTokens.put(token, client);
                return Resp.text(200, token);
            }
            if (!r.path.startsWith(CARE_API + "clients/")) {
                return Resp.text(404, "not found");
            }
            if (r.bearer() == null || !careTokens.containsKey(r.bearer())) {
                return Resp.text(401, "jeton invalide");
            }
            String[] parts = r.path.substring((CARE_API + "clients/").length()).split("/");
            String id = parts[0];
            String rest = String.join("/", Arrays.copyOfRange(parts, 1, parts.length));
            if ("dossiers-soins/dernier".equals(rest) && "GET".equals(r.method)) {
                for (JsonObject d : backend.section("DOSSIERS_SOINS")) {
                    if (id.equals(Backend.str(d, "idClient"))) {
                        return Resp.json(Platform.obj("commentaireInfirmier", d.get("commentaireInfirmier")));
                    }
                }
                return Resp.text(404, "pas de dossier de soins");
            }
            if ("dossiers-soins/dernier/constantes".equals(rest)) {
                return "POST".equals(r.method) ? postConstante(r, id) : Resp.json(constantes(id));
            }
            return Resp.text(404, "not found");
        }
    }

    private Resp postConstante(Req r, String id) {
        JsonElement body = r.json();
        JsonObject v = body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
        if (v == null || Platform.empty(Backend.str(v, "valeur")) || Platform.empty(Backend.str(v, "dateSaisie"))
                || constante(Backend.str(v, "idConstante")) == null) {
            return Resp.text(400, "constante invalide");
        }
        if (backend.refused("care/constantes")) {
            return Resp.text(500, "refusé");
        }
        int idValeur = backend.ids.incrementAndGet();
        v.addProperty("idValeur", idValeur);
        vitals.computeIfAbsent(id, k -> new ArrayList<>()).add(v);
        return Resp.json(Platform.obj("idObjetCree", idValeur));
    }

    /** The catalogue of constantes, each with the values of that client. */
    private JsonArray constantes(String id) {
        JsonArray result = new JsonArray();
        for (JsonObject c : backend.section("CONSTANTES")) {
            JsonObject copy = c.deepCopy();
            JsonArray valeurs = new JsonArray();
            for (JsonObject v : vitals.getOrDefault(id, new ArrayList<>())) {
                if (String.valueOf(Backend.str(v, "idConstante")).equals(Backend.str(c, "idConstante"))) {
                    JsonObject value = v.deepCopy();
                    value.remove("idConstante");
                    value.remove("idSalarie");
                    valeurs.add(value);
                }
            }
            copy.add("valeurs", valeurs);
            result.add(copy);
        }
        return result;
    }

    private JsonObject constante(String idConstante) {
        for (JsonObject c : backend.section("CONSTANTES")) {
            if (idConstante != null && idConstante.equals(Backend.str(c, "idConstante"))) {
                return c;
            }
        }
        return null;
    }

    private JsonObject agence(String codeClient) {
        for (JsonObject a : backend.section("AGENCE")) {
            if (codeClient != null && codeClient.equals(Backend.str(a, "codeClient"))) {
                return a;
            }
        }
        return null;
    }

    /** Basic credentials against the agency's user and password (encrypted with its codeService). */
    private static boolean credentials(Req r, JsonObject agence, String userKey, String passwordKey) {
        String[] basic = r.basic();
        String password = Backend.aesDecrypt(Backend.str(agence, "codeService"), Backend.str(agence, passwordKey));
        return basic != null && password != null && basic[0].equals(Backend.str(agence, userKey)) && basic[1].equals(password);
    }

    // ---------------------------------------------------------------- Dôme

    Resp dome(Req r) throws IOException {
        synchronized (backend) {
            JsonElement parsed = r.json();
            JsonObject body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            switch (r.path) {
                case "oauth/TGtoken/":
                    return domeToken(body, Backend.str(body, "idMetier"));
                case "oauth/TGtokenByIdDome/":
                    return domeToken(body, Backend.str(body, "profileidDome"));
                default:
                    break;
            }
            if (r.bearer() == null || !domeTokens.contains(r.bearer())) {
                return Resp.text(401, "jeton invalide");
            }
            switch (r.path) {
                case "v12/partner/rest/services/DOME_BUS_EAI_RTG002searchEntityWS": {
                    String cleUsager = Backend.str(body, "idMetier");
                    if (cleUsager == null || !new File(backend.dataDir, "dome/" + cleUsager).isDirectory()) {
                        JsonObject o = domeStatus(1);
                        o.addProperty("statusUserMessage", "Bénéficiaire inconnu dans Dôme");
                        return Resp.json(o);
                    }
                    int profileId = profiles.entrySet().stream().filter(e -> e.getValue().equals(cleUsager))
                            .map(Map.Entry::getKey).findFirst().orElse(500 + profiles.size());
                    profiles.put(profileId, cleUsager);
                    JsonObject o = domeStatus(0);
                    o.addProperty("profileId", profileId);
                    return Resp.json(o);
                }
                case "v12/rest/DOME_BUS_EAI_R532selectProfileWS":
                    return Resp.json(domeStatus(0));
                case "v12/frontend/rest/services/DOME_BUS_EAI_R411ListDocumentBeneficiaryWS":
                    return domeList(Backend.str(body, "benefprofileId"));
                case "v12/partner/rest/services/DOME_BUS_EAI_R590bgetFileById": {
                    File f = documents.get(Platform.parseInt(Backend.str(body, "id")));
                    if (f == null || !f.isFile()) {
                        return Resp.text(404, "document inconnu");
                    }
                    JsonObject o = domeStatus(0);
                    o.addProperty("fileBase64Content", Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
                    o.addProperty("fileName", f.getName());
                    return Resp.json(o);
                }
                default:
                    return Resp.text(404, "not found");
            }
        }
    }

    /** A token when key = md5(idTGStructure&amp;id&amp;yyyyMMdd) for a date around today. */
    private Resp domeToken(JsonObject body, String id) {
        String structure = Backend.str(body, "idTGStructure");
        String key = Backend.str(body, "key");
        LocalDate today = LocalDate.now(ZoneId.of("UTC"));
        for (int day = -1; day <= 1; day++) {
            String date = today.plusDays(day).format(DateTimeFormatter.BASIC_ISO_DATE);
            String expected = Backend.hex("MD5", (structure + "&" + id + "&" + date).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            if (structure != null && expected.equalsIgnoreCase(key)) {
                String token = Backend.randomHex(16);
                domeTokens.add(token);
                JsonObject o = domeStatus(0);
                o.addProperty("token", token);
                o.addProperty("expires_in", 3600);
                return Resp.json(o);
            }
        }
        JsonObject o = domeStatus(1);
        o.addProperty("statusErrorMessage", "Clé d'authentification invalide");
        return Resp.json(o);
    }

    private Resp domeList(String profile) {
        String folder = profiles.getOrDefault(Platform.parseInt(profile), profile);
        File[] files = folder == null ? null : new File(backend.dataDir, "dome/" + folder).listFiles(File::isFile);
        if (files == null) {
            JsonObject o = domeStatus(1);
            o.addProperty("statusErrorMessage", "Profil inconnu");
            return Resp.json(o);
        }
        Arrays.sort(files);
        JsonArray list = new JsonArray();
        DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        for (File f : files) {
            int id = documents.entrySet().stream().filter(e -> e.getValue().equals(f)).map(Map.Entry::getKey)
                    .findFirst().orElse(documents.size() + 1);
            documents.put(id, f);
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("nom", f.getName());
            item.addProperty("updateTime", LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(f.lastModified()),
                    ZoneId.of("Europe/Paris")).format(time));
            list.add(item);
        }
        JsonObject type = Platform.obj("DOME_documentsList", list);
        JsonArray types = new JsonArray();
        types.add(type);
        JsonArray structures = new JsonArray();
        structures.add(Platform.obj("DOME_TypeDocument", types));
        JsonObject o = domeStatus(0);
        o.add("DOME_structureList", structures);
        return Resp.json(o);
    }

    private static JsonObject domeStatus(int statusId) {
        return Platform.obj("statusId", statusId);
    }

    // ---------------------------------------------------------------- lock bridge

    Resp lock(Req r) {
        synchronized (backend) {
            Long nukiId = Platform.parseLong(r.query.get("nukiId"));
            JsonObject serrure = nukiId == null ? null : lock(nukiId);
            if (serrure == null) {
                return Resp.text(404, "serrure inconnue");
            }
            if (!String.valueOf(r.query.get("token")).equals(Backend.str(serrure, "token"))) {
                return Resp.text(401, "jeton invalide");
            }
            // batteryCritical is fixed by the fixture row, whereas a physical bridge reports the
            // battery it measures.
            boolean battery = Boolean.parseBoolean(Backend.str(serrure, "batteryCritical")) || "1".equals(Backend.str(serrure, "batteryCritical"));
            JsonObject o = new JsonObject();
            if ("lockAction".equals(r.path)) {
                String action = r.query.get("action");
                if (!"1".equals(action) && !"2".equals(action)) {
                    return Resp.text(400, "action inconnue");
                }
                // The stored state changes at once with no intermediate state, so the very next
                // lockState already reports it: action 1 stores 3 (unlocked) and action 2 stores 1
                // (locked).
                lockStates.put(nukiId, "1".equals(action) ? 3 : 1);
            } else {
                int state = lockState(nukiId);
                o.addProperty("mode", 2);
                o.addProperty("state", state);
                o.addProperty("stateName", state == 1 ? "locked" : "unlocked");
            }
            o.addProperty("batteryCritical", battery);
            o.addProperty("success", true);
            return Resp.json(o);
        }
    }

    private JsonObject lock(long nukiId) {
        for (JsonObject s : backend.section("SERRURE")) {
            if (String.valueOf(nukiId).equals(Backend.str(s, "nukId"))) {
                return s;
            }
        }
        return null;
    }
}
