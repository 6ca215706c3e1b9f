/*
 * Builds the string forms under which types are named and looked up: Apex names with angle-bracket
 * type arguments, bytecode names with $$l/$$c/$$r argument markers, JVM type signatures,
 * lowercased inner-type and namespace-qualified keys, and a case-insensitive test for names ending
 * in "exception". Every method is static and the class holds no state. The lowercased keys are
 * passed through MyInterner.intern before being returned.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.iterable.LessStrings;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.MyInterner;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class TypeNameUtil {
    /**
     * Matches only ArgumentTypeInfo instances; every other TypeInfo, and null, tests false.
     */
    public static final Predicate<TypeInfo> HAS_PLACEHOLDER = type -> type instanceof ArgumentTypeInfo;

    /**
     * The inline (?i) makes only the suffix case-insensitive, and the leading .* accepts any
     * prefix, so "FooException" and "fooEXCEPTION" match while "ExceptionFoo" does not.
     */
    private static final Pattern EXCEPTION = Pattern.compile(".*(?i)exception$");

    private TypeNameUtil() {}

    /**
     * Falls back to the bare Apex name when there are no arguments or any argument is still a
     * placeholder; otherwise it appends the arguments' Apex names joined as <A,B>, so Map with
     * Integer and String gives "Map<Integer,String>".
     */
    public static String createApexName(TypeNameProvider type, List<TypeInfo> argumentTypes) {
        return argumentTypes.isEmpty()
                ? type.getApexName()
                : TypeInfoUtil.containsPlaceholders(argumentTypes)
                ? type.getApexName()
                : createName(type, argumentTypes, TypeInfo.TO_APEX_NAME, new StringJoiner(",", "<", ">"));
    }

    /**
     * Unlike createApexName, placeholder arguments are kept and rendered inside the brackets; only
     * an empty list yields the bare name.
     */
    public static String createApexNameWithPlaceHolders(TypeNameProvider type, List<TypeInfo> argumentTypes) {
        return argumentTypes.isEmpty()
                ? type.getApexName()
                : createName(type, argumentTypes, TypeInfo.TO_APEX_NAME, new StringJoiner(",", "<", ">"));
    }

    /**
     * Makes the same choice as createApexName, but with bytecode names and the $$l, $$c and $$r
     * markers: a type named a with arguments b and c becomes "a$$lb$$cc$$r".
     */
    public static String createBytecodeName(TypeNameProvider type, List<TypeInfo> argumentTypes) {
        return argumentTypes.isEmpty()
                ? type.getBytecodeName()
                : TypeInfoUtil.containsPlaceholders(argumentTypes)
                ? type.getBytecodeName()
                : createName(type, argumentTypes, TypeInfo.TO_BYTECODE_NAME, new StringJoiner("$$c", "$$l", "$$r"));
    }

    /**
     * Varargs convenience that copies the names into an ImmutableList, so a null element makes the
     * copy throw a NullPointerException.
     */
    @SfdcCalled
    public static String createBytecodeName(String type, String... argumentTypes) {
        return createBytecodeName(type, ImmutableList.copyOf(argumentTypes));
    }

    /**
     * Works on raw strings, so no placeholder check is made; an empty list returns type unchanged.
     */
    public static String createBytecodeName(String type, List<String> argumentTypes) {
        return argumentTypes.isEmpty()
                ? type
                : type + LessStrings.toString(argumentTypes, new StringJoiner("$$c", "$$l", "$$r"));
    }

    /**
     * The same function renders both the base type and every argument, which keeps them in one
     * naming scheme; the joiner supplies the separator, prefix and suffix.
     */
    private static String createName(
            TypeNameProvider type,
            List<TypeInfo> argumentTypes,
            Function<TypeNameProvider, String> function,
            StringJoiner joiner) {
        String arguments = LessStrings.toString(argumentTypes, function, joiner);
        return function.apply(type) + arguments;
    }

    /**
     * Null and empty names are skipped rather than leaving doubled separators, so (".", "a", "",
     * "b") gives "a.b", and input that is all empty gives an empty string.
     */
    public static String createDynamicName(final String separator, String... names) {
        StringJoiner joiner = new StringJoiner(separator);
        for (int i = 0; i < names.length; i++) {
            if (!Strings.isNullOrEmpty(names[i])) {
                joiner.add(names[i]);
            }
        }

        return joiner.toString();
    }

    /**
     * Wraps the name in JVM reference descriptor form, so "foo/Bar" becomes "Lfoo/Bar;"; the
     * assert only fires when assertions are enabled.
     */
    public static String createTypeSignature(String bytecodeName) {
        assert !Strings.isNullOrEmpty(bytecodeName) : "no bytecode name";
        return "L" + bytecodeName + ";";

    }

    /**
     * Rejects null or empty parts, then joins them with $ and lowercases the whole key, so Outer
     * and Inner give "outer$inner".
     */
    public static String toInnerTypeLower(String enclosingTypeName, String innerTypeName) {
        if (Strings.isNullOrEmpty(enclosingTypeName)) {
            throw new IllegalArgumentException("enclosingTypeName is null or empty");
        }

        if (Strings.isNullOrEmpty(innerTypeName)) {
            throw new IllegalArgumentException("innerTypeName is null or empty");
        }

        return MyInterner.intern((enclosingTypeName + '$' + innerTypeName).toLowerCase());
    }

    /**
     * Without a namespace the type name comes back in its original case; with one, "ns/type" is
     * lowercased, so Ns and Foo give "ns/foo".
     */
    private static String toNamespace(final Namespace namespace, final String typeName) {
        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }

        return MyInterner.intern(Namespace.isEmptyOrNull(namespace) ? typeName : (namespace.toString() + '/' + typeName).toLowerCase());
    }

    /**
     * Lowercases again so that the no-namespace branch, which keeps the caller's case, also ends
     * up lowercase.
     */
    public static String toNamespaceLower(final Namespace namespace, final String typeName) {
        return MyInterner.intern(toNamespace(namespace, typeName).toLowerCase());
    }

    /**
     * Unlike the Namespace overload, an empty namespace is an error here, and the result keeps the
     * caller's case.
     */
    private static String toNamespace(final String namespace, final String typeName) {
        if (Strings.isNullOrEmpty(namespace)) {
            throw new IllegalArgumentException("namespace is null or empty");
        }

        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }

        return MyInterner.intern(namespace + '/' + typeName);
    }

    public static String toNamespaceLower(final String namespace, final String typeName) {
        return MyInterner.intern(toNamespace(namespace, typeName).toLowerCase());
    }

    public static boolean isException(final String name) {
        return EXCEPTION.matcher(name).matches();
    }
}
