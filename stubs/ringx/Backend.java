/*
 * A small working replacement for the app's web backend, for running and testing the app here.
 * Serves the same handlers and in-memory state over http://127.0.0.1:80 (wallpapers.example,
 * media-server.example, tones-server.example) and https://127.0.0.1:443 (api.example and
 * wallpapers.example, certificate from api.p12). State is seeded from data.json; media files come
 * from uploads/.
 * Services: POST /ringx/services/<name>.php with a JSON body, answering JSON.
 * Files: GET /ringx/uploads/<path>.
 */
package ringx;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;
import org.json.*;

public class Backend {
    static final int PAGE_SIZE = 6;
    final Path uploads;
    final List<JSONObject> categories = new ArrayList<>(), wallpapers = new ArrayList<>(),
            ringtones = new ArrayList<>(), users = new ArrayList<>();
    final Map<String, JSONArray> favorites = new HashMap<>(); // user id -> favourites
    int nextId = 1;

    Backend(File dir) throws Exception {
        uploads = dir.toPath().resolve("uploads").toAbsolutePath().normalize();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dir.toPath().resolve("data.json")), StandardCharsets.UTF_8));
        load(data.getJSONArray("categories"), categories);
        load(data.getJSONArray("wallpapers"), wallpapers);
        load(data.getJSONArray("ringtones"), ringtones);
        load(data.optJSONArray("users"), users);
    }

    static void load(JSONArray from, List<JSONObject> to) throws JSONException {
        for (int i = 0; from != null && i < from.length(); i++) to.add(from.getJSONObject(i));
    }

    static void start(File dir) throws Exception {
        Backend b = new Backend(dir);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "ringx123".toCharArray();
        try (InputStream in = new FileInputStream(new File(dir, "api.p12"))) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(http, https)) {
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.createContext("/", b::handle);
            s.start();
        }
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/ringx"));
        System.out.println("ringx backend listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/ringx/uploads/") && ex.getRequestMethod().equals("GET")) {
                serveFile(ex, path.substring("/ringx/uploads/".length()));
            } else if (path.startsWith("/ringx/services/") && ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JSONObject out;
                synchronized (this) {
                    out = service(path.substring("/ringx/services/".length()), new JSONObject(body.isEmpty() ? "{}" : body));
                }
                if (out == null) send(ex, 404, "application/json", fail("Unknown service").toString().getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 400, "application/json", fail("Bad request: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    void serveFile(HttpExchange ex, String rel) throws IOException {
        Path f = uploads.resolve(rel).normalize();
        if (!f.startsWith(uploads) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getFileName().toString().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".wav") ? "audio/wav" : n.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    static JSONObject ok(Object message) throws JSONException {
        JSONObject o = new JSONObject().put("status", "success");
        return message == null ? o : o.put("message", message);
    }

    static JSONObject fail(String message) {
        try { return new JSONObject().put("status", "failed").put("message", message); }
        catch (JSONException e) { throw new IllegalStateException(e); }
    }

    JSONObject service(String name, JSONObject in) throws JSONException {
        switch (name) {
            case "getallcategories.php":
                return new JSONObject().put("status", "success").put("wallpaperCat", new JSONArray(categories));
            case "getwallpapers.php": return getWallpapers(in);
            case "getringtones.php": {
                JSONArray list = new JSONArray();
                for (JSONObject r : ringtones)
                    if (r.getString("cid").equals(in.optString("category_id")))
                        list.put(copy(r, "id", "name", "artist", "duration", "genre", "url"));
                return ok(list);
            }
            case "counter.php": {
                String change = in.optString("change");
                JSONObject w = find(wallpapers, "wall_id", in.optString("item_id"));
                if (w == null || !in.optString("type", "wallpaper").equals("wallpaper")) return fail("Unknown item");
                if (!change.equals("views") && !change.equals("downloads")) return fail("Unknown change: " + change);
                String count = String.valueOf(Long.parseLong(w.optString(change, "0")) + 1);
                w.put(change, count);
                return ok(count);
            }
            case "favorites.php": {
                String user = in.optString("user_id");
                if (user.isEmpty()) return fail("user_id required");
                if (!in.has("favorites")) return ok(favorites.getOrDefault(user, new JSONArray()));
                favorites.put(user, in.getJSONArray("favorites"));
                return ok(null);
            }
            case "register.php": return register(in);
            case "login.php": {
                JSONObject u = find(users, "email", in.optString("email"));
                if (u == null || u.optString("password").isEmpty() || !u.optString("password").equals(in.optString("password")))
                    return fail("Wrong email or password");
                return ok(publicUser(u));
            }
            case "facebook_login.php": {
                String id = in.getString("id");
                JSONObject u = find(users, "id", id);
                if (u == null) users.add(u = new JSONObject().put("id", id));
                for (String k : new String[] {"name", "email", "img"}) u.put(k, in.optString(k, u.optString(k)));
                return ok(new JSONArray().put(publicUser(u)));
            }
            default: return null;
        }
    }

    // Page rule: pages count from 1; "page" absent, empty, "null", "0" or not a number means page 1.
    // The answer holds page p (items (p-1)*6 .. p*6-1 of the category) and "page" = p+1, the page to
    // ask for next; past the end "message" is empty. "start_from" is accepted but not used.
    JSONObject getWallpapers(JSONObject in) throws JSONException {
        int page;
        try { page = Math.max(1, Integer.parseInt(in.optString("page").trim())); }
        catch (NumberFormatException e) { page = 1; }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject w : wallpapers) if (w.getString("cid").equals(in.optString("category_id"))) all.add(w);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            JSONObject w = all.get(i);
            list.put(copy(w, "wall_id", "wall_url", "wall_name", "downloads", "views").put("total_fav", countFavs(w.getString("wall_id"))));
        }
        return ok(list).put("page", String.valueOf(page + 1));
    }

    // number of users whose stored favourites hold this wallpaper
    int countFavs(String wallId) throws JSONException {
        int n = 0;
        for (JSONArray favs : favorites.values())
            for (int i = 0; i < favs.length(); i++) {
                JSONObject f = favs.getJSONObject(i);
                if (f.optString("type").equals("wallpaper") && f.optString("fav_id").equals(wallId)) { n++; break; }
            }
        return n;
    }

    JSONObject register(JSONObject in) throws JSONException {
        if (in.has("user_name") && !in.has("email")) {
            String name = in.getString("user_name");
            if (find(users, "name", name) == null) return new JSONObject().put("status", "ok");
            int n = 1;
            while (find(users, "name", name + n) != null) n++;
            return new JSONObject().put("status", "taken").put("message", name + n);
        }
        String email = in.getString("email");
        if (find(users, "email", email) != null) return fail("Email already registered");
        String id;
        do id = String.valueOf(nextId++); while (find(users, "id", id) != null);
        JSONObject u = new JSONObject().put("id", id).put("name", in.getString("name")).put("email", email)
                .put("password", in.getString("password")).put("img", "");
        users.add(u);
        return ok(publicUser(u));
    }

    static JSONObject publicUser(JSONObject u) throws JSONException {
        return copy(u, "id", "name", "email", "img");
    }

    static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.optString(k));
        return o;
    }

    // names and emails compare case-insensitively, ids exactly
    static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list)
            if (key.equals("id") ? o.optString(key).equals(value) : o.optString(key).equalsIgnoreCase(value)) return o;
        return null;
    }
}
