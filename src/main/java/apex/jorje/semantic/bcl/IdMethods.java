package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Id: its built-in methods and comparison.
 */
public final class IdMethods {
    private IdMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar();

    /** (left, right, whether unequal ids count as unequal) -> negative, zero or positive */
    public static AsmMethod compareTo() {
        // A static call on Id's methods class. The right operand is typed OBJECT, so it need not
        // be an Id.
        return AsmMethod.staticCall(ID, "compareTo", INTEGER, ID, OBJECT, BOOLEAN);
    }
}
