/*
 * Stand-in for the WeChat Work (企业微信) server API that CorpWechatUtils calls, JDK only:
 *   GET  /cgi-bin/gettoken?corpid=&corpsecret=    an access token for a known corp id and secret
 *   POST /cgi-bin/appchat/send?access_token=      a text message to a group chat, taken only with a
 *                                                 valid token and kept in memory
 *   GET  /standin/messages?chatid=                 (stand-in only) the texts kept for that chat
 * Run: java stubs/CorpWechatStandIn.java PORT CORPID:SECRET[:TOKEN_TTL_SECONDS] ...
 * (PORT 0 picks a free one; the first line printed is "port N". The default TTL is 7200 s.)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tokens live in TOKENS with their expiry time. A send checks, in order, that the token is known
 * and unexpired, that chatid is not empty, and that msgtype is text with non-empty content.
 * Accepted texts are appended to CHATS, and /standin/messages returns a chat's texts as a JSON
 * array.
 */
public class CorpWechatStandIn {

    record Corp(String secret, long ttlSeconds) {}

    static final Map<String, Corp> CORPS = new HashMap<>();
    static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    static final Map<String, List<String>> CHATS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split(":");
            CORPS.put(p[0], new Corp(p[1], p.length > 2 ? Long.parseLong(p[2]) : 7200));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/cgi-bin/gettoken", ex -> {
            Map<String, String> q = query(ex);
            Corp corp = CORPS.get(q.get("corpid"));
            if (corp == null) {
                answer(ex, err(40013, "invalid corpid"));
            } else if (!corp.secret().equals(q.get("corpsecret"))) {
                answer(ex, err(40001, "invalid credential"));
            } else {
                // Each call issues a fresh token, and earlier tokens stay valid until their own
                // expiry, whereas the real service returns the same token while it is still valid.
                String token = UUID.randomUUID().toString().replace("-", "");
                TOKENS.put(token, System.currentTimeMillis() + corp.ttlSeconds() * 1000);
                answer(ex, "{\"errcode\":0,\"errmsg\":\"ok\",\"access_token\":\"" + token
                        + "\",\"expires_in\":" + corp.ttlSeconds() + "}");
            }
        });
        server.createContext("/cgi-bin/appchat/send", ex -> {
            Long until = TOKENS.get(query(ex).getOrDefault("access_token", ""));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String chat = field(body, "chatid"), content = field(body, "content");
            if (until == null) {
                answer(ex, err(40014, "invalid access_token"));
            } else if (System.currentTimeMillis() >= until) {
                answer(ex, err(42001, "access_token expired"));
            } else if (chat == null || chat.isEmpty()) {
                answer(ex, err(86001, "chatid is empty"));
            } else if (!"text".equals(field(body, "msgtype")) || content == null || content.isEmpty()) {
                answer(ex, err(44004, "text content is empty"));
            } else {
                // Any chatid is accepted without the chat being created first, whereas the real
                // service sends only to existing chats created by the same app.
                CHATS.computeIfAbsent(chat, c -> new ArrayList<>()).add(content);
                answer(ex, err(0, "ok"));
            }
        });
        server.createContext("/standin/messages", ex -> {
            StringBuilder sb = new StringBuilder("[");
            for (String text : CHATS.getOrDefault(query(ex).get("chatid"), List.of())) {
                sb.append(sb.length() > 1 ? "," : "").append('"')
                        .append(text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"');
            }
            answer(ex, sb.append(']').toString());
        });
        server.start();
        System.out.println("port " + server.getAddress().getPort());
        System.out.flush();
    }

    static String err(int code, String msg) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + msg + "\"}";
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** A string field of the JSON body, its escapes undone (enough for the flat message sent). */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        String s = m.group(1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'u' -> { out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                default -> out.append(e);
            }
        }
        return out.toString();
    }

    static void answer(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
