/*
 * Holds a method's name, return type and parameter types. At construction it derives a
 * bytecode-style descriptor. It also sets up a lazily built Apex-style display string. equals and
 * hashCode compare name exactly and types by TypeInfoEquivalence, ignoring the defining type.
 * equalsSignature and hashCodeSignature form a looser pair that ignores case in the name and
 * ignores the return type. Instances are created in this package, normally through
 * SignatureFactory.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.iterable.LessStrings;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.MyInterner;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class Signature {
    private final String name;
    private final TypeInfo returnType;
    private final List<TypeInfo> parameterTypes;
    private final String bytecodeSignature;
    private final Supplier<String> apexSignature;

    // Keep this package protected!
    Signature(String name,
            TypeInfo definingType,
            TypeInfo returnType,
            List<TypeInfo> parameterTypes) {
        // Names "super" and "this" are rejected when assertions are enabled.
        assert !StringUtil.isSuper(name) && !StringUtil.isThis(name);
        // The name is interned, and so are the derived strings below.
        this.name = MyInterner.intern(name);
        this.returnType = returnType;
        // A read-only view over the caller's list; the list is not copied.
        this.parameterTypes = Collections.unmodifiableList(parameterTypes);
        final String returnSignature = returnType.getTypeSignature();
        // Concatenates each parameter's type signature with no separator between "(" and ")", then
        // appends the return signature; parameters with signatures A and B and return R give
        // "(AB)R".
        final String signature = LessStrings
                .toStringWithSizing(parameterTypes, TypeInfo.TO_TYPE_SIGNATURE,
                        "", "(", ")" + returnSignature);
        bytecodeSignature = MyInterner.intern(signature);
        // Computed on the first toString and cached; the result reads "Ret Owner.name(P1, P2)",
        // with "Owner." omitted when no defining type was given.
        apexSignature = Suppliers.memoize(() -> {
            final String definingTypePlusName = definingType == null
                    ? name
                    : definingType.toString() + "." + name;
            final String apexSignature = LessStrings
                    .toStringWithSizing(parameterTypes, TypeInfo.TO_APEX_NAME, ", ",
                            returnType + " " + definingTypePlusName + "(", ")");
            return MyInterner.intern(apexSignature);
        });
    }

    public String getName() {
        return name;
    }

    public boolean isConstructor() {
        // Constructors are recognised only by the JVM-style name "<init>", compared
        // case-sensitively.
        return "<init>".equals(name);
    }

    public TypeInfo getReturnType() {
        return returnType;
    }

    public List<TypeInfo> getParameterTypes() {
        return parameterTypes;
    }

    public String getValue() {
        return bytecodeSignature;
    }

    public String getSignatureParameters() {
        return LessStrings
                .toStringWithSizing(parameterTypes, TypeInfo.TO_APEX_NAME, ", ", "(", ")");
    }

    @Override
    public int hashCode() {
        // The return and parameter types are hashed with TypeInfoEquivalence, so hashCode stays
        // consistent with the equivalence-based equals.
        return Objects.hash(name, TypeInfoEquivalence.doHash(Collections.singletonList(returnType)),
                TypeInfoEquivalence.doHash(parameterTypes));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            Signature signature = (Signature) o;
            // The defining type takes no part in equality, so signatures that differ only in owner
            // are equal.
            return Objects.equals(name, signature.name)
                    && TypeInfoEquivalence.isEquivalent(returnType, signature.returnType)
                    && TypeInfoEquivalence.isEquivalent(parameterTypes, signature.parameterTypes);
        }
    }

    @Override
    public String toString() {
        return apexSignature.get();
    }

    /**
     * Looser match used where case should not matter: the name is compared case-insensitively and
     * the return type is ignored, so foo(Integer) returning String matches FOO(Integer) returning
     * Integer.
     */
    public boolean equalsSignature(Signature that) {
        return (this.name != null ? this.name.equalsIgnoreCase(that.name) : that.name == null)
                && TypeInfoEquivalence.isEquivalent(parameterTypes, that.parameterTypes);
    }

    public int hashCodeSignature() {
        // Hashes only the lower-cased name, which keeps equal results for any two signatures that
        // equalsSignature treats as equal.
        return Objects.hashCode(name.toLowerCase());
    }
}
