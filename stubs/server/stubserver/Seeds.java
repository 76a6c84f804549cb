package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.MessageLite;

import java.lang.reflect.Method;
import java.util.Map;

import CSProtocol.CSProto;

/**
 * Builds protocol structs from seed.json: each key names a field (as in the .proto), arrays fill repeated fields,
 * objects fill message fields, numbers fill enum fields by their number.
 */
public class Seeds {

    public static CSProto.FamilyStruct.Builder family(JsonObject o) {
        return fill(CSProto.FamilyStruct.newBuilder(), o);
    }

    public static <B extends MessageLite.Builder> B fill(B b, JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            String name = Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
            try {
                if (e.getValue().isJsonArray()) {
                    Method add = find(b, "add" + name);
                    for (JsonElement x : (JsonArray) e.getValue()) {
                        add.invoke(b, value(add.getParameterTypes()[0], x));
                    }
                } else {
                    Method set = find(b, "set" + name);
                    set.invoke(b, value(set.getParameterTypes()[0], e.getValue()));
                }
            } catch (Exception ex) {
                throw new IllegalArgumentException("seed field " + e.getKey() + " of " + b.getClass().getName(), ex);
            }
        }
        return b;
    }

    private static Method find(Object b, String name) throws NoSuchMethodException {
        for (Method m : b.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && !m.getParameterTypes()[0].getSimpleName().equals("Builder")
                    && m.getParameterTypes()[0] != com.google.protobuf.ByteString.class) {
                return m;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object value(Class<?> t, JsonElement v) throws Exception {
        if (t == int.class) return v.getAsInt();
        if (t == long.class) return v.getAsLong();
        if (t == double.class) return v.getAsDouble();
        if (t == float.class) return v.getAsFloat();
        if (t == boolean.class) return v.getAsBoolean();
        if (t == String.class) return v.getAsString();
        if (t.isEnum()) return t.getMethod("forNumber", int.class).invoke(null, v.getAsInt());
        MessageLite.Builder sub = (MessageLite.Builder) t.getMethod("newBuilder").invoke(null);
        return fill(sub, v.getAsJsonObject()).build();
    }
}
