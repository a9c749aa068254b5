/*
 * Base for Jackson serializer factories. A static block fills two lookup tables keyed by JDK class
 * name: one maps to ready serializer instances, the other to serializer classes. Static helpers
 * decide value inclusion, wrap a serializer declared by annotation in a converter when one is also
 * declared, and choose static or dynamic typing. Instance methods build the serializer for a
 * JSON-value accessor, the key serializer for map keys (m), and the polymorphic type serializer
 * (n). findJsonValueSerializer and m both call n or m again for the accessor's own type.
 */
package jackson.ser.bean;

import B0.JavaType;
import B0.JsonSerializer;
import B0.MapperFeature;
import B0.SerializationConfig;
import B0.SerializerProvider;

import C0.o_2;

import D0.p_2;
import D0.q_2;
import D0.s_2;

import F0.AnnotatedClass;
import F0.AnnotatedMember;
import F0.t_2;

import K0.TypeSerializer;

import L0.m_2;

import Q0.TokenBuffer;
import Q0.l_2;
import Q0.n_2;

import com.fasterxml.jackson.databind.deser.impl.j_2;
import com.fasterxml.jackson.databind.ser.std.BooleanSerializer;
import com.fasterxml.jackson.databind.ser.std.CalendarSerializer;
import com.fasterxml.jackson.databind.ser.std.ClassSerializer;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;
import com.fasterxml.jackson.databind.ser.std.EnumSerializer;
import com.fasterxml.jackson.databind.ser.std.FileSerializer;
import com.fasterxml.jackson.databind.ser.std.JsonValueSerializer;
import com.fasterxml.jackson.databind.ser.std.NullSerializer;
import com.fasterxml.jackson.databind.ser.std.NumberSerializer;
import com.fasterxml.jackson.databind.ser.std.SerializableSerializer;
import com.fasterxml.jackson.databind.ser.std.StdDelegatingSerializer;
import com.fasterxml.jackson.databind.ser.std.StdJdkSerializers$AtomicBooleanSerializer;
import com.fasterxml.jackson.databind.ser.std.StdJdkSerializers$AtomicIntegerSerializer;
import com.fasterxml.jackson.databind.ser.std.StdJdkSerializers$AtomicLongSerializer;
import com.fasterxml.jackson.databind.ser.std.StdKeySerializers$Default;
import com.fasterxml.jackson.databind.ser.std.StdKeySerializers$Dynamic;
import com.fasterxml.jackson.databind.ser.std.StdKeySerializers$EnumKeySerializer;
import com.fasterxml.jackson.databind.ser.std.StdKeySerializers$StringKeySerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.ser.std.StringSerializer;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.fasterxml.jackson.databind.ser.std.TokenBufferSerializer;
import com.fasterxml.jackson.databind.ser.std.UUIDSerializer;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import q0.A_2;

public abstract class BaseSerializerFactory extends B0.f_2 implements Serializable {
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
    public final s_2 propertyFilters = new s_2();

    static {
        HashMap serializerClassesByName2 = new HashMap();
        HashMap hashMap = new HashMap();
        // The String entry gets its own serializer, while StringBuffer, StringBuilder and both
        // char forms share one ToStringSerializer.
        hashMap.put(String.class.getName(), new StringSerializer());
        ToStringSerializer toStringSerializer = ToStringSerializer.instance;
        hashMap.put(StringBuffer.class.getName(), toStringSerializer);
        hashMap.put(StringBuilder.class.getName(), toStringSerializer);
        hashMap.put(Character.class.getName(), toStringSerializer);
        hashMap.put(Character.TYPE.getName(), toStringSerializer);
        com.fasterxml.jackson.databind.ser.std.b_2.a(hashMap);
        // The primitive boolean and the Boolean wrapper get separate BooleanSerializer instances,
        // built with true and false.
        hashMap.put(Boolean.TYPE.getName(), new BooleanSerializer(true));
        hashMap.put(Boolean.class.getName(), new BooleanSerializer(false));
        hashMap.put(BigInteger.class.getName(), new NumberSerializer(BigInteger.class));
        hashMap.put(BigDecimal.class.getName(), new NumberSerializer(BigDecimal.class));
        hashMap.put(Calendar.class.getName(), CalendarSerializer.instance);
        hashMap.put(Date.class.getName(), DateSerializer.instance);
        // Temporary map keyed by Class whose values are either serializer instances or serializer
        // classes. The loop below sorts them into the two tables.
        HashMap map = new HashMap();
        map.put(URL.class, new ToStringSerializer(URL.class));
        map.put(URI.class, new ToStringSerializer(URI.class));
        map.put(Currency.class, new ToStringSerializer(Currency.class));
        map.put(UUID.class, new UUIDSerializer());
        map.put(Pattern.class, new ToStringSerializer(Pattern.class));
        map.put(Locale.class, new ToStringSerializer(Locale.class));
        map.put(AtomicBoolean.class, StdJdkSerializers$AtomicBooleanSerializer.class);
        map.put(AtomicInteger.class, StdJdkSerializers$AtomicIntegerSerializer.class);
        map.put(AtomicLong.class, StdJdkSerializers$AtomicLongSerializer.class);
        map.put(File.class, FileSerializer.class);
        map.put(Class.class, ClassSerializer.class);
        map.put(Void.class, NullSerializer.instance);
        map.put(Void.TYPE, NullSerializer.instance);
        // Serializer instances go into the instance map, serializer classes into the class map
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof JsonSerializer) {
                hashMap.put(((Class) entry.getKey()).getName(), (JsonSerializer) value);
            } else {
                serializerClassesByName2.put(((Class) entry.getKey()).getName(), (Class) value);
            }
        }
        // TokenBuffer goes straight into the class table, outside the mixed map.
        serializerClassesByName2.put(TokenBuffer.class.getName(), TokenBufferSerializer.class);
        stdSerializersByName = hashMap;
        serializerClassesByName = serializerClassesByName2;
    }

    public BaseSerializerFactory() {
        super(0);
    }

    /**
     * Starts from the A_2.h default and merges in what the annotation introspector reports for the
     * bean's annotated class. When the description has no introspector, the default is returned as
     * it is.
     */
    public static A_2 findInclusion(SerializerProvider serializerProvider, t_2 beanDescription, JavaType javaType, Class cls) {
        q_2 config = serializerProvider.f;
        A_2 inclusionDefault = A_2.h;
        B0.b_2 annotationIntrospector = beanDescription.d;
        if (annotationIntrospector != null) {
            inclusionDefault = inclusionDefault.a(annotationIntrospector.K(beanDescription.e));
        }
        config.e(cls);
        config.e(javaType.g);
        return inclusionDefault;
    }

    /**
     * Returns null when the annotated member declares no serializer. A declared serializer is
     * returned directly unless a converter is also declared. In that case it is wrapped in a
     * StdDelegatingSerializer that converts first and then uses the declared serializer.
     */
    public static JsonSerializer findConvertingSerializer(SerializerProvider serializerProvider, F0.s_2 annotated) {
        p_2 config = serializerProvider.f;
        Object serDef = config.d().V(annotated);
        if (serDef == null) {
            return null;
        }
        JsonSerializer serializerInstance = serializerProvider.j0(annotated, serDef);
        Object objFindConverter = config.d().R(annotated);
        l_2 converter = objFindConverter == null ? null : serializerProvider.l(objFindConverter);
        if (converter == null) {
            return serializerInstance;
        }
        serializerProvider.v();
        return new StdDelegatingSerializer(converter, ((j_2) converter).a, serializerInstance);
    }

    /**
     * An explicit STATIC annotation gives true and any other non-default value gives false. Only
     * no annotation or DEFAULT_TYPING falls back to the USE_STATIC_TYPING feature.
     */
    public static boolean useStaticTyping(SerializationConfig serializationConfig, t_2 beanDescription) {
        C0.j_2 typing = serializationConfig.d().U(beanDescription.e);
        return (typing == null || typing == C0.j_2.DEFAULT_TYPING) ? serializationConfig.l(MapperFeature.USE_STATIC_TYPING) : typing == C0.j_2.STATIC;
    }

    /**
     * Types assignable to B0.q_2 get SerializableSerializer at once. Otherwise the bean's
     * JSON-value accessor is used, and the result is null when the bean has none.
     */
    public final StdSerializer findJsonValueSerializer(SerializerProvider serializerProvider, JavaType javaType, t_2 beanDescription) {
        StdSerializer serializer;
        if (B0.q_2.class.isAssignableFrom(javaType.g)) {
            serializer = SerializableSerializer.instance;
        } else {
            serializer = null;
        }
        if (serializer != null) {
            return serializer;
        }
        AnnotatedMember jsonValueAccessor = beanDescription.b();
        if (jsonValueAccessor == null) {
            return serializer;
        }
        SerializationConfig serializationConfig = serializerProvider.f;
        if (serializationConfig.l(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS)) {
            // Runs only when CAN_OVERRIDE_ACCESS_MODIFIERS is on. The
            // OVERRIDE_PUBLIC_ACCESS_MODIFIERS setting is passed along.
            Q0.i.e(jsonValueAccessor.r(), serializationConfig.l(MapperFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
        }
        JavaType type = jsonValueAccessor.j();
        JsonSerializer convertingSerializer = findConvertingSerializer(serializerProvider, jsonValueAccessor);
        // An annotation-declared serializer on the accessor wins. Otherwise the handler already
        // attached to the accessor's type is used.
        JsonSerializer jsonSerializer = convertingSerializer == null ? (JsonSerializer) type.i_2 : convertingSerializer;
        TypeSerializer typeSerializer = (TypeSerializer) type.j;
        if (typeSerializer == null) {
            // When the accessor's type carries no type handler, one is built through n, which may
            // still return null.
            typeSerializer = n(serializationConfig, type);
        }
        return new JsonValueSerializer(jsonValueAccessor, typeSerializer, jsonSerializer);
    }

    @Override
    public final JsonSerializer m(SerializerProvider serializerProvider, JavaType javaType) {
        StdSerializer keySerializerForType;
        SerializationConfig serializationConfig = serializerProvider.f;
        t_2 beanDescription = serializationConfig.p(javaType);
        Class cls = javaType.g;
        s_2 propertyFilters = this.propertyFilters;
        o_2[] filters = propertyFilters.e;
        if (filters.length > 0 && filters.length > 0) {
            if (filters.length > 0) {
                o_2 filter = filters[0];
                throw null;
            }
            throw new NoSuchElementException();
        }
        AnnotatedClass annotatedClass = beanDescription.e;
        Object keySerializer = serializationConfig.d().t(annotatedClass);
        JsonSerializer result = keySerializer != null ? serializerProvider.j0(annotatedClass, keySerializer) : null;
        if (result == null) {
            StdKeySerializers$StringKeySerializer stringKeySerializer = com.fasterxml.jackson.databind.ser.std.d_2.a;
            // A null or Object key type gets a Dynamic serializer, and String uses the shared
            // string key serializer.
            if (cls == null || cls == Object.class) {
                keySerializerForType = new StdKeySerializers$Dynamic();
            } else if (cls == String.class) {
                keySerializerForType = com.fasterxml.jackson.databind.ser.std.d_2.a;
            } else {
                Class wrapperType = cls.isPrimitive() ? Q0.i.G(cls) : cls;
                // Integer and Long are tested before the general Number branch, so they get codes
                // 5 and 6. Other numbers, such as Short, and UUID take code 8.
                if (wrapperType == Integer.class) {
                    keySerializerForType = new StdKeySerializers$Default(5, wrapperType);
                } else if (wrapperType == Long.class) {
                    keySerializerForType = new StdKeySerializers$Default(6, wrapperType);
                } else if (wrapperType.isPrimitive() || Number.class.isAssignableFrom(wrapperType)) {
                    keySerializerForType = new StdKeySerializers$Default(8, wrapperType);
                } else if (wrapperType == Class.class) {
                    keySerializerForType = new StdKeySerializers$Default(3, wrapperType);
                } else if (Date.class.isAssignableFrom(wrapperType)) {
                    keySerializerForType = new StdKeySerializers$Default(1, wrapperType);
                } else if (Calendar.class.isAssignableFrom(wrapperType)) {
                    keySerializerForType = new StdKeySerializers$Default(2, wrapperType);
                } else if (wrapperType == UUID.class) {
                    keySerializerForType = new StdKeySerializers$Default(8, wrapperType);
                } else if (wrapperType == byte[].class) {
                    keySerializerForType = new StdKeySerializers$Default(7, wrapperType);
                } else {
                    keySerializerForType = null;
                }
            }
            // No built-in match, so the bean description is searched for an 'as-key' property or
            // JSON-value accessor.
            if (keySerializerForType == null) {
                F0.F_2 propertyNameMatcher = beanDescription.b;
                AnnotatedMember middleProperty = null;
                if (propertyNameMatcher != null) {
                    if (!propertyNameMatcher.j) {
                        propertyNameMatcher.g();
                    }
                    LinkedList linkedList = propertyNameMatcher.q;
                    if (linkedList != null) {
                        // More than one 'as-key' property is reported as an error unless F_2.f
                        // accepts the list. Otherwise the first entry is used.
                        if (linkedList.size() > 1 && !F0.F_2.f(propertyNameMatcher.q)) {
                            propertyNameMatcher.h("Multiple 'as-key' properties defined (%s vs %s)", propertyNameMatcher.q.get(0), propertyNameMatcher.q.get(1));
                            throw null;
                        }
                        middleProperty = (AnnotatedMember) propertyNameMatcher.q.get(0);
                    }
                }
                AnnotatedMember jsonValueAccessor = middleProperty;
                if (middleProperty == null) {
                    jsonValueAccessor = beanDescription.b();
                }
                if (jsonValueAccessor != null) {
                    // Recurses on the accessor's return type, so an accessor returning String
                    // makes the key use the string key serializer. The result is wrapped with no
                    // type serializer.
                    JsonSerializer valueKeySerializer = m(serializerProvider, jsonValueAccessor.j());
                    if (serializationConfig.l(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS)) {
                        Q0.i.e(jsonValueAccessor.r(), serializationConfig.l(MapperFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
                    }
                    result = new JsonValueSerializer(jsonValueAccessor, null, valueKeySerializer);
                } else {
                    if (cls != null) {
                        // The raw Enum class gets a Dynamic serializer. A concrete enum type gets
                        // an EnumKeySerializer built from its values and naming strategy values.
                        if (cls == Enum.class) {
                            result = new StdKeySerializers$Dynamic();
                        } else {
                            Annotation[] annotationArr = Q0.i.a;
                            if (Enum.class.isAssignableFrom(cls)) {
                                result = StdKeySerializers$EnumKeySerializer.construct(cls, n_2.a(serializationConfig, cls), EnumSerializer.constructEnumNamingStrategyValues(serializationConfig, cls, annotatedClass));
                            }
                        }
                    }
                    if (result == null) {
                        // Any key type left unmatched, including a concrete enum when construct
                        // returns null, falls back to Default with code 8.
                        result = new StdKeySerializers$Default(8, cls);
                    }
                }
            } else {
                result = keySerializerForType;
            }
        }
        if (propertyFilters.a()) {
            Q0.d_2 it = propertyFilters.b();
            if (it.hasNext()) {
                throw B.g_2.f(it);
            }
        }
        return result;
    }

    @Override
    public final L0.q_2 n(SerializationConfig serializationConfig, JavaType javaType) {
        AnnotatedClass annotatedClass = serializationConfig.k(javaType.g).e;
        m_2 typeResolver = serializationConfig.d().Z(javaType, serializationConfig, annotatedClass);
        ArrayList subtypes;
        if (typeResolver == null) {
            subtypes = null;
        } else {
            B0.b_2 annotationIntrospector = serializationConfig.d();
            HashMap collected = new HashMap();
            // Gathers subtype entries for the annotated class into the collected map, whose values
            // become the subtype list the resolver builds from.
            L0.l_2.P(annotatedClass, new K0.c_2(annotatedClass.f, null), serializationConfig, annotationIntrospector, collected);
            subtypes = new ArrayList(collected.values());
        }
        if (typeResolver == null) {
            return null;
        }
        return typeResolver.b(serializationConfig, javaType, subtypes);
    }
}
