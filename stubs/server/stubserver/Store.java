package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import CSProtocol.CSProto;

/**
 * Shared state of the stand-in server: users and the games seeded from seed.json (next to this file, on the
 * class path as /stubserver/seed.json or at stubs/server/seed.json), and the seeded files (stubs/server/files).
 * Areas keep their own state.
 */
public class Store {
    public final StubServer server;
    /** what only the server authors: games, goods, ads, videos, anchors, live rooms */
    public final JsonObject seed;
    private final AtomicInteger mIds = new AtomicInteger(1000);
    public final Map<Integer, User> users = new ConcurrentHashMap<Integer, User>();
    public final Map<Integer, CSProto.FamilyStruct.Builder> games = new ConcurrentHashMap<Integer, CSProto.FamilyStruct.Builder>();
    /** in the SDK's form (access key:sign:URL-safe base64 of a policy with scope and deadline), which it checks */
    private final String mQiniuToken = "stub-ak:stub-sign:" + java.util.Base64.getUrlEncoder()
            .encodeToString("{\"scope\":\"stub\",\"deadline\":2000000000}".getBytes(StandardCharsets.UTF_8));
    /** where GET /files/<key> serves stored files (img.example points at the web port) */
    public static final String FILES_URL = "http://img.example/files/";

    public Store(StubServer server) throws IOException {
        this.server = server;
        seed = loadSeed();
        for (JsonElement e : arr("games")) {
            CSProto.FamilyStruct.Builder f = Seeds.family(e.getAsJsonObject());
            games.put(f.getGameId(), f);
        }
        for (Map.Entry<String, JsonElement> m : obj("media").entrySet()) {
            server.files.put(m.getKey(), new byte[m.getValue().getAsInt()]);
        }
        // the pictures the seed names: stubs/server/files/<key>, served at GET /files/<key>
        java.nio.file.Path dir = java.nio.file.Paths.get("stubs/server/files");
        try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.walk(dir)) {
            for (java.nio.file.Path p : s.filter(java.nio.file.Files::isRegularFile).toArray(java.nio.file.Path[]::new)) {
                server.files.put(dir.relativize(p).toString().replace('\\', '/'), java.nio.file.Files.readAllBytes(p));
            }
        }
    }

    private static JsonObject loadSeed() throws IOException {
        java.io.InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new java.io.FileInputStream("stubs/server/seed.json");
        }
        Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
        try {
            return JsonParser.parseReader(r).getAsJsonObject();
        } finally {
            r.close();
        }
    }

    public JsonArray arr(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    public JsonObject obj(String key) {
        return seed.has(key) ? seed.getAsJsonObject(key) : new JsonObject();
    }

    public int nextId() {
        return mIds.incrementAndGet();
    }

    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public User user(int uid) {
        return users.get(uid);
    }

    public User newUser(String imei) {
        User u = new User(nextId(), imei);
        users.put(u.id, u);
        return u;
    }

    public List<CSProto.FamilyStruct> families() {
        List<CSProto.FamilyStruct> l = new ArrayList<CSProto.FamilyStruct>();
        for (CSProto.FamilyStruct.Builder f : games.values()) {
            l.add(f.build());
        }
        return l;
    }

    public String qiniuToken() {
        return mQiniuToken;
    }

    /**
     * A PagingParam cursor: the message has no field the client reads, so the offset rides in field 1 as an
     * unknown field, which the client keeps and echoes back.
     */
    public static CSProto.PagingParam paging(int offset) {
        try {
            java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
            com.google.protobuf.CodedOutputStream o = com.google.protobuf.CodedOutputStream.newInstance(bo);
            o.writeInt32(1, offset);
            o.flush();
            return CSProto.PagingParam.parseFrom(bo.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The offset paging() put into a cursor; 0 for none. */
    public static int offset(CSProto.PagingParam p) {
        try {
            com.google.protobuf.CodedInputStream in = com.google.protobuf.CodedInputStream.newInstance(p.toByteArray());
            return in.readTag() == 8 ? in.readInt32() : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    public static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
