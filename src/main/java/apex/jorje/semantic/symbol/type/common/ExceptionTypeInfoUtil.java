/*
 * Decides whether a type is an exception by asking Distance whether it can be assigned to
 * TypeInfos.EXCEPTION, as seen from a referencing type. The one-argument form uses the type as its
 * own referencing type, and the emitter form checks the emitter's type.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class ExceptionTypeInfoUtil {
    private ExceptionTypeInfoUtil() {}

    public static boolean isException(TypeInfo type) {
        return isException(type, type);
    }

    public static boolean isException(TypeInfo referencingType, TypeInfo type) {
        return Distance.get().canAssign(referencingType, type, TypeInfos.EXCEPTION);
    }

    public static boolean isException(Emitter emitter) {
        return isException(emitter.getType());
    }
}
