/*
 * Turns method signatures and type names into identifier-safe strings. Each character is rewritten
 * by the string form of mangle. The TypeInfo form first picks which type name to feed it. Method
 * names get mangled only when the return type or a parameter type is a fast-call type. For a
 * MethodInfo, the method must also be user-defined and not a constructor. The mangled name appends
 * the mangled return type and each mangled parameter type, tagged with its position.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import java.util.List;

/**
 * Translates a method signature into a compilable name.
 */
@SuppressWarnings({"checkstyle:MissingJavadocMethod", "checkstyle:JavadocMethod"})
public class MethodNameMangler {

    // When any type argument is a placeholder, the name is built with the placeholders kept in it;
    // otherwise the type's plain Apex name is used, so both paths end in the same character
    // rewrite.
    static String mangle(TypeInfo typeInfo) {
        return TypeInfoUtil.containsPlaceholders(typeInfo.getTypeArguments())
                ? mangle(TypeNameUtil
                .createApexNameWithPlaceHolders(typeInfo, typeInfo.getTypeArguments()))
                : mangle(typeInfo.getApexName());
    }

    // Spaces are dropped; separators and brackets become "$$" plus a marker letter.
    static String mangle(String signature) {
        // Worked example: "Map<String, Integer>" becomes "Map$$lString$$cInteger$$r", since the
        // space after the comma is dropped and every other character not listed below is copied
        // unchanged.
        StringBuilder mangledName = new StringBuilder();
        for (int i = 0; i < signature.length(); i++) {
            char c = signature.charAt(i);
            switch (c) {
                case ' ':
                    break;
                case ',':
                    mangledName.append("$$c");
                    break;
                case '.':
                    mangledName.append("$$d");
                    break;
                case ':':
                    mangledName.append("$$o");
                    break;
                case '<':
                    mangledName.append("$$l");
                    break;
                case '>':
                    mangledName.append("$$r");
                    break;
                default:
                    mangledName.append(c);
                    break;
            }

        }
        return mangledName.toString();
    }

    // Produces methodName + "_r" + mangled return type, then "_" + index + mangled type for each
    // argument, e.g. foo with two arguments gives foo_r<ret>_0<arg0>_1<arg1>; the index keeps
    // argument boundaries apart in the result.
    private static String createMangledName(String methodName, TypeInfo returnType,
            List<TypeInfo> args) {
        StringBuilder signature = new StringBuilder();
        signature.append(methodName)
                .append("_r")
                .append(mangle(returnType));
        for (int i = 0; i < args.size(); i++) {
            signature.append("_").append(i).append(mangle(args.get(i)));
        }
        // This length check runs only when the JVM has assertions enabled; 1 << 16 is 65536.
        assert signature.length() < (1 << 16) : "The java class file format has a max method length limit of 64k";
        return signature.toString();
    }

    private static boolean hasFastCallType(final TypeInfo returnType, final List<TypeInfo> params) {
        return TypeInfoUtil.isFastCallType(returnType) ||
                TypeInfoUtil.hasFastCallType(params);
    }

    static boolean hasFastCallType(final Signature sig) {
        return hasFastCallType(sig.getReturnType(), sig.getParameterTypes());
    }

    // Mangles only when isMangledName holds, so generated methods, constructors and signatures
    // without fast-call types keep the given name.
    public static String getMangledName(final MethodInfo methodInfo, String methodName) {
        return isMangledName(methodInfo)
                ? createMangledName(methodName, methodInfo.getReturnType(), methodInfo.getParameterTypes())
                : methodName;
    }

    // Unlike the MethodInfo overload, this decides only on fast-call types and does not look at
    // whether the method is user-defined or a constructor.
    public static String getMangledName(String methodName, TypeInfo returnType, List<TypeInfo> params) {
        boolean requiresMangling = hasFastCallType(returnType, params);

        return requiresMangling
                ? createMangledName(methodName, returnType, params)
                : methodName;
    }

    // All three conditions must hold; the fast-call test runs last, on the method's full
    // signature.
    public static boolean isMangledName(final MethodInfo methodInfo) {
        return methodInfo.getGenerated().isUserDefined
                && !methodInfo.isConstructor()
                && hasFastCallType(methodInfo.getSignature());
    }

    // Result is the mangled interface type, then "_i", then the method name left as given (not
    // itself mangled).
    public static String getGenericInterfaceMangled(TypeInfo interfaceType, String methodName) {
        StringBuilder signature = new StringBuilder();
        signature.append(mangle(interfaceType))
                .append("_i")
                .append(methodName);
        assert signature.length() < (1 << 16) : "The java class file format has a max method length limit of 64k";
        return signature.toString();
    }
}
