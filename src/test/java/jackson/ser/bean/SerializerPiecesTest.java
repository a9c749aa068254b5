/*
 * Checks BaseSerializerFactory and AnyGetterWriter against Jackson's own behaviour. KeyedFactory
 * sends bean values to Jackson's BeanSerializerFactory and leaves map keys to the key lookup it
 * inherits, while Label and Wallet serve as the JSON-value and any-getter fixtures. The key test
 * writes one-entry maps through a mapper that uses KeyedFactory. The table test reads the static
 * name tables and helpers directly. The any-getter test writes entries between a start and an end
 * object that it writes itself.
 */
package jackson.ser.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.ser.BeanSerializerFactory;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.SerializerFactory;
import com.fasterxml.jackson.databind.ser.Serializers;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.ser.std.StringSerializer;

import java.io.StringWriter;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;

public class SerializerPiecesTest {
    /**
     * A single constant, so the expected key is simply its name "GRC".
     */
    enum Coin { GRC }

    /** Example caller: bean values from Jackson's factory, map keys from BaseSerializerFactory. */
    static final class KeyedFactory extends BaseSerializerFactory {
        /**
         * Values go to Jackson's shared bean factory with the same provider and type, so only key
         * handling comes from BaseSerializerFactory.
         */
        @Override
        public JsonSerializer<Object> createSerializer(SerializerProvider provider, JavaType type) throws JsonMappingException {
            return BeanSerializerFactory.instance.createSerializer(provider, type);
        }

        @Override
        public JsonSerializer<Object> createKeySerializer(SerializationConfig config, JavaType type, JsonSerializer<Object> defaultImpl) {
            // Throws, so the map-key test passes only if keys are found without this config-based
            // overload.
            throw new UnsupportedOperationException();
        }

        @Override
        public SerializerFactory withAdditionalSerializers(Serializers serializers) {
            // Returning this drops any added serializers, key serializers or modifiers; none of
            // the mappers here register any.
            return this;
        }

        @Override
        public SerializerFactory withAdditionalKeySerializers(Serializers serializers) {
            return this;
        }

        @Override
        public SerializerFactory withSerializerModifier(BeanSerializerModifier modifier) {
            return this;
        }
    }

    /**
     * Static typing is what useStaticTyping must report for Label; Wallet has no such annotation
     * and expects false.
     */
    @JsonSerialize(typing = JsonSerialize.Typing.STATIC)
    static final class Label {
        /**
         * Makes Label write as the JSON string "label", both as a value and, through the
         * accessor's key serializer, as a map key.
         */
        @JsonValue
        public String text() {
            return "label";
        }
    }

    public static final class Wallet {
        /**
         * Being public, extra is also a plain property named "extra", and the anyGetter helper
         * uses its accessor for non-Map values.
         */
        public final Object extra;

        Wallet(Object extra) {
            this.extra = extra;
        }

        @JsonAnyGetter
        public Map<?, ?> any() {
            // An unchecked cast; a null extra returns null, which the any-getter test expects to
            // write no entries.
            return (Map<?, ?>) extra;
        }
    }

    private static String write(ObjectMapper mapper, TypeReference<?> type, Object value) throws Exception {
        // writerFor fixes the declared generic type; otherwise the key type would come from the
        // runtime class of the Map.of instance.
        return mapper.writerFor(type).writeValueAsString(value);
    }

    @Test
    public void mapKeysUseTheKeySerializerForTheirType() throws Exception {
        ObjectMapper mapper = new ObjectMapper().setSerializerFactory(new KeyedFactory());
        // A fixed UUID, so the expected key is its canonical string form.
        UUID id = UUID.fromString("00000000-0000-0000-0000-000000000001");
        assertEquals("{\"a\":1}", write(mapper, new TypeReference<Map<String, Integer>>() {}, Map.of("a", 1)));
        // An Integer key is written as the string "7", since JSON object keys are strings.
        assertEquals("{\"7\":\"x\"}", write(mapper, new TypeReference<Map<Integer, String>>() {}, Map.of(7, "x")));
        assertEquals("{\"GRC\":2}", write(mapper, new TypeReference<Map<Coin, Integer>>() {}, Map.of(Coin.GRC, 2)));
        assertEquals("{\"" + id + "\":3}", write(mapper, new TypeReference<Map<UUID, Integer>>() {}, Map.of(id, 3)));
        // A key type with a JSON-value accessor is written through the accessor's own key serializer.
        assertEquals("{\"label\":4}", write(mapper, new TypeReference<Map<Label, Integer>>() {}, Map.of(new Label(), 4)));
    }

    @Test
    public void tablesAndStaticHelpersFollowTheJacksonRules() throws Exception {
        // The instance table is keyed by class name and also by primitive names such as "long".
        assertTrue(BaseSerializerFactory.stdSerializersByName.get("java.lang.String") instanceof StringSerializer);
        assertTrue(BaseSerializerFactory.stdSerializersByName.containsKey("long"));
        // AtomicLong has no ready instance; it appears only in the class table.
        assertEquals(null, BaseSerializerFactory.stdSerializersByName.get(AtomicLong.class.getName()));
        assertTrue(BaseSerializerFactory.serializerClassesByName.containsKey(AtomicLong.class.getName()));
        ObjectMapper mapper = new ObjectMapper();
        SerializationConfig config = mapper.getSerializationConfig();
        // Introspection gives the BeanDescription that both useStaticTyping and
        // findJsonValueSerializer read.
        BeanDescription label = config.introspect(mapper.constructType(Label.class));
        BeanDescription wallet = config.introspect(mapper.constructType(Wallet.class));
        assertTrue(BaseSerializerFactory.useStaticTyping(config, label));
        assertEquals(false, BaseSerializerFactory.useStaticTyping(config, wallet));
        SerializerProvider provider = mapper.getSerializerProviderInstance();
        // A default mapper writes Label through its @JsonValue accessor, and
        // findJsonValueSerializer must give a serializer for the same case.
        assertEquals("\"label\"", mapper.writeValueAsString(new Label()));
        assertTrue(new KeyedFactory().findJsonValueSerializer(provider, mapper.constructType(Label.class), label) != null);
        // Wallet has no @JsonValue accessor, so no serializer is found.
        assertEquals(null, new KeyedFactory().findJsonValueSerializer(provider, mapper.constructType(Wallet.class), wallet));
    }

    /**
     * Writes a Wallet's any-getter output into a hand-written object, so the result is "{...}"
     * with only the writer's entries between the braces.
     */
    private static String anyGetter(JsonSerializer<Object> serializer, Object extra) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        SerializerProvider provider = mapper.getSerializerProviderInstance();
        BeanDescription bean = mapper.getSerializationConfig().introspect(mapper.constructType(Wallet.class));
        // A value that is no Map comes through the plain "extra" field's accessor.
        AnnotatedMember accessor = extra instanceof String ? bean.findProperties().get(0).getAccessor() : bean.findAnyGetter();
        // Without a given serializer, the provider finds one for the accessor's declared type: Map
        // for the any-getter, Object for the "extra" field.
        if (serializer == null) {
            serializer = provider.findValueSerializer(accessor.getType(), null);
        }
        StringWriter out = new StringWriter();
        try (JsonGenerator generator = mapper.getFactory().createGenerator(out)) {
            generator.writeStartObject();
            // The property argument is null; the writer reads the value through the accessor and
            // writes fields into the already open object.
            new AnyGetterWriter(null, accessor, serializer).serialize(new Wallet(extra), generator, provider);
            generator.writeEndObject();
        }
        return out.toString();
    }

    @Test
    public void anyGetterEntriesAreWrittenIntoTheOpenObject() throws Exception {
        // A TreeMap keeps the entries in the order a, b, so the expected string does not depend on
        // Map.of's unspecified order.
        assertEquals("{\"a\":1,\"b\":\"x\"}", anyGetter(null, new TreeMap<>(Map.of("a", 1, "b", "x"))));
        // A null map adds no fields, leaving just the two braces.
        assertEquals("{}", anyGetter(null, null));
        // Writes a single "size" field in place of the entries, to show that a given serializer
        // handles the whole map.
        JsonSerializer<Object> size = new StdSerializer<Object>(Object.class) {
            @Override
            public void serialize(Object value, JsonGenerator generator, SerializerProvider provider) throws java.io.IOException {
                generator.writeNumberField("size", ((Map<?, ?>) value).size());
            }
        };
        assertEquals("{\"size\":2}", anyGetter(size, Map.of("a", 1, "b", 2)));
        // The String goes through the field accessor and is rejected with a JsonMappingException
        // that names the accessor and the actual class, before the custom serializer's cast is
        // reached.
        String message = assertThrows(JsonMappingException.class, () -> anyGetter(size, "text")).getMessage();
        assertTrue(message, message.startsWith("Value returned by 'any-getter' extra() not java.util.Map but java.lang.String"));
    }
}
