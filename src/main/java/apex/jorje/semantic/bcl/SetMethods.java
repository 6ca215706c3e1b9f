/*
 * Builds, for each set type, the table of built-in methods the compiler resolves calls against,
 * plus one call descriptor the emitter uses when adding an element to a set.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.constructor;
import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.bcl.BuiltInTables.method;
import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.T;
import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.bcl.validators.MultiElement;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;

/**
 * Set: its built-in methods. The *All methods take a collection of the same element type.
 */
public final class SetMethods {
    private SetMethods() {}

    /**
     * add, remove and contains take T; addAll is built through method(...) rather than
     * instance(...) so that it can carry the MultiElement validator, which runs on each of its
     * calls once the call has resolved.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.table(type -> Arrays.asList(
            constructor(type),
            instance(type, "size", INTEGER),
            instance(type, "add", BOOLEAN, T),
            instance(type, "remove", BOOLEAN, T),
            instance(type, "contains", BOOLEAN, T),
            method(type, "addAll", BOOLEAN, OBJECT).setValidators(MultiElement.get()).build()));

    /** (set, element) -> whether the element was new */
    public static AsmMethod add(TypeInfo setType) {
        // The parameter is declared as Object rather than the element type, so any element
        // reference on the stack matches, and the Boolean result is left on the stack.
        return AsmMethod.virtualCall(setType, "add", BOOLEAN, OBJECT);
    }
}
