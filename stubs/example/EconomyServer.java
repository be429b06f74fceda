// Stand-in for the outside economy web service that the mod pays through: a small working replacement
// on the JDK's HTTP server, bound to this machine. Balances live in memory and change with each transfer;
// every request needs the X-Api-Key the server was started with, and each one it serves is printed.
// Start: EconomyServer PORT API_KEY [NAME=BALANCE ...]   (port 0 takes a free one)
package example;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EconomyServer {
    private static final Gson GSON = new Gson();
    private static final String USER_PATH = "/api/user/byname/";

    public final Map<String, Integer> balances = new ConcurrentHashMap<>();
    private final String apiKey;
    private final HttpServer http;

    public EconomyServer(int port, String apiKey, Map<String, Integer> balances) throws IOException {
        this.apiKey = apiKey;
        this.balances.putAll(balances);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(USER_PATH, exchange -> serve(exchange, this::balance));
        http.createContext("/api/economy/transfer", exchange -> serve(exchange, this::transfer));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private record Answer(int status, Map<String, Object> body) { }

    private interface Handler {
        Answer handle(HttpExchange exchange) throws IOException;
    }

    private void serve(HttpExchange exchange, Handler handler) throws IOException {
        Answer answer = apiKey.equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))
                ? handler.handle(exchange) : new Answer(401, Map.of("error", "invalid api key"));
        byte[] body = GSON.toJson(answer.body()).getBytes(StandardCharsets.UTF_8);
        System.out.println("economy: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer.status() + " " + GSON.toJson(answer.body()));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer.status(), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Answer balance(HttpExchange exchange) {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(USER_PATH.length()), StandardCharsets.UTF_8);
        Integer balance = balances.get(name);
        return balance == null ? new Answer(404, Map.of("error", "unknown user " + name)) : new Answer(200, Map.of("game_balance", balance));
    }

    private synchronized Answer transfer(HttpExchange exchange) throws IOException {
        JsonObject request = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        String from = request.get("from_username").getAsString();
        String to = request.get("to_username").getAsString();
        int amount = request.get("amount").getAsInt();
        if (!balances.containsKey(from) || !balances.containsKey(to)) {
            return new Answer(400, Map.of("error", "unknown user"));
        }
        if (balances.get(from) < amount) {
            return new Answer(400, Map.of("error", "insufficient funds"));
        }
        balances.merge(from, -amount, Integer::sum);
        balances.merge(to, amount, Integer::sum);
        return new Answer(200, Map.of("success", true));
    }

    public static void main(String[] args) throws IOException {
        Map<String, Integer> balances = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] account = args[i].split("=");
            balances.put(account[0], Integer.parseInt(account[1]));
        }
        EconomyServer server = new EconomyServer(Integer.parseInt(args[0]), args[1], balances);
        System.out.println("Economy stand-in on http://127.0.0.1:" + server.port() + " with " + balances);
    }
}
