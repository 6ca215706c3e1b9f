/*
 * Maps Java classes to type symbols. getOrCreate tries void and the four primitives first, then
 * the built-in types by bytecode name, and only then a JavaTypeInfo, which is cached so each class
 * gets one symbol. A created type's method table is built from the class's public static methods,
 * and their parameter and return types pass back through getOrCreate.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MultipleMethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;

import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Types for Java classes that trusted code names: the built-in type where one stands for the
 * class, else a {@link JavaTypeInfo} whose methods are the class's public static methods.
 */
public final class JavaTypeInfoUtil {
    /**
     * A single instance, so the cache below is shared by all callers.
     */
    private static final JavaTypeInfoUtil INSTANCE = new JavaTypeInfoUtil();

    private static final Map<Class<?>, TypeInfo> PRIMITIVES = ImmutableMap.of(
            boolean.class, InternalTypeInfos.PRIMITIVE_BOOLEAN,
            int.class, InternalTypeInfos.PRIMITIVE_INTEGER,
            long.class, InternalTypeInfos.PRIMITIVE_LONG,
            double.class, InternalTypeInfos.PRIMITIVE_DOUBLE);

    /**
     * Concurrent map; computeIfAbsent keeps one symbol per class even when threads race.
     */
    private final Map<Class<?>, TypeInfo> javaTypes = new ConcurrentHashMap<>();

    private JavaTypeInfoUtil() {}

    public static JavaTypeInfoUtil get() {
        return INSTANCE;
    }

    /**
     * The class by its binary name, or null when there is none.
     */
    public Class<?> lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    public TypeInfo getOrCreate(Class<?> clazz) {
        // void is not in PRIMITIVES, so it comes from the Apex name table; every other class goes
        // on to the lookups below.
        TypeInfo primitive = clazz == void.class
                ? TypeInfoTables.TYPES_BY_APEX_NAME.get("void") : PRIMITIVES.get(clazz);
        if (primitive != null) {
            return primitive;
        }
        // That table's keys are lower case, so the bytecode name is lowered first.
        TypeInfo builtIn = TypeInfoTables.TYPES_BY_BYTECODE_NAME.get(StringUtil.toBytecodeName(clazz).toLowerCase());
        return builtIn != null ? builtIn : createJava(clazz);
    }

    public TypeInfo createJava(Class<?> clazz) {
        return javaTypes.computeIfAbsent(clazz, key -> JavaTypeInfo.builder()
                .setJavaType(key)
                .setMethods(Initializers.memoize(this::createMethods))
                .buildResolved());
    }

    private MethodTable createMethods(TypeInfo type) {
        MethodTable table = new MultipleMethodTable();
        // getMethods also returns inherited public methods; instance methods are skipped.
        for (Method method : ((JavaTypeInfo) type).getJavaType().getMethods()) {
            if (Modifier.isStatic(method.getModifiers())) {
                // Overloads share a name, so duplicates are allowed.
                table.addDuplicatesAllowed(StandardMethodInfo.builder()
                        .setDefiningType(type)
                        .setName(method.getName())
                        .setReturnType(getOrCreate(method.getReturnType()))
                        .setNamedParameterTypes(Arrays.stream(method.getParameterTypes())
                                .map(this::getOrCreate).collect(Collectors.toList()))
                        .setModifiers(ModifierGroups.GLOBAL_STATIC)
                        .setGenerated(Generated.BUILT_IN)
                        .build());
            }
        }
        return table.resolve();
    }
}
