/*
 * Base for Jackson serializer factories. A static block fills two lookup tables keyed by JDK class
 * name: one maps to ready serializer instances, the other to serializer classes. Static helpers
 * decide value inclusion, wrap a serializer declared by annotation in a converter when one is also
 * declared, and choose static or dynamic typing. Instance methods build the serializer for a
 * JSON-value accessor, the key serializer for map keys (createKeySerializer), and the polymorphic
 * type serializer (createTypeSerializer). findJsonValueSerializer and createKeySerializer both call
 * createTypeSerializer or createKeySerializer again for the accessor's own type.
 */
package jackson.ser.bean;

import com.fasterxml.jackson.annotation.JsonInclude;

import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonSerializable;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.cfg.SerializerFactoryConfig;

import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;

import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;

import com.fasterxml.jackson.databind.jsontype.TypeSerializer;

import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.SerializerFactory;
import com.fasterxml.jackson.databind.ser.Serializers;

import com.fasterxml.jackson.databind.util.ClassUtil;
import com.fasterxml.jackson.databind.util.Converter;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import com.fasterxml.jackson.databind.ser.std.BooleanSerializer;
import com.fasterxml.jackson.databind.ser.std.CalendarSerializer;
import com.fasterxml.jackson.databind.ser.std.ClassSerializer;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;
import com.fasterxml.jackson.databind.ser.std.EnumSerializer;
import com.fasterxml.jackson.databind.ser.std.FileSerializer;
import com.fasterxml.jackson.databind.ser.std.JsonValueSerializer;
import com.fasterxml.jackson.databind.ser.std.NullSerializer;
import com.fasterxml.jackson.databind.ser.std.NumberSerializer;
import com.fasterxml.jackson.databind.ser.std.NumberSerializers;
import com.fasterxml.jackson.databind.ser.std.SerializableSerializer;
import com.fasterxml.jackson.databind.ser.std.StdDelegatingSerializer;
import com.fasterxml.jackson.databind.ser.std.StdJdkSerializers;
import com.fasterxml.jackson.databind.ser.std.StdKeySerializers;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.ser.std.StringSerializer;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.fasterxml.jackson.databind.ser.std.TokenBufferSerializer;
import com.fasterxml.jackson.databind.ser.std.UUIDSerializer;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public abstract class BaseSerializerFactory extends SerializerFactory implements Serializable {
    /**
     * Class name to serializer class, for types whose serializer is stored as a class rather than
     * a shared instance.
     */
    public static final HashMap serializerClassesByName;
    /**
     * Class name to shared serializer instance. Keys are getName() strings, so a primitive is
     * listed under names such as "boolean" or "char".
     */
    public static final HashMap stdSerializersByName;
    public final SerializerFactoryConfig factoryConfig = new SerializerFactoryConfig();

    static {
        HashMap serializerClasses = new HashMap();
        HashMap stdSerializers = new HashMap();
        // The String entry gets its own serializer, while StringBuffer, StringBuilder and both
        // char forms share one ToStringSerializer.
        stdSerializers.put(String.class.getName(), new StringSerializer());
        ToStringSerializer toStringSerializer = ToStringSerializer.instance;
        stdSerializers.put(StringBuffer.class.getName(), toStringSerializer);
        stdSerializers.put(StringBuilder.class.getName(), toStringSerializer);
        stdSerializers.put(Character.class.getName(), toStringSerializer);
        stdSerializers.put(Character.TYPE.getName(), toStringSerializer);
        NumberSerializers.addAll(stdSerializers);
        // The primitive boolean and the Boolean wrapper get separate BooleanSerializer instances,
        // built with true and false.
        stdSerializers.put(Boolean.TYPE.getName(), new BooleanSerializer(true));
        stdSerializers.put(Boolean.class.getName(), new BooleanSerializer(false));
        stdSerializers.put(BigInteger.class.getName(), new NumberSerializer(BigInteger.class));
        stdSerializers.put(BigDecimal.class.getName(), new NumberSerializer(BigDecimal.class));
        stdSerializers.put(Calendar.class.getName(), CalendarSerializer.instance);
        stdSerializers.put(Date.class.getName(), DateSerializer.instance);
        // Temporary map keyed by Class whose values are either serializer instances or serializer
        // classes. The loop below sorts them into the two tables.
        HashMap map = new HashMap();
        map.put(URL.class, new ToStringSerializer(URL.class));
        map.put(URI.class, new ToStringSerializer(URI.class));
        map.put(Currency.class, new ToStringSerializer(Currency.class));
        map.put(UUID.class, new UUIDSerializer());
        map.put(Pattern.class, new ToStringSerializer(Pattern.class));
        map.put(Locale.class, new ToStringSerializer(Locale.class));
        map.put(AtomicBoolean.class, StdJdkSerializers.AtomicBooleanSerializer.class);
        map.put(AtomicInteger.class, StdJdkSerializers.AtomicIntegerSerializer.class);
        map.put(AtomicLong.class, StdJdkSerializers.AtomicLongSerializer.class);
        map.put(File.class, FileSerializer.class);
        map.put(Class.class, ClassSerializer.class);
        map.put(Void.class, NullSerializer.instance);
        map.put(Void.TYPE, NullSerializer.instance);
        // Serializer instances go into the instance map, serializer classes into the class map
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof JsonSerializer) {
                stdSerializers.put(((Class) entry.getKey()).getName(), value);
            } else {
                serializerClasses.put(((Class) entry.getKey()).getName(), value);
            }
        }
        // TokenBuffer goes straight into the class table, outside the mixed map.
        serializerClasses.put(TokenBuffer.class.getName(), TokenBufferSerializer.class);
        stdSerializersByName = stdSerializers;
        serializerClassesByName = serializerClasses;
    }

    public BaseSerializerFactory() {
        super();
    }

    /**
     * Starts from the empty JsonInclude.Value and merges in what the annotation introspector reports for the
     * bean's annotated class. When the description has no introspector, the default is returned as
     * it is.
     */
    public static JsonInclude.Value findInclusion(SerializerProvider serializerProvider, BeanDescription beanDescription, JavaType javaType, Class cls) {
        MapperConfig config = serializerProvider.getConfig();
        JsonInclude.Value inclusionDefault = JsonInclude.Value.empty();
        AnnotationIntrospector annotationIntrospector = config.getAnnotationIntrospector();
        if (annotationIntrospector != null) {
            inclusionDefault = inclusionDefault.withOverrides(annotationIntrospector.findPropertyInclusion(beanDescription.getClassInfo()));
        }
        config.getDefaultPropertyInclusion(cls);
        config.getDefaultPropertyInclusion(javaType.getRawClass());
        return inclusionDefault;
    }

    /**
     * Returns null when the annotated member declares no serializer. A declared serializer is
     * returned directly unless a converter is also declared. In that case it is wrapped in a
     * StdDelegatingSerializer that converts first and then uses the declared serializer.
     */
    public static JsonSerializer findConvertingSerializer(SerializerProvider serializerProvider, Annotated annotated) throws JsonMappingException {
        MapperConfig config = serializerProvider.getConfig();
        Object serDef = config.getAnnotationIntrospector().findSerializer(annotated);
        if (serDef == null) {
            return null;
        }
        JsonSerializer serializerInstance = serializerProvider.serializerInstance(annotated, serDef);
        Object convDef = config.getAnnotationIntrospector().findSerializationConverter(annotated);
        Converter converter = convDef == null ? null : serializerProvider.converterInstance(annotated, convDef);
        if (converter == null) {
            return serializerInstance;
        }
        return new StdDelegatingSerializer(converter, converter.getOutputType(serializerProvider.getTypeFactory()), serializerInstance);
    }

    /**
     * An explicit STATIC annotation gives true and any other non-default value gives false. Only
     * no annotation or DEFAULT_TYPING falls back to the USE_STATIC_TYPING feature.
     */
    public static boolean useStaticTyping(SerializationConfig serializationConfig, BeanDescription beanDescription) {
        JsonSerialize.Typing typing = serializationConfig.getAnnotationIntrospector().findSerializationTyping(beanDescription.getClassInfo());
        return (typing == null || typing == JsonSerialize.Typing.DEFAULT_TYPING) ? serializationConfig.isEnabled(MapperFeature.USE_STATIC_TYPING) : typing == JsonSerialize.Typing.STATIC;
    }

    /**
     * Types assignable to JsonSerializable get SerializableSerializer at once. Otherwise the bean's
     * JSON-value accessor is used, and the result is null when the bean has none.
     */
    public final StdSerializer findJsonValueSerializer(SerializerProvider serializerProvider, JavaType javaType, BeanDescription beanDescription) throws JsonMappingException {
        StdSerializer serializer;
        if (JsonSerializable.class.isAssignableFrom(javaType.getRawClass())) {
            serializer = SerializableSerializer.instance;
        } else {
            serializer = null;
        }
        if (serializer != null) {
            return serializer;
        }
        AnnotatedMember jsonValueAccessor = beanDescription.findJsonValueAccessor();
        if (jsonValueAccessor == null) {
            return serializer;
        }
        SerializationConfig serializationConfig = serializerProvider.getConfig();
        if (serializationConfig.isEnabled(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS)) {
            // Runs only when CAN_OVERRIDE_ACCESS_MODIFIERS is on. The
            // OVERRIDE_PUBLIC_ACCESS_MODIFIERS setting is passed along.
            ClassUtil.checkAndFixAccess(jsonValueAccessor.getMember(), serializationConfig.isEnabled(MapperFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
        }
        JavaType type = jsonValueAccessor.getType();
        JsonSerializer convertingSerializer = findConvertingSerializer(serializerProvider, jsonValueAccessor);
        // An annotation-declared serializer on the accessor wins. Otherwise the handler already
        // attached to the accessor's type is used.
        JsonSerializer jsonSerializer = convertingSerializer == null ? (JsonSerializer) type.getValueHandler() : convertingSerializer;
        TypeSerializer typeSerializer = (TypeSerializer) type.getTypeHandler();
        if (typeSerializer == null) {
            // When the accessor's type carries no type handler, one is built through createTypeSerializer, which may
            // still return null.
            typeSerializer = createTypeSerializer(serializationConfig, type);
        }
        return new JsonValueSerializer(jsonValueAccessor, typeSerializer, jsonSerializer);
    }

    @Override
    public final JsonSerializer createKeySerializer(SerializerProvider serializerProvider, JavaType javaType, JsonSerializer defaultImpl) throws JsonMappingException {
        StdSerializer keySerializerForType;
        SerializationConfig serializationConfig = serializerProvider.getConfig();
        BeanDescription beanDescription = serializationConfig.introspect(javaType);
        Class cls = javaType.getRawClass();
        JsonSerializer result = null;
        // Key serializers that modules registered come first.
        for (Serializers serializers : factoryConfig.keySerializers()) {
            result = serializers.findSerializer(serializationConfig, javaType, beanDescription);
            if (result != null) {
                break;
            }
        }
        AnnotatedClass annotatedClass = beanDescription.getClassInfo();
        Object keySerializer = serializationConfig.getAnnotationIntrospector().findKeySerializer(annotatedClass);
        if (result == null && keySerializer != null) {
            result = serializerProvider.serializerInstance(annotatedClass, keySerializer);
        }
        if (result == null) {
            // A null or Object key type gets a Dynamic serializer, and String uses the shared
            // string key serializer.
            if (cls == null || cls == Object.class) {
                keySerializerForType = new StdKeySerializers.Dynamic();
            } else if (cls == String.class) {
                keySerializerForType = new StdKeySerializers.StringKeySerializer();
            } else {
                Class wrapperType = cls.isPrimitive() ? ClassUtil.wrapperType(cls) : cls;
                // Integer and Long are tested before the general Number branch, so they get codes
                // 5 and 6. Other numbers, such as Short, and UUID take code 8.
                if (wrapperType == Integer.class) {
                    keySerializerForType = new StdKeySerializers.Default(5, wrapperType);
                } else if (wrapperType == Long.class) {
                    keySerializerForType = new StdKeySerializers.Default(6, wrapperType);
                } else if (wrapperType.isPrimitive() || Number.class.isAssignableFrom(wrapperType)) {
                    keySerializerForType = new StdKeySerializers.Default(8, wrapperType);
                } else if (wrapperType == Class.class) {
                    keySerializerForType = new StdKeySerializers.Default(3, wrapperType);
                } else if (Date.class.isAssignableFrom(wrapperType)) {
                    keySerializerForType = new StdKeySerializers.Default(1, wrapperType);
                } else if (Calendar.class.isAssignableFrom(wrapperType)) {
                    keySerializerForType = new StdKeySerializers.Default(2, wrapperType);
                } else if (wrapperType == UUID.class) {
                    keySerializerForType = new StdKeySerializers.Default(8, wrapperType);
                } else if (wrapperType == byte[].class) {
                    keySerializerForType = new StdKeySerializers.Default(7, wrapperType);
                } else {
                    keySerializerForType = null;
                }
            }
            // No built-in match, so the bean description is searched for an 'as-key' property or
            // JSON-value accessor.
            if (keySerializerForType == null) {
                // More than one 'as-key' property is reported as an error unless Jackson's
                // field-or-getter check accepts the list. Otherwise the first entry is used.
                AnnotatedMember jsonKeyAccessor = beanDescription.findJsonKeyAccessor();
                AnnotatedMember jsonValueAccessor = jsonKeyAccessor;
                if (jsonKeyAccessor == null) {
                    jsonValueAccessor = beanDescription.findJsonValueAccessor();
                }
                if (jsonValueAccessor != null) {
                    // Recurses on the accessor's return type, so an accessor returning String
                    // makes the key use the string key serializer. The result is wrapped with no
                    // type serializer.
                    JsonSerializer valueKeySerializer = createKeySerializer(serializerProvider, jsonValueAccessor.getType(), null);
                    if (serializationConfig.isEnabled(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS)) {
                        ClassUtil.checkAndFixAccess(jsonValueAccessor.getMember(), serializationConfig.isEnabled(MapperFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
                    }
                    result = new JsonValueSerializer(jsonValueAccessor, null, valueKeySerializer);
                } else {
                    if (cls != null) {
                        // The raw Enum class gets a Dynamic serializer. A concrete enum type gets
                        // an EnumKeySerializer built from its values and naming strategy values.
                        if (cls == Enum.class) {
                            result = new StdKeySerializers.Dynamic();
                        } else {
                            if (Enum.class.isAssignableFrom(cls)) {
                                result = StdKeySerializers.getFallbackKeySerializer(serializationConfig, cls, annotatedClass);
                            }
                        }
                    }
                    if (result == null) {
                        // Any key type left unmatched, including a concrete enum when construct
                        // returns null, falls back to Default with code 8.
                        result = new StdKeySerializers.Default(8, cls);
                    }
                }
            } else {
                result = keySerializerForType;
            }
        }
        if (factoryConfig.hasSerializerModifiers()) {
            for (BeanSerializerModifier modifier : factoryConfig.serializerModifiers()) {
                result = modifier.modifyKeySerializer(serializationConfig, javaType, beanDescription, result);
            }
        }
        return result;
    }

    @Override
    public final TypeSerializer createTypeSerializer(SerializationConfig serializationConfig, JavaType javaType) {
        AnnotatedClass annotatedClass = serializationConfig.introspectClassAnnotations(javaType.getRawClass()).getClassInfo();
        TypeResolverBuilder typeResolver = serializationConfig.getAnnotationIntrospector().findTypeResolver(serializationConfig, annotatedClass, javaType);
        ArrayList subtypes;
        if (typeResolver == null) {
            subtypes = null;
        } else {
            HashMap collected = new HashMap();
            // Gathers subtype entries for the annotated class into the collected map, whose values
            // become the subtype list the resolver builds from.
            serializationConfig.getSubtypeResolver().collectAndResolveSubtypesByClass(serializationConfig, annotatedClass).forEach(type -> collected.put(type, type));
            subtypes = new ArrayList(collected.values());
        }
        if (typeResolver == null) {
            return null;
        }
        return typeResolver.buildTypeSerializer(serializationConfig, javaType, subtypes);
    }
}
