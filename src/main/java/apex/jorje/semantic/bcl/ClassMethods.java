/*
 * Supplies the one java.lang.Class call that generated code needs: a static lookup of a class by
 * name.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * java.lang.Class.
 */
public final class ClassMethods {
    private ClassMethods() {}

    /** (class name) -> the class */
    public static AsmMethod forName() {
        // Static, so only the name string is on the stack.
        return AsmMethod.builder().invokeStatic().setDefiningTypeAsBytecodeName(InternalTypeInfos.CLASS)
                .setFunction("forName").setSignature(InternalTypeInfos.CLASS, TypeInfos.STRING).build();
    }
}
