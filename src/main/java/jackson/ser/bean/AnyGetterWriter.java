/*
 * Writes the value of an any-getter accessor. It reads the accessor on the bean, writes nothing
 * when the value is null, and reports an error when the value is not a Map. When the serializer
 * given at construction is a MapSerializer, the Map's entries are written through its no-type-info
 * path. Otherwise the general serializer writes the whole value.
 */
package jackson.ser.bean;

import B0.JsonSerializer;
import B0.SerializerProvider;

import F0.AnnotatedMember;

import com.fasterxml.jackson.databind.ser.std.MapSerializer;

import java.util.Map;

import r0.JsonGenerator;

public final class AnyGetterWriter {
    public final AnnotatedMember accessor;
    public final B0.d_2 config;
    public JsonSerializer valueSerializer;
    /**
     * Set only when the constructor's serializer is a MapSerializer, and left null otherwise.
     * serialize uses this to choose between the two write paths.
     */
    public MapSerializer mapSerializer;

    public AnyGetterWriter(B0.d_2 config, AnnotatedMember accessor,
            JsonSerializer serializerInstance) {
        this.accessor = accessor;
        this.config = config;
        this.valueSerializer = serializerInstance;
        if (serializerInstance instanceof MapSerializer) {
            this.mapSerializer = (MapSerializer) serializerInstance;
        }
    }

    public final void serialize(Object obj, JsonGenerator jsonGenerator,
            SerializerProvider serializerProvider) {
        AnnotatedMember accessor = this.accessor;
        Object value = accessor.s(obj);
        // A null Map writes no entries at all, rather than an empty or null field.
        if (value == null) {
            return;
        }
        if (!(value instanceof Map)) {
            serializerProvider.H("Value returned by 'any-getter' " + accessor.h() + "() not java.util.Map but " + value.getClass().getName());
            throw null;
        }
        MapSerializer mapSerializer = this.mapSerializer;
        if (mapSerializer != null) {
            // Jackson's serializeWithoutTypeInfo writes the map entries as fields of the object
            // already open in the generator, with no start or end object markers.
            mapSerializer.serializeWithoutTypeInfo((Map) value, jsonGenerator, serializerProvider);
        } else {
            this.valueSerializer.serialize(value, jsonGenerator, serializerProvider);
        }
    }
}
