/*
 * ObjectStoreStandIn: stands in for the object stores behind the ALI_OSS, TENCENT_COS and QINIU_OSS
 * strategies (Aliyun OSS, Tencent COS, Qiniu Kodo), answering the requests their SDKs make for the
 * three resource operators. JDK only. Objects are files <dir>/<bucket>/<key>; a bucket is a folder
 * made beforehand (a request to any other bucket gets "no such bucket").
 *
 *   java stubs/ObjectStoreStandIn.java <dir> <httpPort> [<httpsPort> <keystore.p12> <storepass>]
 *
 * Port 0 takes a free port; the first line on stdout names the HTTP port once both listen. Answers:
 *  - objects: PUT, GET, HEAD, DELETE, path style (/<bucket>/<key>, as OSS calls an IP endpoint) or,
 *    on a host name, virtual-hosted (its first label is the bucket, as in COS's
 *    <bucket>.cos.<region>.myqcloud.com or a bucket domain used as url prefix);
 *  - Qiniu: the region query (/v3/query, naming the host it was asked on for every service), the
 *    resumable upload (/mkblk, /mkfile), /stat/<entry> and /delete/<entry>.
 * Signatures are not checked; Qiniu's upload token gives the bucket of an upload.
 * Plain sockets, not com.sun.net.httpserver: that one sends "Content-length", and COS reads the
 * length only from a header spelled "Content-Length".
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ObjectStoreStandIn {

    static Path root;

    /** One answer: status, headers as spelled here, body (for HEAD only its length is sent). */
    record Answer(int code, Map<String, String> headers, byte[] body) {
    }

    public static void main(String[] args) throws Exception {
        root = Paths.get(args[0]).toAbsolutePath();
        Files.createDirectories(root.resolve(".blocks"));
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        ServerSocket http = new ServerSocket(Integer.parseInt(args[1]), 50, lo);
        if (args.length > 4) {
            char[] pass = args[4].toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(args[3])) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            serve(ssl.getServerSocketFactory().createServerSocket(Integer.parseInt(args[2]), 50, lo));
        }
        serve(http);
        System.out.println("ObjectStoreStandIn http://127.0.0.1:" + http.getLocalPort());
    }

    static void serve(ServerSocket server) {
        new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> connection(s)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** HTTP/1.1 with keep-alive: a request line, headers, a body by Content-Length or chunked. */
    static void connection(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                String[] req = line.split(" ");
                Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String l; !(l = readLine(in)).isEmpty(); ) {
                    h.put(l.substring(0, l.indexOf(':')).trim(), l.substring(l.indexOf(':') + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(h.get("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes());
                    out.flush();
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if ("chunked".equalsIgnoreCase(h.get("Transfer-Encoding"))) {
                    for (int n; (n = Integer.parseInt(readLine(in).replaceFirst(";.*", "").trim(), 16)) > 0; readLine(in)) {
                        body.write(in.readNBytes(n));
                    }
                    while (!readLine(in).isEmpty()) {
                        // trailers
                    }
                } else if (h.containsKey("Content-Length")) {
                    body.write(in.readNBytes(Integer.parseInt(h.get("Content-Length"))));
                }
                Answer a;
                try {
                    a = handle(req[0], URI.create(req[1]), h, body.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                    a = error(500, "InternalError", e.toString());
                }
                System.err.println(req[0] + " " + h.get("Host") + " " + req[1] + " -> " + a.code);
                StringBuilder head = new StringBuilder("HTTP/1.1 " + a.code + " X\r\n");
                a.headers.putIfAbsent("Content-Length", String.valueOf(a.body.length));
                a.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (!"HEAD".equals(req[0])) {
                    out.write(a.body);
                }
                out.flush();
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; b.write(c)) {
            if (c < 0) {
                return null;
            }
        }
        return b.toString(StandardCharsets.UTF_8).replaceFirst("\r$", "");
    }

    static Answer handle(String m, URI uri, Map<String, String> h, byte[] body) throws Exception {
        String p = uri.getRawPath(), host = h.getOrDefault("Host", "").replaceFirst(":\\d+$", "");
        if (p.startsWith("/v3/query")) {
            String s = "{\"src\":{\"main\":[\"" + host + "\"]}}";
            return json(200, "{\"hosts\":[{\"region\":\"z0\",\"ttl\":86400,\"up\":" + s + ",\"io\":" + s
                    + ",\"io_src\":" + s + ",\"rs\":" + s + ",\"rsf\":" + s + ",\"api\":" + s + ",\"uc\":" + s + "}]}");
        }
        if ("POST".equals(m) && p.matches("/(mkblk|mkfile|stat|delete)/.*")) {
            return qiniu(p.split("/"), h.get("Authorization"), body);
        }
        String path = uri.getPath();
        boolean virtualHost = host.matches(".*[a-zA-Z].*") && !"localhost".equals(host);
        String bucket = virtualHost ? host.substring(0, host.indexOf('.')) : path.replaceFirst("^/([^/]*).*", "$1");
        String key = virtualHost ? path.substring(1) : path.replaceFirst("^/[^/]*/?", "");
        Path dir = root.resolve(bucket), f = dir.resolve(key).normalize();
        if (bucket.isEmpty() || bucket.startsWith(".") || !Files.isDirectory(dir) || !f.startsWith(dir) || f.equals(dir)) {
            return error(404, "NoSuchBucket", "The specified bucket does not exist.");
        } else if ("PUT".equals(m)) {
            Files.createDirectories(f.getParent());
            Files.write(f, body);
            return new Answer(200, new LinkedHashMap<>(Map.of("ETag", '"' + md5(body) + '"')), new byte[0]);
        } else if ("DELETE".equals(m)) {
            Files.deleteIfExists(f);
            return new Answer(204, new LinkedHashMap<>(), new byte[0]);
        } else if (!Files.isRegularFile(f)) {
            return error(404, "NoSuchKey", "The specified key does not exist.");
        }
        byte[] b = Files.readAllBytes(f);
        Map<String, String> out = new LinkedHashMap<>();
        out.put("Content-Type", "application/octet-stream");
        out.put("ETag", '"' + md5(b) + '"');
        out.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Files.getLastModifiedTime(f).toInstant().atOffset(ZoneOffset.UTC)));
        return new Answer(200, out, b);
    }

    /** Qiniu: mkblk keeps a block and answers its ctx; mkfile joins the blocks under the token's bucket. */
    static Answer qiniu(String[] p, String auth, byte[] body) throws Exception {
        Path blocks = root.resolve(".blocks");
        if ("mkblk".equals(p[1])) {
            String ctx = UUID.randomUUID().toString();
            Files.write(blocks.resolve(ctx), body);
            CRC32 crc = new CRC32();
            crc.update(body);
            return json(200, "{\"ctx\":\"" + ctx + "\",\"checksum\":\"" + md5(body) + "\",\"crc32\":" + crc.getValue()
                    + ",\"offset\":" + body.length + ",\"expired_at\":" + (System.currentTimeMillis() / 1000 + 86400) + "}");
        }
        String entry;
        if ("mkfile".equals(p[1])) {
            // "UpToken ak:sign:policy", the policy's scope being "bucket" or "bucket:key"; the key is after /key/
            String policy = new String(Base64.getUrlDecoder().decode(auth.substring(auth.lastIndexOf(':') + 1)));
            String scope = policy.replaceFirst("(?s).*\"scope\":\"([^\"]*)\".*", "$1").replaceFirst(":.*", "");
            int k = String.join("/", p).indexOf("/key/");
            entry = scope + ":" + decode(String.join("/", p).substring(k + 5).replaceFirst("/.*", ""));
        } else {
            entry = decode(p[2]);
        }
        int c = entry.indexOf(':');
        Path dir = root.resolve(entry.substring(0, c)), f = dir.resolve(entry.substring(c + 1)).normalize();
        if (entry.startsWith(".") || !Files.isDirectory(dir) || !f.startsWith(dir) || f.equals(dir)) {
            return json(631, "{\"error\":\"no such bucket\"}");
        } else if ("mkfile".equals(p[1])) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(body).split(",")) {
                all.write(Files.readAllBytes(blocks.resolve(ctx.trim())));
                Files.delete(blocks.resolve(ctx.trim()));
            }
            Files.createDirectories(f.getParent());
            Files.write(f, all.toByteArray());
            return json(200, "{\"hash\":\"" + md5(all.toByteArray()) + "\",\"key\":\"" + entry.substring(c + 1) + "\"}");
        } else if (!Files.isRegularFile(f)) {
            return json(612, "{\"error\":\"no such file or directory\"}");
        } else if ("stat".equals(p[1])) {
            return json(200, "{\"fsize\":" + Files.size(f) + ",\"hash\":\"" + md5(Files.readAllBytes(f))
                    + "\",\"mimeType\":\"application/octet-stream\",\"putTime\":"
                    + Files.getLastModifiedTime(f).toMillis() * 10000 + ",\"type\":0}");
        }
        Files.delete(f);
        return json(200, "{}");
    }

    static String decode(String urlsafeBase64) {
        return new String(Base64.getUrlDecoder().decode(urlsafeBase64), StandardCharsets.UTF_8);
    }

    static String md5(byte[] b) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b));
    }

    static Answer json(int code, String body) {
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Content-Type", "application/json");
        h.put("X-Reqid", "standin"); // Qiniu takes no answer without one as OK
        return new Answer(code, h, body.getBytes(StandardCharsets.UTF_8));
    }

    static Answer error(int code, String err, String msg) {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + err + "</Code><Message>" + msg
                + "</Message><RequestId>standin</RequestId></Error>";
        return new Answer(code, new LinkedHashMap<>(Map.of("Content-Type", "application/xml")),
                body.getBytes(StandardCharsets.UTF_8));
    }
}
