package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.instance;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.Arrays;

/**
 * Flow.Interview, the base of every flow interview type.
 */
public final class FlowInterviewMethods {
    private FlowInterviewMethods() {}

    public static Initializer<MethodTable, TypeInfo> methods() {
        return BuiltInTables.table(type -> Arrays.asList(
                instance(type, "start", TypeInfos.VOID),
                instance(type, "getVariableValue", TypeInfos.OBJECT, TypeInfos.STRING)));
    }
}
