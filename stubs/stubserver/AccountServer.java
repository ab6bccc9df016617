// Stand-in for the app's account and billing server (a sign-in and billing service, not rebuilt):
// registers devices, checks logins and answers the global configs. It always answers unpaid.
// Run alone: java -cp target/classes stubserver.AccountServer [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountServer {
    private static final String CONFIGS = "{\"needPay\":\"true\",\"wxappId\":\"wx_placeholder\"}";

    private final Map<String, String> userOfDevice = new ConcurrentHashMap<>();
    private final Map<String, String> passwordOfUser = new ConcurrentHashMap<>();
    private final HttpServer server;
    public final AtomicInteger requests = new AtomicInteger();

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/device", exchange -> {
            String deviceId = query(exchange).get("deviceId");
            String userName = userOfDevice.computeIfAbsent(deviceId, id -> {
                String name = "u" + (userOfDevice.size() + 1);
                passwordOfUser.put(name, UUID.randomUUID().toString());
                return name;
            });
            answer(exchange, 200, "{\"userName\":\"" + userName + "\",\"password\":\"" + passwordOfUser.get(userName) + "\"}");
        });
        server.createContext("/login", exchange -> {
            Map<String, String> query = query(exchange);
            String password = passwordOfUser.get(String.valueOf(query.get("userName")));
            if (password == null || !password.equals(query.get("password"))) {
                answer(exchange, 401, "{\"error\":\"wrong user name or password\"}");
            } else {
                answer(exchange, 200, "{\"configs\":" + CONFIGS + ",\"features\":[]}");
            }
        });
        server.createContext("/configs", exchange -> answer(exchange, 200, CONFIGS));
    }

    public AccountServer start() {
        server.start();
        return this;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private void answer(HttpExchange exchange, int code, String json) throws IOException {
        requests.incrementAndGet();
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        new AccountServer(port).start();
    }
}
