/*
 * Describes the two calls a for-each loop makes on its iterator, typed by the caller.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * The calls of a for-each loop on its iterator.
 */
public final class IteratorMethods {
    private IteratorMethods() {}

    public static AsmMethod hasNext(TypeInfo iteratorType) {
        return AsmMethod.virtualCall(iteratorType, "hasNext", TypeInfos.BOOLEAN);
    }

    public static AsmMethod next(TypeInfo iteratorType, TypeInfo elementType) {
        // elementType is only the declared return type of next; the caller picks it.
        return AsmMethod.virtualCall(iteratorType, "next", elementType);
    }
}
