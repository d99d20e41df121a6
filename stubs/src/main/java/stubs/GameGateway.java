/*
 * Stand-in for the game gateway gateway.example:20824 (a game's server is not rebuilt here): realm
 * endpoints that keep what is posted to them, chat media stored per bearer token, and the
 * /spark/play Upgrade to tq-game, after which it echoes the game stream.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GameGateway implements AutoCloseable {
    private static final String REALMS = "/spark/game-realms/v1/";
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final StubHttps server;

    public GameGateway() throws Exception {
        stored.put(REALMS + "servers", "[{\"id\":1,\"name\":\"realm-1\"}]".getBytes(StandardCharsets.UTF_8));
        server = new StubHttps(20824, (method, path, headers, body) -> {
            String key = path;
            if (path.equals("/spark/play")) {
                return "tq-game".equalsIgnoreCase(headers.get("upgrade")) ? new StubHttps.Reply(101, "", new byte[0])
                        : new StubHttps.Reply(400, "text/plain", new byte[0]);
            } else if (path.equals("/spark/game-chat/v1/media")) {
                key = path + headers.get("authorization");
            } else if (!path.startsWith(REALMS)) {
                return new StubHttps.Reply(404, "text/plain", new byte[0]);
            }
            if ("POST".equals(method)) stored.put(key, body);
            byte[] reply = stored.get(key);
            if (reply == null) return new StubHttps.Reply(404, "text/plain", new byte[0]);
            return new StubHttps.Reply(200, key.startsWith(REALMS) ? "application/json" : "image/jpeg", reply);
        });
    }

    @Override public void close() throws Exception {
        server.close();
    }
}
