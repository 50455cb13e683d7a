/*
 * STAND-IN for the open platform's server, which can't be reached from here. An HTTPS server on
 * 127.0.0.1:443 with a certificate it makes for the hosts the code names; the JVM setting
 * jdk.net.hosts.file points those hosts at this machine, and trustHere() makes this JVM trust the
 * certificate. It does the server's work for the paths the SDK calls: it hands out codes (as the
 * host app would get them), exchanges them for tickets through TicketGuardServerSide, and checks
 * the signed ticket headers of API calls. Its profile paths serve a small fixture of users and
 * videos, the cards and video lists encrypted as the SDK decrypts them.
 */
package com.tordarel.fmate.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public final class OpenPlatformServer {
    /** The hosts the code calls; jdk.net.hosts.file maps each to 127.0.0.1. */
    public static final String[] HOSTS = {"open-client.douyin.com", "open.example"};
    /** A path that answers err_no 0 only to a request whose ticket headers verify. */
    public static final String TICKET_CHECK_PATH = "/api/douyin/v1/ticket/check/";
    public static final long ACCESS_TICKET_SECONDS = 7200;

    private static OpenPlatformServer instance;

    public final TicketGuardServerSide ticketGuard = new TicketGuardServerSide();
    /** code -> clientKey, and code -> clientKey + "|" + openId; a code is good once. */
    private final Map<String, String> clientCodes = new ConcurrentHashMap<>();
    private final Map<String, String> accessCodes = new ConcurrentHashMap<>();
    /** ticket -> clientKey, and ticket -> clientKey + "|" + openId. */
    final Map<String, String> clientTickets = new ConcurrentHashMap<>();
    final Map<String, String> accessTickets = new ConcurrentHashMap<>();
    /** The profile fixture: users by open id (card fields, show_type, cover_item_id), videos by id. */
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> videos = new ConcurrentHashMap<>();
    private volatile int nextCheckError;
    private volatile int ticketChecks;
    private final SSLContext clientContext;

    private OpenPlatformServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + HOSTS[0]);
        GeneralName[] names = new GeneralName[HOSTS.length];
        for (int i = 0; i < HOSTS.length; i++) {
            names[i] = new GeneralName(GeneralName.dNSName, HOSTS[i]);
        }
        Date now = new Date();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.TEN, now, new Date(now.getTime() + 86400000L), name, keys.getPublic())
                .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names))
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", keys.getPrivate(), new char[0], new Certificate[]{cert});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, new char[0]);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", cert);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);

        fixture();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "open-platform-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    private void fixture() throws Exception {
        video("v1", "Sunrise", 120, "https://video.example/v1.mp4");
        video("v2", "City at night", 45, "https://video.example/v2.mp4");
        video("v3", "Still in review", 3, null);
        user("open_host", "Host User", "host_id", 1001, 1500, 165, "Hello from the host", "v1", "v2", "v3");
        user("open_other", "Other User", "", 2002, 80, 45, "Just visiting", "v2", "v3");
    }

    private void video(String id, String title, long diggs, String playUrl) throws Exception {
        JSONArray play = new JSONArray();
        if (playUrl != null) {
            play.put(playUrl);
        }
        videos.put(id, new JSONObject().put("aweme_id", id).put("desc", title).put("digg_count", diggs)
                .put("video_width", 720).put("video_height", 1280).put("video_url_list", play)
                .put("cover_url_list", new JSONArray().put("https://video.example/" + id + ".jpg")));
    }

    private void user(String openId, String nickname, String uniqueId, int shortId, long fans, long diggs,
                      String signature, String... videoIds) throws Exception {
        users.put(openId, new JSONObject().put("nickname", nickname).put("unique_id", uniqueId).put("short_id", shortId)
                .put("fan_count", fans).put("video_digg_count", diggs).put("signature", signature)
                .put("avatar_168x168", new JSONObject().put("uri", openId)
                        .put("url_list", new JSONArray().put("https://avatar.example/" + openId + ".jpg")))
                .put("show_type", "latest").put("auth_card_video", true).put("video_ids", new JSONArray(videoIds)));
    }

    /** A user of the fixture, as the server keeps it (show_type, cover_item_id included). */
    public JSONObject profile(String openId) {
        return users.get(openId);
    }

    /** Starts the server once for this JVM and makes the JVM trust it. */
    public static synchronized OpenPlatformServer start() {
        if (instance == null) {
            try {
                instance = new OpenPlatformServer();
            } catch (Exception e) {
                throw new IllegalStateException("can't start the open platform stand-in", e);
            }
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(instance.clientContext.getSocketFactory());
        return instance;
    }

    /** A client code for clientKey, as the host app gets one for the caller. */
    public String issueClientCode(String clientKey) {
        String code = "cc_" + UUID.randomUUID();
        clientCodes.put(code, clientKey);
        return code;
    }

    /** An access code for the user openId of clientKey, as the host app gets one. */
    public String issueAccessCode(String clientKey, String openId) {
        String code = "ac_" + UUID.randomUUID();
        accessCodes.put(code, clientKey + "|" + openId);
        return code;
    }

    /** The next ticket check answers errNo (28001003 or 28001008: the ticket is expired) once. */
    public void failNextTicketCheck(int errNo) {
        nextCheckError = errNo;
    }

    /** How many requests reached the ticket check path. */
    public int ticketChecks() {
        return ticketChecks;
    }

    private void handle(HttpExchange exchange) {
        try {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            URI uri = exchange.getRequestURI();
            Map<String, String> params = new HashMap<>();
            parseForm(uri.getRawQuery(), params);
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, String> answerHeaders = new HashMap<>();
            JSONObject answer = answer(uri.getPath(), headers, params, body, answerHeaders);
            answerHeaders.put("x-tt-logid", UUID.randomUUID().toString());
            answerHeaders.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    JSONObject answer(String path, Map<String, String> headers, Map<String, String> params, byte[] body,
                      Map<String, String> answerHeaders) throws Exception {
        switch (path) {
            case "/passport/open/get_client_ticket/":
                return ticket(clientCodes.remove(params.getOrDefault("client_code", "")), clientTickets, headers, answerHeaders, 0);
            case "/passport/open/get_access_ticket/":
                return ticket(accessCodes.remove(params.getOrDefault("access_code", "")), accessTickets, headers, answerHeaders,
                        ACCESS_TICKET_SECONDS);
            case TICKET_CHECK_PATH: {
                ticketChecks++;
                int error = nextCheckError;
                nextCheckError = 0;
                String owner = signedOwner(headers, path);
                if (owner == null) {
                    return apiError(28001005, "ticket headers do not verify");
                }
                if (error != 0) {
                    return apiError(error, "ticket expired");
                }
                return new JSONObject().put("err_no", 0).put("err_msg", "success")
                        .put("data", new JSONObject().put("owner", owner));
            }
            case "/api/douyin/v1/user/card_profile/self/":
            case "/api/douyin/v1/user/card_profile/other/":
            case "/api/douyin/v1/user/card_video/self/":
            case "/api/douyin/v1/user/card_video/other/":
            case "/api/douyin/v1/user/update_profile_show_type/v3/":
            case "/api/douyin/v1/user/update_cover_item/":
                return profileCall(path, headers, params, body, answerHeaders);
            default:
                return apiError(404, "no such path " + path);
        }
    }

    /**
     * Self paths and updates need the access ticket of the user open_id; other paths a client
     * ticket. Updates act on the access ticket's user.
     */
    private JSONObject profileCall(String path, Map<String, String> headers, Map<String, String> params, byte[] body,
                                   Map<String, String> answerHeaders) throws Exception {
        String owner = signedOwner(headers, path);
        boolean self = !path.contains("/other/");
        String[] access = owner == null ? new String[0] : owner.split("\\|");
        if (self ? access.length != 2 : access.length != 1) {
            return apiError(28001005, "ticket headers do not verify");
        }
        String openId = self ? access[1] : null;
        if (path.contains("/update_")) {
            JSONObject user = users.get(openId);
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (path.contains("show_type")) {
                user.put("show_type", json.getString("show_type"));
            } else if (!contains(user.getJSONArray("video_ids"), json.optString("item_id"))) {
                return apiError(2190008, "video not found");
            } else {
                user.put("cover_item_id", json.getString("item_id"));
            }
            return new JSONObject().put("err_no", 0).put("err_msg", "success");
        }
        String target = params.getOrDefault("target_open_id", "");
        JSONObject user = users.get(target);
        if (user == null || (self && !target.equals(openId))) {
            return apiError(2190004, "user not found");
        }
        if (path.contains("/card_profile/")) {
            JSONObject card = new JSONObject(user.toString());
            JSONArray cardVideos = new JSONArray();
            JSONArray ids = user.getJSONArray("video_ids");
            for (int i = 0; i < ids.length(); i++) {
                cardVideos.put(videos.get(ids.getString(i)));
            }
            card.remove("video_ids");
            card.put("videos", cardVideos);
            return encrypted("card_data", card.toString(), answerHeaders);
        }
        JSONArray wanted = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("aweme_ids");
        JSONArray found = new JSONArray();
        for (int i = 0; i < wanted.length(); i++) {
            String id = wanted.getString(i);
            if (contains(user.getJSONArray("video_ids"), id) && videos.containsKey(id)) {
                found.put(videos.get(id));
            }
        }
        return encrypted("video_data", found.toString(), answerHeaders);
    }

    private static boolean contains(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * data.field holds plain, AES-CBC encrypted under the MD5 hex of trace + seed + trace (the IV
     * is the key's first 16 bytes) in Base64; the seed and trace go in the answer's headers.
     */
    private static JSONObject encrypted(String field, String plain, Map<String, String> answerHeaders) throws Exception {
        String seed = UUID.randomUUID().toString();
        String trace = UUID.randomUUID().toString();
        byte[] key = md5Hex(trace + seed + trace).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        answerHeaders.put("seed", seed);
        answerHeaders.put("open_trace_id", trace);
        String data = java.util.Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        return new JSONObject().put("err_no", 0).put("err_msg", "success").put("data", new JSONObject().put(field, data));
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private JSONObject ticket(String owner, Map<String, String> tickets, Map<String, String> headers,
                              Map<String, String> answerHeaders, long expireSeconds) throws Exception {
        if (owner == null) {
            return ticketError(10008, "invalid code");
        }
        Map<String, String> issued = ticketGuard.issueTicket(headers);
        if (issued == null) {
            return ticketError(10009, "invalid csr or certificate");
        }
        tickets.put(issued.get(com.bytedance.android.sdk.bdticketguard.TicketGuardHeaders.SERVER_TICKET), owner);
        answerHeaders.putAll(issued);
        JSONObject data = new JSONObject().put("error_code", 0).put("description", "");
        if (expireSeconds > 0) {
            data.put("expire_time", expireSeconds);
        }
        return new JSONObject().put("message", "success").put("data", data);
    }

    private static JSONObject ticketError(int code, String description) throws Exception {
        return new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("description", description));
    }

    static JSONObject apiError(int errNo, String message) throws Exception {
        return new JSONObject().put("err_no", errNo).put("err_msg", message);
    }

    /**
     * The owner of the ticket that signed this request for path and came as its access-token:
     * a clientKey for a client ticket, clientKey|openId for an access ticket; null when the
     * headers don't verify.
     */
    String signedOwner(Map<String, String> headers, String path) {
        String ticket = ticketGuard.verify(headers, path);
        if (ticket == null || !ticket.equals(headers.get("access-token"))) {
            return null;
        }
        String owner = clientTickets.get(ticket);
        return owner != null ? owner : accessTickets.get(ticket);
    }
}
