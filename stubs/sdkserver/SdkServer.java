package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's server (the real one can't be had here). It listens on this machine only
 * and answers from the request and its data folder (see data/ beside this file):
 * app/N.apk and plugin/N.zip are the app and plugin resource versions, splash/APPID_CHANNEL.png the
 * splash images, account.properties the account that sign-in signs the device in as (a plain
 * stand-in: a new session token each sign-in), gifts/APPID.json the gift packages of an app,
 * mygifts/USERNAME.json a user's gifts and xiaoy/xiaoy.apk the XiaoY app. Billing is a plain
 * stand-in: it takes the order and always answers unpaid (status 0). Calls for a signed-in user
 * carry the session token in the "token" header; a wrong or missing one gets 401.
 * Start it before the app: java stubs/sdkserver/SdkServer.java [data folder] [port]
 */
public class SdkServer {
    private final File data;
    private final HttpServer server;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public SdkServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(new File(args.length > 0 ? args[0] : "stubs/sdkserver/data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 18730).start();
        System.out.println("SDK server stand-in listening on port " + server.getPort());
    }

    public SdkServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String token = exchange.getRequestHeaders().getFirst("token");
        String user = token == null ? null : sessions.get(token);
        System.out.println("SdkServer: " + path + " " + query + (user == null ? "" : " user=" + user));
        try {
            switch (path) {
                case "/update/app": {
                    File apk = newest("app");
                    int version = version(apk);
                    boolean hasNew = version > Integer.parseInt(query.getOrDefault("versionCode", "0"));
                    json(exchange, 200, "{\"hasNew\":" + hasNew + ",\"versionCode\":" + version + download(base, apk) + "}");
                    return;
                }
                case "/update/plugin": {
                    File resource = newest("plugin");
                    json(exchange, 200, "{\"version\":" + version(resource) + download(base, resource) + "}");
                    return;
                }
                case "/splash":
                    file(exchange, new File(data, "splash/" + query.get("appId") + "_" + query.get("channel") + ".png"));
                    return;
                case "/login": {
                    Properties account = new Properties();
                    try (InputStream in = new FileInputStream(new File(data, "account.properties"))) {
                        account.load(in);
                    }
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, account.getProperty("userName"));
                    json(exchange, 200, "{\"userName\":" + str(account.getProperty("userName")) + ",\"session\":" + str(session) + "}");
                    return;
                }
                default:
                    break;
            }
            if (path.startsWith("/files/") && !path.contains("..")) {
                file(exchange, new File(data, path.substring("/files/".length())));
                return;
            }
            if (user == null) {
                json(exchange, 401, "{\"error\":\"invalid token\"}");
                return;
            }
            switch (path) {
                case "/logout":
                    sessions.remove(token);
                    json(exchange, 200, "{\"userName\":" + str(user) + "}");
                    return;
                case "/pay":
                    json(exchange, 200, "{\"orderId\":" + str(query.get("orderId")) + ",\"status\":0,\"paid\":false,\"point\":"
                            + (int) Double.parseDouble(query.get("price")) + ",\"userName\":" + str(user)
                            + ",\"playerId\":" + str(query.get("playerId")) + ",\"serverId\":" + str(query.get("serverId")) + "}");
                    return;
                case "/gift/list":
                    json(exchange, 200, read("gifts/" + query.get("appId") + ".json"));
                    return;
                case "/gift/mine":
                    json(exchange, 200, "{\"flag\":1,\"integGiftList\":" + read("mygifts/" + user + ".json") + "}");
                    return;
                case "/xiaoy/url":
                    json(exchange, 200, "{\"flag\":1,\"downloadDetail\":{\"downloadUrl\":" + str(base + "files/xiaoy/xiaoy.apk") + "}}");
                    return;
                default:
                    json(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            json(exchange, 400, "{\"error\":" + str(String.valueOf(e)) + "}");
        }
    }

    /** The file of the highest version N (named N.something) in the folder, or null. */
    private File newest(String folder) {
        File newest = null;
        File[] files = new File(data, folder).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (newest == null || version(file) > version(newest)) {
                newest = file;
            }
        }
        return newest;
    }

    private static int version(File file) {
        return file == null ? 0 : Integer.parseInt(file.getName().replaceAll("\\..*", ""));
    }

    private String download(String base, File file) {
        if (file == null) {
            return "";
        }
        String name = data.toURI().relativize(file.toURI()).getPath();
        return ",\"url\":" + str(base + "files/" + name) + ",\"size\":" + file.length();
    }

    private String read(String name) throws IOException {
        File file = new File(data, name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "[]";
    }

    private static void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            json(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String str(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
