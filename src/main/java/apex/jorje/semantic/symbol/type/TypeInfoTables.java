package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Lookup tables of the types the compiler defines itself. Keys are lower case, except for the
 * annotation table, which ignores case.
 */
public final class TypeInfoTables {
    /**
     * The built-in types named by a single word: the scalars, void, Object, SObject and the
     * collections.
     */
    public static final Map<String, TypeInfo> TYPES_BY_APEX_NAME = index(Stream.of(
            TypeInfos.OBJECT, TypeInfos.BLOB, TypeInfos.CURRENCY, TypeInfos.ID, TypeInfos.VOID, TypeInfos.DECIMAL,
            TypeInfos.DOUBLE, TypeInfos.LONG, TypeInfos.INTEGER, TypeInfos.BOOLEAN, TypeInfos.STRING, TypeInfos.TIME,
            TypeInfos.DATE_TIME, TypeInfos.DATE, TypeInfos.SOBJECT, TypeInfos.LIST, TypeInfos.SET, TypeInfos.MAP),
            TypeInfo.TO_APEX_NAME);

    /**
     * Every type the compiler defines, by bytecode name, for names injected in bytecode form.
     */
    public static final Map<String, TypeInfo> TYPES_BY_BYTECODE_NAME = index(Stream.concat(
            TYPES_BY_APEX_NAME.values().stream(),
            Stream.of(TypeInfos.EXCEPTION, InternalTypeInfos.ARRAY_EXCEPTION, WrapperTypeInfos.SYSTEM_LIST_ITERATOR)),
            TypeInfo.TO_BYTECODE_NAME);

    /**
     * Types the compiler defines that are found under the built-in namespaces, by the full lookup
     * name the resolution rules build.
     */
    public static final Map<String, TypeInfo> WRAPPER_TYPES = ImmutableMap.of(
            "com/salesforce/api/system/listiterator", WrapperTypeInfos.SYSTEM_LIST_ITERATOR,
            "com/salesforce/api/exception/exception", TypeInfos.EXCEPTION);

    /**
     * Holds annotations only, although the value type would allow modifiers. The case-insensitive
     * keys mean "istest" and "IsTest" find the same type.
     */
    public static final Map<String, ModifierOrAnnotationTypeInfo> ANNOTATION_TYPES = annotations(
            AnnotationTypeInfos.IS_TEST, AnnotationTypeInfos.TEST_SETUP, AnnotationTypeInfos.TEST_VISIBLE,
            AnnotationTypeInfos.DEPRECATED, AnnotationTypeInfos.FUTURE, AnnotationTypeInfos.REMOTE_ACTION,
            AnnotationTypeInfos.REST_RESOURCE, AnnotationTypeInfos.HTTP_DELETE, AnnotationTypeInfos.HTTP_GET,
            AnnotationTypeInfos.HTTP_PATCH, AnnotationTypeInfos.HTTP_POST, AnnotationTypeInfos.HTTP_PUT,
            AnnotationTypeInfos.INVOCABLE_METHOD, AnnotationTypeInfos.INVOCABLE_VARIABLE,
            AnnotationTypeInfos.USE_CONNECT_SERIALIZER, AnnotationTypeInfos.USE_CONNECT_DESERIALIZER,
            AnnotationTypeInfos.SFDC_ONLY, AnnotationTypeInfos.PRIVATE_API, AnnotationTypeInfos.ALLOW_CERTIFIED_APEX,
            AnnotationTypeInfos.PERM_GUARD, AnnotationTypeInfos.VISIBLE_API_VERSION);

    private TypeInfoTables() {}

    /**
     * Lower-cases each key, so lookups must lower-case the name first. ImmutableMap.Builder.build
     * throws on a duplicate key, so two types with the same name fail class initialization.
     */
    private static Map<String, TypeInfo> index(Stream<TypeInfo> types, Function<? super TypeInfo, String> key) {
        ImmutableMap.Builder<String, TypeInfo> builder = ImmutableMap.builder();
        types.forEach(type -> builder.put(key.apply(type).toLowerCase(), type));
        return builder.build();
    }

    private static Map<String, ModifierOrAnnotationTypeInfo> annotations(ModifierOrAnnotationTypeInfo... types) {
        Map<String, ModifierOrAnnotationTypeInfo> map = new CaseInsensitiveMap<>();
        for (ModifierOrAnnotationTypeInfo type : types) {
            // A later type whose name matches in any case replaces the earlier one, where index
            // would throw.
            map.put(type.getApexName(), type);
        }
        // An unmodifiable view over the case-insensitive map, so lookups here still ignore case.
        return Collections.unmodifiableMap(map);
    }
}
