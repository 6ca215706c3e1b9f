/*
 * Offers public ways to build a Signature, whose constructor is package-private. Every overload
 * ends in the same private method that calls that constructor. The public overloads without a
 * defining type pass null, so their display string shows only the method name.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

public class SignatureFactory {

    private SignatureFactory() {
    }

    public static Signature create(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        // Arrays.asList gives a fixed-size view over the varargs array, which Signature then wraps
        // as read-only.
        return create(name, returnType, Arrays.asList(parameterTypes));
    }

    public static Signature create(String name, TypeInfo returnType) {
        // For a method that takes no parameters, giving the descriptor "()" followed by the return
        // signature.
        return create(name, returnType, ImmutableList.of());
    }

    public static Signature create(String name, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        // A null defining type makes Signature.toString print the bare method name without an
        // owner prefix.
        return createWithDefiningType(name, null, returnType, parameterTypes);
    }

    public static Signature createWithDefiningType(String name, TypeInfo definingType, TypeInfo returnType, TypeInfo... parameterTypes) {
        return createWithDefiningType(name, definingType, returnType, Arrays.asList(parameterTypes));
    }

    private static Signature createWithDefiningType(String name, TypeInfo definingType, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        return new Signature(name, definingType, returnType, parameterTypes);
    }
}
