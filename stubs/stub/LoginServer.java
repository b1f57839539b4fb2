/*
 * Answers each request synchronously from in-memory maps, so nothing outlives stop(). sendSms.do
 * only prints a four-digit code and stores it under mobile|type, where code() lets a test read it.
 * smsLogin.do (type 4), verifyCode.do (type 3) and bindMobile.do (type 6) each use up a matching
 * code once. Accounts get uids counting up from 10001, each with a random hex cookie. smsLogin and
 * thirdLogin reuse the uid already mapped to the mobile or provider:openid key, while guestLogin
 * always makes a new account. captcha.do returns a 100 by 40 PNG of random pixels.
 */
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the login server, on the JDK's HttpServer at 127.0.0.1. Forms are posted; answers are
 * {"code":0,"message":…,"data":{…}}, a wrong SMS code refused with -600.
 */
public class LoginServer {

    /** The requests' paths, and the role reports' forms, in the order they came. */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    /** uid to {cookie, mobile}; login keys such as "mobile:…" or "qq:openid" to uid. */
    private final Map<Long, String[]> accounts = new HashMap<>();
    private final Map<String, Long> owners = new HashMap<>();

    public LoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The code last sent to the mobile for the type and not yet used, or null. */
    public synchronized String code(String mobile, String type) {
        return codes.get(mobile + "|" + type);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        paths.add(path);
        System.out.println("login server stand-in: " + path + " " + form);
        String mobile = form.get("mobile");
        String code = form.get("code");
        switch (path) {
            case "h5chlpics.do":
                answer(exchange, 0, Map.of("gameUrl", url() + "game/?gameId=" + form.get("gameId")));
                break;
            case "sendSms.do":
                codes.put(mobile + "|" + form.get("type"), String.format("%04d", random.nextInt(10000)));
                System.out.println("login server stand-in: SMS to " + mobile + ": " + code(mobile, form.get("type")));
                answer(exchange, 0, null);
                break;
            case "guestLogin.do":
                login(exchange, newAccount(""));
                break;
            case "smsLogin.do":
                if (take(mobile, "4", code)) {
                    login(exchange, owners.computeIfAbsent("mobile:" + mobile, key -> newAccount(mobile)));
                } else {
                    answer(exchange, -600, null);
                }
                break;
            case "thirdLogin.do":
                login(exchange, owners.computeIfAbsent(form.get("provider") + ":" + form.get("openid"), key -> newAccount("")));
                break;
            case "verifyCode.do":
                answer(exchange, take(mobile, "3", code) ? 0 : -600, null);
                break;
            case "bindMobile.do":
                String[] account = accounts.get(Long.parseLong(form.get("uid")));
                String sentTo = codes.entrySet().stream().filter(e -> e.getKey().endsWith("|6") && e.getValue().equals(code))
                        .map(e -> e.getKey().split("\\|")[0]).findFirst().orElse(null);
                if (account == null || !account[0].equals(form.get("cookie"))) {
                    answer(exchange, -1, null);
                } else if (take(sentTo, "6", code)) {
                    account[1] = sentTo;
                    owners.put("mobile:" + sentTo, Long.parseLong(form.get("uid")));
                    answer(exchange, 0, Map.of("mobile", sentTo));
                } else {
                    answer(exchange, -600, null);
                }
                break;
            case "captcha.do":
                BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 100; x++) {
                    for (int y = 0; y < 40; y++) {
                        image.setRGB(x, y, random.nextInt());
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, "image/png", png.toByteArray());
                break;
            case "report.do":
                reports.add(form);
                answer(exchange, 0, null);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
        }
    }

    private boolean take(String mobile, String type, String code) {
        return code != null && codes.remove(mobile + "|" + type, code);
    }

    private long newAccount(String mobile) {
        long uid = 10001 + accounts.size();
        accounts.put(uid, new String[]{Long.toHexString(random.nextLong()), mobile});
        return uid;
    }

    private void login(HttpExchange exchange, long uid) throws IOException {
        String[] account = accounts.get(uid);
        answer(exchange, 0, Map.of("uid", uid, "token", Long.toHexString(random.nextLong()),
                "cookie", account[0], "mobile", account[1]));
    }

    private void answer(HttpExchange exchange, int code, Map<String, ?> data) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("message", code == 0 ? "ok" : code == -600 ? "验证码错误" : "登录已失效，请重新登录");
        body.put("data", data);
        send(exchange, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
        }
        return form;
    }
}
