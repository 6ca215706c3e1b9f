/*
 * Finds the method that matches a signature on a type, taking into account whether the call was
 * made on an object, statically, or with no qualifier. Constructors are looked up directly. Other
 * calls try instance and static lookups in an order chosen by the identifier context. As a last
 * resort, it searches the static methods of the enclosing types of the type and of its supertypes.
 * Every lookup passes the referencing type given at construction to getApproximate.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodLookupMode;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

class MethodResolver {
    private final TypeInfo referencingType;

    public MethodResolver(TypeInfo referencingType) {
        this.referencingType = referencingType;
    }

    public Result<MethodInfo> lookup(IdentifierContext id, TypeInfo type, Signature signature) {
        if(signature.isConstructor()) {
            // Constructor signatures bypass the identifier-context logic and resolve only through
            // type.methods() in CONSTRUCTORS mode, with no supertype or enclosing-type search.
            return type.methods().getApproximate(referencingType, signature, MethodLookupMode.CONSTRUCTORS);
        }

        Result<MethodInfo> result = Result.none();

        // For OBJECT and NONE, an instance match wins over a static one; for STATIC, the order is
        // reversed. Any other context leaves the result empty and falls straight through to the
        // enclosing-type search.
        switch (id) {
            case OBJECT:
            case NONE:
                result = lookupInstance(type, signature);
                if (result.hasResult()) {
                    return result;
                }
                result = lookupStatic(type, signature);
                break;
            case STATIC:
                result = lookupStatic(type, signature);
                if (result.hasResult()) {
                    return result;
                }

                // Fall back to instance methods when no static one matches.
                result = lookupInstance(type, signature);
                break;
            default:
                break;
        }

        if (result.hasResult()) {
            return result;
        }
        return lookupStaticInEnclosingType(type, signature);
    }

    private Result<MethodInfo> lookupStaticInEnclosingType(TypeInfo type, Signature signature) {
        // Walks the type and then its supertypes as SuperTypeIterable yields them. For each inner
        // type it asks that type's immediate enclosing type for a static match and returns the
        // first hit.
        for (final TypeInfo info : new SuperTypeIterable(type)) {
            if(TypeInfoUtil.isInnerType(info)) {
                final Result<MethodInfo> result = lookupStatic(info.getEnclosingType(), signature);
                if(result.hasResult()) {
                    return result;
                }
            }
        }
        return Result.none();
    }

    private Result<MethodInfo> lookupStatic(TypeInfo type, Signature signature) {
        // Sobject statics are special.
        if (type.getBasicType() == BasicType.SOBJECT) {
            // SObject types are searched only in their own method table; the supertype walk below
            // is skipped for them.
            return type.methods().getApproximate(referencingType, signature, MethodLookupMode.STATICS);
        }

        // Returns the first supertype-chain member, starting with the type itself, whose own table
        // has a static match.
        for (final TypeInfo current : new SuperTypeIterable(type)) {
            Result<MethodInfo> method = current.methods()
                    .getApproximate(referencingType, signature, MethodLookupMode.STATICS);
            if (method.hasResult()) {
                return method;
            }
        }

        return Result.none();
    }

    private Result<MethodInfo> lookupInstance(TypeInfo type, Signature signature) {
        // Instance lookup is a single getApproximate call on virtualMethods(), with no explicit
        // supertype walk here.
        return type.virtualMethods()
                .getApproximate(referencingType, signature, MethodLookupMode.INSTANCE);
    }
}
