// Stand-in for the app's API server, which can't be had here: an HTTP server on this machine with its
// state in memory, for the tests and the start. A code that it sends is written to its output, the
// stand-in for the SMS, and kept as that phone's last code.
package cn.evvonex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The last login request, as the app sent it. */
    public volatile JsonObject lastLogin;
    private final Map<String, JsonObject> usersByPhone = new HashMap<>();
    private final Map<String, JsonObject> usersByOpenid = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject answer;
            switch (exchange.getRequestURI().getPath()) {
                case "/captcha":
                    answer = captcha(params(exchange.getRequestURI().getRawQuery()).get("phone"));
                    break;
                case "/wechatLogin":
                    answer = wechatLogin(JsonParser.parseString(body).getAsJsonObject());
                    break;
                case "/forceBindingPhone":
                    answer = forceBindingPhone(params(body).getOrDefault("installParam", ""));
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JsonObject captcha(String phone) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return answer(400, "手机号格式不正确", null);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println(phone + " " + code);
        return answer(200, "验证码已发送", null);
    }

    /**
     * With a phone, its last code (sent as code or accessToken) logs in that phone's user, made if new,
     * and joins a WeChat openid sent with it. With only an openid, the user joined to it, else 1100.
     */
    private synchronized JsonObject wechatLogin(JsonObject request) {
        lastLogin = request;
        String phone = text(request, "phone");
        String openid = text(request, "openid");
        JsonObject user;
        if (!phone.isEmpty()) {
            String code = codes.get(phone);
            if (code == null || !(code.equals(text(request, "code")) || code.equals(text(request, "accessToken")))) {
                return answer(-1, "验证码错误", null);
            }
            user = usersByPhone.computeIfAbsent(phone, key -> {
                JsonObject made = new JsonObject();
                made.addProperty("id", usersByPhone.size() + 1);
                made.addProperty("name", "用户" + key.substring(7));
                made.addProperty("phone", key);
                made.addProperty("balance", 0);
                made.addProperty("coin", 0);
                return made;
            });
            if (!openid.isEmpty()) {
                user.addProperty("name", text(request, "name"));
                user.addProperty("iconurl", text(request, "iconurl"));
                usersByOpenid.put(openid, user);
            }
        } else {
            user = usersByOpenid.get(openid);
            if (user == null) {
                return answer(1100, "请绑定手机号", null);
            }
        }
        return answer(200, "success", user);
    }

    /**
     * A phone must be bound when the install came through a channel ({"qudaoId": ...}).
     */
    private JsonObject forceBindingPhone(String installParam) {
        boolean channel;
        try {
            JsonElement param = JsonParser.parseString(installParam);
            channel = param.isJsonObject() && param.getAsJsonObject().has("qudaoId");
        } catch (JsonParseException e) {
            channel = false;
        }
        JsonObject data = new JsonObject();
        data.addProperty("isBindPhone", channel);
        return answer(200, "success", data);
    }

    private static JsonObject answer(int code, String msg, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
