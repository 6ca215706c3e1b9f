/*
 * Lazily builds and caches a case-insensitive table of context variables for each trigger target
 * type. Each entry pairs a result type with a static call on the internal trigger type. The first
 * request for a target fills its table, and later requests reuse it.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.HashMap;
import java.util.Map;

/**
 * The context variables of triggers, by name ignoring case, made once per trigger target type.
 * Each is a static call on the runtime trigger class named after the variable.
 */
public class TriggerVariableMap {
    private final Map<String, Map<String, TriggerVariable>> variablesByTarget = new HashMap<>();

    /**
     * Null when the name is no trigger variable.
     */
    public TriggerVariable get(TypeInfo referencingType, TypeInfo triggerType, String name) {
        // The cache is keyed by the target's bytecode name. Names match ignoring case, so "NEW"
        // finds new.
        return variablesByTarget.computeIfAbsent(triggerType.getBytecodeName(), key -> create(triggerType)).get(name);
    }

    private static Map<String, TriggerVariable> create(TypeInfo triggerType) {
        TypeInfo list = GenericTypeInfoFactory.createList(triggerType);
        TypeInfo map = GenericTypeInfoFactory.create(TypeInfos.MAP, TypeInfos.ID, triggerType);
        Map<String, TriggerVariable> variables = new CaseInsensitiveMap<>();
        // new and old are lists of the target type, and newMap and oldMap map Id to it. These four
        // call functions with a get prefix, while the flags and size call a function of the same
        // name.
        add(variables, "new", "getNew", list);
        add(variables, "old", "getOld", list);
        add(variables, "newMap", "getNewMap", map);
        add(variables, "oldMap", "getOldMap", map);
        for (String flag : new String[] {"isInsert", "isUpdate", "isDelete", "isUndelete", "isBefore", "isAfter", "isExecuting"}) {
            add(variables, flag, flag, TypeInfos.BOOLEAN);
        }
        add(variables, "size", "size", TypeInfos.INTEGER);
        return variables;
    }

    private static void add(Map<String, TriggerVariable> variables, String name, String function, TypeInfo type) {
        // Each variable is read through a static invocation, so no trigger instance is passed.
        variables.put(name, new TriggerVariable(type, AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsBytecodeMethodName(InternalTypeInfos.TRIGGER)
                .setFunction(function)
                .setSignature(type)
                .build()));
    }
}
