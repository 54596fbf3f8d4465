// Stand-in for the SDK's account server (not ours, not rebuilt): a small HTTP server on
// 127.0.0.1 that answers the calls of com.calsaza.sdk.api.AccountApi with JSON {code, msg, data},
// from the accounts, sessions and orders it holds in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServer implements HttpHandler {
    private static class Account {
        String userId, username, password, email;
        boolean guest;
        Date lastLogin;
    }

    private static class Order {
        Account account;
        String productId;
        boolean verified;
    }

    private final HttpServer http;
    private final Map<String, Account> byUsername = new HashMap<>();
    private final Map<String, Account> byKey = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private int nextUserId = 100001;

    public AccountServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            synchronized (this) {
                answer = answer(path, form).toString();
            }
        } catch (Exception e) {
            answer = "{\"code\":-99,\"msg\":\"Bad request\",\"data\":{}}";
        }
        System.out.println("AccountServer " + path + " " + form.keySet() + " -> " + answer);
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        Account account;
        switch (path) {
            case "/login/guest":
                return login(find("device:" + form.get("device_id"), "Guest" + nextUserId, true));
            case "/login/google":
                return login(find("google:" + form.get("google_id"), "gg" + nextUserId, false));
            case "/login/facebook":
                return login(find("facebook:" + form.get("business_token"), "fb" + nextUserId, false));
            case "/login/account":
                account = byUsername.get(form.get("username"));
                if (account == null) return reply(-2, "Account does not exist", null);
                if (!account.password.equals(form.get("password"))) return reply(-3, "Wrong password", null);
                return login(account);
            case "/register":
                if (byUsername.containsKey(form.get("username"))) return reply(-5, "Account already exists", null);
                account = newAccount(form.get("username"), false);
                account.password = form.get("password");
                account.email = form.get("email");
                JSONObject registered = login(account);
                registered.getJSONObject("data").put("userid", account.userId);
                return registered;
            case "/session":
                account = sessions.get(form.get("access_token"));
                if (account == null) return reply(-4, "Session expired, please sign in again", null);
                return reply(1, "OK", new JSONObject().put("userid", account.userId)
                        .put("username", account.username).put("isguest", account.guest)
                        .put("lastloginmsg", "Last sign-in: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(account.lastLogin)));
            case "/password/forgot":
                for (Account a : byUsername.values()) {
                    if (form.get("email").equalsIgnoreCase(a.email)) {
                        return reply(1, "A link to reset the password was sent to " + a.email, null);
                    }
                }
                return reply(-6, "No account is registered with this email", null);
            case "/link":
                account = sessions.get(form.get("access_token"));
                if (account == null) return reply(-4, "Session expired, please sign in again", null);
                if (!account.guest) return reply(-7, "Only a guest account can be linked", null);
                if (byUsername.containsKey(form.get("username"))) return reply(-5, "Account already exists", null);
                byUsername.remove(account.username);
                account.username = form.get("username");
                account.password = form.get("password");
                account.email = form.get("email");
                account.guest = false;
                byUsername.put(account.username, account);
                return reply(1, "The account is linked", null);
            case "/order/submit":
                account = sessions.get(form.get("access_token"));
                if (account == null) return reply(-4, "Session expired, please sign in again", null);
                Order order = new Order();
                order.account = account;
                order.productId = form.get("product_id");
                orders.add(order);
                return reply(1, "Order created", new JSONObject().put("order_id", orders.size()));
            case "/order/verify":
                account = sessions.get(form.get("access_token"));
                for (Order o : orders) {
                    if (o.account == account && !o.verified && o.productId.equals(form.get("product_id"))
                            && !form.get("purchase_token").isEmpty()) {
                        o.verified = true;
                        return reply(1, "Purchase verified", null);
                    }
                }
                return reply(-8, "Order not found", null);
            default:
                return reply(-404, "Unknown call " + path, null);
        }
    }

    /**
     * The account kept under key, made as a new one under username the first time.
     */
    private Account find(String key, String username, boolean guest) {
        Account account = byKey.get(key);
        if (account == null) {
            account = newAccount(username, guest);
            byKey.put(key, account);
        }
        return account;
    }

    private Account newAccount(String username, boolean guest) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.username = username;
        account.guest = guest;
        byUsername.put(username, account);
        return account;
    }

    private JSONObject login(Account account) throws Exception {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        account.lastLogin = new Date();
        return reply(1, "Signed in", new JSONObject().put("access_token", token));
    }

    private static JSONObject reply(int code, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? new JSONObject() : data);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
        return text.toString("UTF-8");
    }
}
