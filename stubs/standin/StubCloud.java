package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the appliance cloud that the app talks to: the HTTP API under Server.httpServer
 * (+ "/v2.0") and Server.openApiHttpServer, and the TCP login / long-connection channel at
 * Server.loginAddr:loginPort that com.garrevan.process speaks (0xAA 0xBB packets, AES with the
 * user's password). It listens on 127.0.0.1 only, on ports chosen at start, and answers from
 * state it keeps in memory: registered users log in, bound devices are listed, renames stick, a
 * command to a device comes back as that device's status, and pushed messages reach the user's
 * channel (or wait as offline messages). Device design packages are served from dataDir/config,
 * the manual pages from dataDir/intro.
 *
 * Start: StubCloud.start(dataDir) in process, or `java standin.StubCloud [dataDir]`.
 */
public class StubCloud {

    /** One registered user. password is the md5 hex the app sends and encrypts with. */
    public static class User {
        public String uid, loginName, password, nickname = "", telephone = "", email = "",
                avatar = "", sex = "0", birthday = "", extend = "", apiKey;
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();
        public final List<JsonObject> feedback = new ArrayList<>();
        public final List<JsonObject> offlineMessages = new ArrayList<>();
        /** The smart scenes the user made ({"name", "fromData", "toData"}). */
        public final List<JsonObject> rules = new ArrayList<>();
        public final Map<Integer, JsonObject> groups = new LinkedHashMap<>();
        public JsonObject contact;
    }

    /** One request as the handlers see it. */
    public static class Req {
        public String method, path, query;
        public JsonObject body;
        public Map<String, String> params = new LinkedHashMap<>();
        public List<String> args = new ArrayList<>();
        public HttpExchange exchange;
        public User user;

        public String arg(int i) { return args.get(i); }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /** A handler answers one route with a JSON body, or null when it sent a file itself. */
    public interface Handler {
        JsonObject handle(Req req) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean needLogin;
        final Handler handler;

        Route(String method, String path, boolean needLogin, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.needLogin = needLogin;
            this.handler = handler;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** did to the status ("as") each stand-in device reports. */
    public final Map<String, JsonObject> deviceStatus = new ConcurrentHashMap<>();
    /** did to the firmware each device runs ("1.0" unless set). */
    public final Map<String, String> firmwareVersion = new ConcurrentHashMap<>();
    /** did to the newer firmware the cloud offers it ({"newVer", "info"}); "upgrade" installs it. */
    public final Map<String, JsonObject> firmwareUpdate = new ConcurrentHashMap<>();
    public final Map<String, String> valCodes = new ConcurrentHashMap<>();
    /** Files the app uploaded (avatars), by uid/name. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> sessionKeys = new ConcurrentHashMap<>();
    private final Map<User, List<Channel>> channels = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextGroupId = 1;

    public final File dataDir;
    private HttpServer http;
    private ServerSocket tcp;
    public int httpPort, tcpPort;
    /** Heartbeat interval the channel asks the app for, and heartbeats received so far. */
    public int heartbeatSeconds = 15;
    public final java.util.concurrent.atomic.AtomicInteger heartbeats = new java.util.concurrent.atomic.AtomicInteger();

    public StubCloud(File dataDir) {
        this.dataDir = dataDir;
        addRoutes();
    }

    public static StubCloud start(File dataDir) throws IOException {
        StubCloud cloud = new StubCloud(dataDir);
        cloud.start();
        return cloud;
    }

    public static void main(String[] args) throws IOException {
        StubCloud cloud = start(new File(args.length > 0 ? args[0] : "stubs/cloud-data"));
        System.out.println("stand-in cloud: http " + cloud.httpRoot() + "  tcp 127.0.0.1:" + cloud.tcpPort);
    }

    /** The API_ADDR server-info row (Server.httpServer); Server.openApiHttpServer is httpRoot() + "/open". */
    public String httpRoot() {
        return "http://127.0.0.1:" + httpPort;
    }

    public void start() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::serve);
        http.start();
        httpPort = http.getAddress().getPort();
        tcp = new ServerSocket(0, 50, lo);
        tcpPort = tcp.getLocalPort();
        Thread t = new Thread(this::acceptLoop, "StubCloud-tcp");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        for (List<Channel> list : channels.values()) {
            for (Channel c : list) c.close();
        }
    }

    // ------------------------------------------------------------------ routes
    // Paths are matched after "/v2.0" and a numeric platform id are taken off; requests sent
    // through BaseRequest's default getUrl keep their "/app" part, the open API's start "/open".
    // To add one: on(method, path, handler) for a request the app signs (needLogin; r.user is the
    // signed-in user), open(...) for one it does not. "{}" in a path is one segment, r.arg(i) its
    // value; r.body is the JSON body, r.params the query. Answer ok(...) / fail(code, error), or
    // sendFile / sendBytes for a download.

    private void on(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, h));
    }

    private void open(String method, String path, Handler h) {
        routes.add(new Route(method, path, false, h));
    }

    private void addRoutes() {
        // ---- account (lib.request.user, lib.request.tools ValCode*)
        open("GET", "/user/valid/(?:telephone|email)/{}", r ->
                findUser(r.arg(0)) == null ? ok() : fail(20002, "account already registered"));
        open("POST", "/valCode/send", r -> {
            String account = account(r);
            String code = String.format("%06d", random.nextInt(1000000));
            valCodes.put(account, code);
            System.out.println("stand-in cloud: validation code for " + account + " is " + code);
            return ok();
        });
        open("POST", "/valCode/verify", r -> {
            String account = account(r);
            if (!r.str("valCode").equals(valCodes.get(account))) return fail(20003, "wrong validation code");
            String token = hex(16);
            tokens.put(token, account);
            return ok("token", token);
        });
        open("POST", "/user/regist/submit", r -> {
            String account = account(r);
            if (!account.equals(tokens.remove(r.str("token")))) return fail(20004, "invalid token");
            if (findUser(account) != null) return fail(20002, "account already registered");
            User u = addUser(account, r.str("password"));
            if (r.str("nickname") != null) u.nickname = r.str("nickname");
            if (r.str("avatar") != null && r.str("filename") != null) keepAvatar(u, r.str("filename"), r.str("avatar"));
            return ok("uid", u.uid);
        });
        open("POST", "/user/password/submit", r -> {
            String account = account(r);
            User u = findUser(account);
            if (u == null || !account.equals(tokens.remove(r.str("token")))) return fail(20004, "invalid token");
            u.password = r.str("newPassword");
            return ok();
        });
        on("GET", "/user", r -> {
            User u = r.user;
            JsonObject o = ok("uid", u.uid);
            o.addProperty("username", u.loginName);
            o.addProperty("telephone", u.telephone);
            o.addProperty("email", u.email);
            o.addProperty("nickname", u.nickname);
            o.addProperty("avatar", u.avatar);
            o.addProperty("sex", Integer.parseInt(u.sex));
            o.addProperty("birthday", u.birthday);
            o.addProperty("extend", u.extend);
            o.addProperty("hasPassword", u.password != null);
            return o;
        });
        on("PUT", "/user", r -> {
            if (r.str("nickname") != null) r.user.nickname = r.str("nickname");
            if (r.str("sex") != null) r.user.sex = r.str("sex");
            if (r.str("birthday") != null) r.user.birthday = r.str("birthday");
            if (r.str("extend") != null) r.user.extend = r.str("extend");
            return ok();
        });
        on("PUT", "/user/password", r -> {
            if (!r.str("password").equals(r.user.password)) return fail(20005, "wrong password");
            r.user.password = r.str("newPassword");
            return ok();
        });
        on("PUT", "/user/setPassword", r -> {
            r.user.password = r.str("newPassword");
            return ok();
        });
        on("PUT", "/user/telephone", r -> {
            // The app sends the token that /valCode/verify gave for the new number.
            if (!r.str("telephone").equals(tokens.remove(r.str("valCode")))) return fail(20004, "invalid token");
            r.user.telephone = r.str("telephone");
            return ok();
        });
        on("PUT", "/user/avatar", r -> {
            keepAvatar(r.user, r.str("filename"), r.str("base64"));
            return ok();
        });
        on("GET", "/user/logout", r -> ok());
        on("PUT", "/user/logoff", r -> {
            users.remove(r.user.uid);
            return ok();
        });
        on("GET", "/user/contacts/contractsDetail", r -> r.user.contact == null ? ok() : ok("data", r.user.contact));
        on("POST", "/user/contacts/saveOrUpdateContracts", r -> {
            r.user.contact = r.body;
            return ok();
        });
        // WeChat accounts are a third-party sign-in that this stand-in does not offer.
        Handler noWeixin = r -> fail(20010, "WeChat is not available");
        open("GET", "/weixin/accessToken", noWeixin);
        on("POST", "/weixin/bind/telephone", noWeixin);
        on("GET", "/weixin/unbind/{}", noWeixin);

        // ---- devices (lib.request.device)
        on("GET", "/app/devices", r -> {
            JsonArray devs = new JsonArray();
            for (JsonObject d : r.user.devices.values()) devs.add(d);
            JsonArray groups = new JsonArray();
            for (JsonObject g : r.user.groups.values()) groups.add(g);
            JsonObject o = ok("devs", devs);
            o.add("group", groups);
            return o;
        });
        on("POST", "/app/bind/{}", r -> {
            User owner = ownerOf(r.arg(0));
            if (owner != null && owner != r.user) return fail(20069, "device is bound to another user");
            String name = r.str("name") != null ? r.str("name") : r.str("model") != null ? r.str("model") : r.arg(0);
            bind(r.user, r.arg(0), name, r.str("model"), r.str("pin"));
            return ok();
        });
        on("GET", "/app/bind/{}", r -> r.user.devices.containsKey(r.arg(0)) ? ok() : fail(20006, "device not bound"));
        on("POST", "/app/unbind/{}", r -> {
            // {"usr": uid}: the device's host unbinds another user; {"sid": did}: a gateway's sub-device
            User user = r.str("usr") != null ? users.get(r.str("usr")) : r.user;
            String did = r.str("sid") != null ? r.str("sid") : r.arg(0);
            if (user == null || user.devices.remove(did) == null) return fail(20006, "device not bound");
            // {"host": uid}: the host leaves the device and hands the host role to that user
            User heir = r.str("host") != null ? users.get(r.str("host")) : null;
            if (heir != null && heir.devices.containsKey(did)) heir.devices.get(did).addProperty("host", 1);
            return ok();
        });
        on("PUT", "/app/device/{}", r -> {
            JsonObject d = r.user.devices.get(r.str("sid") != null ? r.str("sid") : r.arg(0));
            if (d == null) return fail(20006, "device not bound");
            d.addProperty("name", r.str("name"));
            return ok();
        });
        // Body: {"dids":[did, ...]} in the new order; the app lists the highest order first.
        on("POST", "/app/device/sort", r -> {
            JsonArray dids = r.body.getAsJsonArray("dids");
            for (int i = 0; dids != null && i < dids.size(); i++) {
                JsonObject d = r.user.devices.get(dids.get(i).getAsString());
                if (d != null) d.addProperty("order", dids.size() - 1 - i);
            }
            return ok();
        });
        // Body: {"did", "to": the new host's uid or account}; the old host keeps the device as a user.
        on("POST", "/app/transfer", r -> {
            User to = users.containsKey(r.str("to")) ? users.get(r.str("to")) : findUser(r.str("to"));
            JsonObject d = r.user.devices.get(r.str("did"));
            if (to == null || d == null) return fail(20007, "no such user or device");
            if (!to.devices.containsKey(r.str("did"))) to.devices.put(r.str("did"), d.deepCopy());
            d.addProperty("host", 0);
            to.devices.get(r.str("did")).addProperty("host", 1);
            return ok();
        });
        on("GET", "/app/users/{}", r -> {
            JsonArray data = new JsonArray();
            for (User u : users.values()) {
                if (!u.devices.containsKey(r.arg(0))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("uid", u.uid);
                o.addProperty("host", u.devices.get(r.arg(0)).has("host") ? u.devices.get(r.arg(0)).get("host").getAsInt() : 0);
                o.addProperty("telephone", u.telephone);
                o.addProperty("username", u.loginName);
                o.addProperty("nickname", u.nickname);
                o.addProperty("avatar", u.avatar);
                data.add(o);
            }
            return ok("data", data);
        });
        on("GET", "/app/share/{}", r -> r.user.devices.containsKey(r.arg(0))
                ? ok("sk", r.arg(0) + ":" + r.user.uid + ":" + hex(4)) : fail(20006, "device not bound"));
        on("POST", "/app/reset/{}", r -> {
            deviceStatus.put(r.arg(0), new JsonObject());
            return ok();
        });
        on("GET", "/app/device/version/{}", r -> {
            JsonObject device = new JsonObject();
            device.addProperty("ver", firmwareVersion.getOrDefault(r.arg(0), "1.0"));
            JsonObject update = firmwareUpdate.get(r.arg(0));
            if (update != null) {
                for (Map.Entry<String, JsonElement> e : update.entrySet()) device.add(e.getKey(), e.getValue());
            }
            return ok("device", device);
        });
        on("GET", "/device/modelMap/{}", r -> {
            JsonObject data = new JsonObject(); // the model a device reports is the app's model id
            data.addProperty("gid", r.arg(0));
            data.addProperty("modelPin", r.arg(0));
            return ok("data", data);
        });
        on("GET", "/open/agent/networkType/{}", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("modelPin", r.arg(0));
            return ok("data", data);
        });
        on("GET", "/device/data/{}", r -> ok("data", deviceData(r.arg(0))));
        on("POST", "/device/data/add/{}", r -> {
            deviceData(r.arg(0)).add(String.valueOf(System.currentTimeMillis()), r.body);
            return ok("data", deviceData(r.arg(0)));
        });
        on("POST", "/app/device/feedback/{}", r -> ok());
        on("POST", "/app/feedback/{}", r -> {
            r.user.feedback.add(r.body);
            return ok();
        });

        // ---- groups and rules (lib.request.group, lib.request.rule)
        on("POST", "/app/group", r -> {
            int id;
            synchronized (this) {
                id = nextGroupId++;
            }
            JsonObject g = new JsonObject();
            g.addProperty("id", id);
            g.addProperty("name", r.str("name"));
            g.add("dids", r.body.has("dids") ? r.body.get("dids") : new JsonArray());
            r.user.groups.put(id, g);
            return ok("id", id);
        });
        on("PUT", "/app/group/{}", r -> {
            JsonObject g = r.user.groups.get(Integer.parseInt(r.arg(0)));
            if (g == null) return fail(20008, "no such group");
            if (r.str("name") != null) g.addProperty("name", r.str("name"));
            if (r.body.has("dids")) g.add("dids", r.body.get("dids"));
            return ok();
        });
        on("POST", "/app/rule/add", r -> {
            r.user.rules.add(r.body);
            return ok();
        });
        on("PUT", "/app/rule/{}", r -> ok());

        // ---- app data (lib.request.common, lib.request.catalog, base.request)
        open("POST", "/app/base", r -> {
            JsonObject o = newestApp(r.str("appId"));
            o.addProperty("note", "");
            if (!o.has("url")) o.addProperty("url", "");
            o.addProperty("versionMd5", "");
            o.addProperty("force", 0);
            o.addProperty("errorMd5", md5(new File(dataDir, "errors/" + r.str("appId"))));
            o.addProperty("catalogMd5", md5(new File(dataDir, "catalog/" + r.str("cid") + ".zip")));
            return o;
        });
        open("GET", "/app/version/{}/android", r -> {
            JsonObject o = newestApp(r.arg(0));
            o.addProperty("force", 0);
            return o;
        });
        open("GET", "/app/error/{}/md5", r -> ok("md5", md5(new File(dataDir, "errors/" + r.arg(0)))));
        // sent under the name the app keeps its error texts in (base.tools.Errors.ERROR_FILE_NAME)
        open("GET", "/app/error/{}/file", r -> new File(dataDir, "errors/" + r.arg(0)).isFile()
                ? sendBytes(r, "errors.properties", Files.readAllBytes(new File(dataDir, "errors/" + r.arg(0)).toPath()))
                : fail(20015, "no such file"));
        open("GET", "/app/catalog/{}/zip", r -> sendFile(r, new File(dataDir, "catalog/" + r.arg(0) + ".zip")));
        on("GET", "/app/catalog/{}(?:/2)?", r -> {
            File f = new File(dataDir, "catalog/" + r.arg(0) + ".json");
            return f.isFile() ? readJson(f) : fail(20015, "no such catalog");
        });
        open("GET", "/app/startpage/{}", r -> sendFile(r, new File(dataDir, "startpage/" + r.arg(0) + ".png")));
        // The help (type 0) and manual (1) pages ShowManualActivity shows: dataDir/intro/{type}.html.
        open("GET", "/intro/{}/{}", r -> {
            File f = new File(dataDir, "intro/" + new File(r.arg(1)).getName() + ".html");
            return f.isFile() ? send(r, "text/html; charset=utf-8", Files.readAllBytes(f.toPath())) : fail(20015, "no such page");
        });
        on("POST", "/sms/send", r -> ok());
        // A message's body by its id: dataDir/messages/{id}.json, {"title", "content", "time"}.
        on("GET", "/app/message/{}", r -> {
            File f = new File(dataDir, "messages/" + new File(r.arg(0)).getName() + ".json");
            if (!f.isFile()) return fail(20014, "no such message");
            JsonObject o = ok();
            for (Map.Entry<String, JsonElement> e : readJson(f).entrySet()) o.add(e.getKey(), e.getValue());
            return o;
        });
        // Pushed messages that found the user offline (see push()).
        on("POST", "/app/offMsgs", r -> {
            JsonArray data = new JsonArray();
            synchronized (r.user.offlineMessages) {
                int count = r.body.has("count") ? r.body.get("count").getAsInt() : 50;
                while (!r.user.offlineMessages.isEmpty() && data.size() < count) {
                    data.add(r.user.offlineMessages.remove(0));
                }
                JsonObject o = ok("data", data);
                o.addProperty("rest", r.user.offlineMessages.size());
                return o;
            }
        });
        on("POST", "/open/app/faultFile/save/{}", r -> ok());
        // No infrared code library in this stand-in.
        on("GET", "/yaokan/.*", r -> fail(20011, "no infrared library"));
        on("GET", "/open/address/1(?:/(\\d+))?(?:/(\\d+))?", this::address);

        // ---- device control panels (view.request): one design package per model in a folder
        on("POST", "/app/config/md5", r -> {
            JsonArray models = new JsonArray();
            for (String model : r.str("models").split(",")) {
                models.add(md5(configZip(model)));
            }
            return ok("models", models);
        });
        on("GET", "/app/config/{}", r -> {
            byte[] zip = configZip(r.arg(0));
            if (zip == null) return fail(20012, "no design package for " + r.arg(0));
            String name = r.arg(0) + ".zip"; // named as the app's Device.getZipFileName names it
            for (JsonObject d : r.user.devices.values()) {
                if (r.arg(0).equals(d.get("modelId").getAsString())) {
                    String[] parts = new String[4];
                    String[] keys = {"firm", "product", "model", "resVer"};
                    for (int i = 0; i < 4; i++) parts[i] = d.has(keys[i]) ? d.get(keys[i]).getAsString() : "";
                    name = String.join("_", parts) + ".zip";
                    break;
                }
            }
            return sendBytes(r, name, zip);
        });
        on("POST", "/food/list", r -> ok("data", new JsonArray()));
        on("GET", "/food/snapshot/{}", r -> sendFile(r, new File(dataDir, "food/" + r.arg(0) + ".png")));
        on("GET", "/scene/{}", r -> fail(20013, "no such scene"));
        on("GET", "/message/list", r -> ok("data", new JsonArray()));
        on("GET", "/message/{}", r -> fail(20014, "no such message"));
        on("PUT", "/message/read/{}", r -> ok());
        // Files handed out by address: uploads (avatars), else dataDir/files/... (catalog pictures)
        open("GET", "/files/(.+)", r -> uploads.containsKey(r.arg(0)) ? sendBytes(r, new File(r.arg(0)).getName(), uploads.get(r.arg(0)))
                : r.arg(0).contains("..") ? fail(20015, "no such file") : sendFile(r, new File(dataDir, "files/" + r.arg(0))));
    }

    private JsonObject address(Req r) {
        JsonArray data = new JsonArray();
        JsonObject o = new JsonObject();
        o.addProperty("countryId", 1);
        o.addProperty("provinceId", 1);
        if (r.args.get(0) == null) {
            o.addProperty("provinceName", "Province");
        } else if (r.args.get(1) == null) {
            o.addProperty("cityId", 1);
            o.addProperty("cityName", "City");
        } else {
            o.addProperty("cityId", 1);
            o.addProperty("districtId", 1);
            o.addProperty("districtName", "District");
            o.addProperty("fullDistrictName", "Province City District");
        }
        data.add(o);
        return ok("data", data);
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.exchange = ex;
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            r.query = ex.getRequestURI().getRawQuery();
            if (r.query != null) {
                for (String kv : r.query.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) r.params.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
            path = path.replaceFirst("^/v2\\.0", "").replaceFirst("^/\\d+/", "/");
            r.path = path;
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            r.body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!route.method.equals(r.method) || !m.matches()) continue;
                for (int i = 1; i <= m.groupCount(); i++) {
                    r.args.add(m.group(i) == null ? null : URLDecoder.decode(m.group(i), "UTF-8"));
                }
                if (route.needLogin) {
                    r.user = authorise(ex);
                    if (r.user == null) {
                        sendJson(ex, fail(20001, "not logged in"));
                        return;
                    }
                }
                JsonObject answer = route.handler.handle(r);
                if (answer != null) sendJson(ex, answer);
                return;
            }
            ex.sendResponseHeaders(404, -1);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, fail(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** The app signs each logged-in request: key = md5(apiKey + ts), with headers uid and ts. */
    private User authorise(HttpExchange ex) {
        String uid = ex.getRequestHeaders().getFirst("uid");
        String ts = ex.getRequestHeaders().getFirst("ts");
        String key = ex.getRequestHeaders().getFirst("key");
        User u = uid == null ? null : users.get(uid);
        if (u == null || u.apiKey == null || ts == null || !md5Hex((u.apiKey + ts).getBytes()).equals(key)) {
            return null;
        }
        return u;
    }

    private static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    private JsonObject sendFile(Req r, File f) throws IOException {
        if (!f.isFile()) return fail(20015, "no such file");
        return sendBytes(r, f.getName(), Files.readAllBytes(f.toPath()));
    }

    private static JsonObject sendBytes(Req r, String name, byte[] b) throws IOException {
        r.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        return send(r, "application/octet-stream", b);
    }

    private static JsonObject send(Req r, String type, byte[] b) throws IOException {
        r.exchange.getResponseHeaders().set("Content-Type", type);
        r.exchange.sendResponseHeaders(200, b.length);
        r.exchange.getResponseBody().write(b);
        return null;
    }

    private static JsonObject readJson(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void keepAvatar(User u, String filename, String base64) {
        String path = u.uid + "/" + new File(filename).getName();
        uploads.put(path, java.util.Base64.getMimeDecoder().decode(base64));
        u.avatar = httpRoot() + "/files/" + path;
    }

    /**
     * The newest build of the app is the highest dataDir/files/app/<appId>-<versionCode>.apk; it is
     * offered as version "1.<versionCode>" with its download address.
     */
    private JsonObject newestApp(String appId) {
        int code = 1;
        File[] apks = new File(dataDir, "files/app").listFiles();
        for (int i = 0; apks != null && i < apks.length; i++) {
            Matcher m = Pattern.compile(Pattern.quote(appId) + "-(\\d+)\\.apk").matcher(apks[i].getName());
            if (m.matches()) code = Math.max(code, Integer.parseInt(m.group(1)));
        }
        JsonObject o = ok("version", "1." + code);
        o.addProperty("versionCode", code);
        if (code > 1) o.addProperty("url", httpRoot() + "/files/app/" + appId + "-" + code + ".apk");
        return o;
    }

    /** dataDir/config/{model}.zip as it is, or dataDir/config/{model}/ zipped; null if neither. */
    private byte[] configZip(String model) throws IOException {
        File zip = new File(dataDir, "config/" + new File(model).getName() + ".zip");
        if (zip.isFile()) return Files.readAllBytes(zip.toPath());
        File dir = new File(dataDir, "config/" + new File(model).getName());
        if (!dir.isDirectory()) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            addToZip(z, dir, "");
        }
        return out.toByteArray();
    }

    private static void addToZip(ZipOutputStream z, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(z, f, prefix + f.getName() + "/");
            } else {
                ZipEntry e = new ZipEntry(prefix + f.getName());
                e.setTime(0);
                z.putNextEntry(e);
                z.write(Files.readAllBytes(f.toPath()));
                z.closeEntry();
            }
        }
    }

    // ------------------------------------------------------------------ state helpers

    public User addUser(String account, String md5Password) {
        User u = new User();
        u.uid = hex(16);
        u.loginName = account;
        if (account.contains("@")) u.email = account; else u.telephone = account;
        u.password = md5Password;
        users.put(u.uid, u);
        return u;
    }

    /** Binds a device to the user; it is then in the user's list, online, with an empty status. */
    public JsonObject bind(User user, String did, String name, String model, String lanPin) {
        JsonObject d = new JsonObject();
        d.addProperty("did", did);
        d.addProperty("name", name);
        d.addProperty("model", model);
        d.addProperty("modelId", model);
        d.addProperty("online", 1);
        d.addProperty("order", user.devices.size());
        d.addProperty("bindTime", String.valueOf(System.currentTimeMillis()));
        d.addProperty("lanPin", lanPin != null ? lanPin : "");
        boolean hosted = false; // the first user to bind a device is its host
        for (User u : users.values()) hosted |= u.devices.containsKey(did);
        d.addProperty("host", hosted ? 0 : 1);
        user.devices.put(did, d);
        deviceStatus.putIfAbsent(did, new JsonObject());
        return d;
    }

    public User findUser(String loginName) {
        for (User u : users.values()) {
            if (loginName != null && (loginName.equals(u.loginName) || loginName.equals(u.telephone)
                    || loginName.equals(u.email))) {
                return u;
            }
        }
        return null;
    }

    private User ownerOf(String did) {
        for (User u : users.values()) {
            if (u.devices.containsKey(did)) return u;
        }
        return null;
    }

    private final Map<String, JsonObject> deviceData = new ConcurrentHashMap<>();

    private JsonObject deviceData(String did) {
        return deviceData.computeIfAbsent(did, k -> new JsonObject());
    }

    private static String account(Req r) {
        return r.str("telephone") != null ? r.str("telephone") : r.str("email");
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        return o;
    }

    private static JsonObject ok(String key, Object value) {
        JsonObject o = ok();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static JsonObject fail(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", error);
        return o;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5Hex(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(File f) throws IOException {
        return f.isFile() ? md5Hex(Files.readAllBytes(f.toPath())) : "";
    }

    private static String md5(byte[] b) {
        return b == null ? "" : md5Hex(b);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ TCP channel
    // Packet: 0xAA 0xBB type headerLen checksum cipherLen(2) header cipher. The cipher is
    // AES/CBC (key = password[0,16), iv = password[16,32)) over serial(2) + body; the checksum
    // is the low byte of the sum of the cipherLen bytes, the header and the plain bytes.
    // Types: 0x09 login, 0x0A connect (both answered with 0x0B), 0x01 heartbeat (answered with
    // 0x02), 0x03 system offline (see signInElsewhere), 0x11 JSON both ways. JSON from the app:
    // {"cmd":"subscribe"|"unsubscribe"} for status changes, or a command {"to":did, "cmd":...,
    // "mid":..., "as":{...}} whose "as" values the device takes on; the answer is {"cmd":"post",
    // "from":did, "mid":..., "as":full status}.

    /** Sends a message to every channel the user holds, or keeps it for /app/offMsgs. */
    public void push(User user, JsonObject message) {
        List<Channel> list = channels.get(user);
        if (list == null || list.isEmpty()) {
            synchronized (user.offlineMessages) {
                user.offlineMessages.add(message);
            }
            return;
        }
        for (Channel c : list) c.sendJson(message);
    }

    /**
     * The account logged in on another phone: each channel it holds gets the channel's "system
     * offline" packet, naming the client that took over (1, Android), and closes.
     */
    public void signInElsewhere(User user) throws IOException {
        for (Channel c : channels.getOrDefault(user, new CopyOnWriteArrayList<>())) {
            c.send(0x03, new byte[0], new byte[] {1}, c.key);
            c.close();
        }
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                Thread t = new Thread(new Channel(s), "StubCloud-channel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * The key a login packet was made with: the user's password, or for an SMS-code login (user
     * type 1) the md5 of the code last sent to the account, or, logging in again, of its API key.
     */
    private String loginKey(User u, int userType, String name, byte[] cipher) {
        List<String> keys = new ArrayList<>();
        keys.add(u.password);
        if (userType == 1 && valCodes.containsKey(name)) keys.add(md5Hex(valCodes.get(name).getBytes()));
        if (userType == 1 && u.apiKey != null) keys.add(md5Hex(u.apiKey.getBytes()));
        for (String k : keys) {
            if (k != null && decrypt(cipher, k) != null) return k;
        }
        return null;
    }

    /** One TCP connection from the app: first a login or connect packet, then the channel. */
    private class Channel implements Runnable {
        final Socket socket;
        User user;
        String key; // the user's password, or for an SMS-code login the key it was made with
        boolean subscribed; // whether the app wants status changes of its devices
        int serial = random.nextInt(10000);

        Channel(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    Object[] p = readPacket(in);
                    handle((Integer) p[0], (byte[]) p[1], (byte[]) p[2]);
                }
            } catch (Exception e) {
                // connection closed
            } finally {
                close();
            }
        }

        void handle(int type, byte[] header, byte[] cipher) throws IOException {
            if (type == 0x09) { // login: header = userType, platformId(2), login name
                String name = new String(header, 3, header.length - 3, StandardCharsets.UTF_8);
                User u = findUser(name);
                String key = u == null ? null : loginKey(u, header[0], name, cipher);
                byte[] plain = key == null ? null : decrypt(cipher, key);
                if (plain == null) {
                    send(0x0B, new byte[] {0x4E, 0x21}, null, null); // 20001: wrong name or password
                    return;
                }
                String session = hex(16);
                u.apiKey = hex(16);
                sessions.put(session, u);
                sessionKeys.put(session, key);
                byte[] chk = shortBytes(random.nextInt(0x10000));
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write(chk);
                body.write(session.getBytes());
                body.write(u.uid.getBytes());
                body.write(u.apiKey.getBytes());
                body.write(new byte[] {127, 0, 0, 1});
                body.write(shortBytes(tcpPort));
                send(0x0B, chk, body.toByteArray(), key);
            } else if (type == 0x0A) { // connect: header = session id from the login answer
                String session = new String(header, StandardCharsets.UTF_8);
                User u = sessions.remove(session);
                String sessionKey = sessionKeys.remove(session);
                if (u == null || decrypt(cipher, sessionKey) == null) {
                    send(0x0B, new byte[] {0x4E, 0x22}, null, null);
                    return;
                }
                user = u;
                key = sessionKey;
                channels.computeIfAbsent(u, k -> new CopyOnWriteArrayList<>()).add(this);
                byte[] chk = shortBytes(random.nextInt(0x10000));
                byte[] body = new byte[10];
                System.arraycopy(chk, 0, body, 0, 2);
                System.arraycopy(shortBytes(heartbeatSeconds), 0, body, 2, 2);
                body[9] = 1; // pushes enabled
                send(0x0B, chk, body, key);
            } else if (user == null) {
                close();
            } else if (type == 0x01) {
                heartbeats.incrementAndGet();
                send(0x02, new byte[0], null, null);
            } else if (type == 0x11) {
                byte[] plain = decrypt(cipher, key);
                if (plain == null) return;
                command(JsonParser.parseString(new String(plain, 2, plain.length - 2, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }

        /** A command from the app: to a device it changes that device's status, which comes back. */
        void command(JsonObject json) {
            String cmd = json.has("cmd") ? json.get("cmd").getAsString() : "";
            String to = json.has("to") ? json.get("to").getAsString() : null;
            JsonObject reply = new JsonObject();
            if (json.has("mid")) reply.add("mid", json.get("mid"));
            if (to != null && !to.isEmpty()) {
                if (!user.devices.containsKey(to)) {
                    reply.addProperty("cmd", cmd);
                    reply.addProperty("code", 20006);
                    sendJson(reply);
                    return;
                }
                if ("upgrade".equals(cmd)) {
                    upgrade(to);
                    return;
                }
                JsonObject status = deviceStatus.computeIfAbsent(to, k -> new JsonObject());
                if (json.has("as")) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("as").entrySet()) {
                        status.add(e.getKey(), e.getValue());
                    }
                }
                if (json.has("sid")) reply.add("sid", json.get("sid"));
                reply.addProperty("cmd", "post");
                reply.addProperty("from", to);
                reply.add("as", status.deepCopy());
                reply.addProperty("code", 0);
                sendJson(reply);
                // every other subscribed channel of a user bound to the device hears it too
                for (User u : users.values()) {
                    if (!u.devices.containsKey(to)) continue;
                    List<Channel> list = channels.get(u);
                    if (list != null) for (Channel c : list) if (c != this && c.subscribed) c.sendJson(reply);
                }
                return;
            }
            if ("subscribe".equals(cmd) || "unsubscribe".equals(cmd)) subscribed = "subscribe".equals(cmd);
            reply.addProperty("cmd", cmd);
            reply.addProperty("code", 0);
            sendJson(reply);
        }

        /**
         * A firmware update of a device: its progress comes back as "otaPost" pushes (status 1
         * with the percent done, then 7 once the offered firmware is installed), or status 8 when
         * the cloud offers it none.
         */
        void upgrade(String did) {
            JsonObject update = firmwareUpdate.remove(did);
            int[][] steps = update == null ? new int[][] {{8, 0}} : new int[][] {{1, 50}, {7, 100}};
            if (update != null) firmwareVersion.put(did, update.get("newVer").getAsString());
            for (int[] step : steps) {
                JsonObject ota = new JsonObject();
                ota.addProperty("cmd", "otaPost");
                ota.addProperty("from", did);
                ota.addProperty("status", step[0]);
                ota.addProperty("percent", step[1]);
                sendJson(ota);
            }
        }

        void sendJson(JsonObject json) {
            try {
                send(0x11, new byte[0], json.toString().getBytes(StandardCharsets.UTF_8), key);
            } catch (IOException e) {
                close();
            }
        }

        synchronized void send(int type, byte[] header, byte[] body, String key) throws IOException {
            if (body != null) serial = (serial + 1) & 0xFFFF;
            OutputStream os = socket.getOutputStream();
            os.write(packet(type, header, body, key, serial));
            os.flush();
        }

        void close() {
            if (user != null) {
                List<Channel> list = channels.get(user);
                if (list != null) list.remove(this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One packet of the channel; with no body there is no cipher and no serial. */
    static byte[] packet(int type, byte[] header, byte[] body, String key, int serial) throws IOException {
        byte[] plain = null, cipher = new byte[0];
        if (body != null) {
            plain = new byte[2 + body.length];
            System.arraycopy(shortBytes(serial), 0, plain, 0, 2);
            System.arraycopy(body, 0, plain, 2, body.length);
            cipher = crypt(Cipher.ENCRYPT_MODE, plain, key);
        }
        int sum = (cipher.length >> 8 & 0xFF) + (cipher.length & 0xFF);
        for (byte b : header) sum += b & 0xFF;
        if (plain != null) for (byte b : plain) sum += b & 0xFF;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0xAA, (byte) 0xBB, (byte) type, (byte) header.length, (byte) sum});
        out.write(shortBytes(cipher.length));
        out.write(header);
        out.write(cipher);
        return out.toByteArray();
    }

    /** Reads one packet: {type, header, cipher}. */
    static Object[] readPacket(DataInputStream in) throws IOException {
        while (in.readUnsignedByte() != 0xAA || in.readUnsignedByte() != 0xBB) {
            // skip to the next packet head
        }
        int type = in.readUnsignedByte();
        byte[] header = new byte[in.readUnsignedByte()];
        in.readUnsignedByte(); // checksum, checked by decrypting
        byte[] cipher = new byte[in.readUnsignedShort()];
        in.readFully(header);
        in.readFully(cipher);
        return new Object[] {type, header, cipher};
    }

    static byte[] shortBytes(int v) {
        return new byte[] {(byte) (v >> 8), (byte) v};
    }

    static byte[] decrypt(byte[] cipher, String key) {
        try {
            return crypt(Cipher.DECRYPT_MODE, cipher, key);
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] crypt(int mode, byte[] data, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key.substring(0, 16).getBytes(), "AES"),
                    new IvParameterSpec(key.substring(16, 32).getBytes()));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
