/*
 * Writes the value of an any-getter accessor. It reads the accessor on the bean, writes nothing
 * when the value is null, and reports an error when the value is not a Map. When the serializer
 * given at construction is a MapSerializer, the Map's entries are written through its no-type-info
 * path. Otherwise the general serializer writes the whole value.
 */
package jackson.ser.bean;

import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import com.fasterxml.jackson.databind.introspect.AnnotatedMember;

import com.fasterxml.jackson.databind.ser.std.MapSerializer;

import java.io.IOException;
import java.util.Map;

import com.fasterxml.jackson.core.JsonGenerator;

public final class AnyGetterWriter {
    public final AnnotatedMember accessor;
    public final BeanProperty property;
    public JsonSerializer valueSerializer;
    /**
     * Set only when the constructor's serializer is a MapSerializer, and left null otherwise.
     * serialize uses this to choose between the two write paths.
     */
    public MapSerializer mapSerializer;

    public AnyGetterWriter(BeanProperty property, AnnotatedMember accessor,
            JsonSerializer serializerInstance) {
        this.accessor = accessor;
        this.property = property;
        this.valueSerializer = serializerInstance;
        if (serializerInstance instanceof MapSerializer) {
            this.mapSerializer = (MapSerializer) serializerInstance;
        }
    }

    public final void serialize(Object obj, JsonGenerator jsonGenerator,
            SerializerProvider serializerProvider) throws IOException {
        Object value = accessor.getValue(obj);
        // A null Map writes no entries at all, rather than an empty or null field.
        if (value == null) {
            return;
        }
        if (!(value instanceof Map)) {
            serializerProvider.reportMappingProblem("Value returned by 'any-getter' " + accessor.getName() + "() not java.util.Map but " + value.getClass().getName());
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
